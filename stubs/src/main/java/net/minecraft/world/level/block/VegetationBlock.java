// Stand-in for Minecraft's VegetationBlock: plants that grow on soil (short grass).
package net.minecraft.world.level.block;

/**
 * No soil check here, unlike Minecraft's.
 */
public class VegetationBlock extends Block {
    public VegetationBlock(Properties properties) {
        super(properties);
    }
}
