/*
 * Holds at most one StarLink and forwards static calls to it, so the rest of the mod reaches the
 * host mod only through here. install runs once: it checks that the host mod is loaded, then
 * builds and installs a TssLink, and keeps it only if that install returns without throwing. While
 * link is null, the lifecycle calls do nothing and every other call throws through link(). Callers
 * must therefore reach skills, casting, hitting and terrain only when a link exists. install must
 * precede installClient.
 */
package dev.ss05.halley.compat;

import com.mojang.brigadier.CommandDispatcher;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.compat.v1_6_1.Convergence;
import dev.ss05.halley.compat.v1_6_1.TssLink;
import dev.ss05.halley.world.Excavation;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The one {@link StarLink} in use, behind static calls. {@link #install()} picks it; until then the
 * lifecycle calls do nothing and the rest throw {@link IllegalStateException}.
 */
public final class StarBridge {
    /** The host mod whose remote our skills join. */
    private static final String HOST = "shooting_star_demo";

    /**
     * Set only by install, after the chosen link's own install has succeeded.
     */
    private static @Nullable StarLink link;
    /**
     * Set before any check, so a missing host or a failed install is not retried on later calls.
     */
    private static boolean tried;

    private StarBridge() {}

    /**
     * Picks the link for the installed host mod and installs it, once. Without the host mod the
     * skills stay off; the config and blocks still load.
     */
    public static synchronized void install() {
        // install is synchronized, so two threads can't both pass this check.
        if (tried) return;
        tried = true;
        if (!FabricLoader.getInstance().isModLoaded(HOST)) {
            HalleyAddon.LOG.warn("The Shooting Star ({}) isn't installed; the SA skills stay off", HOST);
            return;
        }
        // link is assigned only after chosen.install returns, so a half-installed link is never
        // visible to other calls.
        try {
            StarLink chosen = new TssLink();
            chosen.install();
            link = chosen;
        } catch (RuntimeException | LinkageError failed) {
            // A host or RimuLib version whose classes differ from 1.6.1 / 1.2.2 lands here.
            HalleyAddon.LOG.error("Couldn't join The Shooting Star's remote; the SA skills stay off", failed);
        }
    }

    /** The client half; after {@link #install()}, once the client has started. */
    public static void installClient() {
        // Without a link the client starts with the skills off and nothing else happens.
        if (link != null) link.installClient();
    }

    private static StarLink link() {
        // Reads the field once, so the null check and the returned value are the same link.
        StarLink l = link;
        if (l == null) throw new IllegalStateException("The Shooting Star bridge is not installed");
        return l;
    }

    // === lifecycle (quiet without a link) ====================================================

    public static void tick(MinecraftServer server) {
        // Runs every server tick, and does nothing without a link.
        if (link != null) link.tick(server);
    }

    public static void clear() {
        if (link != null) link.clear();
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        if (link != null) link.registerCommands(dispatcher);
    }

    /** A player left: drops their convergence picks. */
    public static void forget(UUID player) {
        // Calls Convergence directly and only when the link is a TssLink; with no link nothing is
        // dropped.
        if (link instanceof TssLink) Convergence.forget(player);
    }

    // === skills and strokes ===================================================================

    public static int skillIndex() {
        // Throws IllegalStateException when no link is installed, like every forwarding call
        // below.
        return link().skillIndex();
    }

    public static int moonIndex() {
        return link().moonIndex();
    }

    /**
     * Each start call passes its arguments to the link unchanged.
     */
    public static void startHalley(ServerPlayer caster, Vec3 target, long seed, HalleyParams params, CastTuning cast) {
        link().startHalley(caster, target, seed, params, cast);
    }

    public static void startMoon(ServerPlayer caster, Vec3 dominion, long seed, MoonParams params, CastTuning cast) {
        link().startMoon(caster, dominion, seed, params, cast);
    }

    public static void startProxima(ServerPlayer caster, Vec3 flare, long seed, ProximaParams params, CastTuning cast) {
        link().startProxima(caster, flare, seed, params, cast);
    }

    public static void startFlare(ServerPlayer near, Vec3 flare, long seed, ProximaParams params, CastTuning tuning) {
        link().startFlare(near, flare, seed, params, tuning);
    }

    public static boolean proximaRunning(ServerPlayer caster) {
        return link().proximaRunning(caster);
    }

    /**
     * moon picks which skill is checked, Luna's when true and the Halley's when false.
     */
    public static boolean alreadyFlying(boolean moon, ServerPlayer caster) {
        return link().alreadyFlying(moon, caster);
    }

    // === casting helpers ======================================================================

    public static Vec3 aimGround(ServerPlayer caster, double maxDistance, double waterHeight) {
        return link().aimGround(caster, maxDistance, waterHeight);
    }

    public static void deny(ServerPlayer caster, String message) {
        link().deny(caster, message);
    }

    public static void ward(ServerPlayer caster) {
        link().ward(caster);
    }

    /**
     * With safe true the caster is lifted up; otherwise they are moved to the ground at refuge.
     */
    public static boolean liftClear(ServerPlayer caster, Vec3 dominion, double clearance, double refuge, int hold,
                                    boolean safe) {
        return link().liftClear(caster, dominion, clearance, refuge, hold, safe);
    }

    // === hitting ===============================================================================

    public static boolean affects(Entity entity, @Nullable ServerPlayer caster) {
        // caster may be null; the link then judges the entity with no caster.
        return link().affects(entity, caster);
    }

    public static void erase(ServerLevel level, LivingEntity victim, @Nullable ServerPlayer caster) {
        link().erase(level, victim, caster);
    }

    public static void hit(ServerLevel level, LivingEntity victim, @Nullable ServerPlayer caster, float damage) {
        link().hit(level, victim, caster, damage);
    }

    // === terrain ===============================================================================

    public static void paint(ServerLevel level, Map<BlockPos, BlockState> blocks) {
        // The link may remove protected blocks from the map, so callers should not rely on its
        // contents afterwards.
        link().paint(level, blocks);
    }

    public static Excavation excavate(ServerLevel level, Vec3 dominion, double run, Excavation.Floor floor,
                                      Excavation.Surface surface, BlockPos spared, String label,
                                      int chunksPerTick, Excavation.@Nullable Loader loader) {
        // spared is passed in the parameter StarLink names select, and label in the one it names
        // denizen.
        return link().excavate(level, dominion, run, floor, surface, spared, label, chunksPerTick, loader);
    }
}
