/*
 * Keeps two flags per player in concurrent maps keyed by UUID: whether Luna falls in Epic mode,
 * and whether evacuation lifts the player. choose() writes both together. on() and evacLift() read
 * them and supply their own defaults when nothing is stored. forget() drops both on disconnect, so
 * a returning player starts from the defaults again.
 */
package dev.ss05.halley;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * The server's copy of each player's Luna choices, as the panel sends them in its ChoicePayload:
 * Epic mode (Z on Luna's card) and how evacuation moves them (E: lifted up, or to the edge).
 */
public final class EpicMode {
    /**
     * Keyed by UUID rather than by the player object, so a stored choice stays tied to the account
     * until forget() removes it.
     */
    private static final Map<UUID, Boolean> EPIC = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> LIFT = new ConcurrentHashMap<>();

    private EpicMode() {}

    /** Whether this player's Luna falls in Epic mode; off until they choose it. */
    public static boolean on(ServerPlayer player) {
        // getOrDefault means a player who never sent a ChoicePayload reads false here and true
        // from evacLift().
        return EPIC.getOrDefault(player.getUUID(), false);
    }

    /** Whether evacuation lifts this player up (the default) rather than moving them to the edge. */
    public static boolean evacLift(ServerPlayer player) {
        return LIFT.getOrDefault(player.getUUID(), true);
    }

    /** Stores the player's choices; a later call replaces both. */
    public static void choose(ServerPlayer player, boolean epic, boolean evacLift) {
        EPIC.put(player.getUUID(), epic);
        LIFT.put(player.getUUID(), evacLift);
    }

    /** Left the game: back to the defaults. */
    public static void forget(ServerPlayer player) {
        EPIC.remove(player.getUUID());
        LIFT.remove(player.getUUID());
    }
}
