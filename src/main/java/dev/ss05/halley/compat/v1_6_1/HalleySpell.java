/*
 * Runs one Halley strike on the server, tick by tick from its age. It wards the caster around
 * touchdown and starts one excavation at touchdown. As the head moves it sweeps an erasing strike
 * along the trench, and when the plough ends it fires the crater strike with its blast. The
 * excavation keeps ticking until it is done, and worldDone waits for it. Every strike of the
 * stroke shares the struck set, so a creature erased by the head is never struck again by the
 * blast. bowl, ground, scorched and strike are static so MoonSpell can reuse them.
 */
package dev.ss05.halley.compat.v1_6_1;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.world.Excavation;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * SA-01 Halley as a stroke: the comet comes in for {@link HalleyPlan#LEAD} ticks, touches down a
 * trench's length short of the target, ploughs to it, and ends in a crater whose blast reaches
 * {@code craterRadius × blastReach}.
 */
final class HalleySpell extends Spell {
    private final HalleyParams params;
    private final HalleyPlan plan;
    private final CastTuning cast;
    /** Horizontal unit direction of the plough: from the caster towards the target. */
    private final Vec3 dir;
    /**
     * Touchdown point: trenchLength short of the target along dir.
     */
    private final Vec3 start;
    private final Set<UUID> struck = new HashSet<>();
    /**
     * Null until touchdown.
     */
    private @Nullable Excavation land;

    HalleySpell(ServerPlayer caster, Vec3 target, long seed, HalleyParams params, CastTuning cast) {
        super(TssLink.SKILL, caster, target, seed, cast);
        this.params = params;
        this.plan = new HalleyPlan(params);
        this.cast = cast;
        // Heights are dropped, so the plough direction is horizontal.
        Vec3 flat = new Vec3(target.x - origin.x, 0, target.z - origin.z);
        // A target within 0.01 blocks of the caster horizontally falls back to +x, so normalize
        // never sees a zero vector.
        this.dir = flat.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : flat.normalize();
        this.start = target.subtract(dir.scale(params.trenchLength()));
    }

    @Override
    protected void onTick(int age) {
        // Ticks since touchdown; negative during the approach.
        int plough = age - HalleyPlan.LEAD;
        // Wards every 30 ticks, from 20 ticks before touchdown until 40 after the plough ends.
        if (caster != null && plough >= -20 && plough <= plan.plough + 40 && age % 30 == 0) {
            StarBridge.ward(caster);
        }
        // Runs exactly once, on the touchdown tick.
        if (plough == 0) {
            // One carving covers the trench and the crater, from a centre halfway along.
            double half = params.trenchLength() / 2;
            // With a trench of 40 and a crater radius of 10, the centre is 20 back from the target
            // and the radius is 32. That reaches the touchdown point and 12 past the target.
            land = StarBridge.excavate(level, target.subtract(dir.scale(half)), half + params.craterRadius() + 2,
                    this::floor, this::surface, caster != null ? caster.blockPosition() : null,
                    "SA-01 Halley trench", HalleyConfig.chunksPerTick(), null);
        }
        if (plough >= 0 && plough <= plan.plough) {
            // The head erases what stands in the trench as it passes.
            Vec3 head = start.add(dir.scale(params.trenchLength() * plough / Math.max(1, plan.plough)));
            // The erase radius is twice the trench width, and the blast is 0, so nothing is only
            // damaged.
            strike(level, head, trenchWidth() * 2, 0, caster, cast, struck);
        }
        if (plough == plan.plough) {
            // On this tick the head is already at the target; the shared struck set keeps anything
            // it erased from being hit again.
            strike(level, target, params.craterRadius(), params.craterRadius() * params.blastReach(), caster, cast, struck);
        }
        // Advances the excavation every tick from touchdown until it is done.
        if (land != null && !land.done()) land.tick();
    }

    private double trenchWidth() {
        // At least 2 blocks; a crater radius of 20 gives 5.
        return Math.max(2.0, params.craterRadius() * 0.25);
    }

    /** The trench deepens along its run; the crater is a bowl half its radius deep. */
    private int floor(int x, int z) {
        // The column centre, relative to the touchdown point.
        double px = x + 0.5 - start.x, pz = z + 0.5 - start.z;
        // along is the distance along dir. side is the perpendicular distance, found by a 2D cross
        // product with the unit direction.
        double along = px * dir.x + pz * dir.z;
        double side = Math.abs(px * dir.z - pz * dir.x);
        double depth = 0;
        if (along >= 0 && along <= params.trenchLength() && side < trenchWidth()) {
            // Depth is 1 at touchdown and 1 + 0.3·craterRadius at the target, tapering to 0 at the
            // trench edge. A crater radius of 10 gives 4 on the centre line at the target.
            depth = (1 + params.craterRadius() * 0.3 * along / params.trenchLength()) * (1 - side / trenchWidth());
        }
        // The deeper of trench and bowl wins; a crater radius of 10 gives a bowl 5 deep in the
        // middle.
        depth = Math.max(depth, bowl(Math.hypot(x + 0.5 - target.x, z + 0.5 - target.z), params.craterRadius(), 0.5));
        // Depths under 0.5 would round to 0, so those columns return MIN_VALUE. Otherwise the new
        // floor is the ground minus the rounded depth.
        return depth < 0.5 ? Integer.MIN_VALUE : ground(level, x, z) - (int) Math.round(depth);
    }

    private BlockState surface(int x, int y, int z, BlockState ground) {
        // Only columns within the crater radius are scorched; the trench keeps the ground it is
        // given.
        return Math.hypot(x + 0.5 - target.x, z + 0.5 - target.z) < params.craterRadius()
                ? scorched(seed, x, y, z) : ground;
    }

    @Override
    protected boolean finished() {
        return age >= plan.duration;
    }

    @Override
    protected int[] fxTargets() {
        // Carries the float scale as its raw bits in an int; reading it back needs
        // Float.intBitsToFloat.
        return new int[] {Float.floatToIntBits(params.scale())};
    }

    @Override
    protected void onEnd() {
        // An excavation still running when the stroke ends is handed to linger.
        if (land != null && !land.done()) land.linger();
    }

    /** Done once the plough has ended and the land is carved. */
    @Override
    protected boolean worldDone() {
        // Strictly after the last plough tick, so the crater strike has fired before this can be
        // true.
        return age > HalleyPlan.LEAD + plan.plough && (land == null || land.done());
    }

    /** The trench plus the blast round the crater. */
    @Override
    protected double reach() {
        // The longest distance the stroke reaches: the full trench plus the blast radius.
        return params.trenchLength() + params.craterRadius() * params.blastReach();
    }

    // === shared with MoonSpell ================================================================

    /** Depth of a bowl of this radius at r, {@code deep × radius} in the middle. */
    static double bowl(double r, double radius, double deep) {
        // Math.max(1, …) keeps a radius under 1 from dividing by less than 1.
        double k = r / Math.max(1.0, radius);
        // Parabolic: radius 10 with deep 0.5 gives 5 at the centre and 3.75 at 5 blocks out.
        return k >= 1 ? 0 : radius * deep * (1 - k * k);
    }

    /** The top solid block of the column, leaves left out. */
    static int ground(ServerLevel level, int x, int z) {
        // The heightmap gives the y just above the top block, so subtracting 1 gives the block
        // itself.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
    }

    /** Blackstone with basalt and some magma, by a hash of the seed and the block. */
    static BlockState scorched(long seed, int x, int y, int z) {
        // The same seed and block always give the same state, so a crater's blocks follow from its
        // seed alone.
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 29)) * 0xBF58476D1CE4E5B9L;
        int n = (int) ((h ^ (h >>> 32)) & 15);
        // n is 0 to 15: 0 and 1 give magma, 2 to 5 basalt, and 6 to 15 blackstone.
        return n < 2 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                : n < 6 ? Blocks.BASALT.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
    }

    /**
     * Erases living things within {@code erase} of the centre and hurts those out to {@code blast},
     * less with distance and capped by the cast's damage. Creative and spectator players, the caster
     * and their pets are spared; each creature is struck once per stroke.
     */
    static void strike(ServerLevel level, Vec3 centre, double erase, double blast, @Nullable ServerPlayer caster,
                       CastTuning cast, Set<UUID> struck) {
        // The box spans reach horizontally, 32 below and 96 above the centre. The distance test
        // below is horizontal only, so height matters only through the box.
        double reach = Math.max(erase, blast);
        AABB box = new AABB(centre.x - reach, centre.y - 32, centre.z - reach, centre.x + reach, centre.y + 96,
                centre.z + reach);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box)) {
            double d = Math.hypot(living.getX() - centre.x, living.getZ() - centre.z);
            // struck.add runs only after the other checks pass. A creature skipped for another
            // reason is not recorded, so a later strike in the same stroke can still reach it.
            if (d > reach || living instanceof Player p && (p.isCreative() || p.isSpectator())
                    || !StarBridge.affects(living, caster) || !struck.add(living.getUUID())) continue;
            if (d < erase) {
                StarBridge.erase(level, living, caster);
            } else {
                // Example: 60 damage at the crater's rim, 15 three quarters of the way out.
                double k = 1 - (d - erase) / Math.max(1, blast - erase);
                // k is 1 at the erase edge and 0 at the blast edge. Halfway gives k = 0.5, so
                // 60·0.25 = 15 before the cap. With blast ≤ erase the divisor stays at least 1.
                StarBridge.hit(level, living, caster, cast.cap((float) (60 * k * k)));
            }
        }
    }
}
