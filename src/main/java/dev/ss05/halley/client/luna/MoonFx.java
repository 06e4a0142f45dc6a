package dev.ss05.halley.client.luna;

import dev.ss05.halley.MoonPlan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The client brain of SA-02 Luna: the moon's fall and contact. Also lends its {@link Host} and
 * {@link Screen} to SA-04 Proxima.
 */
public final class MoonFx {

    /** What the core needs from the effect that plays it. */
    public interface Host {
        float filmWeight();
        float filmTime(float partial);
        float clock(float partial);
        float speed();
        void shake(Vec3 source, float amount, double range);
        @Nullable SoundEvent remoteSound(boolean press);
    }

    /** The frame's screen effects; each setter keeps the strongest value written this frame. */
    public interface Screen {
        void shake(float k);
        void aberration(float k);
        void zoomBlur(float k);
        void desaturate(float k);
        void bloom(float k, float radius);
        void flash(int rgb, float k);
        void vignette(int rgb, float k);
        void impact(float strength, int mode, Vec3 focus);
        void stoppedWorld(float k, float fps);
    }

    private static final List<MoonFx> ACTIVE = new ArrayList<>();

    final Host host;
    final int casterId;
    final Vec3 target;
    final long seed;
    final int[] targets;
    final boolean epic;
    int tick;

    public MoonFx(Host host, int casterId, Vec3 target, long seed, int[] targets, boolean epic) {
        this.host = host;
        this.casterId = casterId;
        this.target = target;
        this.seed = seed;
        this.targets = targets;
        this.epic = epic;
        ACTIVE.add(this);
    }

    /** Ticks from cast to the end of the effect: the contact, then the aftermath. */
    public int duration() { return MoonPlan.contactClock(epic) + MoonPlan.AFTER; }

    public void tick(Minecraft mc, ClientLevel level, int t) { tick = t; }

    public void removed() { ACTIVE.remove(this); }

    public void screen(Screen screen, float partial) {}

    public static void clearAll() { ACTIVE.clear(); }

    public static Collection<MoonFx> active() { return Collections.unmodifiableList(ACTIVE); }
}
