// Stand-in for RimuLib's Bulwark: columns that terrain changes must leave alone. Here a column
// is spared when its top block is bedrock (a bedrock wall or pillar shields what it stands on).
package cyou.rimuru.rimulib.bulwark;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

public final class Bulwark {
    private Bulwark() {}

    public static boolean spares(ServerLevel level, int x, int z) {
        if (!level.hasChunk(x >> 4, z >> 4)) return false;
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        return top > level.getMinY() && level.getBlockState(new BlockPos(x, top, z)).is(Blocks.BEDROCK);
    }
}
