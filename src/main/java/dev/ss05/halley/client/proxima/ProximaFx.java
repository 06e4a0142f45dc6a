/*
 * Plays one Proxima strike on the client from the host's absolute clock: the music cue, the impact
 * shake and the frame's screen effects, and it exposes the film's time and weight. Instances sit
 * in a static list; removed() takes one off and starts a shared aurora countdown that tickZones()
 * runs down once per client tick. Plans without a CME get only the beam flash.
 */
package dev.ss05.halley.client.proxima;

import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.StrikeMusic;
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
    /** The track starts 22.5 s (450 ticks) before the CME's impact. */
    private static final int MUSIC_FROM = ProximaPlan.IMPACT - 450;
    /** Ticks the aurora of the last flare still hangs in the sky. */
    private static int aurora;

    public final ProximaPlan plan;
    final MoonFx.Host host;
    private boolean music;

    public ProximaFx(MoonFx.Host host, int casterId, Vec3 target, long seed, int[] targets) {
        this.host = host;
        // ProximaSpell sends the power, then the flare's tier (0 for a cast).
        float power = Float.intBitsToFloat(targets[0]);
        // Tier 0 builds a cast's params from the power alone; any other tier builds a flare's.
        this.plan = new ProximaPlan(targets[1] == 0 ? ProximaParams.of(power) : ProximaParams.flare(targets[1], power),
                target, seed);
        ACTIVE.add(this);
    }

    /** The absolute tick, as shifted by the adapter. */
    public void tick(Minecraft mc, ClientLevel level, int absoluteTick) {
        if (absoluteTick >= MUSIC_FROM && !music && HalleyClientConfig.lunaMusic()) {
            music = true;
            // The track is started only once, at or after MUSIC_FROM, and stops once this strike
            // leaves the list.
            StrikeMusic.play("proxima_music", host, MUSIC_FROM, () -> host.clock(0f), () -> !ACTIVE.contains(this));
        }
        if (absoluteTick == ProximaPlan.IMPACT && plan.params.cme()) host.shake(plan.target, 3f, plan.waveReach() * 4);
    }

    /** The flare leaves an aurora for two minutes. */
    public void removed() {
        ACTIVE.remove(this);
        // One counter serves all strikes: each removal restarts it at 2400 ticks rather than
        // adding to it.
        aurora = 2400;
    }

    /** A crimson vignette as the front closes in, a white flash at the beam (350) and the hit at the impact (510). */
    public void screen(MoonFx.Screen screen, float partial) {
        // The flash peaks at t 355 and is gone 10 ticks either side: at t 350 it is 0.5.
        float t = time(partial), flash = Math.max(0f, 1 - Math.abs(t - 355) / 10f), hit = t - ProximaPlan.IMPACT;
        screen.flash(0xFFFFFF, flash);
        if (!plan.params.cme()) return;
        if (hit < 0) {
            // The vignette starts at t 386 and reaches 0.6 at t 510.
            screen.vignette(ProximaHud.CRIMSON, 0.6f * Math.clamp((t - 386) / 124f, 0f, 1f));
            return;
        }
        // The hit fades over 80 ticks: k is 0.5 at 40 ticks after the impact.
        float k = Math.max(0f, 1 - hit / 80f);
        screen.flash(0xFFE0E8, k);
        screen.bloom(k, 20f);
        screen.shake(k);
        screen.aberration(0.5f * k);
        HalleyClientConfig.ImpactFrames frames = HalleyClientConfig.impactFrames();
        if (frames != HalleyClientConfig.ImpactFrames.OFF && hit < 4) {
            screen.impact(frames == HalleyClientConfig.ImpactFrames.SOFT ? 0.5f : 1f, frames.ordinal(), plan.target);
        }
    }

    /** Film time in film ticks from the plan's start tick, as the clock counts, or NaN while there is no film. */
    public float filmTime(float partial) {
        // Adding startTick puts film time on the same count as the absolute clock; callers must
        // handle NaN, which compares false with every number.
        return host.filmWeight() > 0f ? host.filmTime(partial) + plan.params.startTick() : Float.NaN;
    }

    /** How much the film covers the screen, 0 to 1; above 0.5 it covers it. */
    public float filmWeight() { return host.filmWeight(); }

    /** The strike's absolute clock in ticks. */
    public float time(float partial) { return host.clock(partial); }

    public static List<ProximaFx> active() { return Collections.unmodifiableList(ACTIVE); }

    /** Whether a Proxima aurora still hangs in the sky. */
    public static boolean auroras() { return aurora > 0; }

    /** Drives the Stellar Calibration zones, once a client tick. */
    public static void tickZones() { if (aurora > 0) aurora--; }

    public static void clearAll() {
        ACTIVE.clear();
        aurora = 0;
    }
}
