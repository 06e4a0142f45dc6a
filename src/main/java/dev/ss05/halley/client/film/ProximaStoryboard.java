/*
 * Gives the Proxima film's climb as an exponential camera height over film ticks.
 */
package dev.ss05.halley.client.film;

/** The Proxima film's timings, in film ticks. */
public final class ProximaStoryboard {

    /** The climb: ground at t 32, half an Earth radius (3 185.5 km) at t 59, where the orbit view takes over. */
    private static final float RISE_FROM = 32f, RISE_TO = 59f;
    private static final double GROUND = 2.0, TOP = 0.5 * 6.371E6;

    private ProximaStoryboard() {}

    /**
     * The camera's height above the ground in metres. It grows by the same factor each tick, so the
     * readout speeds up: 2 m at t 32, about 2.5 km at t 45.5 (the geometric middle), 3 185.5 km at
     * t 59.
     */
    public static double riseHeight(float filmTime) {
        double k = Math.clamp((filmTime - RISE_FROM) / (RISE_TO - RISE_FROM), 0.0, 1.0);
        // Each of the 27 ticks multiplies the height by about 1.7; the clamp holds it at 2 m
        // before t 32 and at the top after t 59.
        return GROUND * Math.pow(TOP / GROUND, k);
    }
}
