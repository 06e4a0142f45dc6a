/*
 * Describes the moon skill to the skill library. Its id, tier, colour, duration and default key
 * are fixed. Its title, cooldown and strike size are read from MoonInfo and MoonConfig on each
 * call, so config changes take effect without a new instance.
 */
package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;

import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.world.MoonInfo;

import org.lwjgl.glfw.GLFW;

/** Luna's remote skill. */
public final class MoonSkill implements Skill {

    MoonSkill() {}

    @Override
    public String id() {
        return "luna";
    }

    public String tier() {
        return "The Shooting Star";
    }

    @Override
    public String title() {
        return MoonInfo.title();
    }

    @Override
    public int color() {
        return 0xFFC93C;
    }

    public int cooldown() {
        return MoonConfig.tuning().cooldownTicks();
    }

    public int duration() {
        return 670;
    }

    @Override
    public Power power() {
        // The last argument is twice the configured moon radius, a diameter: a radius of 8 gives
        // 16.
        return new Power(0.1F, 10.0F, 1.0F, true, MoonConfig.tuning().moonRadius() * 2.0F);
    }

    public float warnAbove() {
        return 2.0F;
    }

    public int defaultKey() {
        return GLFW.GLFW_KEY_N;
    }

    @Override
    public String toString() {
        return MoonInfo.title();
    }
}
