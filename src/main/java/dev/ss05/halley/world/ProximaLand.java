package dev.ss05.halley.world;

import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Scorches the ground around the target chunk by chunk, following behind the shock front. Chunks
 * that are not loaded are set aside and retried; fluids end the walk down a column.
 *
 * <p>With {@link #plantsOnly} only plants burn away and the ground is left as it is.
 */
final class ProximaLand {

    /** Nanoseconds this may spend per tick. */
    private static final long BUDGET_NS = 12_000_000L;

    /** Ticks after which chunks still waiting are given up on. */
    private static final long LINGER = 24_000L;

    private final ServerLevel level;
    private final ProximaPlan plan;
    private final ArrayDeque<ChunkPos> todo = new ArrayDeque<>();
    /** Unloaded chunks, put back at the front of the queue every 20 ticks. */
    private final java.util.List<ChunkPos> waiting = new java.util.ArrayList<>();
    private final long madeAt;
    private int sinceSweep;
    private final boolean plantsOnly;

    ProximaLand(ServerLevel level, ProximaPlan plan, boolean plantsOnly) {
        this.level = level;
        this.plan = plan;
        this.plantsOnly = plantsOnly;
        this.madeAt = level.getGameTime();
        // With scorchRadius 100, reach is 113 and r is ceil(113/16) + 1 = 9, so a 19 by 19 square
        // of chunks is tested.
        double reach = plan.params.scorchRadius() * 1.12 + 1;
        int r = (int) Math.ceil(reach / 16) + 1;
        BlockPos target = BlockPos.containing(plan.target);
        ChunkPos middle = new ChunkPos(target.getX() >> 4, target.getZ() >> 4);

        java.util.List<ChunkPos> chunks = new java.util.ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                ChunkPos chunk = new ChunkPos(middle.x() + dx, middle.z() + dz);
                if (nearest(chunk) <= reach) chunks.add(chunk);
            }
        }
        // in the order the shock front passes them
        chunks.sort(java.util.Comparator.comparingDouble(this::passed));
        this.todo.addAll(chunks);
    }

    /** Shock radius at which the front has passed this chunk's farthest corner. */
    private double passed(ChunkPos chunk) {
        double far = 0;
        for (int corner = 0; corner < 4; corner++) {
            double x = (corner & 1) == 0 ? chunk.getMinBlockX() : chunk.getMaxBlockX() + 1;
            double z = (corner & 2) == 0 ? chunk.getMinBlockZ() : chunk.getMaxBlockZ() + 1;
            far = Math.max(far, plan.horizontal(x, z));
        }
        // Capped at waveReach so chunks beyond the wave's reach still come due once shockFront
        // reaches waveReach.
        return Math.min(far, plan.waveReach());
    }

    private double nearest(ChunkPos chunk) {
        double x = Math.max(chunk.getMinBlockX(), Math.min(plan.target.x, chunk.getMaxBlockX() + 1));
        double z = Math.max(chunk.getMinBlockZ(), Math.min(plan.target.z, chunk.getMaxBlockZ() + 1));
        return plan.horizontal(x, z);
    }

    /** @param shockFront how far outward the shock has travelled so far (blocks); the scar
     *  catches up only behind it. */
    void tick(double shockFront) {
        // sinceSweep only counts while some chunk is waiting.
        if (!this.waiting.isEmpty() && ++this.sinceSweep >= 20) {
            this.sinceSweep = 0;
            // addFirst reverses the waiting order, and these chunks are retried before any others.
            for (ChunkPos chunk : this.waiting) this.todo.addFirst(chunk);
            this.waiting.clear();
        }
        long deadline = System.nanoTime() + BUDGET_NS;
        while (!this.todo.isEmpty() && System.nanoTime() < deadline
                && passed(this.todo.peek()) <= shockFront) {
            ChunkPos chunk = this.todo.poll();
            if (this.level.hasChunk(chunk.x(), chunk.z())) scorch(chunk);
            else this.waiting.add(chunk);
        }
    }

    /**
     * True even while unloaded chunks are still waiting.
     */
    boolean loadedDone() { return this.todo.isEmpty(); }

    /**
     * After LINGER ticks, waiting chunks are dropped and never scorched.
     */
    boolean finished() {
        return (this.todo.isEmpty() && this.waiting.isEmpty())
                || this.level.getGameTime() - this.madeAt > LINGER;
    }

    private void scorch(ChunkPos chunk) {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        int minY = this.level.getMinY();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                double r = plan.horizontal(x + 0.5, z + 0.5);
                double edge = plan.edge(x + 0.5, z + 0.5);
                double scorch = plan.params.scorchRadius() * edge;
                // With plantsOnly the bowl check is skipped, so plants burn even inside the bowl.
                // Otherwise columns with bowl depth of 0.5 or more are left alone.
                if (this.plantsOnly ? false : plan.bowlDepth(r / edge) >= 0.5) continue; // deep inside the bowl
                // Columns in the outer 6 blocks thin out. A column is skipped when its noise is
                // below (r - scorch + 6) / 6, so 3 blocks in from the edge the cut is 0.5.
                if (r >= scorch || r > scorch - 6 && plan.noise(x, 0, z) < (r - scorch + 6) / 6) continue;
                boolean charred = r < plan.params.charRadius() * edge;
                int top = this.level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;

                // Goes at most 48 blocks below the surface and never reaches minY itself.
                for (int y = top; y > Math.max(minY, top - 48); y--) {
                    at.set(x, y, z);
                    BlockState was = this.level.getBlockState(at);
                    if (was.isAir()) continue;
                    // fluids end the walk down this column
                    if (!was.getFluidState().isEmpty()) break;
                    if (burnsAway(was)) {
                        blocks.put(at.immutable(), Blocks.AIR.defaultBlockState());
                        continue;
                    }
                    // In plantsOnly mode the first block that is not a plant ends the column.
                    if (this.plantsOnly) break;
                    if (was.is(BlockTags.LOGS)) {
                        // charred logs turn to basalt with the same axis; the walk goes on below them
                        if (charred) blocks.put(at.immutable(), pillar(Blocks.BASALT, was));
                        continue;
                    }
                    BlockState ground = ground(was, x, y, z, charred, r);
                    if (ground == null) break;
                    blocks.put(at.immutable(), ground);
                    if (charred && this.level.getBlockState(at.below()).is(BlockTags.SUBSTRATE_OVERWORLD)) {
                        blocks.put(at.below().immutable(), Blocks.COARSE_DIRT.defaultBlockState());
                    }

                    BlockPos up = at.above();
                    // Pending changes are read first, so ash can land where a plant above was just
                    // burned away.
                    BlockState above = blocks.containsKey(up) ? blocks.get(up) : this.level.getBlockState(up);
                    // Ash chance is 0.5 when charred. Otherwise it falls from 0.35 at charRadius
                    // to 0 at scorchRadius; with 40 and 100, r = 70 gives 0.175. The max of 1
                    // keeps equal radii from dividing by zero.
                    double ash = charred ? 0.5 : 0.35 * (1 - (r - plan.params.charRadius())
                            / Math.max(1, plan.params.scorchRadius() - plan.params.charRadius()));
                    if (above.isAir() && plan.noise(x, y + 7, z) < ash) {
                        blocks.put(up, HalleyContent.PROXIMA_ASH.defaultBlockState());
                    }
                    break;
                }
            }
        }

        // All of a chunk's changes are applied in one batch.
        if (!blocks.isEmpty()) StarBridge.paint(this.level, blocks);
    }

    /** The block's default state, with the axis of {@code was} if it has one. */
    private static BlockState pillar(net.minecraft.world.level.block.Block block, BlockState was) {
        BlockState state = block.defaultBlockState();
        if (was.hasProperty(net.minecraft.world.level.block.RotatedPillarBlock.AXIS)) {
            state = state.setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS,
                    was.getValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS));
        }
        return state;
    }

    private static boolean burnsAway(BlockState was) {
        return was.is(BlockTags.LEAVES) || was.getBlock() instanceof net.minecraft.world.level.block.VegetationBlock
                || was.getBlock() instanceof net.minecraft.world.level.block.VineBlock
                || was.is(BlockTags.REPLACEABLE)
                || was.is(Blocks.SNOW_BLOCK) || was.is(Blocks.POWDER_SNOW);
    }

    private BlockState ground(BlockState was, int x, int y, int z, boolean charred, double r) {
        boolean soil = was.is(BlockTags.SUBSTRATE_OVERWORLD) || was.is(Blocks.DIRT_PATH) || was.is(Blocks.FARMLAND);
        float n = plan.noise(x, y, z);

        if (charred) {
            // soil, sand, gravel and stone turn to blackstone, basalt or coarse dirt, more rock toward the bowl
            if (!soil && !was.is(BlockTags.SAND) && !was.is(Blocks.GRAVEL)
                    && !was.is(BlockTags.BASE_STONE_OVERWORLD)) return null;
            // k runs from 0 at bowlRadius to 1 at charRadius. The blackstone cut falls from 0.45
            // to 0.2 and the basalt cut from 0.7 to 0.5.
            float k = (float) ((r - plan.params.bowlRadius())
                    / Math.max(1, plan.params.charRadius() - plan.params.bowlRadius()));
            return n < 0.45F - 0.25F * k ? Blocks.BLACKSTONE.defaultBlockState()
                    : n < 0.7F - 0.2F * k ? Blocks.BASALT.defaultBlockState()
                    : Blocks.COARSE_DIRT.defaultBlockState();
        }

        // Coarse dirt is left as it is, and null ends the column.
        if (!soil || was.is(Blocks.COARSE_DIRT)) return null;
        float k = (float) ((r - plan.params.charRadius())
                / Math.max(1, plan.params.scorchRadius() - plan.params.charRadius()));
        // The coarse dirt cut falls from 0.85 at charRadius to 0.25 at scorchRadius.
        return n < 0.85F - 0.6F * k ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.DIRT.defaultBlockState();
    }
}
