/*
 * Describes Proxima's skill to the skill library. Its id, tier, colour and key are fixed. The
 * title, cooldown and scorch size are read from ProximaInfo and ProximaConfig on each call. The
 * duration is tied to the spell's own length.
 */
package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;

import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.world.ProximaInfo;

import org.lwjgl.glfw.GLFW;

/** Proxima's remote skill. */
public final class ProximaSkill implements Skill {

    ProximaSkill() {}

    @Override
    public String id() {
        return "proxima";
    }

    public String tier() {
        return "The Shooting Star";
    }

    @Override
    public String title() {
        return ProximaInfo.title();
    }

    @Override
    public int color() {
        return 0xE8294C;
    }

    public int cooldown() {
        return ProximaConfig.tuning().cooldownTicks();
    }

    public int duration() {
        // Reading ProximaSpell.DURATION keeps the skill's reported duration equal to how long the
        // spell runs.
        return ProximaSpell.DURATION;
    }

    @Override
    public Power power() {
        // The last argument is twice the configured scorch radius: a radius of 6 gives 12.
        return new Power(0.1F, 10.0F, 1.0F, true, ProximaConfig.tuning().scorchRadius() * 2.0F);
    }

    public float warnAbove() {
        return 3.0F;
    }

    public int defaultKey() {
        return GLFW.GLFW_KEY_RIGHT_BRACKET;
    }

    @Override
    public String toString() {
        return ProximaInfo.title();
    }
}
