/*
 * Declares the Proxima strike and random-flare options in a ConfigFile and reads them back as one
 * immutable Tuning snapshot. define() must run first: it creates each typed value handle, stores
 * it in a static field and groups the keys under four sections. tuning() then reads every handle,
 * converts the cooldown from seconds to ticks and packs the results into a Tuning record. If the
 * config is not loaded yet, or define() has not run, tuning() returns Tuning.DEFAULTS, whose
 * values mirror the defaults given in define().
 */
package dev.ss05.halley;

import dev.ss05.halley.config.ConfigFile;

/**
 * Config for SA-04 Proxima: a red dwarf inside its Dyson sphere strikes at your crosshair, leaving
 * a wide, shallow scorch with a glassy bowl in the middle. Also covers random solar flares.
 */
public final class ProximaConfig {
    /**
     * Ordered from mildest to worst; max_tier picks one of these constants as the cap for random
     * flares.
     */
    public enum FlareTier { MINOR, MAJOR, CATACLYSM }

    /**
     * Handles created by define(). Each stays null until then, and tuning() checks enabled for
     * null to tell that none are set.
     */
    private static ConfigFile.BoolValue enabled;
    /**
     * Held in seconds (1 to 3600); tuning() multiplies it by 20 to give ticks.
     */
    private static ConfigFile.IntValue cooldownSeconds;
    private static ConfigFile.IntValue bowlRadius;
    private static ConfigFile.IntValue charRadius;
    private static ConfigFile.IntValue scorchRadius;
    private static ConfigFile.IntValue bowlDepth;
    private static ConfigFile.BoolValue carveTerrain;
    private static ConfigFile.BoolValue solarResidue;
    private static ConfigFile.IntValue shelterBlocks;
    private static ConfigFile.DoubleValue playerKnockback;
    private static ConfigFile.DoubleValue mobKnockback;
    private static ConfigFile.IntValue radiationMinutes;
    private static ConfigFile.BoolValue permanentRadiation;
    private static ConfigFile.DoubleValue radiationDamage;
    private static ConfigFile.BoolValue randomFlares;
    private static ConfigFile.IntValue averageMinutes;
    private static ConfigFile.IntValue minMinutes;
    /**
     * Defaults to MAJOR, so cataclysm flares only happen once the cap is raised.
     */
    private static ConfigFile.EnumValue<FlareTier> maxTier;
    private static ConfigFile.IntValue warningSeconds;

    /**
     * Stored under the key major_burns_plants, which does not match this field's name.
     */
    private static ConfigFile.BoolValue flaresBurnPlants;

    private ProximaConfig() {}

    /**
     * Registers every Proxima key with its default, allowed range and comment text. Each section()
     * call is placed just before the keys it introduces, so moving a define call also moves its
     * key under a different heading. enabled is assigned before any other handle, which is the
     * fact tuning() relies on.
     */
    static void define(ConfigFile config) {
        config.section("proxima",
                "SA-04 Proxima: a red dwarf in its Dyson sphere fires a solar flare, then a coronal mass ejection, at your",
                "crosshair: a wide, shallow scorch with a glassy bowl in the middle.");
        enabled = config.define("enabled", true, "Allow Proxima at all. If false the remote refuses it.");
        // Range 1 to 3600 seconds; the default of 60 becomes 60 × 20 = 1200 ticks in tuning(), the
        // same as DEFAULTS.
        cooldownSeconds = config.defineInRange("cooldown_seconds", 60, 1, 3600,
                new String[]{"Seconds before Proxima can be fired again. Creative mode always uses 1 second, like the other skills."});

        config.section("proxima_size",
                "How big it is at power 1 (the remote's power slider scales every radius, and the bowl's depth by its square",
                "root). Only loaded land is changed; the rest as it loads.");
        // The three radii are separate settings. Their defaults of 36, 100 and 220 give nested
        // zones at power 1: bowl inside char inside scorch.
        bowlRadius = config.defineInRange("bowl_radius", 36, 4, 400,
                new String[]{"Radius of the glassy bowl at ground zero, in blocks. Everything inside it is erased."});
        charRadius = config.defineInRange("char_radius", 100, 8, 1000,
                new String[]{"Out to here trunks char and the ground turns to blackstone and basalt; creatures are badly hurt and set alight."});
        scorchRadius = config.defineInRange("scorch_radius", 220, 12, 2000,
                new String[]{"Out to here leaves, grass, flowers, snow and crops burn away and the topsoil scorches; creatures",
                "are hurt and staggered."});
        bowlDepth = config.defineInRange("bowl_depth", 6, 1, 48,
                new String[]{"How deep the bowl is in its middle, in blocks."});

        config.section("proxima_world", "What Proxima does to the world and to creatures.");
        carveTerrain = config.define("carve_terrain", true,
                "Change the land (the bowl, the scorch, the ash). If false Proxima is purely visual and only",
                "hurts creatures.");
        solarResidue = config.define("solar_residue", true,
                "Leave Solar Residue here and there in the bowl's glassy floor.");
        shelterBlocks = config.defineInRange("shelter_blocks", 3, 1, 32,
                new String[]{"Solid blocks over a creature's head that shelter it from the flash and the blast (glass doesn't count)."});
        playerKnockback = config.defineInRange("player_knockback", 0.6, 0.0, 4.0,
                "The most the blast pushes a player (survival and adventure only; never the caster), in blocks",
                "per tick. 0 = never.");
        mobKnockback = config.defineInRange("mob_knockback", 1.0, 0.0, 4.0,
                "How hard the blast throws mobs and items, as a multiple of the usual. 0 = never.");
        // 0 turns radiation off, as the key's comment says; the upper bound of 1440 is one day in
        // minutes.
        radiationMinutes = config.defineInRange("radiation_minutes", 10, 0, 1440,
                new String[]{"How long the bowl stays dangerous at power 1, in minutes (longer at higher power); it fades",
                "out over that time. 0 = no radiation."});
        permanentRadiation = config.define("permanent_radiation", false,
                "Keep the bowl dangerous for good (it never fades; kept across restarts). Only players who",
                "saw the strike see its shimmer.");
        radiationDamage = config.defineInRange("radiation_damage", 3.0, 0.0, 100.0,
                "Damage per second in the middle of a fresh bowl (less toward its edge and as it fades).");

        config.section("proxima_flares",
                "Random solar flares: now and then, with nobody casting it, Proxima flares near a player in the overworld.",
                "Each is announced in chat first (a space weather alert), so players can take cover. Three tiers: minor (only",
                "the sky lights up), major (its light burns creatures under the open sky and the plants round it) and",
                "cataclysm (the whole strike, crater and all: only if max_tier allows it).");
        // Off by default, so random flares only happen after this is set to true.
        randomFlares = config.define("random_flares", false,
                "Let random flares happen at all (off by default).");
        averageMinutes = config.defineInRange("average_minutes", 120, 5, 10080,
                new String[]{"On average one flare every this many minutes (while players are in the overworld)."});
        // Range 1 to 10080 minutes, the same upper bound as average_minutes (10080 minutes is one
        // week).
        minMinutes = config.defineInRange("min_minutes_between", 30, 1, 10080,
                new String[]{"Never two flares less than this many minutes apart."});
        maxTier = config.defineEnum("max_tier", FlareTier.MAJOR,
                "The worst a random flare may be: MINOR, MAJOR or CATACLYSM. Most are minor, some major, few cataclysms.");
        warningSeconds = config.defineInRange("warning_seconds", 60, 5, 600,
                new String[]{"Seconds between the alert in chat and the flare."});
        flaresBurnPlants = config.define("major_burns_plants", true,
                "A major flare burns the plants away round where it falls (leaves, grass, flowers, crops). Off: it",
                "only burns creatures. carve_terrain = false turns this off too.");
    }

    /** Raw Proxima tuning at power 1. */
    public record Tuning(boolean enabled, int cooldownTicks, int bowlRadius, int charRadius,
                         int scorchRadius, int bowlDepth, boolean carveTerrain, boolean solarResidue,
                         int shelterBlocks, double playerKnockback, double mobKnockback,
                         int radiationMinutes, boolean permanentRadiation, double radiationDamage,
                         boolean randomFlares, int averageMinutes, int minMinutes,
                         FlareTier maxTier, int warningSeconds, boolean flaresBurnPlants) {
        /**
         * Fallback used before the config can be read. Its values copy define()'s defaults, with
         * cooldownTicks already converted (60 s × 20 = 1200), so any default that changes must be
         * changed in both places.
         */
        public static final Tuning DEFAULTS = new Tuning(
                true, 1200, 36, 100, 220, 6, true, true, 3, 0.6, 1.0, 10, false, 3.0,
                false, 120, 30, FlareTier.MAJOR, 60, true);
    }

    /**
     * Reads every handle again on each call and caches nothing.
     */
    public static Tuning tuning() {
        // Returns the defaults when the spec reports it is not loaded or define() never ran.
        // Checking enabled alone is enough because define() assigns it before the other handles.
        if (!HalleyConfig.SPEC.isLoaded() || enabled == null) return Tuning.DEFAULTS;
        try {
            // Arguments must follow the record's component order exactly. Adjacent ints such as
            // bowlRadius, charRadius and scorchRadius would still compile if swapped.
            return new Tuning(enabled.get(), cooldownSeconds.get() * 20, bowlRadius.get(),
                    charRadius.get(), scorchRadius.get(), bowlDepth.get(), carveTerrain.get(),
                    solarResidue.get(), shelterBlocks.get(), playerKnockback.get(), mobKnockback.get(),
                    radiationMinutes.get(), permanentRadiation.get(), radiationDamage.get(),
                    randomFlares.get(), averageMinutes.get(), minMinutes.get(), maxTier.get(),
                    warningSeconds.get(), flaresBurnPlants.get());
        } catch (IllegalStateException notLoadedYet) {
            // If reading any value throws IllegalStateException, the whole default set is returned
            // instead of a mix of read values and defaults.
            return Tuning.DEFAULTS;
        }
    }
}
