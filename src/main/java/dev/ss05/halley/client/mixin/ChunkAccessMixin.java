/*
 * Mixin accessor interface: casting a chunk to it lets code read the chunk's private map of
 * pending block entity tags, keyed by block position, without reflection.
 */
package dev.ss05.halley.client.mixin;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a chunk's pending block entity tags.
 */
@Mixin(ChunkAccess.class)
public interface ChunkAccessMixin {

	@Accessor("pendingBlockEntities")
	Map<BlockPos, CompoundTag> ss05halley$pendingBlockEntities();
}
