// Stand-in for RimuLib's SectionSink: block changes for a range of chunk columns, gathered off
// the level and written to it in one batch.
package cyou.rimuru.rimulib.terrain;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class SectionSink {
    private final ServerLevel level;
    private final Long2ObjectMap<int[]> range;
    private final int minX, minZ, size, clearFrom, limit;
    /** Pending states by BlockPos.asLong, and what each position held when first touched. */
    private Long2ObjectMap<BlockState> pending = new Long2ObjectOpenHashMap<>();
    private Long2ObjectMap<BlockState> before = new Long2ObjectOpenHashMap<>();

    private SectionSink(ServerLevel level, Long2ObjectMap<int[]> range, int minX, int minZ, int size, int clearFrom, int limit) {
        this.level = level;
        this.range = range;
        this.minX = minX;
        this.minZ = minZ;
        this.size = size;
        this.clearFrom = clearFrom;
        this.limit = limit;
    }

    /** range: packed ChunkPos → {fromY, toY}; the columns are minX..minX+size-1 by minZ..minZ+size-1. */
    public static SectionSink snapshot(ServerLevel level, Long2ObjectMap<int[]> range, int minX, int minZ, int size,
                                       int clearFrom, int limit) {
        return new SectionSink(level, range, minX, minZ, size, clearFrom, limit);
    }

    /** Queues air from clearFrom to the top of the range in every column. */
    public void prepare() {
        for (int x = minX; x < minX + size; x++)
            for (int z = minZ; z < minZ + size; z++) {
                int[] ys = ys(x, z);
                if (ys != null && clearFrom <= ys[1]) clear(x, z, Math.max(clearFrom, ys[0]), ys[1]);
            }
    }

    public void put(int x, int y, int z, BlockState state) {
        int[] ys = ys(x, z);
        if (ys == null || y < ys[0] || y > ys[1] || pending == null) return;
        BlockPos pos = new BlockPos(x, y, z);
        long key = pos.asLong();
        if (!before.containsKey(key)) before.put(key, level.getBlockState(pos));
        pending.put(key, state);
    }

    public void clear(int x, int z, int y0, int y1) {
        for (int y = y0; y <= y1; y++) put(x, y, z, Blocks.AIR.defaultBlockState());
    }

    /** Whether the level changed under a touched position since it was first read. */
    public boolean stale(ServerLevel level) {
        if (before == null) return false;
        for (Long2ObjectMap.Entry<BlockState> e : before.long2ObjectEntrySet()) {
            if (!level.getBlockState(BlockPos.of(e.getLongKey())).equals(e.getValue())) return true;
        }
        return false;
    }

    /** Writes the changes, at most limit of them. */
    public void apply(ServerLevel level) {
        if (pending == null) return;
        int written = 0;
        for (Long2ObjectMap.Entry<BlockState> e : pending.long2ObjectEntrySet()) {
            if (written >= limit) break;
            BlockPos pos = BlockPos.of(e.getLongKey());
            if (!level.getBlockState(pos).equals(e.getValue()) && level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
                level.setBlock(pos, e.getValue(), Carving.FLAGS);
                written++;
            }
        }
        pending.clear();
        before.clear();
    }

    public void release(ServerLevel level) {
        pending = null;
        before = null;
    }

    private int[] ys(int x, int z) {
        if (x < minX || z < minZ || x >= minX + size || z >= minZ + size) return null;
        return range.get(new ChunkPos(x >> 4, z >> 4).pack());
    }
}
