package dev.ss05.halley;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

/**
 * StellarQuartet integration: loader check plus a server-side, per-player
 * unlock flag.
 */
public final class StellarQuartet {

    /**
     * Must equal the id the loader registers; installedHere compares against it exactly.
     */
    public static final String MOD_ID = "star_quartet";

    /** StellarQuartet is always a hard dependency. */
    public static final boolean REQUIRED = true;

    /** Whether StellarQuartet is loaded. Loader-checked. */
    public static boolean installedHere() {
        return FabricLoader.getInstance().isModLoaded(MOD_ID);
    }

    /** Server-side, per-player unlock flag. */
    private static final Map<UUID, Boolean> HAS = new ConcurrentHashMap<>();

    private StellarQuartet() {}

    /** Has this player unlocked it? Defaults FALSE (locked). */
    public static boolean unlocked(ServerPlayer player) {
        // Players never told, or dropped by forget, read as locked.
        return HAS.getOrDefault(player.getUUID(), false);
    }

    /** Record this player's unlock state. */
    public static void tell(ServerPlayer player, boolean has) {
        // Keyed by UUID, so a later call for the same player overwrites the earlier state.
        HAS.put(player.getUUID(), has);
    }

    /** Drops this player's recorded state. */
    public static void forget(ServerPlayer player) {
        HAS.remove(player.getUUID());
    }
}
