package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.Tuning;

import dev.ss05.halley.HalleyConfig;

/**
 * Holds a cast's tuning to what the live config and the skill's authored power range allow.
 */
public final class Limits {
    private Limits() {
    }

    /**
     * Caps power at the skill's initial power times the configured limit (never below the skill's
     * minimum), damage at the damage limit and speed at the speed limit. Power and damage are left
     * alone while their limit is not positive.
     */
    public static float[] hold(Skill skill, float power, float damage, float speed) {
        HalleyConfig.Limits rail = HalleyConfig.limits();
        float p = power;
        if (rail.power() > 0F && skill != null) {
            Power range = skill.power();
            // With an initial power of 1, a limit of 3 and a minimum of 0.1, power is held to 3.
            if (range != null) p = Math.min(power, Math.max(range.min(), range.initial() * rail.power()));
        }
        // Speed is always capped, whatever its limit's sign.
        return new float[]{
                p,
                rail.damage() > 0F ? Math.min(damage, rail.damage()) : damage,
                Math.min(speed, rail.speed()),
        };
    }

    /** The same guard for one built weapon of a convergence. */
    static Tuning hold(Skill skill, Tuning tuning) {
        float[] held = hold(skill, tuning.power(), tuning.damage(), tuning.speed());
        // Width passes through unchanged.
        return new Tuning(held[0], held[1], held[2], tuning.width());
    }
}
