/*
 * Declares everything the mod needs from the host mod and its library, so that one implementation
 * per host version can sit behind StarBridge. The calls cover lifecycle, skill slots, starting
 * strokes and asking about them, casting helpers, hitting, and terrain. The terrain calls include
 * a per-chunk sink, relighting and a protection check per column.
 */
package dev.ss05.halley.compat;

import com.mojang.brigadier.CommandDispatcher;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.world.Excavation;

import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One version of The Shooting Star and its library, as the rest of the mod sees it: skills, strokes,
 * aiming, hits and terrain. {@link StarBridge} holds the one in use.
 */
public interface StarLink {
    /**
     * StarBridge calls this once and keeps the link only if it returns without throwing.
     */
    void install();

    /** Once per server tick. */
    void tick(MinecraftServer server);

    /** Drops every running stroke; the server is stopping. */
    void clear();

    /**
     * Called only on a link whose install succeeded.
     */
    void installClient();

    /** The Halley's skill slot on the remote. */
    int skillIndex();

    /** Luna's skill slot on the remote. */
    int moonIndex();

    /** Luna's skill when {@code moon}, else the Halley's. */
    Object skill(boolean moon);

    /**
     * The seed is kept by the stroke; the Halley's scorched blocks are drawn from it.
     */
    void startHalley(ServerPlayer caster, Vec3 target, long seed, HalleyParams params, CastTuning cast);

    void startMoon(ServerPlayer caster, Vec3 dominion, long seed, MoonParams params, CastTuning cast);

    void startProxima(ServerPlayer caster, Vec3 flare, long seed, ProximaParams params, CastTuning cast);

    /** A flare nobody cast, shown from near this player. */
    void startFlare(ServerPlayer near, Vec3 flare, long seed, ProximaParams params, CastTuning tuning);

    boolean proximaRunning(ServerPlayer caster);

    /**
     * moon picks the skill, as in skill(moon).
     */
    boolean alreadyFlying(boolean moon, ServerPlayer caster);

    /** The ground where the player looks, at most {@code maxDistance} away. */
    Vec3 aimGround(ServerPlayer caster, double maxDistance, double waterHeight);

    /** Refuses a cast with this message. */
    void deny(ServerPlayer caster, String message);

    /** Shields the caster from their own strike for a moment. */
    void ward(ServerPlayer caster);

    /** Whether a strike may hurt this entity; with no caster, every living non-spectator counts. */
    boolean affects(Entity entity, @Nullable ServerPlayer caster);

    /**
     * Strikes call this for creatures inside their erase radius and hit for those farther out.
     */
    void erase(ServerLevel level, LivingEntity victim, @Nullable ServerPlayer caster);

    /**
     * Strikes pass damage already capped by the cast's tuning.
     */
    void hit(ServerLevel level, LivingEntity victim, @Nullable ServerPlayer caster, float damage);

    void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher);

    /** Moves the caster out of the way: up ({@code safe}) or to the ground at {@code refuge}. */
    boolean liftClear(ServerPlayer caster, Vec3 dominion, double clearance, double refuge, int hold, boolean safe);

    /** Sets these blocks in one batch per chunk; protected blocks are taken out of the map. */
    void paint(ServerLevel level, Map<BlockPos, BlockState> blocks);

    Excavation.Sink sink(ServerLevel level, ChunkPos chunk, int fromY, int toY, int clearFrom);

    void relight(ServerLevel level, List<ChunkPos> chunks);

    /** Whether a protection claims this column, so strikes must leave it. */
    boolean spares(ServerLevel level, int x, int z);

    /**
     * The spells pass floor functions that return Integer.MIN_VALUE for columns they don't carve.
     */
    Excavation excavate(ServerLevel level, Vec3 dominion, double run, Excavation.Floor floor,
                        Excavation.Surface surface, BlockPos select, String denizen, int chunksPerTick,
                        Excavation.@Nullable Loader loader);
}
