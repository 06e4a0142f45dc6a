/*
 * Turns Halley's power-1 tuning and a cast's power into the sizes of one strike, which HalleyPlan
 * then times. Trench and crater scale linearly with power, while the blast reach stays a fixed
 * multiple of the scaled crater.
 */
package dev.ss05.halley;

/**
 * One Halley strike at a power.
 *
 * @param groundY      the ground height the comet strikes at
 * @param scale        the power, as a size multiple of the configured comet
 * @param trenchLength blocks the comet ploughs before it stops
 * @param craterRadius radius of the crater at the trench's end
 * @param blastReach   how far the blast reaches, as a multiple of the crater radius
 */
public record HalleyParams(int groundY, float scale, double trenchLength, double craterRadius, double blastReach) {
    /** The blast reaches four crater radii: a crater of 30 hurts out to 120. */
    public static final double BLAST_REACH = 4.0;

    /** Every length scales with power. Example: trench 200 and crater 30 at power 2 give 400 and 60. */
    public static HalleyParams of(HalleyConfig.Tuning tuning, int groundY, float power) {
        // Zero or negative power is raised to 0.01, so even power 0 gives a small strike: the
        // 200-block trench becomes 2 blocks and the 30-block crater 0.3.
        float scale = Math.max(0.01F, power);
        return new HalleyParams(groundY, scale, tuning.trenchLength() * scale, tuning.craterRadius() * scale,
                BLAST_REACH);
    }
}
