// Stand-in for Minecraft's ClientLevel: a read-only view of the integrated server's ServerLevel
// (blocks, fluids, heights, chunk presence and time are read from it).
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public class ClientLevel implements BlockGetter {
    private final ServerLevel server;
    private final ClientChunkCache chunks;

    public ClientLevel(ServerLevel server) {
        this.server = server;
        this.chunks = new ClientChunkCache(server);
    }

    public ClientChunkCache getChunkSource() {
        return chunks;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Blocks come straight from the server level, unlike Minecraft, where the client level
        // keeps its own copy of the chunks the server sends it.
        return server.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return server.getBlockState(pos).getFluidState();
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return server.getHeight(type, x, z);
    }

    public int getMinY() {
        return server.getMinY();
    }

    public int getMaxY() {
        return server.getMaxY();
    }

    public long getGameTime() {
        return server.getGameTime();
    }
}
