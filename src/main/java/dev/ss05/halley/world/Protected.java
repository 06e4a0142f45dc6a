/*
 * Decides what strikes must keep. Blocks in the wither-immune tag stay, and so does every entity
 * other than dropped items and experience orbs. is checks any one block state. scan goes through a
 * chunk's block entities and returns the protected ones keyed by packed position, for a carving to
 * look up.
 */
package dev.ss05.halley.world;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

/** What terrain changes and erasure must keep: unbreakable blocks, and entities that aren't debris. */
public final class Protected {
    private Protected() {}

    /**
     * Blocks that even a wither leaves alone: bedrock, barriers, command and structure blocks, end
     * portals and gateways, reinforced deepslate.
     */
    public static boolean is(BlockState state) {
        // Goes by the block tag alone, so what counts as protected follows the tag's contents.
        return state.is(BlockTags.WITHER_IMMUNE);
    }

    /**
     * The protected blocks among this chunk's block entities (command blocks, structure blocks, end
     * gateways…), keyed by {@link BlockPos#asLong()}; null when there are none. Bedrock and barriers
     * carry no block entity and are kept by {@link #is} in the carving instead.
     */
    public static @Nullable Long2ObjectMap<BlockState> scan(LevelChunk chunk) {
        // Made lazily, so a chunk with no protected block entity allocates nothing and returns
        // null; callers must test for null.
        Long2ObjectMap<BlockState> found = null;
        for (BlockPos pos : chunk.getBlockEntities().keySet()) {
            BlockState state = chunk.getBlockState(pos);
            // Only positions holding a block entity are visited here, so the loop stays short even
            // in a full chunk.
            if (!is(state)) continue;
            if (found == null) found = new Long2ObjectOpenHashMap<>();
            // Keyed by the packed long, so a lookup by x y z needs no BlockPos object.
            found.put(pos.asLong(), state);
        }
        return found;
    }

    /** Non-living entities a strike may simply remove: dropped items and experience orbs. */
    public static boolean removable(Entity entity) {
        // Every other entity, living or not, returns false here.
        return entity instanceof ItemEntity || entity instanceof ExperienceOrb;
    }
}
