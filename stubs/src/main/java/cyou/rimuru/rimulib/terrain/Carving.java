// Stand-in for RimuLib's Carving: terrain changes made chunk by chunk over ticks, and direct block
// batches. Every change goes through ServerLevel.setBlock, so the level really changes.
package cyou.rimuru.rimulib.terrain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import cyou.rimuru.rimulib.bulwark.Bulwark;

public final class Carving {
    /** The floor height of a column, or Integer.MIN_VALUE to leave it alone. */
    public interface Floor { int floor(int x, int z); }

    /** The block the floor gets, from the block that was there; null keeps it. */
    public interface Surface { BlockState at(int x, int y, int z, BlockState ground); }

    /** Chunk tickets a streaming carving holds while it works on a chunk. */
    public interface Tickets {
        void hold(ChunkPos chunk);

        void release(ChunkPos chunk);
    }

    public static final int FLAGS = 3;
    private static final List<Carving> LIVE = new ArrayList<>();
    private static final List<Carving> LINGERING = new ArrayList<>();
    private static Predicate<BlockState> cores = state -> false;

    private final ServerLevel level;
    private final Vec3 centre;
    private final double run;
    private final Floor floor;
    private final Surface surface;
    private final BlockPos spared;
    private final int perTick;
    private final boolean keepCores;
    private final String name;
    private final Tickets tickets;
    private final List<ChunkPos> todo;
    private double budget;

    private Carving(Builder b, Tickets tickets) {
        this.level = b.level;
        this.centre = b.centre;
        this.run = b.run;
        this.floor = b.floor;
        this.surface = b.surface;
        this.spared = b.select;
        this.perTick = Math.max(1, b.perTick);
        this.keepCores = b.keepCores;
        this.name = b.name;
        this.tickets = tickets;
        // Chunks touching the disc, nearest first.
        todo = new ArrayList<>();
        int r = (int) Math.ceil(run);
        int cx = (int) Math.floor(centre.x), cz = (int) Math.floor(centre.z);
        for (int x = (cx - r) >> 4; x <= (cx + r) >> 4; x++)
            for (int z = (cz - r) >> 4; z <= (cz + r) >> 4; z++) todo.add(new ChunkPos(x, z));
        todo.sort(Comparator.comparingDouble(c -> sq(c.getMinBlockX() + 8 - centre.x) + sq(c.getMinBlockZ() + 8 - centre.z)));
        LIVE.add(this);
    }

    /** Blocks carvings made with keepsCores() must not remove. */
    public static void keepCores(Predicate<BlockState> isCore) {
        cores = isCore == null ? state -> false : isCore;
    }

    /** Sets every block of the batch at once; blocks in chunks that are not loaded are skipped. */
    public static void paint(ServerLevel level, Map<BlockPos, BlockState> blocks) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos pos = e.getKey();
            if (level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) level.setBlock(pos, e.getValue(), FLAGS);
        }
    }

    /** The stand-in level keeps no light, so there is nothing to recompute. */
    public static void relightAll(ServerLevel level, List<LevelChunk> chunks) {
    }

    public static Builder flatten(ServerLevel level, Vec3 centre, double run, Floor floor, Surface surface, BlockPos select) {
        return new Builder(level, centre, run, floor, surface, select);
    }

    /** Hands a carving to the library, which finishes it over the next ticks. */
    public static void linger(Carving carving) {
        if (!carving.done() && !LINGERING.contains(carving)) LINGERING.add(carving);
    }

    /** Runs lingering carvings; called once per server tick. */
    public static void tickLingering() {
        for (Carving carving : List.copyOf(LINGERING)) carving.tick(1.0);
        LINGERING.removeIf(Carving::done);
    }

    public void tick(double advance) {
        budget += perTick * advance;
        while (budget >= 1.0 && !todo.isEmpty()) {
            budget -= 1.0;
            carve(todo.remove(0));
        }
        if (todo.isEmpty()) LIVE.remove(this);
    }

    public boolean done() {
        return todo.isEmpty();
    }

    public void finish() {
        while (!todo.isEmpty()) carve(todo.remove(0));
        LIVE.remove(this);
        LINGERING.remove(this);
    }

    public String name() {
        return name;
    }

    private void carve(ChunkPos chunk) {
        if (!level.hasChunk(chunk.x(), chunk.z())) return;
        if (tickets != null) tickets.hold(chunk);
        try {
            for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++)
                for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) column(x, z);
        } finally {
            if (tickets != null) tickets.release(chunk);
        }
    }

    private void column(int x, int z) {
        if (sq(x + 0.5 - centre.x) + sq(z + 0.5 - centre.z) > run * run) return;
        if (spared != null && spared.getX() == x && spared.getZ() == z) return;
        if (Bulwark.spares(level, x, z)) return;
        int bottom = floor.floor(x, z);
        if (bottom == Integer.MIN_VALUE || bottom < level.getMinY()) return;
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        for (int y = top; y > bottom; y--) put(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
        BlockPos at = new BlockPos(x, bottom, z);
        BlockState face = surface.at(x, bottom, z, level.getBlockState(at));
        if (face != null) put(at, face);
    }

    private void put(BlockPos pos, BlockState state) {
        BlockState old = level.getBlockState(pos);
        if (old.equals(state) || keepCores && cores.test(old)) return;
        level.setBlock(pos, state, FLAGS);
    }

    private static double sq(double v) {
        return v * v;
    }

    /** Settings of a flattening before it starts. */
    public static final class Builder {
        private final ServerLevel level;
        private final Vec3 centre;
        private final double run;
        private final Floor floor;
        private final Surface surface;
        private final BlockPos select;
        private int perTick = 1;
        private boolean keepCores;
        private String name = "carving";

        Builder(ServerLevel level, Vec3 centre, double run, Floor floor, Surface surface, BlockPos select) {
            this.level = level;
            this.centre = centre;
            this.run = run;
            this.floor = floor;
            this.surface = surface;
            this.select = select;
        }

        public Builder perTick(int chunks) { perTick = chunks; return this; }

        public Builder keepsCores() { keepCores = true; return this; }

        public Builder named(String label) { name = label; return this; }

        /** Works only when its owner ticks it. */
        public Carving lazy() { return new Carving(this, null); }

        /** As lazy, holding each chunk's ticket while it is carved. */
        public Carving streaming(Tickets tickets) { return new Carving(this, tickets); }
    }
}
