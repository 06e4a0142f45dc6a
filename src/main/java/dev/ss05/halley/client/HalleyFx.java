/*
 * Follows one comet strike on the client, turning the host's clock into the comet's position,
 * ground shakes and the frame's screen effects. The constructor builds the plan from the power
 * packed in the first target, fixes the touch-down point and the way in from the sky, and adds the
 * instance to a static list that the HUD reads; removed() or clearAll() takes it off again.
 * comet(), tick() and screen() all read the same phases from that one clock: the approach before
 * LEAD, the plough for plan.plough ticks, then the crater.
 */
package dev.ss05.halley.client;

import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;

import java.util.ArrayList;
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

    /**
     * Every live comet in creation order, so the last entry is the newest; it is changed only by
     * the constructor, removed() and clearAll().
     */
    private static final List<HalleyFx> ACTIVE = new ArrayList<>();

    public final HalleyPlan plan;
    final Host host;
    final Vec3 target;
    /** Where the comet touches down, a trench's length short of the target, and its way in from the sky. */
    final Vec3 start, sky;

    public HalleyFx(Host host, int casterId, Vec3 origin, Vec3 target, float yaw, long seed, int[] targets) {
        this.host = host;
        this.target = target;
        // HalleySpell sends the comet's power as the first target.
        this.plan = new HalleyPlan(HalleyParams.of(HalleyConfig.tuning(), 64, Float.intBitsToFloat(targets[0])));
        // The plough runs from the caster towards the target, as HalleySpell carves it.
        Vec3 flat = new Vec3(target.x - origin.x, 0, target.z - origin.z);
        // With the caster straight above or below the target the flat direction has no length, so
        // the plough falls back to the +x axis instead of normalising a zero vector.
        Vec3 dir = flat.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : flat.normalize();
        this.start = target.subtract(dir.scale(plan.params.trenchLength()));
        // An offset from start, 600 blocks back against the plough and 900 up, so the comet comes
        // in on the same line it then ploughs along.
        this.sky = dir.scale(-600).add(0, 900, 0);
        ACTIVE.add(this);
    }

    /** The comet's clock at this frame, in effect ticks. */
    public float time(float partial) { return host.clock(partial); }

    /** Where the comet is at effect time t: in from the sky until LEAD, along the trench over the plough, then at rest. */
    public Vec3 comet(float t) {
        if (t < HalleyPlan.LEAD) return start.add(sky.scale(1 - t / HalleyPlan.LEAD));
        // Math.max(1, ...) keeps a zero-length plough from dividing by zero, and the min holds the
        // comet on the target once the plough is done; with a 40-tick plough, t = LEAD + 10 is a
        // quarter of the way.
        return start.lerp(target, Math.min(1.0, (t - HalleyPlan.LEAD) / Math.max(1, plan.plough)));
    }

    public void tick(Minecraft mc, ClientLevel level, int t) {
        int plough = t - HalleyPlan.LEAD;
        // The ground shakes at the touch-down, along the plough and hardest at the crater.
        if (plough == plan.plough) host.shake(target, 3f, plan.params.craterRadius() * plan.params.blastReach() * 4);
        else if (plough >= 0 && plough < plan.plough && plough % 5 == 0) host.shake(comet(t), plough == 0 ? 2f : 0.8f, 160);
    }

    public void removed() { ACTIVE.remove(this); }

    /**
     * A warning vignette as the comet comes in; at the touch-down and the crater a fading hit:
     * flash (world flashes), aberration, zoom blur and grey (extra effects), and for 4 ticks a
     * frozen, inked impact frame (full or soft).
     */
    public void screen(Screen screen, float partial) {
        float t = time(partial), touch = t - HalleyPlan.LEAD, end = touch - plan.plough;
        if (touch < 0) {
            // Ramps from 0 at 100 ticks before LEAD to 1 at LEAD: 50 ticks out k is 0.5, giving a
            // vignette of 0.25 and a shake of 0.15.
            float k = Math.clamp((t - HalleyPlan.LEAD + 100) / 100f, 0f, 1f);
            screen.vignette(0xFF7A30, 0.5f * k);
            screen.shake(0.3f * k);
            return;
        }
        // The stronger of a 40-tick fade from the touch-down and a 60-tick fade from the plough's
        // end: 20 ticks after touch-down k is 0.5, and between the fades it can reach 0, so the
        // shake below keeps a floor of 0.4.
        float k = Math.max(Math.max(0f, 1 - touch / 40f), end < 0 ? 0f : Math.max(0f, 1 - end / 60f));
        screen.shake(Math.max(k, end < 0 ? 0.4f : 0f));
        screen.bloom(k, 12f);
        if (HalleyClientConfig.worldFlashes()) screen.flash(0xFFF2D0, k);
        if (HalleyClientConfig.extraEffects()) {
            screen.aberration(0.5f * k);
            screen.zoomBlur(0.4f * k);
            screen.desaturate(0.3f * k);
        }
        HalleyClientConfig.ImpactFrames frames = HalleyClientConfig.impactFrames();
        if (frames != HalleyClientConfig.ImpactFrames.OFF && (touch < 4 || end >= 0 && end < 4)) {
            float strength = frames == HalleyClientConfig.ImpactFrames.SOFT ? 0.5f : 1f;
            screen.impact(strength, frames.ordinal(), end < 0 ? start : target);
            screen.stoppedWorld(strength, 8f);
        }
    }

    public static void clearAll() { ACTIVE.clear(); }

    public static List<HalleyFx> active() { return Collections.unmodifiableList(ACTIVE); }
}
