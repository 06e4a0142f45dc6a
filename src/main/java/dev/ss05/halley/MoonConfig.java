/*
 * Adds Luna's section to the shared common config and reads it back as a Tuning. HalleyConfig's
 * static block calls define(), and until then the fields are null. Before that, tuning() returns
 * the defaults instead of reading the fields.
 */
package dev.ss05.halley;

import dev.ss05.halley.config.ConfigFile;

/** Config for SA-02 Luna: a moon falls on your crosshair and leaves a crater. */
public final class MoonConfig {
    /** Null until define() runs; tuning() returns DEFAULTS meanwhile. */
    private static ConfigFile.IntValue cooldownSeconds;
    private static ConfigFile.IntValue moonRadius;
    private static ConfigFile.IntValue craterRadius;

    private MoonConfig() {}

    static void define(ConfigFile config) {
        config.section("luna", "SA-02 Luna: a moon falls on your crosshair and leaves a crater.");
        cooldownSeconds = config.defineInRange("cooldown_seconds", 45, 1, 3600,
                new String[]{"Seconds before Luna can be cast again."});
        moonRadius = config.defineInRange("moon_radius", 16, 2, 200,
                new String[]{"Radius of the moon at power 1, in blocks (the remote's power slider scales it)."});
        craterRadius = config.defineInRange("crater_radius", 40, 4, 600,
                new String[]{"Radius of the crater it leaves at power 1, in blocks."});
    }

    /** Luna at power 1; the cooldown in ticks. */
    public record Tuning(int cooldownTicks, int moonRadius, int craterRadius) {
        /** The defaults of define(): 45 s × 20 = 900 ticks. */
        public static final Tuning DEFAULTS = new Tuning(900, 16, 40);
    }

    public static Tuning tuning() {
        // There are two guards: the file not yet loaded, and define() not yet run, which leaves
        // the fields null. The catch below covers a value that still throws.
        if (!HalleyConfig.SPEC.isLoaded() || cooldownSeconds == null) return Tuning.DEFAULTS;
        try {
            // Example: the default 45 s gives 900 ticks, the same as DEFAULTS.
            return new Tuning(cooldownSeconds.get() * 20, moonRadius.get(), craterRadius.get());
        } catch (IllegalStateException notLoadedYet) {
            return Tuning.DEFAULTS;
        }
    }
}
