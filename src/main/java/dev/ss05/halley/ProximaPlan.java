/*
 * Derives a Proxima strike's geometry and clock from its params, target and seed, and holds no
 * mutable state after construction. The constructor fixes the rim's three wave phases and the
 * star's direction from the seed. noise() hashes the seed with block coordinates, so a server and
 * clients that share params, target and seed agree block for block. Callers measure distance with
 * horizontal(), divide it by edge() for the ragged rim, and read bowlDepth(), waveRadius() and
 * frontDistance() with the strike's tick.
 */
package dev.ss05.halley;

import net.minecraft.world.phys.Vec3;

/**
 * Where and when a Proxima strike happens: its shape around the target (a ragged rim, a bowl) and
 * its timeline (the CME's front closing in until T = 510, then the wave running outward). Built the
 * same from the same seed on the server and on clients.
 */
public final class ProximaPlan {
    /** Tick of the CME's impact, when the wave starts. */
    public static final int IMPACT = 510;
    /** Ticks the wave takes to reach waveReach. */
    private static final int WAVE_TICKS = 120;
    /** Metres the CME's front closes per tick before the impact. */
    private static final double FRONT_SPEED = 250.0;

    public final ProximaParams params;
    public final Vec3 target;
    private final long seed;
    private final double[] phase = new double[3];
    private final Vec3 front;

    public ProximaPlan(ProximaParams params, Vec3 target, long seed) {
        this.params = params;
        this.target = target;
        this.seed = seed;
        // Each phase uses its own hash index 0, 1 or 2, so the three waves are offset
        // independently of each other.
        for (int i = 0; i < phase.length; i++) phase[i] = hash(seed, i, 0, 0) * Math.PI * 2;
        // The star stands 25 to 55 degrees up, in a direction fixed by the seed.
        double yaw = hash(seed, 7, 1, 0) * Math.PI * 2;
        double pitch = Math.toRadians(25 + 30 * hash(seed, 7, 2, 0));
        // cos(pitch) is split between x and z and sin(pitch) is the height, so the vector has
        // length 1 and points upward.
        this.front = new Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch));
    }

    public double horizontal(double x, double z) {
        // Distance in the x–z plane only; height is ignored.
        return Math.hypot(x - target.x, z - target.z);
    }

    /**
     * The rim's radius multiplier in this direction, between 0.88 and 1.12: three waves round the
     * circle, so it is ragged but whole.
     */
    public double edge(double x, double z) {
        double a = Math.atan2(z - target.z, x - target.x);
        // The amplitudes add up to 0.12, which gives the 0.88 to 1.12 range. The whole multiples
        // 3, 7 and 13 make the rim meet itself at ±π, so it has no seam.
        return 1.0 + 0.06 * Math.sin(3 * a + phase[0]) + 0.04 * Math.sin(7 * a + phase[1])
                + 0.02 * Math.sin(13 * a + phase[2]);
    }

    /**
     * Depth in blocks at this distance (already divided by the edge): full in the middle, falling
     * as a parabola to 0 at the bowl's radius. Example: depth 6 and radius 36 give 4.5 at 18.
     */
    public double bowlDepth(double r) {
        // The divisor is floored at 1, so a tiny or zero bowl radius never divides by zero.
        double k = r / Math.max(1.0, params.bowlRadius());
        return k >= 1.0 ? 0.0 : params.bowlDepth() * (1.0 - k * k);
    }

    /**
     * Noise in [0, 1) for this block, the same for the same seed. Cut to 24 bits first: a plain
     * cast rounds hashes just under 1 up to 1.0f.
     */
    public float noise(int x, int y, int z) {
        // Example: a hash of 0.99999999 becomes 16777215 after the cut and 0.99999994 as a float,
        // where a direct cast would give 1.0.
        return (int) (hash(seed, x, y, z) * 0x1p24) * 0x1p-24f;
    }

    /** How far the wave has run at tick t: 0 until the impact, then out to waveReach, slowing. */
    public double waveRadius(float t) {
        // s is the wave's progress clamped to 0–1, and 1 − (1 − s)² eases out. Example: 60 ticks
        // after the impact s is 0.5 and the radius is 0.75 of waveReach.
        double s = Math.max(0.0, Math.min(1.0, (t - IMPACT) / WAVE_TICKS));
        return waveReach() * (1.0 - (1.0 - s) * (1.0 - s));
    }

    /** The farthest the wave runs: past the most ragged scorch rim. */
    public double waveReach() {
        // 1.12 is edge()'s largest multiplier, so the wave passes every point of the scorch rim,
        // and the extra block carries it beyond. Example: scorch 100 gives 113.
        return params.scorchRadius() * 1.12 + 1.0;
    }

    /** Metres from the CME's front to the ground; 0 from the impact on. */
    public double frontDistance(float time) {
        // Example: 10 ticks before the impact the front is 2500 m away; at tick 0 it is 127500 m
        // away.
        return Math.max(0.0, (IMPACT - time) * FRONT_SPEED);
    }

    /** Unit direction from the target towards the star, where the front comes from. */
    public Vec3 frontDirection() {
        return front;
    }

    /** A hash of the seed and three ints, in [0, 1). */
    private static double hash(long seed, int x, int y, int z) {
        // x, y and z are widened to long before each multiply, so the products wrap in 64 bits,
        // and each coordinate has its own constant, so swapping coordinates changes the result.
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (y * 0xC2B2AE3D27D4EB4FL) ^ (z * 0x165667B19E3779F9L);
        // Each shift-xor-multiply step spreads the input bits further across the word.
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // The top 53 bits times 2^-53 give a double in [0, 1), and every such value is exactly
        // representable.
        return (h >>> 11) * 0x1.0p-53;
    }
}
