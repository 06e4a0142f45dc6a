package dev.ss05.halley.client;

import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;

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
 * The client brain of SA-01 Halley's Comet: where the comet is along its plan and what the screen
 * does about it. The host mod's spell effect drives it through {@link Host} and hands it a
 * {@link Screen} each frame.
 */
public final class HalleyFx {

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

    private static final List<HalleyFx> ACTIVE = new ArrayList<>();

    public final HalleyPlan plan;
    final Host host;
    final int casterId;
    final Vec3 origin, target;
    final float yaw;
    final long seed;
    final int[] targets;
    /** The last tick the effect was given. */
    int tick;

    public HalleyFx(Host host, int casterId, Vec3 origin, Vec3 target, float yaw, long seed, int[] targets) {
        this.host = host;
        this.casterId = casterId;
        this.origin = origin;
        this.target = target;
        this.yaw = yaw;
        this.seed = seed;
        this.targets = targets;
        // The payload carries no power, so the plan is the configured comet at power 1.
        this.plan = new HalleyPlan(HalleyParams.of(HalleyConfig.tuning(), 64, 1f));
        ACTIVE.add(this);
    }

    public void tick(Minecraft mc, ClientLevel level, int t) { tick = t; }

    public void removed() { ACTIVE.remove(this); }

    public void screen(Screen screen, float partial) {}

    public static void clearAll() { ACTIVE.clear(); }

    public static Collection<HalleyFx> active() { return Collections.unmodifiableList(ACTIVE); }
}
