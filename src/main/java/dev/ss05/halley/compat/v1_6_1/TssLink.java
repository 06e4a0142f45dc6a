/*
 * Connects the add-on's spell, damage and terrain hooks to the demo's skill library. install opens
 * the network channels once and, when the demo's visible skill set registers, appends four spell
 * skills plus any locked placeholders, with casts routed by skill identity to the casting classes.
 * The server tick and clear calls fan out to Spell and Convergence, which hold the running-spell
 * state. Terrain writes go through Carving and SectionSink; positions that Protected reports are
 * left out, and pending block entities whose block has lost its entity are pruned. Two methods
 * reach into library fields by reflection and log a warning if that fails.
 */
package dev.ss05.halley.compat.v1_6_1;

import com.mojang.brigadier.CommandDispatcher;

import cyou.rimuru.rimulib.api.RimulibApi;
import cyou.rimuru.rimulib.api.SkillApi;
import cyou.rimuru.rimulib.bulwark.Bulwark;
import cyou.rimuru.rimulib.erase.ErasePolicy;
import cyou.rimuru.rimulib.erase.Erasure;
import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.rimulib.terrain.Carving;
import cyou.rimuru.rimulib.terrain.SectionSink;
import cyou.rimuru.shootingstardemo.il1il1lll1i;
import cyou.rimuru.shootingstardemo.l1iil1lii1i;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.client.mixin.ChunkAccessMixin;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.compat.StarLink;
import dev.ss05.halley.compat.v1_6_1.client.StarClientBridge;
import dev.ss05.halley.world.Excavation;
import dev.ss05.halley.world.HalleyCasting;
import dev.ss05.halley.world.MoonCasting;
import dev.ss05.halley.world.Protected;
import dev.ss05.halley.world.ProximaCasting;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Link to The Shooting Star v1.6.1 through RimuLib 1.2.2: our spells join the
 * Stellar Remote as extra skills, and terrain, erasure and networking go
 * through RimuLib.
 */
public final class TssLink implements StarLink {

    /**
     * The four skill singletons are compared by identity in the cast dispatcher and in the
     * Spell.running lookups, so each must stay a single shared instance.
     */
    public static final HalleySkill SKILL = new HalleySkill();
    public static final MoonSkill MOON = new MoonSkill();
    public static final ProximaSkill PROXIMA = new ProximaSkill();
    public static final ConvergenceSkill CONVERGENCE = new ConvergenceSkill();

    /**
     * Static guard so a second install call registers no duplicate channels or listeners; clear
     * does not reset it.
     */
    private static boolean installed;

    @Override
    public void install() {
        if (installed) return;
        installed = true;

        RimulibApi.connect("shooting_star_addition", HalleyAddon.class, "1.2.2");
        // Carving leaves alone any position that Protected::is accepts, which is the same rule
        // keepsCores applies in excavate.
        Carving.keepCores(Protected::is);

        // The strike FX rides our own channel.
        RimuNet.s2c(StrikeFx.TYPE, StrikeFx.CODEC);
        // The Convergence channels: picks from the client, cinematics to it.
        RimuNet.c2s(Convergence.Picks.TYPE, Convergence.Picks.CODEC);
        RimuNet.s2c(ConvergenceFx.TYPE, ConvergenceFx.CODEC);
        // The handler defers to the server's execute queue so Convergence.received runs on the
        // server thread, and a payload that arrives without a player is dropped.
        RimuNet.receive(Convergence.Picks.TYPE, (payload, context) ->
            context.server().execute(() -> {
                if (context.player() != null) Convergence.received(context.player(), (Convergence.Picks) payload);
            }));

        // The callback may see more than one set under the demo id. The guard accepts only a set
        // that is not hidden, holds at least one enum-valued skill, and comes before SKILL has a
        // set, so any later matching set is skipped.
        SkillApi.whenRegistered("shooting_star_demo", set -> {
            // Only the visible set holding the demo's built-in skills, and only once.
            if (set.hidden || set.skills.stream().noneMatch(skill -> skill instanceof Enum)
                || SkillApi.setOf(SKILL) != null) return;

            // Dispatch is by identity: SKILL goes to HalleyCasting, MOON to MoonCasting, PROXIMA
            // to ProximaCasting, and anything else, here only CONVERGENCE, to Convergence, which
            // alone gets the raw Tuning instead of a CastTuning.
            SkillApi.extend(set,
                new Skill[]{SKILL, MOON, PROXIMA, CONVERGENCE},
                (caster, skill, tuning) -> skill == SKILL
                    ? HalleyCasting.cast(caster, tune(tuning))
                    : skill == MOON
                    ? MoonCasting.cast(caster, tune(tuning))
                    : skill == PROXIMA
                    ? ProximaCasting.cast(caster, tune(tuning))
                    : Convergence.cast(caster, tuning));

            // Locked skills show in the menu but only refuse when cast.
            var locked = LockedSkill.toList();
            // Skipped when there are none, so no empty extension is registered.
            if (!locked.isEmpty()) SkillApi.extend(set,
                locked.toArray(new LockedSkill[0]),
                (caster, skill, tuning) -> {
                    // Every locked cast shows the skill's refusal text, and returning false
                    // reports the cast as not done.
                    StarBridge.deny(caster, ((LockedSkill) skill).refusal());
                    return false;
                });

            // Runs after both extends so every newly added skill is checked against the menu list.
            showInMenu(set);

            // Logs each skill's 1-based menu position next to its key index; if a skill is missing
            // from the menu, indexOf gives -1 and the log shows 0.
            for (var skill : java.util.List.of(SKILL, MOON, PROXIMA,
                CONVERGENCE))
                HalleyAddon.LOG.info("{} joined the Stellar Remote as skill #{} "
                        + "(key slot {}).", skill.title(),
                    set.skills.indexOf(skill) + 1, SkillApi.index(skill));
        });
    }

    /** Makes sure every registered skill is in the menu list, even if another
     * add-on replaced it with a frozen copy. */
    private static void showInMenu(SkillSet set) {
        try {
            // rows is the private backing list, while skills is the public field the menu reads,
            // and it may point at a different list.
            var rowsF = SkillSet.class.getDeclaredField("rows");
            var skillsF = SkillSet.class.getDeclaredField("skills");
            rowsF.setAccessible(true);
            skillsF.setAccessible(true);
            // Locking on the class object serialises this rewrite with any other code that
            // synchronises on SkillSet.class.
            synchronized (SkillSet.class) {
                var rows = (List<Skill>) rowsF.get(set);
                // Starts from the menu order so existing entries keep their places and missing
                // ones go at the end. For example, menu [A, B] and rows [A, B, C] give [A, B, C]
                // and log 1.
                var visible = new ArrayList<Skill>(set.skills);
                int before = visible.size();
                // Re-add anything registered in rows but missing from the menu list.
                for (var skill : rows) if (!visible.contains(skill)) visible.add(skill);
                // rows is refilled in place so skills can then point at a read-only view of that
                // same list, which keeps both fields in step.
                rows.clear();
                rows.addAll(visible);
                skillsF.set(set, Collections.unmodifiableList(rows));
                // Logs only when at least one skill was actually restored.
                if (visible.size() > before)
                    HalleyAddon.LOG.info("Another add-on had frozen the Stellar Remote's menu list; {} hidden skill(s) shown again.",
                        visible.size() - before);
            }
        } catch (ReflectiveOperationException | RuntimeException reflection) {
            // Any failure, including a missing field or a failed cast, leaves the menu untouched
            // and only logs.
            HalleyAddon.LOG.warn("Couldn't check the Stellar Remote's menu list; with some other add-ons our skills may not show in it: {}",
                reflection.toString());
        }
    }

    /** {@link Tuning} to {@link CastTuning}; {@code null} becomes the default. */
    static CastTuning tune(Tuning t) {
        return t == null ? CastTuning.DEFAULT
            : new CastTuning(t.power(), t.damage(), t.speed());
    }

    /**
     * The reverse of tune, but with no null case: a null argument throws on t.power().
     */
    static Tuning tuning(CastTuning t) {
        return new Tuning(t.power(), t.damage(), t.speed());
    }

    @Override
    public void tick(MinecraftServer server) {
        // Running spells advance before Convergence on each server tick.
        Spell.tickAll();
        Convergence.tick(server);
    }

    @Override
    public void clear() {
        Spell.clear();
        Convergence.clear();
    }

    /**
     * Removes the player's cooldown entries from the demo's static maps, found
     * by reflection as maps holding a {@code long[]} under the player's UUID.
     */
    public static void clearCooldowns(ServerPlayer player) {
        try {
            // Fields are picked by shape, not by name: each static Map is checked, and an entry is
            // removed only when the player's UUID maps to a long[], so maps holding other values
            // are left alone.
            for (var field : il1il1lll1i.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                if (!Map.class.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                var book = (Map<?, ?>) field.get(null);
                // A static map that is still null is skipped.
                if (book != null && book.get(player.getUUID()) instanceof long[]) book.remove(player.getUUID());
            }
        } catch (ReflectiveOperationException | RuntimeException failed) {
            // The warning is logged only on the first failure, although the failure itself can
            // repeat on every call.
            if (!warnedCooldowns) {
                warnedCooldowns = true;
                HalleyAddon.LOG.warn("No cooldown: couldn't reach The Shooting Star's cooldowns ({}), so they stay on",
                    failed.toString());
            }
        }
    }

    /**
     * Set by the first failed attempt and never reset.
     */
    private static boolean warnedCooldowns;

    @Override
    public void installClient() {
        StarClientBridge.install();
    }

    /**
     * Key slot indices come from the library's registration, so they mean something only after the
     * demo's set has been extended.
     */
    @Override public int skillIndex() { return SkillApi.index(SKILL); }
    @Override public int moonIndex() { return SkillApi.index(MOON); }

    @Override
    public Object skill(boolean moon) {
        // Any value other than true selects the Halley skill.
        return moon ? MOON : SKILL;
    }

    @Override
    public void startHalley(ServerPlayer caster, Vec3 target, long seed, HalleyParams params, CastTuning cast) {
        Spell.start(new HalleySpell(caster, target, seed, params, cast));
    }

    @Override
    public void startMoon(ServerPlayer caster, Vec3 dominion, long seed, MoonParams params, CastTuning cast) {
        Spell.start(new MoonSpell(caster, dominion, seed, params, cast));
    }

    @Override
    public void startProxima(ServerPlayer caster, Vec3 flare, long seed, ProximaParams params, CastTuning cast) {
        Spell.start(new ProximaSpell(caster, flare, seed, params, cast));
    }

    @Override
    public void startFlare(ServerPlayer near, Vec3 flare, long seed, ProximaParams params, CastTuning tuning) {
        // Same spell class as startProxima, with the extra true flag, and the player is passed as
        // the nearby player rather than as the caster.
        Spell.start(new ProximaSpell(near, flare, seed, params, tuning, true));
    }

    @Override
    public boolean proximaRunning(ServerPlayer caster) {
        return Spell.running(PROXIMA, caster.getUUID());
    }

    @Override
    public boolean alreadyFlying(boolean moon, ServerPlayer caster) {
        // Running checks match on both skill identity and caster UUID, so each kind of spell is
        // tracked separately for each caster.
        return Spell.running(moon ? MOON : SKILL, caster.getUUID());
    }

    @Override
    public Vec3 aimGround(ServerPlayer caster, double maxDistance, double waterHeight) {
        // Passes all three arguments straight to the demo's routine and returns its result
        // unchanged.
        return l1iil1lii1i.liiillli1l(caster, maxDistance, waterHeight);
    }

    @Override
    public void deny(ServerPlayer caster, String message) {
        il1il1lll1i.liiillli1l(caster, message);
    }

    @Override
    public void ward(ServerPlayer caster) {
        // Both effects last 40 ticks, ambient and without particles; amplifier 4 is Resistance
        // level five.
        caster.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40, 4, true, false, true));
        caster.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, true, false, true));
    }

    @Override
    public boolean affects(Entity entity, ServerPlayer caster) {
        // Only living, alive entities that are neither armor stands nor spectators can be
        // affected.
        if (!(entity instanceof LivingEntity living) || !living.isAlive()
            || entity instanceof ArmorStand || entity.isSpectator()) return false;
        // With no caster, every such entity counts. Otherwise the caster itself, anyone sharing
        // its vehicle, and pets whose owner reference holds the caster's UUID are excluded.
        return caster == null ? true : entity != caster
            && !entity.isPassengerOfSameVehicle(caster)
            && !(entity instanceof OwnableEntity pet
                && pet.getOwnerReference() != null
                && caster.getUUID().equals(pet.getOwnerReference().getUUID()));
    }

    @Override
    public void erase(ServerLevel level, LivingEntity victim, ServerPlayer caster) {
        Erasure.strike(policy(), level, victim, caster);
    }

    @Override
    public void hit(ServerLevel level, LivingEntity victim, ServerPlayer caster, float damage) {
        Erasure.hit(policy(), level, victim, caster, damage);
    }

    /** The demo's damage types, with its force-kill and damage cap settings. */
    private static ErasePolicy policy() {
        // Built anew on each call, so the demo's current force-kill and max-damage settings apply
        // to every strike.
        return ErasePolicy.unmake(damage("shooting_star"), damage("shooting_star_hit"))
            .forceKill(Tuning.forceKill("shooting_star_demo"),
                Tuning.maxDamage("shooting_star_demo"));
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        StrikeCommand.register(dispatcher);
    }

    private static ResourceKey<DamageType> damage(String path) {
        // Both damage types live in the demo's namespace, so that mod must register them.
        return ResourceKey.create(Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("shooting_star_demo", path));
    }

    @Override
    public boolean liftClear(ServerPlayer caster, Vec3 dominion,
                             double clearance, double refuge, int hold, boolean safe) {
        // Unless lifting, move the caster to the ground at the refuge distance
        // away from the target; otherwise, or if that chunk isn't loaded, lift
        // the caster straight up.
        ServerLevel level = caster.level();
        // Stays null unless a grounded refuge spot is found in a loaded chunk.
        Vec3 above = null;
        if (!safe) {
            // Horizontal offset from the target to the caster, with y zeroed by multiply(1, 0, 1).
            Vec3 from = caster.position().subtract(dominion).multiply(1, 0, 1);
            // A caster within 0.01 blocks of the target horizontally (lengthSqr below 1.0e-4) is
            // sent along +X, so normalize never gets a zero vector.
            Vec3 away = from.lengthSqr() < 1.0e-4
                ? new Vec3(1, 0, 0) : from.normalize();
            // For example, with target (0, 64, 0), caster at (3, 70, 4) and refuge 10, away is
            // (0.6, 0, 0.8) and the spot is (6, 64, 8).
            BlockPos spot = BlockPos.containing(dominion.add(away.scale(refuge)));
            // Shifting right by 4 turns block coordinates into chunk coordinates, and the
            // heightmap is read only when that chunk is present.
            if (level.hasChunk(spot.getX() >> 4, spot.getZ() >> 4)) {
                // Block centre, one block above the motion-blocking surface.
                above = new Vec3(spot.getX() + 0.5,
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING, spot.getX(), spot.getZ()) + 1.0,
                    spot.getZ() + 0.5);
            }
        }
        if (above == null) {
            // At least clearance above the target and 24 above the caster, capped 16 above the top
            // of the build height. For example, target y 64, clearance 40 and caster y 70 give
            // max(104, 94) = 104.
            double y = Math.min(Math.max(dominion.y + clearance, caster.getY() + 24.0),
                level.getMaxY() + 1 + 16.0);
            above = new Vec3(caster.getX(), y, caster.getZ());
        }
        caster.teleportTo(above.x, above.y, above.z);
        // Slow falling lasts hold ticks, and every path returns true.
        caster.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, hold, 0, true, false, true));
        return true;
    }

    @Override
    public void paint(ServerLevel level, Map<BlockPos, BlockState> blocks) {
        // Per touched chunk: drop stale pending block entities and collect its
        // protected blocks, which are then left out of the paint.
        LongOpenHashSet swept = new LongOpenHashSet();
        // Collects the keys of Protected.scan, which are compared with BlockPos.asLong below and
        // so are read as packed block positions.
        LongOpenHashSet kept = new LongOpenHashSet();
        for (var pos : blocks.keySet()) {
            // swept holds packed chunk positions, so each chunk is scanned once however many of
            // its blocks are in the map.
            if (!swept.add(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4).pack())) continue;
            dropStaleBlockEntities(level, pos.getX() >> 4, pos.getZ() >> 4);
            // getChunkNow does not load anything, so an unloaded chunk adds no protected blocks.
            LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
            Long2ObjectMap<BlockState> found = chunk == null ? null : Protected.scan(chunk);
            if (found != null) kept.addAll(found.keySet());
        }
        // This changes the caller's map: protected positions are removed before Carving.paint sees
        // it.
        if (!kept.isEmpty()) blocks.keySet().removeIf(pos -> kept.contains(pos.asLong()));
        Carving.paint(level, blocks);
    }

    /** Drops pending block entities whose block no longer has one. */
    private static void dropStaleBlockEntities(ServerLevel level, int x, int z) {
        // Only chunks that are loaded and carry the mixin interface are pruned; any other chunk is
        // skipped silently.
        if (level.getChunkSource().getChunkNow(x, z) instanceof ChunkAccessMixin chunk) {
            LevelChunk live = (LevelChunk) chunk;
            // A pending entry is dropped when the block now at its position has no block entity.
            chunk.ss05halley$pendingBlockEntities().keySet().removeIf(at -> !live.getBlockState(at).hasBlockEntity());
        }
    }

    @Override
    public Excavation.Sink sink(ServerLevel level, ChunkPos chunk, int fromY, int toY, int clearFrom) {
        Long2ObjectMap<int[]> range = new Long2ObjectOpenHashMap<>();
        // The range holds one entry, for this chunk only, from fromY to toY.
        range.put(chunk.pack(), new int[]{fromY, toY});
        // Origin is the chunk's minimum block corner, with a width of 16; clearFrom and
        // Integer.MAX_VALUE are passed through unchanged.
        SectionSink sink = SectionSink.snapshot(level, range, chunk.getMinBlockX(), chunk.getMinBlockZ(), 16,
            clearFrom, Integer.MAX_VALUE);
        return new Excavation.Sink() {
            @Override public void prepare() { sink.prepare(); }
            @Override public void put(int x, int y, int z, BlockState state) { sink.put(x, y, z, state); }
            @Override public void clear(int x, int z, int y0, int y1) { sink.clear(x, z, y0, y1); }
            @Override public boolean stale() { return sink.stale(level); }
            @Override public void apply() {
                sink.apply(level);
                // Applying can replace blocks, so pending block entities are pruned afterwards, as
                // paint does before its own write.
                dropStaleBlockEntities(level, chunk.x(), chunk.z());
            }
            @Override public void release() { sink.release(level); }
        };
    }

    @Override
    public void relight(ServerLevel level, List<ChunkPos> chunks) {
        List<LevelChunk> loaded = new ArrayList<>(chunks.size());
        for (ChunkPos pos : chunks) {
            // Chunks that are not loaded are dropped from the list rather than loaded, so they are
            // not relit.
            LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
            if (chunk != null) loaded.add(chunk);
        }
        Carving.relightAll(level, loaded);
    }

    @Override
    public boolean spares(ServerLevel level, int x, int z) {
        return Bulwark.spares(level, x, z);
    }

    @Override
    public Excavation excavate(ServerLevel level, Vec3 dominion, double run,
                               Excavation.Floor floor, Excavation.Surface surface,
                               BlockPos select, String denizen, int chunksPerTick,
                               Excavation.Loader loader) {
        // floor and surface are adapted by method reference, and keepsCores applies the Protected
        // rule set in install.
        var carving = Carving.flatten(level, dominion, run, floor::floor, surface::at, select)
            .perTick(chunksPerTick).keepsCores().named(denizen);
        // Without a loader, the carving runs lazily; with one, it streams and passes each chunk's
        // hold and release to the loader.
        Carving stage = loader == null ? carving.lazy() : carving.streaming(new Carving.Tickets() {
            @Override public void hold(ChunkPos chunk) { loader.hold(chunk); }
            @Override public void release(ChunkPos chunk) { loader.release(chunk); }
        });
        return new Excavation() {
            @Override
            public void tick(double advance) { stage.tick(advance); }

            @Override
            public boolean done() { return stage.done(); }

            @Override
            public void finish() { stage.finish(); }

            @Override
            public void linger() { Carving.linger(stage); }
        };
    }
}
