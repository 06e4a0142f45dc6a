// Stand-in for Minecraft's ClientChunkCache: the client has every chunk the server has loaded.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;

public class ClientChunkCache {
    private final ServerLevel server;

    ClientChunkCache(ServerLevel server) {
        this.server = server;
    }

    public boolean hasChunk(int x, int z) {
        return server.hasChunk(x, z);
    }
}
