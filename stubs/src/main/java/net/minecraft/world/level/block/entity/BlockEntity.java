// Stand-in for Minecraft's BlockEntity: extra data at a block position (no block here has one).
package net.minecraft.world.level.block.entity;

/**
 * Empty here, unlike Minecraft's.
 */
public abstract class BlockEntity {
}
