/*
 * Draws a scripted space sequence as immediate-mode geometry, plus a gate hung in the world sky.
 * render turns film ticks into seconds, picks one of seven camera shots, builds a view and a
 * reversed-depth projection, then draws either the Earth scene (earth) or the star scene
 * (proxima); renderSky draws the same gate scaled into block space. Every shape follows one
 * pattern: a blend call, begin, emitters (vertex, band, glow, hexagon), set, then draw. That
 * sequence writes into one shared byte buffer and one per-frame GPU buffer, and reads the mutable
 * mode, blend, sun and params of the single ProximaRender. Sphere meshes are built on first use
 * and freed by release; panel, prominence and lens-tile layouts are generated once in the static
 * block from fixed seeds.
 */
package dev.ss05.halley.client.proxima;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.render.DynamicMesh;
import dev.ss05.halley.client.render.ShaderPacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * The space sequence of the Proxima film (Earth orbit, the star, the shot, the return to Earth), and the
 * gate that hangs in the world sky while the film is not covering the screen.
 */
public final class ProximaCosmos {

    /**
     * A sphere uploaded once into its own GPU buffer, with the topology read from its mesh so the
     * second draw overload can replay it each frame.
     */
    private record Mesh(DynamicMesh geometry, PrimitiveTopology topology) {}

    // shader modes of ProximaRender
    private static final int BACKDROP = 0, STAR = 1, PANEL = 2, GLOW = 3, BAND = 4;
    /**
     * set writes these numbers into program.mode unchanged, so they are the shader's own mode ids;
     * each draw uses whichever mode was set last.
     */
    private static final int EARTH = 5, CLOUDS = 6, AIR = 7, GATE_DISC = 8;
    private static final int SOLID = 10, TILE = 11;

    /**
     * Every member is static, so the class holds one sequence's state for the whole client.
     */
    private ProximaCosmos() {}

    /** Whether film tick {@code ct} falls in the space sequence. */
    public static boolean covers(final float ct) {
        // Film ticks run at 20 per second: 59 / 20 = 2.95 = T_ORBIT and 350 / 20 = 17.5 = T_FLASH.
        // The covered span therefore starts at the first act and ends at the flash, with the lower
        // bound inclusive and the upper exclusive.
        return ct >= 59f && ct < 350f;
    }

    // ---- acts, in seconds ----------------------------------------------------------------------

    private static final double T_ORBIT = 2.95;   // the climb away from Earth begins
    /**
     * render's tick thresholds are these times × 20: T_WARP 5.0 → 100, T_SPACE 6.2 → 124, T_IRIS
     * 8.6 → 172, T_LENS 10.8 → 216, T_EARTH 15.5 → 310.
     */
    private static final double T_WARP = 5.0;     // the fast pull-out
    private static final double T_SPACE = 6.2;    // the Proxima scene
    private static final double T_IRIS = 8.6;     // the panels open
    private static final double T_LENS = 10.8;    // the lens tiles gather
    private static final double T_EARTH = 15.5;   // back at Earth; the gate opens
    /**
     * Charging runs from POWER to FIRE, three seconds, which is why every gather divides (t −
     * POWER) by 3.0 and reaches exactly 1 at FIRE.
     */
    private static final double POWER = 11.5;     // charging begins
    private static final double FIRE = 14.5;      // the shot
    private static final double FOLLOW = 14.65;   // the camera follows the bolt
    /**
     * The bolt head sits at LENS_CENTRE + AXIS·(t − FIRE)·SPEED; at FOLLOW it is 0.15 × 26 = 3.9
     * units out, which is where the follow camera picks it up.
     */
    private static final double SPEED = 26.0;     // bolt speed, units per second
    /**
     * Both incoming beams are timed so that their head reaches the gate exactly at CATCH, and the
     * beam down reaches SPOT exactly at LANDS.
     */
    private static final double CATCH = 16.25;    // the beam reaches the gate
    private static final double LANDS = 17.0;     // the beam lands
    /**
     * The film stops covering at T_FLASH; the sky gate's disc starts fading 0.2 s later.
     */
    private static final double T_FLASH = 17.5;

    // ---- the star -------------------------------------------------------------------------------

    private static final Vec3 AXIS = new Vec3(0.55, 0.32, 4.6).normalize();
    /**
     * 2.35 along the axis puts the lens outside both the unit star sphere and the panel shell at
     * radius 1.55; streams, tiles, the shot and the camera targets all hang off this point.
     */
    private static final Vec3 LENS_CENTRE = AXIS.scale(2.35);
    private static final double SHELL = 1.55;
    /**
     * World up for building frames by cross product, and the placeholder normal on band and glow
     * vertices.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);

    /**
     * The light direction every set call restores; backdrop overrides it afterwards with the
     * camera heading.
     */
    private static final Vec3 SUN = new Vec3(-1.0, 0.28, 0.55).normalize();

    // ---- the gate and the beam down -------------------------------------------------------------

    private static final Vec3 GATE = new Vec3(0.62, 0.46, 2.15);
    /**
     * The incoming beam in the Earth scene starts 30 units from GATE along a fixed direction and
     * runs straight to GATE.
     */
    private static final Vec3 BEAM_FROM = GATE.add(new Vec3(1.5, 1.7, 0.2).normalize().scale(30.0));
    /**
     * Unit length, so the point lies on the Earth sphere of radius 1; the beam-down target is
     * scaled by 1.002 to sit just above it.
     */
    private static final Vec3 SPOT = new Vec3(-0.62, 0.62, 0.48).normalize(); // the landing spot on Earth

    // star-streak strength for the backdrop
    private static double warp;

    // the film camera's forward direction, handed to the backdrop pass
    private static Vec3 heading = UP;

    // the world-sky gate: its radius in blocks, and the scale from gate units (ring radius 0.34) to blocks
    private static final double SKY_GATE_RADIUS = 70.0;
    /**
     * 70 / 0.34 = 205.88…, so the ring of radius 0.34 in gate units appears with a 70-block
     * radius; renderSky uses the reciprocal 0.0048571… to map block offsets back into gate units.
     */
    private static final double SKY_SCALE = 205.88235294117646;

    // rotation of the Earth and cloud spheres about their axis
    private static final double EARTH_TURN = -1.95;

    /**
     * The one program for every pass. Its blend, mode, sun and params are plain fields that the
     * helpers overwrite before each draw, so calling opaque/additive/blended and set before draw
     * is what fixes how a batch is shaded.
     */
    private static final ProximaRender shader = new ProximaRender();
    /**
     * Built lazily by the matching getters, and set back to null by release so the next use
     * rebuilds them.
     */
    private static @Nullable Mesh starMesh, earthMesh, cloudMesh, airMesh;
    /**
     * The backing store for every BufferBuilder, created at 1 MiB on the first begin. Each builder
     * here is built and drawn before the next begin, so the store holds one batch at a time.
     */
    private static @Nullable ByteBufferBuilder bytes;

    // one shared buffer for all per-frame geometry
    private static final DynamicMesh dynamic = new DynamicMesh("SA-04 Proxima geometry");

    /** Camera altitude above the surface, in Earth radii, for climb progress {@code q}. */
    public static double altitude(final double q) {
        // q = 0 gives 0.5 Earth radii and q = 1 gives 0.5 × 4.2 = 2.1. Because the curve is
        // exponential, the climb speeds up as q grows.
        return 0.5 * Math.pow(4.2, q);
    }

    /** Draws the gate in the world sky around the shot, while the film is not covering the screen. */
    public static void renderSky(final LevelRenderContext context) {
        final var program = shader;
        final var client = Minecraft.getInstance();
        // Nothing is drawn without a loaded level or a running effect; the newest effect in the
        // active list is the one shown.
        if (client.level == null || ProximaFx.active().isEmpty()) return;
        if (!FilmView.shows(FilmView.PROXIMA)) return;
        final var fx = ProximaFx.active().getLast();
        final float pt = client.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        // Effect time is in ticks; dividing by 20 puts it on the same seconds scale as the act
        // constants.
        final double t = fx.time(pt) / 20.0;
        // natural plans show no gate; neither does a full-screen film unless a convergence view is open
        if (fx.plan.params.natural() || fx.filmWeight() > 0.5f && !ConvergenceView.any()) return;
        // The sky gate's first visible element, the opening flash, starts at T_LENS − 0.3 = 10.5,
        // and its disc is gone by 18.
        if (t < 10.5 || t > 18.0) return;

        // The gate is placed relative to the camera because the view matrix below is rotation
        // only, so the translation has to carry the camera offset.
        final Vec3 gate = gatePosition(fx.plan);
        final Camera camera = client.gameRenderer.mainCamera();
        final Vec3 cameraPos = context.levelState().cameraRenderState.pos;
        // the gate is built in gate units around its centre; place it and scale it up to blocks
        final Matrix4f world = new Matrix4f()
                .translate((float) (gate.x - cameraPos.x), (float) (gate.y - cameraPos.y), (float) (gate.z - cameraPos.z))
                .scale((float) SKY_SCALE);
        final Matrix4f view = new Matrix4f(context.levelState().cameraRenderState.viewRotationMatrix).mul(world);
        final Vector3fc up = camera.upVector();
        // The pass wants a right vector, so the camera's left vector is negated.
        final Vector3fc left = camera.leftVector();
        // 0.004857142857142858 is 1 / SKY_SCALE: blocks back to gate units
        final var pass = new Pass(view, RenderSystem.getProjectionMatrixBuffer(),
                cameraPos.subtract(gate).scale(0.004857142857142858),
                new Vec3(-left.x(), -left.y(), -left.z()), new Vec3(up.x(), up.y(), up.z()), (float) t);
        if (ShaderPacks.active()) return;

        // beginWorld comes before any draw of this pass.
        program.beginWorld();
        // The target is expressed relative to the gate and in gate units, so skyGate's frame turns
        // the gate toward it.
        skyGate(program, pass, t, fx.plan.target.subtract(gate).scale(0.004857142857142858));
    }

    /** Where the gate hangs in the world: 180 blocks behind the target, horizontally, and 360 up. */
    public static Vec3 gatePosition(final ProximaPlan plan) {
        // The gate goes on the side opposite the plan's front direction; only the horizontal part
        // of that direction is kept.
        final Vec3 away = plan.frontDirection().scale(-1);
        Vec3 side = new Vec3(away.x, 0, away.z);
        // When the direction is nearly vertical (squared horizontal length below 1e-6), +z is
        // used, so normalize never sees a near-zero vector.
        side = side.lengthSqr() < 1.0e-6 ? new Vec3(0, 0, 1) : side.normalize();
        // The result is the target plus 180 blocks horizontally, then 360 blocks up.
        return plan.target.add(side.scale(180)).add(0, 360, 0);
    }

    /**
     * The gate in the world sky, facing the target: its panels fold open, the ring charges, the disc
     * flashes, and the incoming beam with its bolt arrives.
     */
    private static void skyGate(final ProximaRender program, final Pass p, final double t, final Vec3 target) {
        // The panels tilt open between T_LENS + 0.35 = 11.15 s and 11.75 s.
        final double open = smooth((t - T_LENS - 0.35) / 0.6);
        // Charge fraction: 0 at POWER (11.5 s), 1 at FIRE (14.5 s), clamped outside that span.
        final double gather = clamp((t - POWER) / 3.0);
        // The frame's z points at the target, with x and y spanning the gate plane; every shape
        // below is built in this frame around the origin.
        final Vec3 z = target.normalize();
        final Vec3 x = UP.cross(z).normalize();
        final Vec3 y = z.cross(x).normalize();
        // The panel ring turns at 0.15 rad per second.
        final double spin = t * 0.15;

        // The panels are drawn opaque, so the additive seams drawn afterwards layer on top of
        // them.
        opaque();
        set(program, p, SOLID, 0, 0, 0, 0);
        BufferBuilder b = begin(PrimitiveTopology.QUADS);
        // Holds one edge per unfolded panel. Panels still folded leave null here, and the seam
        // loop skips those entries.
        final Vec3[][] rim = new Vec3[16][];
        // panels: sixteen around the ring, unfolding as the gate opens
        for (int i = 0; i < 16; i++) {
            // The panels unfold one after another, 0.02 s apart: panel 0 starts at 10.9 s, panel
            // 15 at 11.2 s, and each takes 0.3 s.
            final double hinge = smooth((t - T_LENS - 0.1 - i * 0.02) / 0.3);
            // Panels that have barely started are skipped, so no zero-size quads are emitted.
            if (hinge <= 0.001) continue;
            final double angle = i / 16.0 * Math.PI * 2 + spin;
            final Vec3 out = x.scale(Math.cos(angle)).add(y.scale(Math.sin(angle)));
            final Vec3 tangential = y.scale(Math.cos(angle)).subtract(x.scale(Math.sin(angle)));
            // The tilt toward −z is 1.4 rad while closed and 0 once open, where the panel's normal
            // points straight out.
            final double turn = (1.0 - open) * 1.4;
            final Vec3 normal = out.scale(Math.cos(turn)).add(z.scale(-Math.sin(turn)));
            // The panel centres sit at radius 0.51 when closed and move in to 0.39 when fully
            // open.
            final Vec3 h = out.scale(0.39 + 0.12 * (1.0 - open));
            // The half extents grow with the hinge: 0.065 across the panel's normal direction and
            // 0.025 along the ring.
            final Vec3 dx = normal.scale(0.065 * hinge);
            final Vec3 dy = tangential.scale(0.025 * hinge);
            // The panel's face normal, taken across its two edge directions, is used for lighting.
            final Vec3 n = normal.cross(tangential).normalize();
            vertex(b, h.subtract(dx).subtract(dy), 0, 0, 0x1C1A1F, 1, n);
            vertex(b, h.add(dx).subtract(dy), 1, 0, 0x1C1A1F, 1, n);
            vertex(b, h.add(dx).add(dy), 1, 1, 0x1C1A1F, 1, n);
            vertex(b, h.subtract(dx).add(dy), 0, 1, 0x1C1A1F, 1, n);
            // The edge at −dy is kept as a two-point path for the glowing seam drawn later.
            rim[i] = new Vec3[] { h.subtract(dx).subtract(dy), h.add(dx).subtract(dy) };
        }
        draw(program, p, b);

        // the glowing seams and the ring
        additive();
        b = begin(PrimitiveTopology.QUADS);
        for (final var seam : rim) {
            // Each seam is a 0.006-wide ribbon along the edge of one unfolded panel.
            if (seam != null) band(b, p, seam, 0.006, 0xFF6090, 1, 1);
        }
        // The ring is a 128-segment circle of radius 0.34. Its alpha is open × (0.55 +
        // 0.45·gather), so it brightens from 0.55 to 1 as the charge builds.
        band(b, p, circle(Vec3.ZERO, x, y, 0.34, 128), 0.024, 0xFF4D80, (float) (open * (0.55 + 0.45 * gather)), 1);
        set(program, p, BAND, (float) (1.3 + 1.7 * gather), 0, 0, 0);
        draw(program, p, b);

        // the disc filling the ring from the catch until the flash
        final double disc = smooth((t - CATCH) / 0.25) * (1.0 - smooth((t - T_FLASH - 0.2) / 0.3));
        // The disc rises over 0.25 s from CATCH (16.25 s) and fades between 17.7 s and 18.0 s;
        // outside that window it is skipped.
        if (disc > 0.002) {
            b = begin(PrimitiveTopology.QUADS);
            // The half size 0.33 keeps the disc just inside the 0.34 ring. Its UVs run from −1 to
            // 1, so the shader gets coordinates centred on the gate.
            final double half = 0.33;
            vertex(b, x.scale(-half).subtract(y.scale(half)), -1, -1, 0xFFFFFF, 1, z);
            vertex(b, x.scale(half).subtract(y.scale(half)), 1, -1, 0xFFFFFF, 1, z);
            vertex(b, x.scale(half).add(y.scale(half)), 1, 1, 0xFFFFFF, 1, z);
            vertex(b, x.scale(-half).add(y.scale(half)), -1, 1, 0xFFFFFF, 1, z);
            set(program, p, GATE_DISC, (float) (0.6 * disc), 0, 0, 0);
            draw(program, p, b);
        }

        // the incoming beam, reaching the gate at CATCH
        final Vec3 bird = x.scale(0.45).add(y.scale(0.35)).subtract(z).normalize().scale(30.0);
        // The beam window is 15.65–16.85 s, covering the growth to the gate and the fade after it.
        if (t > 15.65 && t < 16.85) {
            // The beam grows from 15.7 s and reaches 1 at CATCH; the head bird·(1 − beam) then
            // sits at the gate's centre.
            final double beam = smooth((t - CATCH + 0.55) / 0.55);
            // The beam fades out between CATCH + 0.3 and CATCH + 0.6, that is 16.55 s to 16.85 s.
            final float fade = (float) (1.0 - smooth((t - CATCH - 0.3) / 0.3));
            final var path = new Vec3[25];
            // The path runs in 24 even steps from the far end (bird) to the current head.
            for (int i = 0; i <= 24; i++) path[i] = bird.scale(1.0 - beam * i / 24.0);
            b = begin(PrimitiveTopology.QUADS);
            // A wide dark red ribbon is drawn first and a thin pale core over it, in one additive
            // batch.
            band(b, p, path, 0.12, 0xB31A33, fade, 1);
            band(b, p, path, 0.03, 0xFFD5E6, fade, 1);
            set(program, p, BAND, 1.5f, 3.0f, 0, 0);
            draw(program, p, b);
            // The bolt rides the head only until 16.3 s, just past the catch; the fading beam
            // stays without it.
            if (t < 16.3) {
                final double u = 0.35;
                // The bolt points from the far end toward the gate, and 0.35 is its length in gate
                // units.
                bolt(program, p, bird.scale(1.0 - beam), bird.scale(-1).normalize(), u, t);
            }
        }

        // the flash as the gate opens
        b = begin(PrimitiveTopology.QUADS);
        // The flash rises from 10.5 s to T_LENS (10.8 s) and falls over the next 0.6 s, so it
        // peaks at 10.8 s.
        final double flash = smooth((t - T_LENS + 0.3) / 0.3) * (1.0 - smooth((t - T_LENS) / 0.6));
        glow(b, p, Vec3.ZERO, 1.2, 0xFFE6EE, (float) flash);
        set(program, p, GLOW, 1.6f, 0, 0, 0);
        draw(program, p, b);
    }

    /**
     * Per-pass camera state: a view matrix, a projection slice, the eye, and the right and up
     * vectors that band and glow use to face the camera, all in the same units as the geometry.
     */
    private record Pass(Matrix4f view, GpuBufferSlice proj, Vec3 eye, Vec3 right, Vec3 up, float time) {}

    // ---- the draw --------------------------------------------------------------------------------

    public static void render(final GuiGraphicsExtractor graphics, final ProximaFx fx, final float pt) {
        final var program = shader;
        final float ct = fx.filmTime(pt);
        // This is the counterpart of renderSky's test: a film weight above 0.5 means the film
        // itself covers the screen.
        if (Float.isNaN(ct) || !covers(ct) || fx.filmWeight() <= 0.5f) return;
        // Film ticks become seconds here, matching the act constants.
        final double t = ct / 20.0;
        // The warp is reset each frame and only the pull-out, star-approach and follow shots raise
        // it; backdrop reads it.
        warp = 0.0;

        // camera: {eye, look, fov, near, far}
        final double[] cam;
        // Chooses between the Earth scene and the star scene for this frame.
        final boolean earth;
        // Shot 1, up to T_WARP.
        if (ct < 100f) { // climbing away from the landing spot
            // q runs from 0 at T_ORBIT (2.95 s) to 1 at T_WARP (5.0 s).
            final double q = clamp((t - T_ORBIT) / (T_WARP - T_ORBIT));
            final double alt = altitude(q);
            // The eye sits above SPOT at 1 + alt radii, pushed sideways by an offset that grows
            // with altitude.
            final Vec3 eye = SPOT.scale(1.0 + alt).add(new Vec3(0.06, -0.03, 0.05).scale(alt));
            // The look point slides from SPOT to Earth's centre. smooth(q·1.25) reaches 1 at q =
            // 0.8, so the camera faces the centre for the last fifth of the climb.
            final Vec3 look = SPOT.scale(1.0 - smooth(q * 1.25));
            cam = new double[] { eye.x, eye.y, eye.z, look.x, look.y, look.z,
                    lerp(62, 42, smooth(q)), 0.0005, 200 };
            earth = true;
        } else if (ct < 124f) { // pulling out fast into space
            // Shot 2, the pull-out: q runs from 0 at T_WARP to 1 at T_SPACE (6.2 s).
            final double q = clamp((t - T_WARP) / (T_SPACE - T_WARP));
            // The pull-out starts from where shot 1 ends, at altitude(1) = 2.1.
            final double alt = altitude(1);
            final Vec3 end = SPOT.scale(1.0 + alt).add(new Vec3(0.06, -0.03, 0.05).scale(alt));
            // The distance grows as exp(6.5q²): at q = 1, x ≈ 2.1 × 665 ≈ 1397 radii.
            final double x = alt * Math.exp(6.5 * q * q);
            // The end point of shot 1 is scaled along its own direction. At q = 0, x equals alt,
            // so the camera starts exactly where shot 1 stopped.
            final Vec3 at = end.scale((1.0 + x) / (1.0 + alt));
            // Near and far grow with distance so the depth range stays usable: at q = 1 near is
            // about 0.7 and far about 5590. The camera looks at Earth's centre.
            cam = new double[] { at.x, at.y, at.z, 0, 0, 0, lerp(42, 64, smooth(q)), 0.0005 * (1 + x), Math.max(200, 4 * (1 + x)) };
            earth = true;
            // The star streaks ramp in over q from 0.15 to 0.75.
            warp = smooth((q - 0.15) / 0.6);
        } else if (ct < 310f && ct < 172f) { // sweeping in on the star
            // Shot 3, sweeping in on the star: q runs from T_SPACE to T_IRIS (8.6 s).
            final double q = clamp((t - T_SPACE) / (T_IRIS - T_SPACE));
            // A cubic ease-out, fast at first and settling at the end.
            final double e = 1 - Math.pow(1 - q, 3);
            final double a = lerp(-0.35, 0.15, smooth(q));
            // The orbit radius closes from 46 to 7.2 while the height drops from 5 to 1.
            final double r = lerp(46, 7.2, e);
            cam = new double[] { Math.sin(a) * r, lerp(5, 1, e), Math.cos(a) * r, 0, 0, 0,
                    lerp(40, 36, q), 0.01, 2000 };
            earth = false;
            // Leftover streaks from the pull-out vanish over the first 30% of this shot, by about
            // 6.92 s.
            warp = 1 - smooth(q / 0.3);
        } else if (ct < 310f && ct < 216f) { // the panels opening
            // Shot 4: the camera eases along the axis toward the lens between T_IRIS and T_LENS,
            // looking at the star's centre.
            final double q = smooth((t - T_IRIS) / (T_LENS - T_IRIS));
            // The distance along the axis shrinks from 6.2 to 4.7, with a small fixed offset so
            // the view is slightly off-axis.
            final Vec3 eye = AXIS.scale(lerp(6.2, 4.7, q)).add(lerp(0.4, 0.15, q), 0.1, 0.0);
            cam = new double[] { eye.x, eye.y, eye.z, 0, 0, 0, 38, 0.01, 2000 };
            earth = false;
        } else if (ct < 310f && t < FOLLOW) { // watching the lens charge from the side
            // Shot 5, from T_LENS until FOLLOW: the camera watches the lens charge from the side.
            final double q = smooth((t - T_LENS) / (FIRE - T_LENS));
            // The side direction is perpendicular to both the axis and world up.
            final Vec3 side = AXIS.cross(UP).normalize();
            final Vec3 eye = AXIS.scale(lerp(3.4, 3.1, q)).add(side.scale(lerp(4.0, 3.0, q)))
                    .add(0, lerp(0.9, 0.55, q), 0);
            // The look target drifts from 2.6 along the axis to LENS_CENTRE at 2.35.
            final Vec3 look = AXIS.scale(lerp(2.6, 2.35, q));
            cam = new double[] { eye.x, eye.y, eye.z, look.x, look.y, look.z, lerp(48, 40, q), 0.01, 2000 };
            earth = false;
        } else if (ct < 310f) { // following the bolt
            // Shot 6 tracks the bolt head using the same formula that proxima uses to draw it.
            final Vec3 leap = LENS_CENTRE.add(AXIS.scale((t - FIRE) * SPEED));
            final Vec3 side = AXIS.cross(UP).normalize();
            final Vec3 up = side.cross(AXIS).normalize();
            // The chase distance tightens from 2.6 to 1.7 units behind the head over the first 0.4
            // s.
            final double q = smooth((t - FOLLOW) / 0.4);
            // The eye sits behind the head, 0.9 to the side and 0.35 up, looking 0.6 ahead of it.
            final Vec3 eye = leap.subtract(AXIS.scale(lerp(2.6, 1.7, q))).add(side.scale(0.9)).add(up.scale(0.35));
            final Vec3 look = leap.add(AXIS.scale(0.6));
            cam = new double[] { eye.x, eye.y, eye.z, look.x, look.y, look.z, lerp(62, 52, q), 0.01, 2000 };
            earth = false;
            // A constant light streaking is kept during the chase.
            warp = 0.3;
        } else { // back at Earth, watching the gate
            // Shot 7, from T_EARTH on: a slow two-second drift of the eye toward the gate above
            // Earth.
            final double q = smooth((t - T_EARTH) / 2.0);
            cam = new double[] { lerp(1.15, 1.0, q), lerp(0.62, 0.55, q), lerp(3.4, 3.15, q),
                    0.22, 0.24, 0.9, lerp(44, 40, q), 0.001, 400 };
            // The Earth branch draws in Earth radii, with the gate at GATE and the landing spot at
            // SPOT.
            earth = true;
        }

        final Window window = Minecraft.getInstance().getWindow();
        // The height is clamped to at least 1 so a zero-height window cannot divide by zero.
        final float aspect = (float) window.getWidth() / Math.max(1, window.getHeight());
        // The shake is sampled once per frame and moves only the look point, never the eye.
        final double shake = shake(t);
        var look = new Vec3(cam[3], cam[4], cam[5]);
        // Below 0.001 the shake is skipped entirely.
        if (shake > 0.001) {
            // Builds a right/up frame around the line of sight so the look point can be jittered
            // across it.
            final Vec3 ahead = look.subtract(new Vec3(cam[0], cam[1], cam[2]));
            final Vec3 right = ahead.normalize().cross(UP).normalize();
            final Vec3 up = right.cross(ahead.normalize());
            // a few incommensurate sines per axis, so the jitter does not repeat visibly
            final double dx = Math.sin(t * 71) + 0.6 * Math.sin(t * 113 + 1.3) + 0.3 * Math.sin(t * 197 + 4.1);
            // Each axis sums three sines, so the raw offset lies between −1.9 and 1.9.
            final double dy = Math.sin(t * 89 + 0.7) + 0.6 * Math.sin(t * 131 + 2.1) + 0.3 * Math.sin(t * 173 + 0.4);
            // Scaling by the distance to the look point keeps the jitter a fixed angle, about
            // 0.008 rad per unit of shake·sine, whatever the shot's scale.
            look = look.add(right.scale(dx * shake * ahead.length() * 0.008))
                       .add(up.scale(dy * shake * ahead.length() * 0.008));
        }
        // near and far are swapped: reversed depth
        final var proj = new Matrix4f().perspective(
                (float) Math.toRadians(cam[6]), aspect, (float) cam[8], (float) cam[7],
                RenderSystem.getDevice().getDeviceInfo().isZZeroToOne());
        // The world up (0, 1, 0) is passed as the lookAt up vector; none of the shots above looks
        // straight up or down.
        final var view = new Matrix4f().lookAt((float) cam[0], (float) cam[1], (float) cam[2],
                (float) look.x, (float) look.y, (float) look.z, 0, 1, 0);
        final var eye = new Vec3(cam[0], cam[1], cam[2]);
        final var toward = look.subtract(eye).normalize();
        // backdrop later feeds this forward direction to the shader in place of the sun.
        heading = toward;
        // The pass right and up come from the jittered direction, so billboards face the shaken
        // camera.
        final var right = toward.cross(UP).normalize();
        final var pass = new Pass(view, program.projection(proj), eye, right, right.cross(toward).normalize(),
                (float) t);

        // beginFilm is called before any draw, and present is called after all of them.
        program.beginFilm(window.getWidth(), window.getHeight());
        if (earth) earth(program, pass, t); else proxima(program, pass, t);
        program.present(graphics);
    }

    // ---- Proxima --------------------------------------------------------------------------------

    private static void proxima(final ProximaRender program, final Pass p, final double t) {
        // The shell opens from T_IRIS + 0.25 (8.85 s) over 1.7 s.
        final double open = smooth((t - T_IRIS - 0.25) / 1.7);
        // jump is 1 at the shot and decays with a 0.35 s time constant.
        final double jump = pulse(t, FIRE, 0.35);
        final double gather = clamp((t - POWER) / 3.0);
        // The charge hum only runs while charging. Its phase is 2τ + τ² with τ = t − POWER,
        // because gather = τ / 3, so its frequency climbs from 2 Hz to 2 + 2·3 = 8 Hz at the shot.
        final double engine = t > POWER && t < FIRE
                ? 0.5 + 0.5 * Math.sin(2 * Math.PI * (2 * (t - POWER) + 3.0 * (t - POWER) * gather)) : 0.0;

        // The backdrop runs first, with its own blend mode 3.
        backdrop(program, p, 1.0f, 1.0f);

        // The star and the panels are drawn opaque, before the additive glows.
        opaque();
        set(program, p, STAR, (float) (2.2 * (1.0 - 0.3 * gather * (1.0 - smooth((t - FIRE) / 0.6))) + jump),
                (float) t, 0, 0);
        // The star dims to 2.2 × 0.7 = 1.54 at full charge, recovers over 0.6 s after the shot,
        // and gets jump added on top.
        draw(program, p, starMesh());

        // the panel shell around the star: panels near the axis lift away and shrink as it opens
        set(program, p, PANEL, 0, 0, 0, 0);
        var b = begin(PrimitiveTopology.TRIANGLES);
        // There are 20 faces × 49 sub-triangles = 980 panels; each is placed every frame from the
        // same static data.
        for (int i = 0; i < PANELS.length; i++) {
            final var panel = PANELS[i];
            final var centre = panel[0].add(panel[1]).add(panel[2]).scale(1.0 / 3.0);
            final var direction = centre.normalize();
            // The angle between the panel centre and the lens axis decides whether the panel opens
            // and how early.
            final double angle = Math.acos(Mth.clamp(direction.dot(AXIS), -1.0, 1.0));
            final double capture = 0.62;
            // Only panels within 0.62 rad of the axis open, nearest first. A panel on the axis is
            // fully open at open ≈ 0.29, while one at the 0.62 edge needs open = 1.
            final double hinge = angle < capture ? smooth((open * 1.4 - angle / capture) / 0.4) : 0.0;
            // Fully opened panels are skipped, leaving a hole in the shell around the axis.
            if (hinge > 0.999) continue;
            // The tiny offset keeps the tangent from vanishing before normalize when the panel
            // centre lies exactly on the axis.
            final var tangent = direction.subtract(AXIS.scale(direction.dot(AXIS))).add(1.0e-4, 1.0e-4, 1.0e-4).normalize();
            // At rest each panel is scaled to 95.5% about its centre, which leaves visible gaps;
            // it shrinks to nothing as it opens.
            final double retract = lerp(0.955, 0.0, hinge);
            // An opening panel moves 0.55 outward and 0.5 sideways, away from the axis.
            final var displace = direction.scale(hinge * 0.55).add(tangent.scale(hinge * 0.5));
            // barycentric coordinates in the UVs, the panel's random seed in the red channel
            final float[][] barycentric = { { 1, 0 }, { 0, 1 }, { 0, 0 } };
            // nextFloat is below 1, so the seed becomes an integer from 0 to 254 that fits the red
            // byte.
            final int quadrant = (int) (PANEL_SEED[i] * 255.0f);
            for (int corner = 0; corner < 3; corner++) {
                // Each corner is scaled about the centre and then moved, so the panel shrinks
                // while it flies off.
                final var vertexPosition = centre.add(panel[corner].subtract(centre).scale(retract)).add(displace);
                vertex(b, vertexPosition, barycentric[corner][0], barycentric[corner][1],
                        quadrant << 16, 1, direction);
            }
        }
        draw(program, p, b);

        // the rings: dark bands studded with lights
        final Vec3[][] rings = { ring(2.25, 1.25, 0.20, 0.0, t), ring(2.6, 1.9, -0.5, 0.4, t) };
        set(program, p, SOLID, 0, 0, 0, 0);
        b = begin(PrimitiveTopology.QUADS);
        // Dark solid bands are drawn first; the glowing copies are drawn additively further down.
        band(b, p, rings[0], 0.028, 0x120F12, 1, 1);
        band(b, p, rings[1], 0.018, 0x120F12, 1, 1);
        // Even indices go on the inner ring and odd on the outer. The angle spans 2π, so each ring
        // gets 80 lights spread over one full turn: i = 2k gives k / 80 · 2π.
        for (int i = 0; i < 160; i++) {
            final boolean far = (i % 2) == 1;
            // The inner ring's lights drift at +0.08 rad/s and the outer ring's at −0.05, so the
            // rings visibly counter-rotate.
            final double angle = i / 160.0 * Math.PI * 2 + t * (far ? -0.05 : 0.08);
            // The lights are passed to the same ringPoint as the bands, with the same parameters,
            // so they stay on the rings.
            glow(b, p, ringPoint(far ? 2.6 : 2.25, far ? 1.9 : 1.25, far ? -0.5 : 0.2,
                    far ? 0.4 : 0.0, t, angle), 0.05, 0x59504F, 1);
        }
        draw(program, p, b);

        // the lens tiles fly in from the shell, then brighten with the charge
        final double circle = t < T_LENS ? -1 : (t - T_LENS) / 0.6;
        // Brightness is 0 before POWER, rises from 0.15 to 1 with the charge, flickers between 80%
        // and 100% with the hum, and fades out from FIRE + 0.3 over 0.4 s.
        final double bright = (0.15 + 0.85 * smooth(gather)) * (t > POWER ? 1 : 0) * (0.8 + 0.2 * engine)
                * (1.0 - smooth((t - FIRE - 0.3) / 0.4));
        if (circle > 0) {
            set(program, p, TILE, (float) bright, 0, 0, 0);
            b = begin(PrimitiveTopology.TRIANGLES);
            // These are the same lens-plane axes as in the static block, so hexagons lie flat on
            // the disc they were laid out in.
            final Vec3 hx = AXIS.cross(UP).normalize(), hy = hx.cross(AXIS).normalize();
            for (int i = 0; i < TILE_END.length; i++) {
                // Each tile takes 0.55 units of circle to land, starting after its own delay.
                final double f = smooth((circle - TILE_DELAY[i]) / 0.55);
                if (f <= 0.001) continue;
                // sin(fπ) bows each tile's flight 0.4 along the axis at mid-flight, and the bow is
                // zero at both ends.
                final var centre = TILE_START[i].lerp(TILE_END[i], f).add(AXIS.scale(Math.sin(f * Math.PI) * 0.4));
                // 0.105 is just over half the 0.2 grid spacing, so neighbouring hexagons touch.
                hexagon(b, centre, hx, hy, 0.105, AXIS);
            }
            draw(program, p, b);
        }

        // additive glows: the star and the charging lens
        additive();
        b = begin(PrimitiveTopology.QUADS);
        // The inner star glow brightens as the shell opens and with the shot.
        glow(b, p, Vec3.ZERO, 4.4, 0xFF4A26, (float) (0.75 + 0.2 * open + 0.25 * jump));
        // The wide 11-unit halo brightens from 0.28 to 0.43 as the shell opens.
        glow(b, p, Vec3.ZERO, 11.0, 0xFF1F3A, (float) (0.28 + 0.15 * open));
        // The lens glow grows with the charge and jumps at the shot.
        glow(b, p, LENS_CENTRE, 0.6 + 1.4 * bright + 1.2 * jump, 0xFFE6F0,
                (float) (bright * 0.6 + jump * 0.5));
        set(program, p, GLOW, 1.0f, 0, 0, 0);
        draw(program, p, b);

        // prominences: fixed loops, breathing in place
        b = begin(PrimitiveTopology.QUADS);
        // Each loop breathes at 1.3 rad/s from its own random phase.
        for (int i = 0; i < PROMINENCES.length; i++) {
            final double seed = PROMINENCE_PHASE[i];
            // breath scales the whole loop about the star centre by up to ±8%.
            final double breath = 1.0 + 0.08 * Math.sin(t * 1.3 + seed);
            final var path = new Vec3[33];
            for (int s = 0; s <= 32; s++) {
                final double f = s / 32.0;
                // A quadratic Bezier (1−f)²P0 + 2f(1−f)P1 + f²P2. The apex is a control point, so
                // the arc peaks at the midpoint 0.25P0 + 0.5P1 + 0.25P2, lower than the apex
                // itself.
                final var q = PROMINENCES[i][0].scale((1 - f) * (1 - f))
                        .add(PROMINENCES[i][1].scale(2 * f * (1 - f))).add(PROMINENCES[i][2].scale(f * f));
                path[s] = q.scale(breath);
            }
            // The width breathes with the loop; the alpha swings between 0.3 and 0.8 on a slower
            // sine.
            band(b, p, path, PROMINENCE_WIDTH[i] * breath, 0xFF431D,
                    (float) (0.55 + 0.25 * Math.sin(t * 0.9 + seed)), 1);
        }
        set(program, p, BAND, 1.6f, 0, 0, 0);
        draw(program, p, b);

        // the rings again as glowing bands, with UVs running one unit per circumference
        for (int r = 0; r < 2; r++) {
            b = begin(PrimitiveTopology.QUADS);
            // With uvPerUnit = 1 / circumference, V runs from 0 to 1 around each ring, so the
            // shader's pattern wraps once per turn.
            final double circumference = 2 * Math.PI * (r == 0 ? 2.25 : 2.6);
            // These glowing copies use the same point arrays as the dark bands, so they line up
            // exactly.
            band(b, p, rings[r], r == 0 ? 0.03 : 0.02, 0xFF8040, 1, 1.0 / circumference);
            set(program, p, BAND, 1.6f, 0, r == 0 ? 90 : 140, 0);
            draw(program, p, b);
        }

        // while charging: energy streams from the star to the lens, their count growing with the charge
        if (t > 11.4 && t < 14.6) {
            // The streams fade in from 11.4 s to 11.7 s and cut out within 0.1 s after the shot.
            final double fade = smooth((t - POWER + 0.1) / 0.3)
                    * (1.0 - smooth((t - FIRE) / 0.1));
            final Vec3 hx = AXIS.cross(UP).normalize(), hy = hx.cross(AXIS).normalize();
            // The stream count grows from 4 at POWER to 12 at full charge; the angle below divides
            // by 12 so the full set is evenly spaced.
            final int count = 4 + (int) Math.floor(8 * gather);
            final Vec3[][] jets = new Vec3[count][];
            b = begin(PrimitiveTopology.QUADS);
            for (int i = 0; i < count; i++) {
                final double angle = i / 12.0 * Math.PI * 2 + t * 0.6 + i * 0.3;
                final var mouth = hx.scale(Math.cos(angle)).add(hy.scale(Math.sin(angle)));
                // Streams leave just above the star's surface near the axis and end on a ring of
                // radius 1.15 around the lens.
                final var from = AXIS.scale(1.02).add(mouth.scale(0.3));
                final var to = LENS_CENTRE.add(mouth.scale(1.15));
                // bend is perpendicular to both the stream's radial direction and the axis, so the
                // wobble moves across the stream.
                final var bend = mouth.cross(AXIS).normalize();
                final var path = new Vec3[21];
                for (int s = 0; s <= 20; s++) {
                    final double f = s / 20.0;
                    // fast wobble along the stream, zero at both ends
                    final double turb = 0.05 * Math.sin(f * 11 + t * 19 + i * 1.7)
                            * Math.sin(f * Math.PI);
                    // Each stream bows 0.4 outward at its middle, plus the wobble.
                    path[s] = from.lerp(to, f).add(mouth.scale(Math.sin(f * Math.PI) * 0.4 + turb))
                            .add(bend.scale(turb));
                }
                // The paths are kept so the motes below can ride them.
                jets[i] = path;
                band(b, p, path, 0.025 + 0.035 * gather, 0xFF8AC0,
                        (float) (fade * (0.45 + 0.5 * gather)), 1);
            }
            set(program, p, BAND, 2.0f, 60, 0, 0);
            draw(program, p, b);
            // motes running along each stream toward the lens
            b = begin(PrimitiveTopology.QUADS);
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 4; j++) {
                    // The phase in [0, 1) loops faster as the charge builds, and the four motes on
                    // a stream are a quarter turn apart.
                    final double gravity = (t * (1.2 + 1.6 * gather) + j / 4.0 + i * 0.37) % 1.0;
                    // The segment is capped at 19 so seg + 1 stays within the 21-point path.
                    final int seg = Math.min(19, (int) (gravity * 20));
                    // The mote is interpolated inside its segment; for example gravity 0.53 gives
                    // seg 10 and a fraction of 0.6.
                    final var point = jets[i][seg].lerp(jets[i][seg + 1], gravity * 20 - seg);
                    // sin(gravity·π) makes each mote invisible at both ends of its run.
                    glow(b, p, point, 0.07 + 0.05 * gather, 0xFFE6F2,
                            (float) (fade * Math.sin(gravity * Math.PI)));
                }
            }
            // particles drawn into the lens centre
            for (int i = 0; i < 4; i++) {
                // Each particle's radius shrinks from 1.35 to 0 as its phase goes from 0 to 1,
                // while its alpha rises.
                final double gravity = (t * (0.8 + 2.4 * gather) + i / 4.0) % 1.0;
                glow(b, p, LENS_CENTRE.add(hx.scale(Math.cos(i * 1.9 + t) * 1.35 * (1 - gravity)))
                        .add(hy.scale(Math.sin(i * 1.9 + t) * 1.35 * (1 - gravity))),
                        0.06, 0xFFD0E4, (float) (fade * gravity));
            }
            set(program, p, GLOW, 1.6f, 0, 0, 0);
            draw(program, p, b);
            b = begin(PrimitiveTopology.QUADS);
            // concentric circles contracting inward, staggered
            for (int i = 0; i < 3; i++) {
                // Three rings a third of a cycle apart each shrink from radius 1.35, floored at
                // 0.02 so the circle never collapses to a point.
                final double g = ((t - POWER) * (0.9 + 2.6 * gather) + i / 3.0) % 1.0;
                band(b, p, circle(LENS_CENTRE.add(AXIS.scale(0.02)), hx, hy, Math.max(0.02, 1.35 * (1 - g)), 96),
                        0.025 + 0.02 * gather, 0xFFE0F0, (float) (fade * g * 0.9), 1);
            }
            // sparks: short jagged bolts across the lens, re-struck 14 times a second
            final long tick = (long) Math.floor(t * 14);
            // The spark count grows from 3 to 9 with the charge.
            for (int i = 0; i < 3 + (int) (6 * gather); i++) {
                // A deterministic hash per tick and index. For example, tick 160, i 0 gives hash
                // 1267040: phi = 364/100 = 3.64, rho = 0.2 + (2017 % 90)/100 = 0.57, phi2 = 3.64 +
                // (45 − 40)/100 = 3.69.
                final long hash = tick * 7919 + i * 104729L;
                final double phi = (hash % 628) / 100.0, rho = 0.2 + ((hash / 628) % 90) / 100.0;
                final double phi2 = phi + ((hash / 7) % 80 - 40) / 100.0;
                final var a = LENS_CENTRE.add(AXIS.scale(0.03)).add(hx.scale(Math.cos(phi) * rho))
                        .add(hy.scale(Math.sin(phi) * rho));
                final var q = LENS_CENTRE.add(AXIS.scale(0.03)).add(hx.scale(Math.cos(phi2) * (rho + 0.25)))
                        .add(hy.scale(Math.sin(phi2) * (rho + 0.25)));
                // The midpoint is raised 0.08 along the axis, giving each spark a kink.
                final var m = a.lerp(q, 0.5).add(AXIS.scale(0.08));
                band(b, p, new Vec3[] { a, m, q }, 0.012, 0xFFF0F8, (float) (fade * (0.5 + 0.5 * gather)), 1);
            }
            // a last ring collapsing into the lens just before the shot
            final double strike = smooth((t - FIRE + 0.3) / 0.3);
            if (strike > 0) {
                final var rayLoop = circle(LENS_CENTRE.add(AXIS.scale(0.02)), hx, hy,
                        Math.max(0.02, 2.4 * (1 - strike)), 128);
                band(b, p, rayLoop, 0.05, 0xFFFFFF, (float) (strike * fade), 1);
            }
            set(program, p, BAND, 2.0f, 0, 0, 0);
            draw(program, p, b);
        }

        // the shot: a beam from the lens with the bolt at its head
        if (t >= FIRE) {
            // launch is the time since the shot; tell fades the beam in over its first 0.06 s.
            final double launch = t - FIRE;
            final double tell = smooth(launch / 0.06);
            final var head = LENS_CENTRE.add(AXIS.scale(launch * SPEED));
            final var beam = new Vec3[25];
            // The beam runs from the lens to the head in 24 segments, so it lengthens at SPEED
            // units per second.
            for (int i = 0; i <= 24; i++) beam[i] = LENS_CENTRE.lerp(head, i / 24.0);
            b = begin(PrimitiveTopology.QUADS);
            // The wide red beam and its thin bright core are drawn as two batches, each with its
            // own band parameters.
            band(b, p, beam, 0.2, 0xB31A33, (float) tell, 1);
            set(program, p, BAND, 2.0f, 3.0f, 0, 0);
            draw(program, p, b);
            b = begin(PrimitiveTopology.QUADS);
            band(b, p, beam, 0.055, 0xFFE0EE, (float) tell, 1);
            set(program, p, BAND, 3.0f, 3.0f, 0, 0);
            draw(program, p, b);
            b = begin(PrimitiveTopology.QUADS);
            // The muzzle flash at the lens decays with jump.
            glow(b, p, LENS_CENTRE, 1.6 + 2.5 * jump, 0xFFD6E8, (float) (0.9 * jump));
            set(program, p, GLOW, 1.4f, 0, 0, 0);
            draw(program, p, b);
            // The bolt is drawn with whatever blend is current (additive here), because bolt never
            // changes the blend.
            bolt(program, p, head, AXIS, 0.5, t);
        }
    }

    /** The bolt at a beam's head: two helix strands, trailing rings, a bright core and sparks. */
    private static void bolt(final ProximaRender program, final Pass p, final Vec3 origin,
                             final Vec3 direction, final double length, final double t) {
        // Crossing with UP degenerates when the direction is near vertical, so the x axis is used
        // once |y| reaches 0.9.
        final var side = direction.cross(Math.abs(direction.y) < 0.9 ? UP : new Vec3(1, 0, 0)).normalize();
        final var down = direction.cross(side).normalize();
        // Both batches in bolt use the caller's blend mode.
        var mesh = begin(PrimitiveTopology.QUADS);
        // two strands twisting back along the path
        for (int strand = 0; strand < 2; strand++) {
            final var spiral = new Vec3[65];
            for (int j = 0; j <= 64; j++) {
                final double f = j / 64.0;
                // Each strand trails 3.2 lengths behind the head, and its radius widens from 0.045
                // to 0.18 lengths.
                final double distance = f * 3.2 * length;
                final double radius = length * 0.18 * (0.25 + 0.75 * f);
                // The strands spin at 40 rad/s and sit π apart, so they wind around each other.
                final double angle = j * 0.28 - t * 40 + strand * Math.PI;
                spiral[j] = origin.subtract(direction.scale(distance))
                        .add(side.scale(Math.cos(angle) * radius)).add(down.scale(Math.sin(angle) * radius));
            }
            band(mesh, p, spiral, length * 0.04, 0xFF8AC0, 0.9f, 1);
        }
        // rings widening behind the head
        for (int ring = 0; ring < 4; ring++) {
            // Four rings trail at 0.45, 1.0, 1.55 and 2.1 lengths; they widen from 0.12 to 0.63
            // lengths and fade from 0.85 to 0.31.
            final double distance = (0.45 + ring * 0.55) * length;
            final var loop = circle(origin.subtract(direction.scale(distance)), side, down,
                    length * (0.12 + 0.17 * ring), 48);
            band(mesh, p, loop, length * 0.025, 0xFFB0D0, (float) (0.85 - 0.18 * ring), 1);
        }
        set(program, p, BAND, 2.2f, 0, 0, 0);
        draw(program, p, mesh);
        // the bright core, fading back along the path
        mesh = begin(PrimitiveTopology.QUADS);
        for (int s = 0; s < 6; s++) {
            // The core is six glows stepping back 0.28 lengths each; they shrink from 0.6 to 0.2
            // lengths and fade from 0.95 to 0.30, and only the first is white.
            final double distance = s * 0.28 * length;
            glow(mesh, p, origin.subtract(direction.scale(distance)),
                    length * (0.6 - s * 0.08), s == 0 ? 0xFFFFFF : 0xFFC0DC, (float) (0.95 - s * 0.13));
        }
        glow(mesh, p, origin, length * 1.8, 0xFF5A8C, 0.35f);
        // sparks spreading out behind, spaced by the golden angle, fading with age
        for (int i = 0; i < 12; i++) {
            // Each spark's age in [0, 1) cycles three times a second, with the twelve sparks
            // offset by twelfths.
            final double n = (t * 3 + i / 12.0) % 1.0;
            // 2.39996 rad is the golden angle, so consecutive sparks fan out without lining up.
            final double golden = i * 2.39996;
            final var at = origin.subtract(direction.scale((0.3 + 2.8 * n) * length))
                    .add(side.scale(Math.cos(golden) * n * length * 0.7))
                    .add(down.scale(Math.sin(golden) * n * length * 0.7));
            // Older sparks drift farther back and outward and fade linearly.
            glow(mesh, p, at, length * 0.07, 0xFFD6E8, (float) (1.0 - n));
        }
        set(program, p, GLOW, 1.6f, 0, 0, 0);
        draw(program, p, mesh);
    }

    // ---- the world -----------------------------------------------------------------------------

    private static void earth(final ProximaRender program, final Pass p, final double t) {
        // The Earth scene's backdrop passes 0 for space and 0.8 for glow, where the star scene
        // passes 1 and 1.
        backdrop(program, p, 0.0f, 0.8f);

        ProximaRender.preload();
        opaque();
        set(program, p, EARTH, 1.0f, 0, 0, 0);
        // Earth is drawn opaque first; clouds and air go over it later with their own blends.
        draw(program, p, earthMesh());

        // the gate above Earth: panels fold open, then the ring, disc, incoming beam and the beam down
        final double hatch = smooth((t - T_EARTH - 0.35) / 0.6);
        // The gate faces Earth's centre, and the same frame construction as skyGate is applied at
        // GATE.
        final Vec3 doorZ = GATE.scale(-1).normalize();
        final Vec3 doorX = UP.cross(doorZ).normalize();
        final Vec3 doorY = doorZ.cross(doorX).normalize();
        // doorSize scales the sky gate's unit layout down to Earth radii.
        final double doorSize = 0.42;
        final double doorSpin = t * 0.15;
        // Nothing of the gate exists before T_EARTH, so only the Earth, clouds and air are drawn
        // then.
        final boolean arrayVisible = t >= T_EARTH;
        // The seam ribbons are collected during the panel loop but drawn later, after the blend
        // switches to additive.
        BufferBuilder illumination = null;
        if (arrayVisible) {
            set(program, p, SOLID, 0, 0, 0, 0);
            var b = begin(PrimitiveTopology.QUADS);
            final Vec3[][] rim = new Vec3[16][];
            for (int i = 0; i < 16; i++) {
                // This is the same 0.02 s stagger as in the sky, now counted from T_EARTH.
                final double hinge = smooth((t - T_EARTH - 0.1 - i * 0.02) / 0.3);
                if (hinge <= 0.001) continue;
                final double angle = i / 16.0 * Math.PI * 2 + doorSpin;
                final Vec3 out = doorX.scale(Math.cos(angle)).add(doorY.scale(Math.sin(angle)));
                final Vec3 tangential = doorY.scale(Math.cos(angle)).subtract(doorX.scale(Math.sin(angle)));
                final double turn = (1.0 - hatch) * 1.4;
                final Vec3 normal = out.scale(Math.cos(turn)).add(doorZ.scale(-Math.sin(turn)));
                // The same radii as skyGate (0.51 closed, 0.39 open) are scaled by doorSize and
                // offset to GATE.
                final Vec3 h = GATE.add(out.scale((0.39 + 0.12 * (1 - hatch)) * doorSize));
                final Vec3 dx = normal.scale(0.065 * doorSize * hinge);
                final Vec3 dy = tangential.scale(0.025 * doorSize * hinge);
                final Vec3 n = normal.cross(tangential).normalize();
                vertex(b, h.subtract(dx).subtract(dy), 0, 0, 0x1C1A1F, 1, n);
                vertex(b, h.add(dx).subtract(dy), 1, 0, 0x1C1A1F, 1, n);
                vertex(b, h.add(dx).add(dy), 1, 1, 0x1C1A1F, 1, n);
                vertex(b, h.subtract(dx).add(dy), 0, 1, 0x1C1A1F, 1, n);
                rim[i] = new Vec3[] { h.subtract(dx).subtract(dy), h.add(dx).subtract(dy) };
            }
            draw(program, p, b);
            // Begun only after the panel batch is drawn, so the shared buffer holds one builder at
            // a time.
            illumination = begin(PrimitiveTopology.QUADS);
            for (final var seam : rim) {
                if (seam != null) band(illumination, p, seam, 0.006 * doorSize, 0xFF6090, 1, 1);
            }
        }
        if (illumination != null) {
            // the seams' glow
            additive();
            set(program, p, BAND, 2.0f, 0, 0, 0);
            draw(program, p, illumination);
        }
        // Clouds are blended over the Earth and the gate panels, and then the atmosphere shell is
        // added on top.
        blended();
        set(program, p, CLOUDS, 0, 0, 0, 0);
        draw(program, p, cloudMesh());
        additive();
        set(program, p, AIR, 0, 0, 0, 0);
        draw(program, p, airMesh());
        // Before the gate appears there is nothing more to draw.
        if (!arrayVisible) return;

        var b = begin(PrimitiveTopology.QUADS);
        // The ring's radius is 0.34·doorSize and its alpha follows the hatch opening.
        band(b, p, circle(GATE, doorX, doorY, 0.34 * doorSize, 128), 0.024 * doorSize,
                0xFF4D80, (float) hatch, 1);
        set(program, p, BAND, 1.3f, 0, 0, 0);
        draw(program, p, b);

        // the disc filling the ring
        final double occult = smooth((t - CATCH) / 0.25)
                * (1.0 - smooth((t - T_EARTH - 1.85) / 0.2));
        // The disc rises from CATCH over 0.25 s and fades between T_EARTH + 1.85 (17.35 s) and
        // 17.55 s.
        if (occult > 0.002) {
            b = begin(PrimitiveTopology.QUADS);
            // The half size is 0.33·doorSize, just inside the ring, and the disc faces along
            // doorZ.
            final double half = 0.33 * doorSize;
            final var n = doorZ;
            vertex(b, GATE.subtract(doorX.scale(half)).subtract(doorY.scale(half)), -1, -1, 0xFFFFFF, 1, n);
            vertex(b, GATE.add(doorX.scale(half)).subtract(doorY.scale(half)), 1, -1, 0xFFFFFF, 1, n);
            vertex(b, GATE.add(doorX.scale(half)).add(doorY.scale(half)), 1, 1, 0xFFFFFF, 1, n);
            vertex(b, GATE.subtract(doorX.scale(half)).add(doorY.scale(half)), -1, 1, 0xFFFFFF, 1, n);
            set(program, p, GATE_DISC, (float) (0.6 * occult), 0, 0, 0);
            draw(program, p, b);
        }

        // the incoming beam from BEAM_FROM to the gate
        if (t > 15.7 && t < 17.4) {
            // The stroke grows from 15.75 s to CATCH (16.25 s), so the head reaches GATE exactly
            // at the catch.
            final double stroke = smooth((t - T_EARTH - 0.25) / 0.5);
            final Vec3 propagation = GATE.subtract(BEAM_FROM);
            final double beamLength = propagation.length();
            final var beamDirection = propagation.normalize();
            // The incoming beam fades between 17.1 s and 17.4 s, which is also the end of its
            // window.
            final double drain = 1.0 - smooth((t - T_EARTH - 1.6) / 0.3);
            final float fade = (float) drain;
            final var path = new Vec3[25];
            // Each point lies along the fixed line from BEAM_FROM, scaled by the stroke; at stroke
            // 1 the last point is GATE.
            for (int i = 0; i <= 24; i++) path[i] = BEAM_FROM.add(beamDirection.scale(beamLength * stroke * i / 24.0));
            b = begin(PrimitiveTopology.QUADS);
            band(b, p, path, 0.14, 0xB31A33, fade, 1);
            set(program, p, BAND, 1.0f, 3.0f, 0, 0);
            draw(program, p, b);
            b = begin(PrimitiveTopology.QUADS);
            band(b, p, path, 0.036, 0xFFD5E6, fade, 1);
            set(program, p, BAND, 1.5f, 3.0f, 0, 0);
            draw(program, p, b);
            // The bolt is drawn at the beam head until 16.3 s, at length 0.14 in Earth radii.
            if (t < 16.3) bolt(program, p, BEAM_FROM.add(beamDirection.scale(beamLength * stroke)), beamDirection, 0.14, t);
        }

        // the beam redirected from the gate down to the landing spot
        final double ndfFade = smooth((t - 16.4) / 0.12) * (1.0 - smooth((t - T_EARTH - 1.85) / 0.15));
        if (ndfFade > 0) {
            // The target is 0.2% above the surface so the beam and glow are not hidden in the
            // Earth sphere.
            final Vec3 buttonLocal = SPOT.scale(1.002);
            final Vec3 beamLine = buttonLocal.subtract(GATE);
            // pick runs from 16.4 s to 17.0 s = LANDS, so the head reaches the spot exactly at the
            // landing.
            final double pick = smooth((t - 16.4) / 0.6);
            final var corridor = new Vec3[25];
            for (int i = 0; i <= 24; i++) corridor[i] = GATE.add(beamLine.scale(pick * i / 24.0));
            b = begin(PrimitiveTopology.QUADS);
            band(b, p, corridor, 0.05, 0xB31A33, (float) ndfFade, 1);
            set(program, p, BAND, 1.6f, 3.0f, 0, 0);
            draw(program, p, b);
            b = begin(PrimitiveTopology.QUADS);
            band(b, p, corridor, 0.014, 0xFFE0EE, (float) ndfFade, 1);
            set(program, p, BAND, 2.4f, 3.0f, 0, 0);
            draw(program, p, b);
            // The bolt is drawn while the head is still travelling, and is dropped once pick is
            // essentially 1.
            if (pick < 0.999) {
                bolt(program, p, GATE.add(beamLine.scale(pick)), beamLine.normalize(), 0.07, t);
                additive();
            }
            // the glow at the landing spot, flaring when the beam lands
            b = begin(PrimitiveTopology.QUADS);
            // The landing glow flares to full at LANDS and decays with a 0.4 s time constant,
            // while its resting size grows a little.
            final double settle = pulse(t, LANDS, 0.4);
            glow(b, p, buttonLocal, 0.06 + 0.5 * settle + 0.08 * smooth((t - LANDS) / 0.4), 0xFFE6F0, (float) (0.3 + 0.7 * settle));
            set(program, p, GLOW, 1.4f, 0, 0, 0);
            draw(program, p, b);
        }
        // after landing: a ring spreading over the surface around the spot
        if (t > LANDS) {
            // The ring spreads over 0.5 s after landing.
            final double k = smooth((t - LANDS) / 0.5);
            // The ring's angular radius on the globe grows from 0.02 to 0.24 rad.
            final double arc = 0.02 + 0.22 * k;
            // h2 and h3 span the plane perpendicular to SPOT; they are undefined if SPOT were
            // parallel to UP, which this fixed SPOT is not.
            final var h2 = SPOT.cross(UP).normalize();
            final var h3 = h2.cross(SPOT).normalize();
            // The centre sits on the SPOT axis at cos(arc)·1.003 and the ring radius is
            // sin(arc)·1.003, so the ring lies on a sphere just above the surface.
            final Vec3 ground = SPOT.scale(Math.cos(arc) * 1.003);
            final double cutAt = Math.sin(arc) * 1.003;
            b = begin(PrimitiveTopology.QUADS);
            // As the ring widens it thickens from 0.006 to 0.016 and fades from 1 to 0.3.
            band(b, p, circle(ground, h2, h3, cutAt, 96), 0.006 + 0.01 * k, 0xFF5A80, (float) (1.0 - k * 0.7), 1);
            set(program, p, BAND, 1.6f, 0, 0, 0);
            draw(program, p, b);
        }
    }

    // ---- generators -----------------------------------------------------------------------------

    private static void backdrop(final ProximaRender program, final Pass p, final float space, final float glow) {
        // The backdrop uses its own blend mode 3, set directly rather than through a helper.
        program.blend = 3;
        var b = begin(PrimitiveTopology.QUADS);
        // The cube's half size is 40, so its corners are 40·√3 ≈ 69 units away, inside every
        // shot's far plane of at least 200.
        final double s = 40.0;
        final int[][] faces = {
                { 1, -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1 }, { -1, -1, 1, -1, 1, 1, -1, 1, -1, -1, -1, -1 },
                { -1, 1, -1, -1, 1, 1, 1, 1, 1, 1, 1, -1 }, { -1, -1, 1, -1, -1, -1, 1, -1, -1, 1, -1, 1 },
                { 1, -1, 1, 1, 1, 1, -1, 1, 1, -1, -1, 1 }, { -1, -1, -1, -1, 1, -1, 1, 1, -1, 1, -1, -1 }
        };
        // Six faces of four corners each, every corner built from three of the twelve ints; the
        // cube is centred on the eye so it moves with the camera.
        for (final int[] quad : faces) {
            for (int i = 0; i < 12; i += 3) {
                vertex(b, p.eye().add(quad[i] * s, quad[i + 1] * s, quad[i + 2] * s), 0, 0, 0xFFFFFF, 1, UP);
            }
        }
        set(program, p, BACKDROP, space, glow, (float) warp, 0);
        // This must come after set, because set resets sun to SUN; here the shader's sun is the
        // camera heading instead.
        program.sun = heading;
        draw(program, p, b);
    }

    private static Vec3[] ring(final double radius, final double ax, final double ay, final double az, final double t) {
        // 241 points for 240 segments: the last point repeats the first, so the band closes.
        final var pts = new Vec3[241];
        for (int i = 0; i <= 240; i++) {
            pts[i] = ringPoint(radius, ax, ay, az, t, i / 240.0 * Math.PI * 2);
        }
        return pts;
    }

    private static Vec3 ringPoint(
            final double radius,
            final double ax,
            final double ay,
            final double az,
            final double t,
            final double angle
    ) {
        Vec3 p = new Vec3(Math.cos(angle) * radius, Math.sin(angle) * radius, 0);
        // The circle in the xy plane is tilted by az about z, then ay about y, then ax about x.
        p = p.zRot((float) az).yRot((float) ay).xRot((float) ax);
        // The tilted ring then precesses about y at 0.03 rad per second.
        return p.yRot((float) (t * 0.03)); // slow precession
    }

    private static Vec3[] circle(final Vec3 centre, final Vec3 x, final Vec3 y, final double radius, final int n) {
        // n + 1 points, with the last equal to the first, so a band drawn along them closes the
        // loop.
        final var pts = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            final double a = i / (double) n * Math.PI * 2;
            pts[i] = centre.add(x.scale(Math.cos(a) * radius)).add(y.scale(Math.sin(a) * radius));
        }
        return pts;
    }

    /** A camera-facing ribbon along {@code points}, its V coordinate running with distance times {@code uvPerUnit}. */
    private static void band(
            final BufferBuilder b,
            final Pass p,
            final Vec3[] points,
            final double width,
            final int rgb,
            final float alpha,
            final double uvPerUnit
    ) {
        // Paths that are fully transparent or have fewer than two points emit nothing.
        if (alpha <= 0.002f || points.length < 2) {
            return;
        }

        Vec3 priorLeft = null;
        Vec3 priorRight = null;
        double coordinate = 0;
        double previousCoordinate = 0;
        for (int i = 0; i < points.length; i++) {
            // The tangent is a central difference, one-sided at the two ends.
            final var around = points[Math.min(i + 1, points.length - 1)].subtract(points[Math.max(i - 1, 0)]);
            // Crossing the tangent with the direction to the eye gives a width vector
            // perpendicular to both, so the ribbon turns to face the camera.
            Vec3 side = around.cross(p.eye().subtract(points[i]));
            // When the path points straight at the eye that cross product vanishes, and the pass
            // right vector is used instead.
            if (side.lengthSqr() < 1.0e-18) {
                side = p.right();
            }
            side = side.normalize().scale(width * 0.5);
            if (i > 0) {
                // V accumulates path length times uvPerUnit; for example a 0.5-unit step with
                // uvPerUnit 2 adds 1.
                coordinate += points[i].distanceTo(points[i - 1]) * uvPerUnit;
            }
            final var left = points[i].subtract(side);
            final var right = points[i].add(side);
            // Each point after the first closes one quad with the previous pair, so n points make
            // n − 1 quads.
            if (priorLeft != null) {
                vertex(b, priorLeft, 0, (float) previousCoordinate, rgb, alpha, UP);
                vertex(b, priorRight, 1, (float) previousCoordinate, rgb, alpha, UP);
                vertex(b, right, 1, (float) coordinate, rgb, alpha, UP);
                vertex(b, left, 0, (float) coordinate, rgb, alpha, UP);
            }
            priorLeft = left;
            priorRight = right;
            previousCoordinate = coordinate;
        }
    }

    private static void glow(
            final BufferBuilder b,
            final Pass p,
            final Vec3 centre,
            final double size,
            final int rgb,
            final float alpha
    ) {
        // Glows at or below 0.002 alpha are skipped, and draw also skips a batch left empty this
        // way.
        if (alpha <= 0.002f) {
            return;
        }

        // The pass right and up make a camera-facing square of side size, with UVs 0 to 1 across
        // it.
        final var right = p.right().scale(size * 0.5);
        final var up = p.up().scale(size * 0.5);
        vertex(b, centre.subtract(right).subtract(up), 0, 0, rgb, alpha, UP);
        vertex(b, centre.add(right).subtract(up), 1, 0, rgb, alpha, UP);
        vertex(b, centre.add(right).add(up), 1, 1, rgb, alpha, UP);
        vertex(b, centre.subtract(right).add(up), 0, 1, rgb, alpha, UP);
    }

    private static void hexagon(
            final BufferBuilder b,
            final Vec3 centre,
            final Vec3 x,
            final Vec3 y,
            final double radius,
            final Vec3 normal
    ) {
        // The hexagon is six fan triangles from the centre; the UVs map the centre to (0.5, 0.5)
        // and the corners onto the unit circle around it.
        for (int i = 0; i < 6; i++) {
            final double a0 = i / 6.0 * Math.PI * 2;
            final double a1 = (i + 1) / 6.0 * Math.PI * 2;
            vertex(b, centre, 0.5f, 0.5f, 0xFFFFFF, 1, normal);
            vertex(b, centre.add(x.scale(Math.cos(a0) * radius)).add(y.scale(Math.sin(a0) * radius)),
                    (float) (0.5 + 0.5 * Math.cos(a0)), (float) (0.5 + 0.5 * Math.sin(a0)),
                    0xFFFFFF, 1, normal);
            vertex(b, centre.add(x.scale(Math.cos(a1) * radius)).add(y.scale(Math.sin(a1) * radius)),
                    (float) (0.5 + 0.5 * Math.cos(a1)), (float) (0.5 + 0.5 * Math.sin(a1)),
                    0xFFFFFF, 1, normal);
        }
    }

    // ---- spheres ---------------------------------------------------------------------------------

    private static Mesh starMesh() {
        // A 64 × 128 sphere of 8192 quads, radius 1, with no turn; this unit radius is the surface
        // that prominences start from.
        if (starMesh == null) starMesh = upload(sphere(1.0, 64, 128, 0.0));
        return starMesh;
    }

    private static Mesh earthMesh() {
        if (earthMesh == null) {
            // An 80 × 160 sphere turned by EARTH_TURN about y; the clouds use the same turn so the
            // two layers line up.
            earthMesh = upload(sphere(1.0, 80, 160, EARTH_TURN));
        }
        return earthMesh;
    }

    private static Mesh cloudMesh() {
        // slightly outside the ground
        if (cloudMesh == null) {
            // The same grid and turn as the ground, at radius 1.008.
            cloudMesh = upload(sphere(1.008, 80, 160, EARTH_TURN));
        }
        return cloudMesh;
    }

    private static Mesh airMesh() {
        // The atmosphere is a coarser 48 × 96 shell at radius 1.06, with no turn.
        if (airMesh == null) airMesh = upload(sphere(1.06, 48, 96, 0.0));
        return airMesh;
    }

    private static MeshData sphere(final double radius, final int latitudes, final int longitudes, final double turn) {
        final var b = begin(PrimitiveTopology.QUADS);
        // Each quad is built from its four grid corners; the rows at the poles collapse into
        // triangles.
        for (int i = 0; i < latitudes; i++) {
            for (int j = 0; j < longitudes; j++) {
                final int[][] corners = { { i, j }, { i, j + 1 }, { i + 1, j + 1 }, { i + 1, j } };
                for (final int[] corner : corners) {
                    final double u = corner[1] / (double) longitudes;
                    final double v = corner[0] / (double) latitudes;
                    final double phi = u * 2 * Math.PI;
                    // theta goes from 0 at v = 0, the +y pole, to π at the −y pole; phi goes once
                    // around with u.
                    final double theta = v * Math.PI;
                    final double x = -Math.cos(phi) * Math.sin(theta);
                    final double y = Math.cos(theta);
                    final double z = Math.sin(phi) * Math.sin(theta);
                    // The unit direction is rotated about y by turn and used both as the normal
                    // and, scaled by radius, as the position.
                    final var n = new Vec3(x * Math.cos(turn) + z * Math.sin(turn), y,
                            -x * Math.sin(turn) + z * Math.cos(turn));
                    vertex(b, n.scale(radius), (float) u, (float) v, 0xFFFFFF, 1, n);
                }
            }
        }
        // buildOrThrow fails on an empty mesh, which these fixed grids never produce.
        return b.buildOrThrow();
    }

    private static Mesh upload(final MeshData mesh) {
        // Each sphere gets its own buffer, filled once and kept until release.
        final var buffer = new DynamicMesh("SA-04 Proxima sphere");
        final var topology = mesh.drawState().primitiveTopology();
        buffer.upload(mesh);
        return new Mesh(buffer, topology);
    }

    /** Prepares the Proxima shaders ahead of the film. */
    public static void preload() {
        ProximaRender.preload();
    }

    // ---- emit -----------------------------------------------------------------------------------

    private static BufferBuilder begin(final PrimitiveTopology mode) {
        // The 1 MiB store is created once and reused by every later builder.
        if (bytes == null) bytes = new ByteBufferBuilder(1024 * 1024);
        return new BufferBuilder(bytes, mode, DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL);
    }

    private static void vertex(
            final BufferBuilder b,
            final Vec3 position,
            final float u,
            final float v,
            final int rgb,
            final float alpha,
            final Vec3 normal
    ) {
        // Colours are packed as 0xRRGGBB; for example 0xFF4D80 becomes red 1.0, green 0.302, blue
        // 0.502. Alpha is clamped to [0, 1].
        b.addVertex((float) position.x, (float) position.y, (float) position.z)
                .setUv(u, v)
                .setColor(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f,
                        (rgb & 255) / 255f, Mth.clamp(alpha, 0f, 1f))
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static void set(final ProximaRender program, final Pass p, final int mode,
                            final float rayActivity, final float dustActivity,
                            final float speed, final float shellActivity) {
        // The mode, sun and params stay on the program until the next set, so every draw must be
        // preceded by the set meant for it.
        program.mode = mode;
        program.sun = SUN;
        // The four floats are passed on as they are, and each mode reads them in its own way.
        program.params.set(rayActivity, dustActivity, speed, shellActivity);
    }

    /** Uploads the built geometry into the shared buffer and draws it with the current mode and blend. */
    private static void draw(final ProximaRender program, final Pass p, final BufferBuilder builder) {
        // build gives null when nothing was emitted, for instance when every glow in the batch
        // fell under the alpha cutoff; such batches are skipped.
        final var built = builder.build();
        if (built == null) return;
        final var topology = built.drawState().primitiveTopology();
        // The batch is copied into the shared per-frame buffer and drawn only when that upload
        // reports success.
        if (dynamic.upload(built)) program.draw(dynamic, topology, p.view(), p.proj(), p.eye(), p.time());
    }

    /** Draws one of the cached sphere meshes. */
    private static void draw(final ProximaRender program, final Pass p, final Mesh cached) {
        // The cached spheres skip the shared buffer and draw straight from their own.
        program.draw(cached.geometry(), cached.topology(), p.view(), p.proj(), p.eye(), p.time());
    }

    /**
     * Blend codes 0, 1 and 2, plus the 3 that backdrop sets, are read by the program on the next
     * draw.
     */
    private static void opaque()   { shader.blend = 0; }
    private static void additive() { shader.blend = 1; }
    private static void blended()  { shader.blend = 2; }

    public static void release() {
        // All four sphere buffers are closed, then their fields are cleared so the getters rebuild
        // them on next use.
        for (final var mesh : new Mesh[] { starMesh, earthMesh, cloudMesh, airMesh }) {
            if (mesh != null) mesh.geometry().close();
        }
        airMesh = cloudMesh = earthMesh = starMesh = null;
        dynamic.close();
        if (bytes != null) {
            // Clearing bytes lets the next begin create a fresh store.
            bytes.close();
            bytes = null;
        }
        shader.close();
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static double smooth(final double x) {
        // Smoothstep 3k² − 2k³ on the clamped input; for example 0.25 → 0.15625 and 0.5 → 0.5.
        final double k = clamp(x);
        return k * k * (3 - 2 * k);
    }

    private static double clamp(final double x) {
        return Mth.clamp(x, 0, 1);
    }

    private static double lerp(final double a, final double b, final double k) {
        return a + (b - a) * k;
    }

    /**
     * Camera shake: a growing tremor while charging, and decaying impulses when charging starts,
     * at the shot, at the catch and at the landing.
     */
    private static double shake(final double t) {
        // The tremor starts at 0.25 when charging begins and rises quadratically to 1.0 just
        // before the shot.
        final double gather = t > POWER && t < FIRE ? 0.25 + 0.75 * Math.pow((t - POWER) / 3.0, 2) : 0.0;
        // Just before FIRE the shake is 0.7 × 1.0 = 0.7; at FIRE the tremor stops and the shot
        // impulse adds 2.2, the largest kick in the film.
        return 0.7 * gather + 0.5 * pulse(t, POWER, 0.2) + 2.2 * pulse(t, FIRE, 0.3)
                + 0.9 * pulse(t, CATCH, 0.25) + 1.3 * pulse(t, LANDS, 0.35);
    }

    private static double pulse(final double t, final double at, final double decay) {
        // The impulse is 0 before its time, 1 at it, and about 0.37 one decay later.
        return t < at ? 0.0 : Math.exp(-(t - at) / decay);
    }

    // ---- data: subdivided icosahedron panels --------------------------------------------------

    private static final Vec3[][] PANELS;

    /**
     * One random value per panel from a fixed seed, packed into the panel's red channel.
     */
    private static final float[] PANEL_SEED;

    // prominence loops: start, apex and end of a quadratic Bezier
    private static final Vec3[][] PROMINENCES;

    /**
     * One width and one breathing phase per prominence loop.
     */
    private static final double[] PROMINENCE_WIDTH, PROMINENCE_PHASE;

    /**
     * Matching arrays with one entry per lens tile: where it starts, where it lands, and its
     * delay.
     */
    private static final Vec3[] TILE_START, TILE_END;

    private static final double[] TILE_DELAY;
    static {
        // an icosahedron, each face cut into a triangular grid and projected onto the shell
        final double phi = (1 + Math.sqrt(5)) / 2;
        // The twelve icosahedron corners are cyclic permutations of (0, ±1, ±φ).
        final double[][] base = { { -1, phi, 0 }, { 1, phi, 0 }, { -1, -phi, 0 }, { 1, -phi, 0 },
                { 0, -1, phi }, { 0, 1, phi }, { 0, -1, -phi }, { 0, 1, -phi },
                { phi, 0, -1 }, { phi, 0, 1 }, { -phi, 0, -1 }, { -phi, 0, 1 } };
        // Twenty faces as index triples into base.
        final int[] faces = {
                0, 11, 5, 0, 5, 1, 0, 1, 7, 0, 7, 10, 0, 10, 11,
                1, 5, 9, 5, 11, 4, 11, 10, 2, 10, 7, 6, 7, 1, 8,
                3, 9, 4, 3, 4, 2, 3, 2, 6, 3, 6, 8, 3, 8, 9,
                4, 9, 5, 2, 4, 11, 6, 2, 10, 8, 6, 7, 9, 8, 1
        };
        // Each face edge is cut into 7 steps, giving 7² = 49 small triangles per face and 980
        // panels in all.
        final int cuts = 7;
        final List<Vec3[]> list = new ArrayList<>();
        for (int f = 0; f < faces.length; f += 3) {
            final var A = new Vec3(base[faces[f]][0], base[faces[f]][1], base[faces[f]][2]);
            final var B = new Vec3(base[faces[f + 1]][0], base[faces[f + 1]][1], base[faces[f + 1]][2]);
            final var C = new Vec3(base[faces[f + 2]][0], base[faces[f + 2]][1], base[faces[f + 2]][2]);
            final var grid = new Vec3[cuts + 1][];
            for (int i = 0; i <= cuts; i++) { // barycentric subdivision, projected onto the shell
                grid[i] = new Vec3[cuts + 1 - i];
                for (int j = 0; j <= cuts - i; j++) {
                    // The grid point is A + (B − A)·i/7 + (C − A)·j/7, with j ≤ 7 − i keeping it
                    // inside the face.
                    final var q = A.add(B.subtract(A).scale(i / (double) cuts))
                            .add(C.subtract(A).scale(j / (double) cuts));
                    // The point is pushed out to radius 1.55, the shell radius, so the panels sit
                    // on a sphere.
                    grid[i][j] = q.normalize().scale(1.55);
                }
            }
            for (int i = 0; i < cuts; i++) {
                for (int j = 0; j < cuts - i; j++) {
                    // Each cell gives an upward triangle, plus a downward one except in the last
                    // column of its row.
                    list.add(new Vec3[] { grid[i][j], grid[i + 1][j], grid[i][j + 1] });
                    if (j < cuts - i - 1) list.add(new Vec3[] { grid[i + 1][j], grid[i + 1][j + 1], grid[i][j + 1] });
                }
            }
        }
        PANELS = list.toArray(new Vec3[0][]);

        // Fixed seeds give the same layout on every run.
        Random random = new Random(99);
        PANEL_SEED = new float[PANELS.length];
        for (int i = 0; i < PANELS.length; i++) PANEL_SEED[i] = random.nextFloat();

        random = new Random(21);
        PROMINENCES = new Vec3[9][];
        PROMINENCE_WIDTH = new double[9];
        PROMINENCE_PHASE = new double[9];
        for (int i = 0; i < 9; i++) {
            // a Bezier arc from one surface point, over the apex, back down
            final var crest = randomDirection(random);
            // A random direction crossed with the crest gives a tangent to the surface there,
            // along which the loop spans.
            final var tangent = randomDirection(random).cross(crest).normalize();
            // The half span ranges over 0.25–0.6 and the apex height over 0.25–0.8 above the
            // surface.
            final double span = 0.25 + random.nextDouble() * 0.35, height = 0.25 + random.nextDouble() * 0.55;
            // The feet are normalized back onto the unit star surface.
            final var start = crest.subtract(tangent.scale(span)).normalize();
            final var end = crest.add(tangent.scale(span)).normalize();
            PROMINENCES[i] = new Vec3[] { start, crest.scale(1 + height), end };
            // The widths range over 0.036–0.076.
            PROMINENCE_WIDTH[i] = 2 * (0.018 + random.nextDouble() * 0.02);
            PROMINENCE_PHASE[i] = random.nextDouble() * 6.28;
        }

        // lens tiles: a hex-packed disc at the lens, each tile flying in from a random point near the star
        random = new Random(5);
        // These are the lens-plane axes, perpendicular to the axis; proxima rebuilds the same pair
        // for drawing.
        final Vec3 h2 = AXIS.cross(UP).normalize(), h3 = h2.cross(AXIS).normalize();
        final List<Vec3> startList = new ArrayList<>();
        final List<Vec3> endList = new ArrayList<>();
        final List<Double> delayList = new ArrayList<>();
        // Axial hex coordinates with |q|, |r| and |q + r| all at most 6 give a hexagon of 127
        // tiles.
        for (int q = -6; q <= 6; q++) {
            for (int r = -6; r <= 6; r++) {
                // This keeps the disc hexagonal by dropping corners of the square grid.
                if (Math.abs(q + r) > 6) continue;
                // Spacing is 0.2, with rows 0.2 × 0.866 ≈ 0.2·√3/2 apart; for example q = 1, r = 2
                // gives (0.4, 0.346).
                final double x = 0.2 * (q + r / 2.0), y = 0.2 * r * 0.866;
                endList.add(LENS_CENTRE.add(h2.scale(x)).add(h3.scale(y)));
                // Each start point is a random direction pulled 55% toward the axis and placed at
                // radius 1.6, just outside the panel shell.
                startList.add(randomDirection(random).lerp(AXIS, 0.55).normalize().scale(1.6));
                // The delay is 0–0.35 of random spread plus up to 0.12 × 1.2 ≈ 0.14 for the
                // outermost tiles.
                delayList.add(random.nextDouble() * 0.35 + Math.hypot(x, y) * 0.12); // spreads outward from the centre
            }
        }
        TILE_START = startList.toArray(new Vec3[0]);
        TILE_END = endList.toArray(new Vec3[0]);
        TILE_DELAY = delayList.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private static Vec3 randomDirection(final Random random) {
        // Three components uniform in [−1, 1), normalized.
        return new Vec3(random.nextDouble() * 2 - 1, random.nextDouble() * 2 - 1, random.nextDouble() * 2 - 1).normalize();
    }
}
