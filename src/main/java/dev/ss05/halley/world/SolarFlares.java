/*
 * Runs solar flares that no player casts. schedule warns every player in the chosen player's world
 * and queues a Pending entry due some seconds later. tick runs each server tick: it fires the due
 * entries near their player if that player is still online, and when random flares are on it may
 * pick a player and schedule one. strike places the flare on the ground around the player and
 * starts it. PENDING, RANDOM and lastRandom are shared static state, reset by clear when the
 * server stops.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.compat.StarBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Solar flares that nobody casts: announced in chat first, then Proxima flares near a player.
 * They come from {@code /ssa flare} or, with {@code random_flares} on, by themselves while
 * players are in the overworld.
 */
public final class SolarFlares {
    /**
     * Indexed by tier minus 1, like POWER, so tier must be 1 to 3 or the lookups throw.
     */
    private static final String[] TIER = {"minor", "major", "cataclysmic"};
    /** Power per tier, so the class shown on the film grows with it: X2.0, X6.0, X10.0. */
    private static final float[] POWER = {0.2F, 0.6F, 1.0F};

    /**
     * The player is kept by UUID rather than by reference, so a player who reconnects before the
     * flare is due is found again; due is an absolute server tick.
     */
    private record Pending(UUID near, int tier, long due) {}

    private static final List<Pending> PENDING = new ArrayList<>();
    private static final Random RANDOM = new Random();
    /** Server tick of the last random flare's alert; none yet. */
    private static long lastRandom = Long.MIN_VALUE;

    private SolarFlares() {}

    /** Alerts the player's world, then flares tier 1 (minor), 2 (major) or 3 (cataclysm) near them after the warning. */
    public static void schedule(ServerPlayer near, int tier, int seconds) {
        MinecraftServer server = near.level().getServer();
        // Any tier other than 1 or 2 gets the cataclysm advice, but the array lookups below still
        // need 3 at most.
        String advice = switch (tier) {
            case 1 -> "Only the sky will light up.";
            case 2 -> "Take cover: its light burns whatever stands under the open sky.";
            default -> "Take cover deep underground or get far away: its CME will strike the ground.";
        };
        Component alert = Component.literal("[Space Weather] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal("Proxima alert: a " + TIER[tier - 1] + " solar flare (class "
                        + ProximaParams.flareClass(POWER[tier - 1]) + ") will strike near "
                        + near.getName().getString() + " in " + seconds + " s. " + advice)
                        .withStyle(ChatFormatting.GRAY));
        for (ServerPlayer player : near.level().players()) player.sendSystemMessage(alert);
        // 20 ticks per second: a 30 s warning sent at tick 1000 is due at 1600; the long multiply
        // keeps a large seconds value from overflowing an int.
        PENDING.add(new Pending(near.getUUID(), tier, server.getTickCount() + seconds * 20L));
    }

    /** Every server tick: flares whose warning is over, and the random flares' clock. */
    public static void tick(MinecraftServer server) {
        long now = server.getTickCount();
        if (!PENDING.isEmpty()) {
            List<Pending> due = new ArrayList<>();
            // removeIf both drops and collects: due.add always returns true, so the predicate is
            // true exactly when p is due, and due keeps list order. The strikes then run after
            // PENDING has been changed, not during the removal.
            PENDING.removeIf(p -> p.due() <= now && due.add(p));
            for (Pending pending : due) {
                ServerPlayer near = server.getPlayerList().getPlayer(pending.near());
                // The flare follows its player; one who left takes it with them.
                if (near != null) strike(near, pending.tier());
            }
        }

        ProximaConfig.Tuning config = ProximaConfig.tuning();
        if (!config.randomFlares()) return;
        // Random flares only ever pick overworld players, while scheduled ones follow their player
        // anywhere.
        List<ServerPlayer> players = server.overworld().players();
        // The clock only runs while someone is in the overworld.
        if (players.isEmpty()) return;
        // Minimum gap between random alerts, 1200 ticks a minute: min_minutes 30 means 36000
        // ticks; before the first random flare there is no gap to wait.
        if (lastRandom != Long.MIN_VALUE && now - lastRandom < config.minMinutes() * 1200L) return;
        // One chance in average_minutes × 1200 each tick gives one flare per average_minutes.
        if (RANDOM.nextInt(Math.max(1, config.averageMinutes() * 1200)) != 0) return;
        // Stamped at the alert, so the minimum gap counts from the warning and not from the
        // strike.
        lastRandom = now;
        schedule(players.get(RANDOM.nextInt(players.size())), tier(config.maxTier()), config.warningSeconds());
    }

    /** Most minor (70%), some major (25%), few cataclysms (5%), never past the config's max_tier. */
    private static int tier(ProximaConfig.FlareTier max) {
        double roll = RANDOM.nextDouble();
        // E.g. a roll of 0.96 gives tier 3; a max tier whose ordinal is 1 caps it at 2, so the
        // enum's order must match the tiers.
        int tier = roll < 0.70 ? 1 : roll < 0.95 ? 2 : 3;
        return Math.min(tier, max.ordinal() + 1);
    }

    /** Strikes 32 to 96 blocks from the player, on the ground. */
    private static void strike(ServerPlayer near, int tier) {
        ServerLevel level = near.level();
        // A uniform angle and a distance from 32 up to 96 place the strike on a ring around the
        // player; angle 0 and distance 50 put it 50 blocks toward +x.
        double angle = RANDOM.nextDouble() * Math.PI * 2;
        double distance = 32 + RANDOM.nextDouble() * 64;
        int x = (int) Math.floor(near.getX() + Math.cos(angle) * distance);
        int z = (int) Math.floor(near.getZ() + Math.sin(angle) * distance);
        // The heightmap gives the y just above the highest motion-blocking block that isn't
        // leaves, so the flare lands on the ground under trees; x and z are block centres.
        Vec3 at = new Vec3(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5);
        // Any runtime or linkage failure is logged and dropped here, so it can't escape into the
        // server tick that called strike.
        try {
            StarBridge.startFlare(near, at, RANDOM.nextLong(), ProximaParams.flare(tier, POWER[tier - 1]),
                    CastTuning.DEFAULT);
            HalleyAddon.LOG.info("A {} solar flare struck near {} at {}", TIER[tier - 1], near.getName().getString(), at);
        } catch (RuntimeException | LinkageError failed) {
            HalleyAddon.LOG.warn("A solar flare couldn't strike", failed);
        }
    }

    /** Drops the flares still waiting; the server is stopping. */
    public static void clear() {
        PENDING.clear();
        // Resetting the stamp means the next server start owes no minimum gap before its first
        // random flare.
        lastRandom = Long.MIN_VALUE;
    }
}
