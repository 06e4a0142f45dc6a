/*
 * Sizes one Luna strike from the power-1 tuning, the ground height and the landing point. Both
 * radii scale linearly with the clamped power, and the centre is kept exactly as given.
 */
package dev.ss05.halley;

import net.minecraft.world.phys.Vec3;

/**
 * One Luna strike at a power.
 *
 * @param groundY      the ground height at the aimed spot
 * @param centre       where the moon comes down
 * @param moonRadius   the moon's radius in blocks
 * @param craterRadius the crater's radius in blocks
 */
public record MoonParams(int groundY, Vec3 centre, float scale, double moonRadius, double craterRadius) {
    /** Radii scale with power. Example: moon 16 and crater 40 at power 2 give 32 and 80. */
    public static MoonParams of(MoonConfig.Tuning tuning, int groundY, Vec3 centre, float power) {
        // Clamped to 0.01 as in HalleyParams, so power 0 gives a moon of 0.16 and a crater of 0.4
        // with the defaults.
        float scale = Math.max(0.01F, power);
        return new MoonParams(groundY, centre, scale, tuning.moonRadius() * scale, tuning.craterRadius() * scale);
    }
}
