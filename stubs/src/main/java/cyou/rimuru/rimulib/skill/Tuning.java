// Stand-in for RimuLib's Tuning: the sliders a cast is made with, plus per-set erase settings.
package cyou.rimuru.rimulib.skill;

import java.util.HashMap;
import java.util.Map;

public record Tuning(float power, float damage, float speed, float width) {
    /** Speed range shared by every skill. */
    public static final Power SPEED = new Power(0.1F, 5.0F, 1.0F, false, 0F);
    private static final Map<String, Boolean> FORCE_KILL = new HashMap<>();
    private static final Map<String, Float> MAX_DAMAGE = new HashMap<>();

    public Tuning(float power, float damage, float speed) {
        this(power, damage, speed, 1.0F);
    }

    /** The skill's defaults: initial power, unlimited damage, speed 1, width 1. */
    public static Tuning initial(Skill skill) {
        Power p = skill.power();
        return new Tuning(p == null ? 1.0F : p.initial(), Float.POSITIVE_INFINITY, SPEED.initial(), 1.0F);
    }

    public static Power power(Skill skill) {
        return skill.power();
    }

    public static Power speed(Skill skill) {
        return skill.speedSlider() ? SPEED : null;
    }

    /** Holds power and speed inside the skill's ranges; damage and width stay positive. */
    public Tuning clampFor(Skill skill) {
        Power p = skill.power();
        return new Tuning(p == null ? power : p.clamp(power), Math.max(0F, damage),
                SPEED.clamp(speed), width > 0F ? width : 1.0F);
    }

    /** Whether erasure of this set's skills kills what damage alone leaves alive. */
    public static boolean forceKill(String setId) {
        return FORCE_KILL.getOrDefault(setId, true);
    }

    /** The most damage one hit of this set's skills deals. */
    public static float maxDamage(String setId) {
        return MAX_DAMAGE.getOrDefault(setId, Float.POSITIVE_INFINITY);
    }

    public static void settings(String setId, boolean forceKill, float maxDamage) {
        FORCE_KILL.put(setId, forceKill);
        MAX_DAMAGE.put(setId, maxDamage);
    }
}
