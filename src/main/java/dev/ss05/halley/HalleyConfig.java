/*
 * Defines the common TOML config in one static initializer, section by section, and passes the
 * same ConfigFile to MoonConfig and ProximaConfig so their sections follow Halley's. Readers use
 * small accessors that catch the IllegalStateException a value throws before SPEC.load() has run.
 * They then fall back to defaults kept in Limits.DEFAULTS, Tuning.DEFAULTS and literal constants,
 * which must be kept in step with the define calls by hand. Cooldowns are stored in seconds and
 * turned into ticks when read.
 */
package dev.ss05.halley;

import dev.ss05.halley.config.ConfigFile;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The common config, {@code config/shooting_star_addition-common.toml}: no cooldown, how fast
 * terrain is carved, the cast limits, and each skill's own section (Halley's here, Luna's in
 * {@link MoonConfig}, Proxima's in {@link ProximaConfig}).
 */
public final class HalleyConfig {
    /**
     * Initialised before the static block below because it is declared first, so every define adds
     * to this file; values become readable only once HalleyAddon calls SPEC.load().
     */
    public static final ConfigFile SPEC = new ConfigFile(
            FabricLoader.getInstance().getConfigDir().resolve("shooting_star_addition-common.toml"));

    private static final ConfigFile.BoolValue NO_COOLDOWN;
    private static final ConfigFile.BoolValue NO_COOLDOWN_SURVIVAL;
    private static final ConfigFile.IntValue CHUNKS_PER_TICK;
    private static final ConfigFile.DoubleValue POWER_LIMIT;
    private static final ConfigFile.DoubleValue DAMAGE_LIMIT;
    private static final ConfigFile.DoubleValue SPEED_LIMIT;
    private static final ConfigFile.IntValue HALLEY_COOLDOWN;
    private static final ConfigFile.IntValue TRENCH_LENGTH;
    private static final ConfigFile.IntValue CRATER_RADIUS;
    private static final ConfigFile.IntValue REACH;

    static {
        ConfigFile c = SPEC;
        c.section("no_cooldown", "Casting Stellar Remote skills back to back. Each player can still switch it off for",
                "themselves in the remote's menu (H) with C.");
        NO_COOLDOWN = c.define("no_cooldown", false, "Let players skip the remote's cooldowns.");
        NO_COOLDOWN_SURVIVAL = c.define("no_cooldown_survival", false,
                "Also for survival and adventure players; otherwise only creative and spectator players skip them.");

        c.section("terrain", "How the strikes change the land.");
        // Range 1 to 64, default 4; chunksPerTick() returns the same 4 if it is read before the
        // file loads.
        CHUNKS_PER_TICK = c.defineInRange("chunks_per_tick", 4, 1, 64,
                new String[]{"Chunks a carving may change per tick. Higher finishes sooner but can lag the server."});

        // Limits.hold reads these on every cast: power and damage are left alone while their limit
        // is 0, while speed is always held to its limit.
        c.section("limits", "The most any Stellar Remote cast may ask for.");
        POWER_LIMIT = c.defineInRange("max_power", 0.0, 0.0, 1000.0,
                "Most power, as a multiple of each skill's initial power (never below the skill's minimum). 0 = no limit.");
        DAMAGE_LIMIT = c.defineInRange("max_damage", 0.0, 0.0, 1.0E9,
                "Most damage per hit. 0 = no limit.");
        // The lower bound of 0.05 keeps the speed limit above zero, so unlike power and damage it
        // cannot be set to 0.
        SPEED_LIMIT = c.defineInRange("max_speed", 10.0, 0.05, 1000.0,
                "Most speed.");

        c.section("halley", "SA-01 Halley: a comet ploughs a trench towards your crosshair and ends in a crater.");
        HALLEY_COOLDOWN = c.defineInRange("cooldown_seconds", 30, 1, 3600,
                new String[]{"Seconds before Halley can be cast again."});
        TRENCH_LENGTH = c.defineInRange("trench_length", 200, 16, 2000,
                new String[]{"Length of the trench at power 1, in blocks (the remote's power slider scales it)."});
        CRATER_RADIUS = c.defineInRange("crater_radius", 30, 4, 400,
                new String[]{"Radius of the crater at power 1, in blocks."});
        REACH = c.defineInRange("aim_reach", 320, 16, 2048,
                new String[]{"How far away you can aim a strike, in blocks."});

        // These run inside this static block, so MoonConfig's fields exist only after HalleyConfig
        // has been initialised; MoonConfig.tuning() checks for that.
        MoonConfig.define(c);
        ProximaConfig.define(c);
    }

    private HalleyConfig() {}

    /** The cast limits; power and damage are off while not positive. */
    public record Limits(float power, float damage, float speed) {
        /**
         * Mirrors the defaults defined above: power and damage 0, which means off, and speed 10.
         */
        public static final Limits DEFAULTS = new Limits(0F, 0F, 10F);
    }

    /** Halley at power 1, read from the live config. */
    public record Tuning(int cooldownTicks, int trenchLength, int craterRadius, double reach) {
        /** The defaults of the halley section; the cooldown in ticks (30 s × 20). */
        public static final Tuning DEFAULTS = new Tuning(600, 200, 30, 320.0);
    }

    public static boolean noCooldown() {
        // Both cooldown flags fall back to false before loading, matching their defined defaults.
        return get(NO_COOLDOWN, false);
    }

    public static boolean noCooldownSurvival() {
        return get(NO_COOLDOWN_SURVIVAL, false);
    }

    public static int chunksPerTick() {
        try {
            return CHUNKS_PER_TICK.get();
        } catch (IllegalStateException notLoadedYet) {
            return 4;
        }
    }

    public static Limits limits() {
        try {
            // The doubles are narrowed to float; even the 1e9 damage ceiling fits float's range,
            // losing only fine precision.
            return new Limits((float) POWER_LIMIT.get(), (float) DAMAGE_LIMIT.get(), (float) SPEED_LIMIT.get());
        } catch (IllegalStateException notLoadedYet) {
            return Limits.DEFAULTS;
        }
    }

    public static Tuning tuning() {
        try {
            // Seconds times 20 ticks: the 30 s default gives 600 ticks and the 3600 s maximum
            // gives 72000. REACH's int is widened to the record's double.
            return new Tuning(HALLEY_COOLDOWN.get() * 20, TRENCH_LENGTH.get(), CRATER_RADIUS.get(), REACH.get());
        } catch (IllegalStateException notLoadedYet) {
            return Tuning.DEFAULTS;
        }
    }

    /**
     * Shared fallback for the boolean settings; the int and double getters repeat the same
     * try/catch inline.
     */
    private static boolean get(ConfigFile.BoolValue value, boolean def) {
        try {
            return value.get();
        } catch (IllegalStateException notLoadedYet) {
            return def;
        }
    }
}
