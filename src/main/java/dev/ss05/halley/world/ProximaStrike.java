package dev.ss05.halley.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One star's flare, played out in the world:
 *
 * <ul>
 *   <li>the <b>flash</b> at T = 350 for flares that burn: fire and heat damage for whatever
 *       stands unsheltered inside a little past the scorch radius;</li>
 *   <li>the <b>impact</b> at T = 510 for flares with a CME: everything in the bowl is
 *       vaporised, a radiation zone is planted and the bowl is carved;</li>
 *   <li>the <b>expanding wave</b> out to the scorch radius, which vaporises, burns, hurts and
 *       pushes what it reaches;</li>
 *   <li>the <b>leftover land</b>, finished after the strike ends if it is not done yet.</li>
 * </ul>
 *
 * <p>The radiation zones are kept in a {@link SavedData} per level, so they outlive the strike
 * and the session that made them.
 */
public final class ProximaStrike {
    /** Heat from the flare and its wave. */
    public static final ResourceKey<DamageType> FLARE = ResourceKey.create(Registries.DAMAGE_TYPE,
            HalleyAddon.id("proxima_flare"));

    /** Radiation from a zone left on the ground. */
    public static final ResourceKey<DamageType> RADIATION = ResourceKey.create(Registries.DAMAGE_TYPE,
            HalleyAddon.id("proxima_radiation"));

    /** Land of strikes that have ended but is not finished yet. */
    private static final List<ProximaLand> LINGERING = new ArrayList<>();
    /** Levels whose zone failure has already been logged. */
    private static final Set<ResourceKey<Level>> ZONES_FAILED = new HashSet<>();

    private final ServerLevel level;
    private final ProximaPlan plan;
    private final CastTuning cast;
    /**
     * This is read once when the strike is made. The zones read the tuning anew on every tick.
     */
    private final ProximaConfig.Tuning config = ProximaConfig.tuning();

    /** Position the bowl carving leaves alone: the caster's, or a point well outside the scorch radius. */
    private final BlockPos spared;
    private @Nullable Excavation bowl;
    private @Nullable ProximaLand land;

    /**
     * A negative value means the wave has not started. Only impact sets it to 0, so flares without
     * a CME never run a wave.
     */
    private double waveHit = -1.0;
    private final Set<UUID> struck = new HashSet<>();
    /** Game time of the CME's impact, to tell items dropped since from older ones. */
    private long impactAt = Long.MAX_VALUE;

    public ProximaStrike(ServerLevel level, ProximaPlan plan, @Nullable ServerPlayer caster, CastTuning cast) {
        this.level = level;
        this.plan = plan;
        this.cast = cast;
        // Without a caster, the spared point is 64 blocks past the scorch radius along +x from the
        // target.
        this.spared = caster != null
                ? caster.blockPosition()
                : BlockPos.containing(plan.target.add(plan.params.scorchRadius() + 64, 0, 0));
    }

    public ProximaPlan plan() {
        return plan;
    }

    /** Called once per tick while this star's warning runs. */
    public void tick(int t, @Nullable ServerPlayer caster) {
        // The caster is warded every 30 ticks from T = 345 to T = 570.
        if (caster != null && t >= 345 && t <= 570 && t % 30 == 0) {
            StarBridge.ward(caster);
        }

        ProximaParams params = plan.params;

        if (t == 350 && params.burns()) {
            flash(caster);
            // A flare without the CME burns its plants here, in the light.
            if (!params.cme() && config.carveTerrain() && config.flaresBurnPlants()) {
                land = new ProximaLand(level, plan, true);
            }
        }
        if (t == ProximaPlan.IMPACT && params.cme()) {
            impact(caster);
        }

        if (bowl != null && !bowl.done()) {
            bowl.tick();
        }

        double wave = plan.waveRadius(t);
        // The wave only moves outward. Each step covers the ring (waveHit, wave], and a step with
        // no growth does nothing.
        if (waveHit >= 0 && wave > waveHit) {
            wave(waveHit, wave, caster);
            waveHit = wave;
        }
        if (land != null) {
            // With a CME the land follows the wave; without one it has no limit.
            land.tick(params.cme() ? wave : Double.MAX_VALUE);
        }
    }

    /** Whether the ground has been made as it will stay. */
    public boolean worldDone() {
        if (!plan.params.cme()) {
            return land == null || land.loadedDone();
        }
        // With a CME, the ground is done only once the wave has covered its full reach.
        return waveHit >= plan.waveReach() && (land == null || land.loadedDone());
    }

    /** The end of this star's warning: leave unfinished bowl and land to finish on their own. */
    public void end() {
        if (bowl != null && !bowl.done()) {
            bowl.linger();
        }
        // Lingering land is ticked by tickLingering with no radius limit until it finishes.
        if (land != null && !land.finished()) {
            LINGERING.add(land);
        }
    }

    // === between casts ======================================================================

    /** Runs every server tick: the radiation zones once a second, and the leftover land. */
    public static void tickLingering(MinecraftServer server) {
        if (server.getTickCount() % 20 == 0) {
            // Each level on its own, so one failing level doesn't stop the rest; its failure is
            // logged once.
            for (ServerLevel level : server.getAllLevels()) {
                try {
                    Zones.of(level).tick(level);
                } catch (RuntimeException | LinkageError e) {
                    // Set.add is true only the first time, so each dimension's failure is logged
                    // once for the life of the process. clearLingering does not reset this.
                    if (ZONES_FAILED.add(level.dimension())) {
                        HalleyAddon.LOG.error("Proxima's radiation zones in {} failed; they stay but don't hurt",
                                level.dimension(), e);
                    }
                }
            }
        }
        // Finished land is dropped, and so is land that throws, so one bad entry cannot fail every
        // tick.
        LINGERING.removeIf(land -> {
            try {
                land.tick(Double.MAX_VALUE);
                return land.finished();
            } catch (RuntimeException | LinkageError e) {
                HalleyAddon.LOG.error("A past flare's leftover land failed and was dropped", e);
                return true;
            }
        });
    }

    public static void clearLingering() {
        // Leftover land dropped here is never finished. The radiation zones are saved with the
        // level and are not affected.
        LINGERING.clear();
    }

    // === radiation zones ======================================================================

    /** The radiation zones SA-04 has made in this level, in words. */
    public static List<String> zoneLines(ServerLevel level) {
        List<String> lines = new ArrayList<>();
        long now = level.getGameTime();
        for (Zones.Zone zone : Zones.of(level).zones) {
            // The remaining time is whole seconds, rounded down and never negative. Example: 130
            // ticks left shows "6 s left".
            String left = zone.until() == Long.MAX_VALUE
                    ? "permanent"
                    : Math.max(0, (zone.until() - now) / 20) + " s left";
            lines.add(String.format(Locale.ROOT, "%d %d %d, %d blocks wide, %s",
                    (int) Math.floor(zone.centre().x),
                    (int) Math.floor(zone.centre().y),
                    (int) Math.floor(zone.centre().z),
                    (int) Math.round(zone.radius() * 2),
                    left));
        }
        return lines;
    }

    /** Removes every radiation zone in this level and returns how many there were. */
    public static int clearZones(ServerLevel level) {
        Zones zones = Zones.of(level);
        int count = zones.zones.size();
        // The data is marked dirty only when something was actually removed.
        if (count > 0) {
            zones.zones.clear();
            zones.setDirty();
        }
        return count;
    }

    // === the flash ==========================================================================

    private void flash(@Nullable ServerPlayer caster) {
        // The glare carries a little past the scorch ring.
        double reach = plan.params.scorchRadius() * 1.25;
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, around(reach))) {
            double d = plan.horizontal(living.getX(), living.getZ());
            if (d > reach || immune(living, caster) || sheltered(living)) {
                continue;
            }
            // k runs from 1 at the centre to 0 at the reach. Example: scorch 100 gives reach 125,
            // and d = 50 gives k = 0.6, which means 6 s of fire and 5.6 damage before the cap.
            double k = 1.0 - d / reach;
            living.igniteForSeconds((float) (3.0 + 5.0 * k));
            living.hurtServer(level, flare(living == caster ? null : caster), cast.cap((float) (2.0 + 6.0 * k)));
        }
    }

    // === the impact (flares with the CME) ===================================================

    /** Whether this is an item or orb that appeared since the impact. */
    private boolean droppedSinceImpact(Entity entity) {
        // The age of an item or orb fits within the time since the impact, with one tick of slack.
        // At the impact tick itself, anything with tickCount 0 or 1 counts, which includes drops
        // from the entities just killed.
        return (entity instanceof ItemEntity || entity instanceof ExperienceOrb)
                && entity.tickCount <= level.getGameTime() - impactAt + 1;
    }

    private void impact(@Nullable ServerPlayer caster) {
        // This is set before anything is vaporised, so drops from this very tick are already
        // spared.
        impactAt = level.getGameTime();
        double bowl = plan.params.bowlRadius();
        for (Entity entity : level.getEntities((Entity) null, around(bowl), Entity::isAlive)) {
            if (plan.horizontal(entity.getX(), entity.getZ()) >= bowl) {
                continue;
            }
            struck.add(entity.getUUID());
            vaporise(entity, caster);
        }
        // Starting at 0, the first wave step covers everything from the centre out.
        waveHit = 0;
        // The radiation zone starts now; -1 ticks means it never ends.
        long now = level.getGameTime();
        int radiation = plan.params.radiationTicks();
        // 0 ticks plants no zone. The zone reaches 1.3 times the bowl, so a bowl of 20 gives a
        // zone of 26.
        if (radiation != 0) {
            Zones.of(level).add(plan.target, bowl * 1.3D, now,
                    radiation == -1 ? Long.MAX_VALUE : now + radiation);
        }
        if (!config.carveTerrain()) {
            return;
        }
        int minY = level.getMinY();
        // The excavation reaches 3 blocks past the bowl radius. Columns that bowlFloor rejects are
        // left alone.
        this.bowl = StarBridge.excavate(level, plan.target, bowl + 3.0,
                (x, z) -> bowlFloor(x, z, minY),
                (x, y, z, ground) -> bowlSurface(x, y, z),
                spared, "SA-04 Proxima bowl", HalleyConfig.chunksPerTick(), null);
        this.land = new ProximaLand(level, plan, false);
    }

    // === the wave ===========================================================================

    private void wave(double from, double to, @Nullable ServerPlayer caster) {
        double bowl = plan.params.bowlRadius();
        double charred = plan.params.charRadius();
        double reach = plan.params.scorchRadius();

        for (Entity entity : level.getEntities((Entity) null,
                around(Math.min(to, reach)), Entity::isAlive)) {
            double d = plan.horizontal(entity.getX(), entity.getZ());
            // Nothing beyond the scorch radius is touched, however far the wave is planned to go.
            if (d > to || d > reach) {
                continue;
            }
            // Outside the bowl and already inside the ring of an earlier step.
            if (d <= from && d >= bowl) {
                continue;
            }
            // An entity is struck at most once per strike, by the impact or by any wave step. Only
            // entities not yet in this set get past.
            if (!struck.add(entity.getUUID())) {
                continue;
            }

            if (d < bowl) {
                vaporise(entity, caster);
                continue;
            }
            // Shelter spares from the push as well as the heat.
            boolean sheltered = entity instanceof LivingEntity living && sheltered(living);
            // Full strength at the bowl's edge, falling to the char ring, and weaker beyond it.
            double k = d < charred
                    ? 1.0 - (d - bowl) / Math.max(1.0, charred - bowl)
                    : 0.4 * (1.0 - (d - charred) / Math.max(1.0, reach - charred));
            knock(entity, caster, k, sheltered);

            if (!(entity instanceof LivingEntity living)) {
                continue;
            }
            if (sheltered || immune(living, caster)) {
                continue;
            }

            // Example at k = 0.5: inside the char ring, 32 damage before the cap and 7 s of fire;
            // beyond it, 9 damage and Slowness II for 2 s.
            boolean heavy = d < charred;
            living.hurtServer(level, flare(living == caster ? null : caster),
                    cast.cap(heavy ? (float) (12.0 + 40.0 * k) : (float) (3.0 + 12.0 * k)));
            if (heavy) {
                living.igniteForSeconds((float) (4.0 + 6.0 * k));
            } else {
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
            }
        }
    }

    /** Hits a living entity with the cast's full damage, or removes a removable non-living one. */
    private void vaporise(Entity entity, @Nullable ServerPlayer caster) {
        if (entity instanceof LivingEntity living) {
            if (immune(living, caster)) {
                return;
            }
            StarBridge.hit(level, living, living == caster ? null : caster, cast.damage());
        } else if (!(entity instanceof Player) && entity.getPassengers().isEmpty()
                && (caster == null || entity != caster.getVehicle())
                && Protected.removable(entity)
                && !droppedSinceImpact(entity)) {
            // Items and orbs dropped since the impact are spared, so what the strike itself
            // dropped is not deleted.
            entity.discard();
        }
    }

    /** Pushes an entity away from the target and up, unless it is sheltered, the caster or exempt. */
    private void knock(Entity entity, @Nullable ServerPlayer caster, double k, boolean sheltered) {
        if (sheltered || entity == caster || entity instanceof Player player
                && (player.isCreative() || player.isSpectator())) {
            return;
        }
        // The player push is capped at 0.6 below. Dividing by 0.6 makes a playerKnockback of 0.6
        // mean full scale. Example: at k = 1 a player gets push 0.6 and lift 0.25 times the scale,
        // and a mob with mobKnockback 1 gets push 4 and lift 1.2.
        double scale = entity instanceof Player ? config.playerKnockback() / 0.6
                : config.mobKnockback();
        if (scale <= 0) {
            return;
        }
        Vec3 away = new Vec3(entity.getX() - plan.target.x, 0.0,
                entity.getZ() - plan.target.z);
        // An entity standing on the target has no direction away from it, so it is pushed along
        // +x.
        if (away.lengthSqr() < 1.0E-6) {
            away = new Vec3(1.0, 0.0, 0.0);
        }
        away = away.normalize();
        double push = scale * (entity instanceof Player ? Math.min(0.6, 0.2 + 0.6 * k) : 1.0 + 3.0 * k);
        double lift = scale * (entity instanceof Player ? 0.25 : 0.4 + 0.8 * k);
        entity.setDeltaMovement(entity.getDeltaMovement().add(away.scale(push)).add(0.0, lift, 0.0));
        // Marks the new velocity to be sent to clients.
        entity.syncVelocity = true;
    }

    private static boolean immune(LivingEntity living, @Nullable ServerPlayer caster) {
        if (living instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return true;
        }
        // With no caster, only creative and spectator players are immune. The caster itself is
        // never made immune by the affects check.
        return living != caster && caster != null && !StarBridge.affects(living, caster);
    }

    /**
     * Enough solid blocks between the head and the surface above it. Walk into a cave, not a
     * hole you dug and have not roofed.
     */
    private boolean sheltered(LivingEntity living) {
        BlockPos head = BlockPos.containing(living.getEyePosition());
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, head.getX(), head.getZ());
        int shelter = config.shelterBlocks();
        int solid = 0;
        BlockPos.MutableBlockPos at = head.mutable();
        // This counts solid-render blocks from just above the head up to the surface, stopping
        // once enough are found. If shelterBlocks is 0 or less, the loop never runs and everything
        // counts as sheltered.
        for (int y = head.getY() + 1; y < top && solid < shelter; y++) {
            at.setY(y);
            if (level.getBlockState(at).isSolidRender()) {
                solid++;
            }
        }
        return solid >= shelter;
    }

    private AABB around(double reach) {
        Vec3 t = plan.target;
        // The box reaches 48 blocks below and 160 above the target, and is square horizontally.
        // Callers trim it to a circle with plan.horizontal.
        return new AABB(t.x - reach, t.y - 48, t.z - reach,
                t.x + reach, t.y + 160, t.z + reach);
    }

    private DamageSource flare(@Nullable Entity attacker) {
        // The same entity is both the direct and the causing attacker. Passing null leaves the
        // damage unattributed, which is how the caster's own damage is kept off its own account.
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(FLARE), attacker, attacker);
    }

    /** The bowl's floor in this column, measured down from the ground, or none. */
    private int bowlFloor(int x, int z, int minY) {
        double k = plan.horizontal(x + 0.5, z + 0.5) / plan.edge(x + 0.5, z + 0.5);
        double depth = plan.bowlDepth(k);
        // Too shallow to carve, or not loaded: leave the column alone.
        if (depth < 0.5 || !level.hasChunk(x >> 4, z >> 4)) {
            // Integer.MIN_VALUE is the "no floor" answer. Depths under 0.5 would round to nothing
            // anyway.
            return Integer.MIN_VALUE;
        }
        int ground = groundAt(level, x, z);
        if (ground <= minY + 1) {
            return Integer.MIN_VALUE;
        }
        // Example: ground 70 and depth 6.4 give a floor at 64.
        return ground - (int) Math.round(depth);
    }

    /**
     * The bowl's face: scattered magma and solar residue, tinted glass and obsidian near the
     * middle, obsidian and blackstone further out.
     */
    private BlockState bowlSurface(int x, int y, int z) {
        float n = plan.noise(x, y, z);
        double k = plan.horizontal(x + 0.5, z + 0.5) / plan.params.bowlRadius();
        // The order matters. Magma takes the lowest noise everywhere. Residue takes the next band
        // only inside 0.85 of the bowl and only when enabled; otherwise that band falls through.
        if (n < 0.12f) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (n < 0.145f && k < 0.85 && config.solarResidue()) {
            return HalleyContent.SOLAR_RESIDUE.defaultBlockState();
        }
        if (k < 0.55) {
            return n < 0.6f ? Blocks.TINTED_GLASS.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
        }
        return n < 0.5f ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
    }

    /**
     * The highest block that is not a log, leaves, replaceable or air, searching at most 40
     * blocks down from the surface; the surface itself if none is found.
     */
    static int groundAt(ServerLevel level, int x, int z) {
        // getHeight gives the first free block above the column, so 1 is taken off to land on the
        // top block itself.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(x, top, z);
        // The search stops above the level's floor and gives up after 40 blocks.
        for (int i = 0; i < 40 && at.getY() > level.getMinY(); i++) {
            BlockState state = level.getBlockState(at);
            if (!state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES)
                    && !state.is(BlockTags.REPLACEABLE) && !state.isAir()) {
                return at.getY();
            }
            at.move(0, -1, 0);
        }
        return top;
    }

    /** The radiation zones of one level, saved with it. */
    private static final class Zones extends SavedData {
        private static final Codec<Zone> ZONE_CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.DOUBLE.fieldOf("x").forGetter(zone -> zone.centre().x),
                Codec.DOUBLE.fieldOf("y").forGetter(zone -> zone.centre().y),
                Codec.DOUBLE.fieldOf("z").forGetter(zone -> zone.centre().z),
                Codec.DOUBLE.fieldOf("radius").forGetter(Zone::radius),
                Codec.LONG.fieldOf("from").forGetter(Zone::from),
                Codec.LONG.fieldOf("until").forGetter(Zone::until)
        ).apply(instance, (x, y, z, radius, from, until) -> new Zone(new Vec3(x, y, z), radius, from, until)));

        private static final Codec<Zones> CODEC = ZONE_CODEC.listOf().fieldOf("zones").codec()
                .xmap(Zones::new, self -> self.zones);

        private static final SavedDataType<Zones> TYPE = new SavedDataType<>(
                HalleyAddon.id("proxima_zones"), Zones::new, CODEC, null);

        private final List<Zone> zones = new ArrayList<>();

        private Zones() {
        }

        private Zones(List<Zone> zones) {
            // The zones are copied into the list this object owns, so add and removeIf never work
            // on the decoded list.
            this.zones.addAll(zones);
        }

        static Zones of(ServerLevel level) {
            return level.getDataStorage().computeIfAbsent(TYPE);
        }

        void add(Vec3 centre, double radius, long from, long until) {
            this.zones.add(new Zone(centre, radius, from, until));
            setDirty();
        }

        void tick(ServerLevel level) {
            if (zones.isEmpty()) {
                return;
            }
            long now = level.getGameTime();
            // A zone is dropped once the time is past its end. A permanent zone ends at
            // Long.MAX_VALUE, so it never is.
            if (zones.removeIf(zone -> now > zone.until())) {
                setDirty();
            }

            double damage = ProximaConfig.tuning().radiationDamage();
            for (Zone zone : zones) {
                // Damage fades over the zone's life and toward its edge, down to a floor.
                double left = 1.0 - (now - zone.from()) / (double) Math.max(1, zone.until() - zone.from());
                Vec3 c = zone.centre();
                // The box reaches 16 blocks below and 24 above the centre. Inside it, only
                // horizontal distance decides.
                AABB box = new AABB(c.x - zone.radius(), c.y - 16.0, c.z - zone.radius(),
                        c.x + zone.radius(), c.y + 24.0, c.z + zone.radius());
                for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box)) {
                    double d = Math.hypot(living.getX() - c.x, living.getZ() - c.z);
                    if (d > zone.radius()) {
                        continue;
                    }
                    if (living instanceof Player player && (player.isCreative() || player.isSpectator())) {
                        continue;
                    }
                    // The floor is 17% of the configured damage at the edge or at the end of the
                    // zone's life. For example, damage 4, left 0.5 and d/r 0.5 give 4 × (0.17 +
                    // 0.83 × 0.25) ≈ 1.51.
                    float hurt = (float) (damage * (0.17 + 0.83 * left * (1.0 - d / zone.radius())));
                    if (hurt > 0) {
                        living.hurtServer(level, new DamageSource(level.registryAccess()
                                .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(RADIATION)), hurt);
                    }
                    // Weakness is applied even when the damage works out to nothing.
                    living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
                }
            }
        }

        private record Zone(Vec3 centre, double radius, long from, long until) {
        }
    }
}
