/*
 * Gives the moon's display title, code and name joined by " · ", which the films split on.
 */
package dev.ss05.halley.world;

/** How SA-02 Luna is named on the remote and in the films. */
public final class MoonInfo {
    private MoonInfo() {}

    /** "CODE · Name": the films split it at " · ". */
    public static String title() {
        return "SA-02 · Luna";
    }
}
