/*
 * Creates and registers the two Proxima blocks when the class is first initialized. register()
 * only triggers that initialization and logs the two registry keys.
 */
package dev.ss05.halley.content;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The mod's blocks, left behind by SA-04 Proxima. */
public final class HalleyContent {
    /** Ash dropped on scorched ground. */
    public static final Block PROXIMA_ASH = block("proxima_ash", 0.5F);
    /** Scattered in the glassy floor of Proxima's bowl. */
    public static final Block SOLAR_RESIDUE = block("solar_residue", 3.0F);

    private HalleyContent() {}

    /** Registers the blocks; the fields above do it the first time this class is touched. */
    public static void register() {
        // Calling this static method initializes the class, so both blocks are registered before
        // the log line reads their keys.
        HalleyAddon.LOG.debug("Registered {} and {}", BuiltInRegistries.BLOCK.getKey(PROXIMA_ASH),
                BuiltInRegistries.BLOCK.getKey(SOLAR_RESIDUE));
    }

    private static Block block(String name, float strength) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, HalleyAddon.id(name));
        // The same key goes to the registry and to setId, so the block and its properties carry
        // one id. strength sets one number for both hardness and blast resistance.
        return Registry.register(BuiltInRegistries.BLOCK, key,
                new Block(BlockBehaviour.Properties.of().setId(key).strength(strength)));
    }
}
