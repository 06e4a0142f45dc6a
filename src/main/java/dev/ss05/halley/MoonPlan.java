/*
 * Holds Luna's fixed timings: the contact tick, which depends only on Epic mode, and a constant
 * tail after it.
 */
package dev.ss05.halley;

/** Luna's timeline. */
public final class MoonPlan {
    /** Ticks from the contact to the end of the effect. */
    public static final int AFTER = 200;

    private MoonPlan() {}

    /**
     * Ticks from cast to the moon's contact at speed 1. The alarm sounds at the cast and the music
     * has the hit 16.0 s in (20.0 s in Epic mode): 320 ticks, or 400.
     */
    public static int contactClock(boolean epic) {
        // Both values are at speed 1, and neither depends on power or radius.
        return epic ? 400 : 320;
    }
}
