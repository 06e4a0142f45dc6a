/*
 * Follows one moon strike on the client from the host's clock: its fall to the target, the contact
 * shake, the music and the frame's screen effects. Each instance sits in a static list that the
 * moon renderers draw from; removed() marks it over and, unless the moon is kept, takes it off
 * that list. Once it is over, sinceContact() reports Float.MAX_VALUE, so the moon rests on the
 * target, its screen effects stop and every fade reads as finished.
 */
package dev.ss05.halley.client.luna;

import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.StrikeMusic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/**
 * The client brain of SA-02 Luna: the moon's fall and contact. Also lends its {@link Host} and
 * {@link Screen} to SA-04 Proxima.
 */
public final class MoonFx {

    /** What the core needs from the effect that plays it: the same as Halley's. */
    public interface Host extends HalleyFx.Host {
    }

    /** The frame's screen effects, as Halley's. */
    public interface Screen extends HalleyFx.Screen {
    }

    private static final List<MoonFx> ACTIVE = new ArrayList<>();

    final Host host;
    final Vec3 target;
    final boolean epic;
    private final double radius;
    /** Set once the effect has ended; a kept moon stays listed after it. */
    boolean over;
    private boolean music;

    public MoonFx(Host host, int casterId, Vec3 target, long seed, int[] targets, boolean epic) {
        this.host = host;
        this.target = target;
        this.epic = epic;
        // MoonSpell sends the moon's power as the first target.
        this.radius = MoonParams.of(MoonConfig.tuning(), 0, target, Float.intBitsToFloat(targets[0])).moonRadius();
        ACTIVE.add(this);
    }

    /** Ticks from cast to the end of the effect: the contact, then the aftermath. */
    public int duration() { return MoonPlan.contactClock(epic) + MoonPlan.AFTER; }

    /** Ticks since the contact at this frame, negative while the moon falls; a kept moon is long past it. */
    public float sinceContact(float partial) { return over ? Float.MAX_VALUE : host.clock(partial) - MoonPlan.contactClock(epic); }

    /** The moon's radius at the cast's power. */
    public double radius() { return radius; }

    /** The moon's centre: falling from 1200 blocks up to rest on the target at the contact, where it stays. */
    public Vec3 moon(float partial) {
        // k is the share of the fall done, the clock over the contact time, and the height 1200(1
        // - k²) drops faster near the end: halfway through the fall the moon has come down only
        // 300 blocks, with 900 to go.
        float k = Math.clamp(1 + sinceContact(partial) / MoonPlan.contactClock(epic), 0f, 1f);
        return target.add(0, radius() + 1200 * (1 - k * k), 0);
    }

    /** The music starts with the alarm while Music is on; the contact shakes the ground. */
    public void tick(Minecraft mc, ClientLevel level, int t) {
        if (!music && HalleyClientConfig.lunaMusic()) {
            // Set before play so the track is requested only once per moon; the track stops when
            // the moon is over or no longer listed.
            music = true;
            StrikeMusic.play(epic ? "luna_music_epic" : "luna_music", host, 0, () -> host.clock(0f),
                    () -> over || !ACTIVE.contains(this));
        }
        // The shake fires only on the exact tick of the contact.
        if (t == MoonPlan.contactClock(epic)) host.shake(target, 3f, 600);
    }

    /** With keep-moon on, the moon stays in the sky (listed) until the session ends. */
    public void removed() {
        over = true;
        if (!HalleyClientConfig.keepMoon()) ACTIVE.remove(this);
    }

    /** A pale vignette and a growing shake as the moon falls; at the contact a flash, bloom and impact frame, then grey dust. */
    public void screen(Screen screen, float partial) {
        if (over) return;
        float after = host.clock(partial) - MoonPlan.contactClock(epic);
        if (after < 0) {
            // The fall warning builds over the last 160 ticks before the contact: 80 ticks out it
            // is at half strength.
            float k = Math.clamp((after + 160) / 160f, 0f, 1f);
            screen.vignette(0xBFD8FF, 0.5f * k);
            screen.shake(0.5f * k);
            return;
        }
        float k = Math.max(0f, 1 - after / 60f);
        screen.flash(0xFFFFFF, k);
        screen.bloom(k, 16f);
        screen.shake(k);
        // The grey dust outlasts the flash, fading over the whole aftermath instead of 60 ticks.
        screen.desaturate(0.4f * Math.max(0f, 1 - after / MoonPlan.AFTER));
        HalleyClientConfig.ImpactFrames frames = HalleyClientConfig.impactFrames();
        if (frames != HalleyClientConfig.ImpactFrames.OFF && after < 4) {
            screen.impact(frames == HalleyClientConfig.ImpactFrames.SOFT ? 0.5f : 1f, frames.ordinal(), target);
        }
    }

    public static void clearAll() { ACTIVE.clear(); }

    public static Collection<MoonFx> active() { return Collections.unmodifiableList(ACTIVE); }
}
