// Stand-in for Minecraft's CompoundTag: the value type of a chunk's pending block entity tags,
// which this flat world never has.
package net.minecraft.nbt;

/**
 * Stores nothing here, unlike vanilla's tag map.
 */
public class CompoundTag {
}
