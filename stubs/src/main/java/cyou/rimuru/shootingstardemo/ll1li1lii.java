// Stand-in for The Shooting Star demo's built-in skills (obfuscated name kept): the Stellar
// Remote's own strikes. impact = effect ticks from cast to hit at speed 1; radius = crater radius
// at power 1; hurt = damage at the centre at power 1.
package cyou.rimuru.shootingstardemo;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;

import org.lwjgl.glfw.GLFW;

public enum ll1li1lii implements Skill {
    THE_SHOOTING_STAR("the_shooting_star", "SS-01 · The Shooting Star", 0xFFD27F, 353, 6.0F, 16.0F, 600, GLFW.GLFW_KEY_J),
    GUNGNIR("gungnir", "SS-02 · Gungnir", 0x9FD8FF, 323, 2.5F, 40.0F, 400, GLFW.GLFW_KEY_K),
    GRAVITIA("gravitia", "SS-03 · Gravitia", 0xB48CFF, 200, 9.0F, 24.0F, 1200, GLFW.GLFW_KEY_U);

    final String id;
    final String title;
    final int color;
    final int impact;
    final float radius;
    final float hurt;
    final int cooldown;
    final int key;

    ll1li1lii(String id, String title, int color, int impact, float radius, float hurt, int cooldown, int key) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.impact = impact;
        this.radius = radius;
        this.hurt = hurt;
        this.cooldown = cooldown;
        this.key = key;
    }

    @Override public String id() { return id; }
    @Override public String title() { return title; }
    @Override public int color() { return color; }
    @Override public Power power() { return new Power(0.1F, 10.0F, 1.0F, true, radius * 2.0F); }
    @Override public String tier() { return "The Shooting Star"; }
    @Override public int cooldown() { return cooldown; }
    @Override public int duration() { return impact + 40; }
    @Override public int defaultKey() { return key; }
    @Override public float warnAbove() { return 5.0F; }

    @Override
    public String toString() {
        return title;
    }
}
