// Stand-in for Minecraft's Level: what entities read of the level they are in. Heights run from
// minY -64 to maxY 319 (the top block's y).
package net.minecraft.world.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("overworld"));

    /**
     * Always the overworld, whichever level this is, unlike vanilla.
     */
    public ResourceKey<Level> dimension() { return OVERWORLD; }

    public int getMinY() { return -64; }

    public int getMaxY() { return 319; }
}
