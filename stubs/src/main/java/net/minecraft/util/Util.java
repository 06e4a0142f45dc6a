// Stand-in for Minecraft's Util: the millisecond clock and the background worker pool.
package net.minecraft.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    /**
     * An unbounded cached pool, while Minecraft's worker pool has a bounded number of threads.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(task -> {
        Thread t = new Thread(task, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    private Util() {
    }

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static Executor backgroundExecutor() { return BACKGROUND; }
}
