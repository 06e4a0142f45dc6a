package dev.ss05.halley.client.proxima;

import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.luna.MoonFx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/** The client brain of SA-04 Proxima, played under a {@link MoonFx.Host}. */
public final class ProximaFx {

    private static final List<ProximaFx> ACTIVE = new ArrayList<>();

    public final ProximaPlan plan;
    final MoonFx.Host host;
    final int casterId;
    final long seed;
    final int[] targets;
    int tick;

    public ProximaFx(MoonFx.Host host, int casterId, Vec3 target, long seed, int[] targets) {
        this.host = host;
        this.casterId = casterId;
        this.seed = seed;
        this.targets = targets;
        // The payload carries no power, so the plan is the configured flare at power 1.
        this.plan = new ProximaPlan(ProximaParams.of(1f), target, seed);
        ACTIVE.add(this);
    }

    /** The absolute tick, as shifted by the adapter. */
    public void tick(Minecraft mc, ClientLevel level, int absoluteTick) { tick = absoluteTick; }

    public void removed() { ACTIVE.remove(this); }

    public void screen(MoonFx.Screen screen, float partial) {}

    /** Film time in film ticks, or NaN while there is no film. */
    public float filmTime(float partial) {
        return host.filmWeight() > 0f ? host.filmTime(partial) : Float.NaN;
    }

    /** How much the film covers the screen, 0 to 1; above 0.5 it covers it. */
    public float filmWeight() { return host.filmWeight(); }

    /** The strike's absolute clock in ticks. */
    public float time(float partial) { return host.clock(partial); }

    public static List<ProximaFx> active() { return Collections.unmodifiableList(ACTIVE); }

    /** Whether a Proxima aurora still hangs in the sky. */
    public static boolean auroras() { return false; }

    /** Drives the Stellar Calibration zones, once a client tick. */
    public static void tickZones() {}

    public static void clearAll() { ACTIVE.clear(); }
}
