// Stand-in for Minecraft's BlockState: a block with values for its properties. States are shared:
// the same block and values give the same object.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() { return block; }

    public boolean is(Block b) { return block == b; }

    public boolean is(TagKey<Block> tag) { return block.tags().contains(tag); }

    public boolean isAir() { return block.properties().air; }

    /**
     * Any liquid block gives water here, whereas Minecraft asks the block.
     */
    public FluidState getFluidState() { return block.properties().liquid ? FluidState.WATER : FluidState.EMPTY; }

    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> changed = new java.util.HashMap<>(values);
        changed.put(p, value);
        return block.state(changed);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.properties().collision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    /** Solid for movement (what MOTION_BLOCKING counts, besides fluids). */
    public boolean blocksMotion() { return block.properties().collision; }

    /**
     * Here only the two flags decide, whereas Minecraft checks the occlusion shape.
     */
    public boolean isSolidRender() { return block.properties().collision && block.properties().occludes; }

    /**
     * Always false here, whereas Minecraft says true for blocks with block entities.
     */
    public boolean hasBlockEntity() { return false; }

    @Override
    public String toString() {
        return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString());
    }
}
