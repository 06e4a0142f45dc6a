// Stand-in for Minecraft's ChunkAccess: a 16 x 384 x 16 column of blocks in 16-high sections (a
// section filled with one state keeps only that state), with its heightmaps and the pending
// block entity tags (a mixin reads pendingBlockEntities).
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess {
    /**
     * The range is fixed here at -64 to 319, whereas Minecraft takes a chunk's range from its
     * level.
     */
    public static final int MIN_Y = -64;
    public static final int SECTIONS = 24;

    protected final Map<BlockPos, CompoundTag> pendingBlockEntities = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final ChunkPos chunkPos;
    private final Section[] sections = new Section[SECTIONS];
    /** First free y above each column, per heightmap type, indexed by z * 16 + x. */
    private final int[][] heights = new int[Heightmap.Types.values().length][256];

    protected ChunkAccess(ChunkPos pos) {
        this.chunkPos = pos;
        for (int i = 0; i < SECTIONS; i++) sections[i] = new Section(Blocks.AIR.defaultBlockState());
        for (int[] h : heights) Arrays.fill(h, MIN_Y);
    }

    public ChunkPos getPos() { return chunkPos; }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public int getMinY() { return MIN_Y; }

    public int getMaxY() { return MIN_Y + SECTIONS * 16 - 1; }

    public BlockState getBlockState(BlockPos pos) { return getBlockState(pos.getX(), pos.getY(), pos.getZ()); }

    public BlockState getBlockState(int x, int y, int z) {
        if (y < MIN_Y || y > getMaxY()) return Blocks.AIR.defaultBlockState();
        return sections[(y - MIN_Y) >> 4].get(index(x, y, z));
    }

    /** Sets a block and updates the heightmaps; returns the state that was there. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        // No block entity is added or removed here, unlike Minecraft's LevelChunk when the block
        // changes.
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        if (y < MIN_Y || y > getMaxY()) return state;
        Section section = sections[(y - MIN_Y) >> 4];
        BlockState old = section.get(index(x, y, z));
        // An unchanged state is given back here, whereas Minecraft's LevelChunk returns null then.
        if (old == state) return old;
        section.set(index(x, y, z), state);
        int column = (z & 15) * 16 + (x & 15);
        for (Heightmap.Types type : Heightmap.Types.values()) {
            int[] h = heights[type.ordinal()];
            boolean counts = type.isOpaque().test(state);
            if (y >= h[column] && counts) h[column] = y + 1;
            else if (y == h[column] - 1 && !counts) h[column] = scan(type, x, y - 1, z);
        }
        return old;
    }

    /** Fills a whole section (the 16 blocks from y = minY + 16 * index) with one state. */
    public void fillSection(int index, BlockState state) {
        sections[index] = new Section(state);
    }

    /** Recomputes every column's heights from the blocks. */
    public void initHeightmaps() {
        for (Heightmap.Types type : Heightmap.Types.values()) {
            for (int column = 0; column < 256; column++) {
                heights[type.ordinal()][column] = scan(type, column & 15, getMaxY(), column >> 4);
            }
        }
    }

    private int scan(Heightmap.Types type, int x, int fromY, int z) {
        for (int y = fromY; y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(x, y, z))) return y + 1;
        }
        return MIN_Y;
    }

    /** The highest block of the column that counts for {@code type} (local x, z), or minY - 1. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return heights[type.ordinal()][(z & 15) * 16 + (x & 15)] - 1;
    }

    private static int index(int x, int y, int z) {
        return ((y & 15) << 8) | ((z & 15) << 4) | (x & 15);
    }

    private static final class Section {
        private final BlockState uniform;
        private BlockState[] states;

        Section(BlockState uniform) {
            this.uniform = uniform;
        }

        BlockState get(int i) { return states == null ? uniform : states[i]; }

        void set(int i, BlockState state) {
            if (states == null) {
                states = new BlockState[4096];
                Arrays.fill(states, uniform);
            }
            states[i] = state;
        }
    }
}
