/*
 * Gives the comet's display title, code and name joined by " · ", the separator the films split
 * on.
 */
package dev.ss05.halley.world;

/** How SA-01 Halley's comet is named on the remote and in the films. */
public final class HalleyInfo {
    private HalleyInfo() {}

    /** "CODE · Name": the films split it at " · ". */
    public static String title() {
        return "SA-01 · Halley";
    }
}
