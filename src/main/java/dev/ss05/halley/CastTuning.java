/*
 * Holds a cast's power, damage cap and speed as one record. DEFAULT stands for a cast that brings
 * no tuning, and cap() applies the damage cap to any computed hit.
 */
package dev.ss05.halley;

/**
 * A cast's tuning from the remote, in our own terms: power, damage and speed, copied one to one
 * from RimuLib's Tuning.
 *
 * <p>Damage is the most a single hit of the cast may do, and may be infinite ({@code /ssa strike
 * … inf}).
 */
public record CastTuning(float power, float damage, float speed) {
    /** Power 1, no damage cap, speed 1: what a cast without a tuning gets. */
    public static final CastTuning DEFAULT = new CastTuning(1.0F, Float.POSITIVE_INFINITY, 1.0F);

    /**
     * Holds a computed damage to the cast's damage. Example: a cast with damage 10 turns a computed
     * 32 into 10 and leaves 5.6 alone; with infinite damage nothing is held.
     */
    public float cap(float amount) {
        // Math.min keeps the smaller value, so an amount that is already below the cap, including
        // a negative one, comes back unchanged.
        return Math.min(amount, damage);
    }
}
