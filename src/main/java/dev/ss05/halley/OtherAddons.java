package dev.ss05.halley;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Detects whether other mods, such as the other Shooting Star Addition addons, are installed.
 */
public final class OtherAddons {
    private OtherAddons() {}

    /** {@code true} if the mod with this id is present. */
    public static boolean loaded(String modId) {
        // Fabric settles its mod list at startup, so the answer stays the same while the game
        // runs.
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
