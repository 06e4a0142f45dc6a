package dev.ss05.halley.client;

/** The client side of the Stellar Convergence film. */
public final class ConvergenceView {

    private static boolean open;

    private ConvergenceView() {}

    /** Whether a convergence view is open. */
    public static boolean any() { return open; }

    public static void clearAll() {
        open = false;
        FilmView.reset();
    }
}
