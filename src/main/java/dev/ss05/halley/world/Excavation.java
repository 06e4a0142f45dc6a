/*
 * Declares what a land carving spread over many ticks must offer, and the callbacks it works
 * through. A Sink batches one chunk's block changes, Floor and Surface shape the cut column by
 * column, and a Loader pins chunks while a streaming carving uses them. A Sink collects puts and
 * clears after prepare, and if stale reports a change since prepare, the batch is to be rebuilt
 * before apply.
 */
package dev.ss05.halley.world;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

/** A carving of the land under way, advanced tick by tick until it is done. */
public interface Excavation {
    /** One tick's worth at the usual pace. */
    default void tick() {
        // The plain tick is tick(1.0), so an implementation only writes the double form; a
        // fractional advance such as 0.5 is half a tick's work.
        tick(1.0);
    }

    /** Advances by this many ticks' worth of work. */
    void tick(double advance);

    boolean done();

    /** Does the rest at once. */
    void finish();

    /** Leaves the rest to finish on its own after the strike ends. */
    void linger();

    /** Block changes for one chunk, collected and then applied in one batch. */
    interface Sink {
        void prepare();

        void put(int x, int y, int z, BlockState state);

        /** Clears the column at x z from y0 up to y1. */
        void clear(int x, int z, int y0, int y1);

        /** Whether the chunk changed since prepare, so the batch must be made again. */
        boolean stale();

        void apply();

        void release();
    }

    /** The floor of the carving in a column, as an absolute y; {@link Integer#MIN_VALUE} for none. */
    @FunctionalInterface
    interface Floor {
        /**
         * Integer.MIN_VALUE means the column has no floor, so callers must test for it before
         * using the value as a height.
         */
        int floor(int x, int z);
    }

    /** The block the carving leaves on its face at x y z, given the ground block that stood there. */
    @FunctionalInterface
    interface Surface {
        BlockState at(int x, int y, int z, BlockState ground);
    }

    /** Keeps chunks loaded while a streaming carving works in them. */
    interface Loader {
        void hold(ChunkPos chunk);

        void release(ChunkPos chunk);
    }
}
