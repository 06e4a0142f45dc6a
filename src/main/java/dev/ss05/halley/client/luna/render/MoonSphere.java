/*
 * Draws each listed moon as an opaque sphere, using one unit-sphere mesh built on first use and
 * scaled by each moon's radius at its current centre. As with the effects, only the entry point
 * that matches the shader-pack state draws.
 */
package dev.ss05.halley.client.luna.render;

import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.WorldDraw;
import dev.ss05.halley.client.render.DynamicMesh;
import dev.ss05.halley.client.render.ShaderPacks;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;

/** The moon's solid sphere, drawn before the translucent effects. */
public final class MoonSphere {

    private static final WorldDraw DRAW = new WorldDraw("SA-02 Luna sphere");
    /** A unit sphere, built once and drawn scaled to each moon. */
    private static final DynamicMesh SPHERE = new DynamicMesh("SA-02 Luna sphere mesh");
    private static boolean built;

    private MoonSphere() {}

    public static void renderSolid(LevelRenderContext context) {
        if (!ShaderPacks.active()) draw(context);
    }

    /** The sphere, submitted with the level's draws while a shader pack is on. */
    public static void submitForShaderPack(LevelRenderContext context) {
        if (ShaderPacks.active()) draw(context);
    }

    private static void draw(LevelRenderContext context) {
        if (MoonFx.active().isEmpty()) return;
        DRAW.frame(context);
        if (!built) {
            var b = DRAW.begin();
            WorldDraw.sphere(b, 1, 24, 0xFF8C8A84, 0xFFD8D6CE);
            // built follows the upload's result, so a failed upload is tried again on the next
            // frame.
            built = SPHERE.upload(b.buildOrThrow());
        }
        // Moons kept after their effect stay listed, so they are still drawn, resting on their
        // target.
        for (MoonFx fx : MoonFx.active()) DRAW.draw(SPHERE, fx.moon(DRAW.partial), (float) fx.radius(), 0, 10);
    }

    /** Frees the sphere's mesh; the next draw builds it again. */
    public static void release() {
        SPHERE.close();
        DRAW.close();
        built = false;
    }
}
