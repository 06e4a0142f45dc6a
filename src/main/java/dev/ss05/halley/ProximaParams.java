/*
 * Builds the sizes, radiation length and stage switches of one Proxima strike from ProximaConfig's
 * tuning and a power. Casts and natural flares share the private of(). A cast plays every stage
 * from tick 0, while a flare takes burns and cme from its tier and starts at FLARE_START.
 * flareClass() only formats a power for display.
 */
package dev.ss05.halley;

import java.util.Locale;

/**
 * One Proxima strike at a power: its radii, the bowl's depth, how long its radiation lasts, and
 * which stages it plays.
 *
 * @param radiationTicks 0 for no zone, -1 for one that never ends
 * @param burns          whether the flash at T = 350 burns creatures
 * @param cme            whether the CME hits at T = 510: bowl, wave, scorch and zone
 * @param natural        a random or commanded flare rather than a cast
 * @param startTick      the tick the strike starts at; natural flares skip the gate's opening
 */
public record ProximaParams(float power, double bowlRadius, double charRadius, double scorchRadius,
                            double bowlDepth, int radiationTicks, boolean burns, boolean cme,
                            boolean natural, int startTick) {
    /** Where a natural flare starts: the effect ends at 840, so 720 ticks remain. */
    public static final int FLARE_START = 120;

    /** A cast at this power: the whole strike. */
    public static ProximaParams of(float power) {
        // A cast always burns and always brings the CME, is not natural, and starts at tick 0.
        return of(ProximaConfig.tuning(), power, true, true, false, 0);
    }

    /** A flare of tier 1 (minor: sky only), 2 (major: it burns) or 3 (cataclysm: the whole strike). */
    public static ProximaParams flare(int tier, float power) {
        // A tier of 1 or less gives neither burns nor cme, and any tier of 3 or more plays
        // everything.
        return of(ProximaConfig.tuning(), power, tier >= 2, tier >= 3, true, FLARE_START);
    }

    /**
     * Every radius scales with power, the bowl's depth with its square root. Example: at power 4
     * the default bowl of 36 becomes 144 and its depth of 6 becomes 12. Radiation lasts longer at
     * higher power, also by the square root: 10 minutes at power 4 last 20.
     */
    private static ProximaParams of(ProximaConfig.Tuning t, float power, boolean burns, boolean cme,
                                    boolean natural, int startTick) {
        // The clamp keeps the radii and the square root positive for zero or negative power.
        float p = Math.max(0.01F, power);
        double root = Math.sqrt(p);
        // A permanent zone wins over minutes, and zero or negative minutes mean no zone. Otherwise
        // the zone lasts minutes × 1200 ticks × √power, rounded and at least 1: 10 minutes at
        // power 1 give 12000 ticks.
        int radiation = t.permanentRadiation() ? -1
                : t.radiationMinutes() <= 0 ? 0
                : (int) Math.max(1, Math.round(t.radiationMinutes() * 1200.0 * root));
        // The record keeps the raw power rather than p, so power 0 is stored as 0 while its radii
        // use 0.01.
        return new ProximaParams(power, t.bowlRadius() * p, t.charRadius() * p, t.scorchRadius() * p,
                t.bowlDepth() * root, radiation, burns, cme, natural, startTick);
    }

    /**
     * The flare's class as astronomers write it, taking power 1 as X10. Example: power 1 gives
     * "X10.0", power 0.25 gives "X2.5", power 0.05 gives "M5.0".
     */
    public static String flareClass(float power) {
        double x = power * 10.0;
        // %.1f rounds to one decimal, and Locale.ROOT keeps a dot as the separator. Example: power
        // 0.12345 gives X1.2.
        if (x >= 1.0) return String.format(Locale.ROOT, "X%.1f", x);
        if (x >= 0.1) return String.format(Locale.ROOT, "M%.1f", x * 10.0);
        // Example: power 0.003 gives x = 0.03, below 0.1, so the result is C3.0.
        return String.format(Locale.ROOT, "C%.1f", x * 100.0);
    }
}
