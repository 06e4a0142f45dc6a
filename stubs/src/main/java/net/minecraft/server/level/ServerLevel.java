// Stand-in for Minecraft's ServerLevel: the overworld. Chunks -8..7 in x and z (blocks -128..127)
// are generated flat on construction: bedrock at y -64, stone to 59, dirt 60-62, grass block at 63,
// with a pond, a few oak trees and short grass (the same every time). Game time, entities and
// SavedData (under <world>/data, read back on construction; the game time in <world>/level.json;
// blocks changed since generation in <world>/blocks.txt as "x y z id", default states only; living
// creatures other than players in <world>/entities.txt as "id x y z health").
package net.minecraft.server.level;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLevel extends Level {
    private static final Logger LOG = LoggerFactory.getLogger("ServerLevel");
    /** Chunks -RADIUS..RADIUS-1 are loaded on both axes. */
    public static final int RADIUS = 8;
    private static final int POND_X = 14, POND_Z = 10;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final DimensionDataStorage dataStorage;
    private final Path levelFile;
    private long gameTime;
    private final Map<BlockPos, BlockState> changed = new LinkedHashMap<>();
    private boolean generated;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
        generate();
        generated = true;
        Path world = server.getWorldPath();
        this.dataStorage = new DimensionDataStorage(world.resolve("data"));
        this.levelFile = world.resolve("level.json");
        if (Files.isRegularFile(levelFile)) {
            try {
                JsonObject json = new JsonParser().parse(Files.readString(levelFile)).getAsJsonObject();
                gameTime = json.get("time").getAsLong();
            } catch (IOException | RuntimeException e) {
                LOG.error("Could not read {}", levelFile, e);
            }
        }
        try {
            for (String[] f : lines(world.resolve("blocks.txt"))) {
                int at = f[3].indexOf(':');
                setBlock(new BlockPos(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])),
                        BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath(f[3].substring(0, at),
                                f[3].substring(at + 1))).defaultBlockState(), 3);
            }
            for (String[] f : lines(world.resolve("entities.txt"))) {
                if (!(EntityType.create(f[0], this) instanceof LivingEntity e)) continue;
                e.setPos(Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]));
                e.setHealth(Float.parseFloat(f[4]));
                addFreshEntity(e);
            }
        } catch (IOException | RuntimeException e) {
            LOG.error("Could not read the blocks or creatures of {}", world, e);
        }
    }

    private static List<String[]> lines(Path file) throws IOException {
        return Files.isRegularFile(file) ? Files.readAllLines(file).stream().map(l -> l.split(" ")).toList() : List.of();
    }

    // --- the flat world ---

    private void generate() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        for (int cx = -RADIUS; cx < RADIUS; cx++) {
            for (int cz = -RADIUS; cz < RADIUS; cz++) {
                LevelChunk chunk = new LevelChunk(this, new ChunkPos(cx, cz));
                // sections 0..7 hold y -64..63
                for (int s = 0; s < 8; s++) chunk.fillSection(s, stone);
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(x, -64, z);
                        chunk.setBlockState(at, Blocks.BEDROCK.defaultBlockState());
                        for (int y = 60; y <= 62; y++) chunk.setBlockState(at.setY(y), Blocks.DIRT.defaultBlockState());
                        chunk.setBlockState(at.setY(63), Blocks.GRASS_BLOCK.defaultBlockState());
                    }
                }
                chunk.initHeightmaps();
                chunkSource.add(chunk);
            }
        }
        java.util.Random rand = new java.util.Random(20_250_405L);
        // The pond: 3 deep in the middle, 1 at the rim, on sand.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r > 5.5) continue;
                int depth = r < 2.5 ? 3 : r < 4.5 ? 2 : 1;
                for (int d = 0; d < depth; d++) {
                    setBlock(new BlockPos(POND_X + dx, 63 - d, POND_Z + dz), Blocks.WATER.defaultBlockState(), 3);
                }
                setBlock(new BlockPos(POND_X + dx, 63 - depth, POND_Z + dz), Blocks.SAND.defaultBlockState(), 3);
            }
        }
        // Twenty oak trees, kept off the spawn, the pond and each other.
        List<BlockPos> trees = new ArrayList<>();
        int min = -RADIUS * 16 + 4, span = RADIUS * 32 - 8;
        while (trees.size() < 20) {
            BlockPos at = new BlockPos(min + rand.nextInt(span), 64, min + rand.nextInt(span));
            if (at.distSqr(new BlockPos(0, 64, 0)) < 100 || at.distSqr(new BlockPos(POND_X, 64, POND_Z)) < 100) continue;
            if (trees.stream().anyMatch(t -> t.distSqr(at) < 36)) continue;
            trees.add(at);
            tree(at, 4 + rand.nextInt(3));
        }
        // Short grass on an eighth of the grass blocks.
        for (int x = -RADIUS * 16; x < RADIUS * 16; x++) {
            for (int z = -RADIUS * 16; z < RADIUS * 16; z++) {
                BlockPos top = new BlockPos(x, 64, z);
                if (rand.nextInt(8) == 0 && getBlockState(top).isAir() && getBlockState(top.below()).is(Blocks.GRASS_BLOCK)) {
                    setBlock(top, Blocks.SHORT_GRASS.defaultBlockState(), 3);
                }
            }
        }
    }

    private void tree(BlockPos base, int height) {
        BlockState log = Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        int top = base.getY() + height - 1;
        for (int y = top - 2; y <= top + 1; y++) {
            int r = y <= top - 1 ? 2 : 1;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) == r && Math.abs(dz) == r && (r == 2 || y == top + 1)) continue;
                    BlockPos at = new BlockPos(base.getX() + dx, y, base.getZ() + dz);
                    if (getBlockState(at).isAir()) setBlock(at, Blocks.OAK_LEAVES.defaultBlockState(), 3);
                }
            }
        }
        for (int y = base.getY(); y <= top; y++) setBlock(new BlockPos(base.getX(), y, base.getZ()), log, 3);
    }

    // --- blocks ---

    public MinecraftServer getServer() { return server; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public boolean hasChunk(int x, int z) { return chunkSource.hasChunk(x, z); }

    public LevelChunk getChunk(int x, int z) { return chunkSource.getChunkNow(x, z); }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = getChunkAt(pos);
        // An unloaded chunk gives air here, while Minecraft's ServerLevel would load or generate
        // the chunk first.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** Sets a block in a loaded chunk; false if nothing changed. The flags are accepted and unused. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = getChunkAt(pos);
        // An unloaded chunk refuses the block here, while Minecraft would load the chunk and then
        // set the block.
        if (chunk == null || pos.getY() < getMinY() || pos.getY() > getMaxY() || chunk.setBlockState(pos, state) == state) {
            return false;
        }
        // Only blocks set after generation are recorded, for blocks.txt, in place of Minecraft's
        // chunk storage. The position is copied because the caller may pass a MutableBlockPos and
        // change it later.
        if (generated) changed.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
        return true;
    }

    /** First block above the highest block of the column that counts for {@code type}. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = getChunk(x >> 4, z >> 4);
        return chunk == null ? getMinY() : chunk.getHeight(type, x & 15, z & 15) + 1;
    }

    public BlockPos getSharedSpawnPos() {
        // Always the top of column 0,0, worked out again on each call. Minecraft keeps a stored
        // spawn position in the level data.
        return new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    // --- time, registries, data ---

    public long getGameTime() { return gameTime; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** One tick: the game time advances and every entity ticks; removed entities leave. */
    public void tick() {
        // Every entity ticks, with no chunk or distance check, while Minecraft ticks only the
        // entities in ticking chunks.
        gameTime++;
        for (Entity e : List.copyOf(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        entities.removeIf(e -> e.isRemoved() && !(e instanceof ServerPlayer));
    }

    /** Writes the SavedData, the game time, the changed blocks and the creatures. */
    public void save() {
        // Writes plain files and takes no arguments, while Minecraft's save takes a progress
        // listener and flags and writes region files.
        dataStorage.save();
        try {
            Files.createDirectories(levelFile.getParent());
            Files.writeString(levelFile, "{\"time\": " + gameTime + "}\n", StandardCharsets.UTF_8);
            StringBuilder blocks = new StringBuilder(), mobs = new StringBuilder();
            changed.forEach((p, b) -> blocks.append(p.getX()).append(' ').append(p.getY()).append(' ').append(p.getZ())
                    .append(' ').append(BuiltInRegistries.BLOCK.getKey(b.getBlock())).append('\n'));
            for (Entity e : entities) {
                if (e instanceof LivingEntity l && !(e instanceof ServerPlayer) && l.getHealth() > 0) {
                    mobs.append(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())).append(' ').append(e.getX()).append(' ')
                            .append(e.getY()).append(' ').append(e.getZ()).append(' ').append(l.getHealth()).append('\n');
                }
            }
            Files.writeString(levelFile.resolveSibling("blocks.txt"), blocks);
            Files.writeString(levelFile.resolveSibling("entities.txt"), mobs);
        } catch (IOException e) {
            LOG.error("Could not write {}", levelFile, e);
        }
    }

    // --- entities ---

    public List<ServerPlayer> players() { return players; }

    /** Adds an entity (a player also joins players()); false if it is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        if (entity instanceof ServerPlayer player) players.add(player);
        return true;
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        entities.remove(player);
    }

    /** Entities other than {@code except} whose box meets {@code box} and that pass the test. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    @Override
    public String toString() { return "ServerLevel[overworld]"; }
}
