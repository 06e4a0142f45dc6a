// Stand-in for Minecraft's Blocks: the blocks of the flat world and those the mod places, each put
// in its vanilla tags.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(p("air").air()), BlockTags.REPLACEABLE);
    public static final Block STONE = register("stone", new Block(p("stone").strength(1.5F)), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block BEDROCK = register("bedrock", new Block(p("bedrock").strength(-1)), BlockTags.WITHER_IMMUNE);
    public static final Block DIRT = register("dirt", new Block(p("dirt").strength(0.5F)), BlockTags.SUBSTRATE_OVERWORLD);
    public static final Block GRASS_BLOCK = register("grass_block", new Block(p("grass_block").strength(0.6F)),
            BlockTags.SUBSTRATE_OVERWORLD);
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(p("coarse_dirt").strength(0.5F)),
            BlockTags.SUBSTRATE_OVERWORLD);
    public static final Block SAND = register("sand", new Block(p("sand").strength(0.5F)), BlockTags.SAND);
    public static final Block GRAVEL = register("gravel", new Block(p("gravel").strength(0.6F)));
    public static final Block WATER = register("water", new Block(p("water").noCollission().liquid()),
            BlockTags.REPLACEABLE);
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(p("oak_log").strength(2)), BlockTags.LOGS);
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(p("oak_leaves").strength(0.2F).noOcclusion()),
            BlockTags.LEAVES);
    public static final Block SHORT_GRASS = register("short_grass",
            new VegetationBlock(p("short_grass").noCollission()), BlockTags.REPLACEABLE);
    public static final Block VINE = register("vine", new VineBlock(p("vine").noCollission().strength(0.2F)),
            BlockTags.REPLACEABLE);
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(p("basalt").strength(1.25F)));
    public static final Block BLACKSTONE = register("blackstone", new Block(p("blackstone").strength(1.5F)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(p("snow_block").strength(0.2F)));
    /**
     * A plain block without collision here, so entities fall through it without the sinking and
     * freezing of vanilla powder snow.
     */
    public static final Block POWDER_SNOW = register("powder_snow", new Block(p("powder_snow").noCollission().strength(0.25F)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(p("dirt_path").noOcclusion().strength(0.65F)));
    public static final Block FARMLAND = register("farmland", new Block(p("farmland").noOcclusion().strength(0.6F)));
    /**
     * A plain block here, so standing on it deals no damage as vanilla magma does.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(p("magma_block").strength(0.5F)));
    public static final Block TINTED_GLASS = register("tinted_glass", new Block(p("tinted_glass").noOcclusion().strength(0.3F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(p("obsidian").strength(50)));

    private Blocks() {
    }

    private static Properties p(String name) {
        return Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)));
    }

    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        // Each block gets only the tags passed here, often one and sometimes none, while vanilla's
        // tags come from data and put many of these blocks in several more.
        for (TagKey<Block> tag : tags) block.tags().add(tag);
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
