/*
 * Derives Halley's tick timeline from a HalleyParams: a fixed lead-in, a plough whose length
 * depends on trench length and scale, and a fixed tail. The constructor works out plough and
 * duration once, and durationFor gives the same total for power 1 without building params.
 */
package dev.ss05.halley;

/**
 * The Halley's timeline: {@link #LEAD} ticks of the comet coming in, then the plough along the
 * trench, then the dust settling.
 */
public final class HalleyPlan {
    /** Ticks from the cast to the comet touching the ground. */
    public static final int LEAD = 300;
    /** Ticks the effect lingers after the plough ends. */
    public static final int AFTER = 200;

    public final HalleyParams params;
    /** Whole effect length in ticks at speed 1. */
    public final int duration;
    /** Ticks the plough takes. */
    public final int plough;

    public HalleyPlan(HalleyParams params) {
        this.params = params;
        this.plough = ploughTicks(params.trenchLength(), params.scale());
        // Example: the default 200-block trench at power 1 gives 300 + 100 + 200 = 600 ticks.
        this.duration = LEAD + plough + AFTER;
    }

    /**
     * The plough runs 2 blocks a tick, faster for bigger comets by the square root of their scale.
     * Example: a trench of 200 at scale 1 takes 100 ticks; 400 at scale 4 also takes 100.
     */
    public static int ploughTicks(double trenchLength, float scale) {
        // ceil rounds a partial tick up, so a 201-block trench at scale 1 needs 100.5 ticks and
        // gets 101. Scale is clamped as in HalleyParams so the square root stays positive.
        return (int) Math.ceil(trenchLength / (2.0 * Math.sqrt(Math.max(0.01F, scale))));
    }

    /** The whole effect at power 1 for this trench length; the skill's duration. */
    public static int durationFor(double trenchLength) {
        return LEAD + ploughTicks(trenchLength, 1.0F) + AFTER;
    }
}
