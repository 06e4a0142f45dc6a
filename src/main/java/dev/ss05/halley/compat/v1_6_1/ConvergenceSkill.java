/*
 * Describes the Stellar Convergence to RimuLib as a skill. Everything is fixed: id, colour,
 * default key B, a 1200-tick cooldown and a 653-tick duration. The weapons it fires are not part
 * of the skill; they come from each caster's picks on its plate.
 */
package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;

import org.lwjgl.glfw.GLFW;

/** The Stellar Convergence as a RimuLib skill; the weapons it fires are picked on its plate. */
public final class ConvergenceSkill implements Skill {
    public static final String ID = "stellar_convergence";
    public static final int COLOR = 0xE6DCFF;
    public static final int DEFAULT_KEY = GLFW.GLFW_KEY_B;
    private static final int COOLDOWN = 1200;

    /**
     * Package-private, so only code in this package can build the skill.
     */
    ConvergenceSkill() {
    }

    @Override public String id() { return ID; }
    public String tier() { return "The Shooting Star"; }
    @Override public String title() { return "SA-00 · Stellar Convergence"; }
    @Override public int color() { return COLOR; }
    public int cooldown() { return COOLDOWN; }
    public int duration() { return 653; }
    public int defaultKey() { return DEFAULT_KEY; }
    /**
     * The final argument is zero here, whereas HalleySkill passes twice its crater radius.
     */
    @Override public Power power() { return new Power(0.1F, 10.0F, 1.0F, true, 0F); }
    public float warnAbove() { return 2.0F; }

    @Override
    public String toString() {
        return title();
    }
}
