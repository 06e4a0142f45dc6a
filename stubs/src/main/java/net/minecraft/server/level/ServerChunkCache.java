// Stand-in for Minecraft's ServerChunkCache: the loaded chunks of a ServerLevel (a fixed square
// around spawn; nothing loads or unloads later).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    void add(LevelChunk chunk) { chunks.put(chunk.getPos().pack(), chunk); }

    /** The chunk if loaded, else null. */
    public LevelChunk getChunkNow(int x, int z) { return chunks.get(ChunkPos.pack(x, z)); }

    public boolean hasChunk(int x, int z) { return chunks.containsKey(ChunkPos.pack(x, z)); }
}
