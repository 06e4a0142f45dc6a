/*
 * Defines the client TOML config in one static block, in sections that follow the options panel,
 * and gives each value a getter and a setter. Getters catch the IllegalStateException a value
 * throws before the file is loaded and return the same default the definition uses; setters have
 * no such guard. ImpactFrames, Shake and Film step through their constants with next(), which
 * wraps from the last back to the first; PackMode has no next().
 */
package dev.ss05.halley.client;

import dev.ss05.halley.config.ConfigFile;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * This player's own settings: the options panel beside the remote's menu and the convergence
 * plate. Kept in {@code config/shooting_star_addition-client.toml}; every setter saves the file at
 * once, so a choice outlives a restart without a separate save step.
 */
public final class HalleyClientConfig {

    /** Impact frames: the frozen, inked frame at a hit. Soft keeps it but lighter; off skips it. */
    public enum ImpactFrames {
        /**
         * The declared order is next()'s cycle order, so adding or moving a constant changes where
         * each step leads.
         */
        FULL, SOFT, OFF;

        /** Full, soft, off, then back to full. */
        public ImpactFrames next() { return values()[(ordinal() + 1) % values().length]; }
    }

    /**
     * How strikes are drawn under a shader pack. AUTO takes the shader-pack path only while a
     * shader-pack mod is loaded; ON always takes it, OFF never.
     */
    public enum PackMode { AUTO, ON, OFF }

    /**
     * The camera during a convergence. FULL keeps every shake; GENTLE holds the host's camera
     * shake but keeps the screen's jitter; OFF removes both.
     */
    public enum Shake {
        FULL, GENTLE, OFF;

        /**
         * Ordinal plus 1, modulo the count: OFF at ordinal 2 wraps to 0, which is FULL.
         */
        public Shake next() { return values()[(ordinal() + 1) % values().length]; }
    }

    /** How the convergence film shows the weapons hitting: a split screen, panels, or not at all. */
    public enum Film {
        SPLIT, PANELS, OFF;

        /**
         * Same wrap: OFF returns to SPLIT.
         */
        public Film next() { return values()[(ordinal() + 1) % values().length]; }
    }

    /**
     * Separate from the common file, so each player keeps their own choices. It is built before
     * the static block, so every define lands in this file.
     */
    public static final ConfigFile SPEC = new ConfigFile(
            FabricLoader.getInstance().getConfigDir().resolve("shooting_star_addition-client.toml"));

    /**
     * Static finals, each assigned exactly once in the static block below.
     */
    private static final ConfigFile.BoolValue PLATES_FOLDED, LUNA_MUSIC, STACK_MUSIC, IMPERIAL,
            TITLE_CARDS, CLOSE_MENU_ON_PICK, NO_COOLDOWN, EPIC_MODE, KEEP_MOON, EVAC_LIFT,
            LESS_USED_OPEN, SKY, DARKEN_LAND, EXTRA_EFFECTS, WORLD_FLASHES, COMET_MARKER,
            CONVERGENCE_RING;
    private static final ConfigFile.EnumValue<ImpactFrames> IMPACT_FRAMES;
    private static final ConfigFile.EnumValue<PackMode> SHADER_PACKS;
    private static final ConfigFile.EnumValue<Shake> CONVERGENCE_SHAKE;
    private static final ConfigFile.EnumValue<Film> CONVERGENCE_FILM;
    private static final ConfigFile.ListValue CONVERGENCE;

    static {
        ConfigFile c = SPEC;
        c.section("panel", "The options panel beside the Stellar Remote's menu (H). Each key is set from the panel too.");
        PLATES_FOLDED = c.define("plates_folded", false, "Fold the panel to a short strip (Backspace).");
        LUNA_MUSIC = c.define("music", true, "Play Luna's and Proxima's music during their strikes (M).");
        // Off by default, so a new strike's music replaces the older one unless the player turns
        // this on.
        STACK_MUSIC = c.define("stack_music", false, "Let a new strike's music play over an older one's instead of stopping it (=).");
        IMPERIAL = c.define("imperial_units", false, "Show distances in miles and feet instead of kilometres and metres (-).");
        TITLE_CARDS = c.define("title_cards", true, "Show the films' announcement title cards (.).");
        CLOSE_MENU_ON_PICK = c.define("close_menu_on_pick", false, "Leave the remote's menu once a skill is picked ([).");
        // Defaults to true here, while the common file's no_cooldown defaults to false; the
        // server's setting still decides whether the request is allowed.
        NO_COOLDOWN = c.define("no_cooldown", true, "Ask the server for no cooldown (C); only where the server allows it.");

        c.section("halley", "SA-01 Halley's Comet: how it looks.");
        SKY = c.define("sky", true, "Tint the sky while the comet falls (1).");
        DARKEN_LAND = c.define("darken_land", true, "Darken the land under the comet (2).");
        EXTRA_EFFECTS = c.define("extra_effects", true, "Sparks, trails and debris beyond the comet itself (3).");
        WORLD_FLASHES = c.define("world_flashes", true, "Flash the screen at the impact (4).");
        COMET_MARKER = c.define("comet_marker", true, "Mark where the comet will land, with its distance (5).");
        IMPACT_FRAMES = c.defineEnum("impact_frames", ImpactFrames.FULL, "Impact frames at a hit: FULL, SOFT or OFF (F).");

        c.section("luna", "SA-02 Luna.");
        // Off by default, matching EpicMode's server-side default. EVAC_LIFT below likewise
        // matches the server's default of lifting.
        EPIC_MODE = c.define("epic_mode", false, "Epic mode: a slower, larger fall with its own music (Z).");
        KEEP_MOON = c.define("keep_moon", false, "Keep the moon in the sky after the strike (L).");

        c.section("less_used", "The panel's \"Less used\" group (0).");
        LESS_USED_OPEN = c.define("less_used_open", false, "Show the group's rows.");
        SHADER_PACKS = c.defineEnum("shader_packs", PackMode.AUTO, "Drawing with a shader pack: AUTO, ON or OFF (6).");
        EVAC_LIFT = c.define("evac_lift", true, "Evacuate players caught in a strike upward rather than to its edge (E).");

        c.section("convergence", "SA-00 Stellar Convergence's plate.");
        // An empty default, so the plate starts with no weapons ticked.
        CONVERGENCE = c.defineList("weapons", List.of(), "Ids of the weapons the convergence fires (digits 1-9).");
        CONVERGENCE_RING = c.define("ring", false, "Land the weapons in a ring round the aim point instead of on it (R).");
        CONVERGENCE_SHAKE = c.defineEnum("shake", Shake.FULL, "Camera shake during the convergence: FULL, GENTLE or OFF (X).");
        // ConvergenceView.play() reads this once per convergence, so a change takes effect from
        // the next one.
        CONVERGENCE_FILM = c.defineEnum("film", Film.SPLIT, "The convergence film: SPLIT, PANELS or OFF (F).");
    }

    private HalleyClientConfig() {}

    // A value read before the file is loaded throws; the definition's default stands in for it, so
    // the panel can be drawn even then.
    private static boolean get(ConfigFile.BoolValue v, boolean def) {
        // Each default passed here repeats the one in the matching define call and must change
        // along with it.
        try { return v.get(); } catch (IllegalStateException notLoaded) { return def; }
    }

    /**
     * Same fallback for the enum values.
     */
    private static <E extends Enum<E>> E get(ConfigFile.EnumValue<E> v, E def) {
        try { return v.get(); } catch (IllegalStateException notLoaded) { return def; }
    }

    public static boolean platesFolded() { return get(PLATES_FOLDED, false); }
    /**
     * The setters call set() directly, without the catch the getters use.
     */
    public static void setPlatesFolded(boolean v) { PLATES_FOLDED.set(v); }
    public static boolean lunaMusic() { return get(LUNA_MUSIC, true); }
    public static void setLunaMusic(boolean v) { LUNA_MUSIC.set(v); }
    public static boolean stackMusic() { return get(STACK_MUSIC, false); }
    public static void setStackMusic(boolean v) { STACK_MUSIC.set(v); }
    public static boolean imperial() { return get(IMPERIAL, false); }
    public static void setImperial(boolean v) { IMPERIAL.set(v); }
    public static boolean titleCards() { return get(TITLE_CARDS, true); }
    public static void setTitleCards(boolean v) { TITLE_CARDS.set(v); }
    public static boolean closeMenuOnPick() { return get(CLOSE_MENU_ON_PICK, false); }
    public static void setCloseMenuOnPick(boolean v) { CLOSE_MENU_ON_PICK.set(v); }
    public static boolean noCooldown() { return get(NO_COOLDOWN, true); }
    public static void setNoCooldown(boolean v) { NO_COOLDOWN.set(v); }
    public static boolean epicMode() { return get(EPIC_MODE, false); }
    public static void setEpicMode(boolean v) { EPIC_MODE.set(v); }
    public static boolean keepMoon() { return get(KEEP_MOON, false); }
    public static void setKeepMoon(boolean v) { KEEP_MOON.set(v); }
    public static boolean evacLift() { return get(EVAC_LIFT, true); }
    public static void setEvacLift(boolean v) { EVAC_LIFT.set(v); }
    public static boolean lessUsedOpen() { return get(LESS_USED_OPEN, false); }
    public static void setLessUsedOpen(boolean v) { LESS_USED_OPEN.set(v); }
    public static boolean sky() { return get(SKY, true); }
    public static void setSky(boolean v) { SKY.set(v); }
    public static boolean darkenLand() { return get(DARKEN_LAND, true); }
    public static void setDarkenLand(boolean v) { DARKEN_LAND.set(v); }
    public static boolean extraEffects() { return get(EXTRA_EFFECTS, true); }
    public static void setExtraEffects(boolean v) { EXTRA_EFFECTS.set(v); }
    public static boolean worldFlashes() { return get(WORLD_FLASHES, true); }
    public static void setWorldFlashes(boolean v) { WORLD_FLASHES.set(v); }
    public static boolean cometMarker() { return get(COMET_MARKER, true); }
    public static void setCometMarker(boolean v) { COMET_MARKER.set(v); }
    public static boolean convergenceRing() { return get(CONVERGENCE_RING, false); }
    public static void setConvergenceRing(boolean v) { CONVERGENCE_RING.set(v); }

    /**
     * The enum getters fall back to the constants defined in the static block: FULL, AUTO, FULL
     * and SPLIT.
     */
    public static ImpactFrames impactFrames() { return get(IMPACT_FRAMES, ImpactFrames.FULL); }
    public static void setImpactFrames(ImpactFrames v) { IMPACT_FRAMES.set(v); }
    public static PackMode shaderPacks() { return get(SHADER_PACKS, PackMode.AUTO); }
    public static void setShaderPacks(PackMode v) { SHADER_PACKS.set(v); }
    public static Shake convergenceShake() { return get(CONVERGENCE_SHAKE, Shake.FULL); }
    public static void setConvergenceShake(Shake v) { CONVERGENCE_SHAKE.set(v); }
    public static Film convergenceFilm() { return get(CONVERGENCE_FILM, Film.SPLIT); }
    public static void setConvergenceFilm(Film v) { CONVERGENCE_FILM.set(v); }

    /** The ticked weapon ids, in the order they were ticked; an unmodifiable copy. */
    public static List<String> convergence() {
        // Before loading it returns an empty list, matching the defined default of no weapons.
        try { return CONVERGENCE.get(); } catch (IllegalStateException notLoaded) { return List.of(); }
    }

    /**
     * Stored in the order given, which is the order convergence() later returns.
     */
    public static void setConvergence(List<String> ids) { CONVERGENCE.set(ids); }
}
