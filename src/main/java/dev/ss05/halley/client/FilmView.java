package dev.ss05.halley.client;

import org.jspecify.annotations.Nullable;

/**
 * Static view switches and hooks; each hook is read once into a local, so a concurrent reset to
 * null cannot land between the check and the call.
 */
public final class FilmView {

    /** Bits for {@link #only}. */
    public static final int HALLEY = 1, LUNA = 2, PROXIMA = 4, CONVERGENCE = 8;

    /** Bitmask of views to show; -1 shows all. */
    public static volatile int only = -1;
    public static volatile boolean holdListener;
    public static volatile boolean filmPlaying;
    /** Optional hook run by {@link #runFrameStart}. */
    public static volatile @Nullable Runnable frameStart;
    /** Optional hook run by {@link #runBeforeGui}. */
    public static volatile @Nullable Runnable beforeGui;

    private FilmView() {
    }

    /** Runs the {@link #beforeGui} hook if one is set. */
    public static void runBeforeGui() {
        Runnable hook = beforeGui;
        if (hook != null) {
            hook.run();
        }
    }

    /** Shows every view again and clears {@link #holdListener}. */
    public static void reset() {
        only = -1;
        holdListener = false;
    }

    public static boolean shows(int what) {
        int o = only;
        // Any negative mask shows everything and 0 shows nothing, e.g. only = LUNA | PROXIMA = 6
        // shows just those two.
        return o < 0 || (o & what) != 0;
    }

    /** Runs the {@link #frameStart} hook if one is set. */
    public static void runFrameStart() {
        Runnable hook = frameStart;
        if (hook != null) {
            hook.run();
        }
    }
}
