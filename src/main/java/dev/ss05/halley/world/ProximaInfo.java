/*
 * Gives the star's display title, code and name joined by " · ", which the films split on.
 */
package dev.ss05.halley.world;

/** How SA-04 Proxima is named on the remote and in the films. */
public final class ProximaInfo {
    private ProximaInfo() {}

    /** "CODE · Name": the films split it at " · ". */
    public static String title() {
        return "SA-04 · Proxima";
    }
}
