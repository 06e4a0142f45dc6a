/*
 * Presents the Halley to RimuLib as a skill. Cooldown, duration and power are read from
 * HalleyConfig's tuning on every call, so they follow the current config rather than values
 * captured at construction.
 */
package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;

import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.world.HalleyInfo;

import org.lwjgl.glfw.GLFW;

/** The Halley as a RimuLib skill. */
public final class HalleySkill implements Skill {
    HalleySkill() {
    }

    @Override public String id() { return "halley"; }
    public String tier() { return "The Shooting Star"; }
    @Override public String title() { return HalleyInfo.title(); }
    @Override public int color() { return 0x6FE8FF; }
    public int cooldown() { return HalleyConfig.tuning().cooldownTicks(); }
    /**
     * Duration follows the configured trench length through HalleyPlan.durationFor.
     */
    public int duration() { return HalleyPlan.durationFor(HalleyConfig.tuning().trenchLength()); }
    /**
     * The final argument is twice the configured crater radius.
     */
    @Override public Power power() { return new Power(0.1F, 10.0F, 1.0F, true, HalleyConfig.tuning().craterRadius() * 2.0F); }
    public float warnAbove() { return 3.0F; }

    public int defaultKey() {
        return GLFW.GLFW_KEY_G;
    }

    @Override
    public String toString() {
        return HalleyInfo.title();
    }
}
