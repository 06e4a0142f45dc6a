/*
 * Draws each active comet as one tail quad plus two glow billboards, once per frame, by one of two
 * routes: render acts only when no shader pack is active, and submitForShaderPack only when one
 * is. The two routes check opposite values of the same flag, so exactly one of them draws. Both
 * call draw, which calls DRAW.frame before it reads DRAW.partial and DRAW.camera. flare is also
 * read by GlowAtlas, so the shader-pack glow sprite fades with the comet.
 */
package dev.ss05.halley.client.render;

import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.proxima.WorldDraw;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.world.phys.Vec3;

/** Draws Halley's comet, its tail and its glow in the level. */
public final class CometRenderer {

    /**
     * One WorldDraw shared by both routes across frames; release closes it.
     */
    private static final WorldDraw DRAW = new WorldDraw("SA-01 Halley comet");

    private CometRenderer() {}

    public static void render(LevelRenderContext context) {
        if (!ShaderPacks.active()) draw(context);
    }

    /** The same bodies, submitted with the level's draws while a shader pack is on. */
    public static void submitForShaderPack(LevelRenderContext context) {
        if (ShaderPacks.active()) draw(context);
    }

    /** The comet's brightness at effect time t: fading in, gone once the plough ends. */
    public static float flare(HalleyFx fx, float t) {
        // Ramps linearly over the first 20 ticks, so t = 5 gives 0.25 and t ≥ 20 gives 1, and
        // negative t clamps to 0. From LEAD + plough on it is 0, and draw then skips the comet.
        return t < HalleyPlan.LEAD + fx.plan.plough ? Math.clamp(t / 20f, 0f, 1f) : 0f;
    }

    /** One additive draw: per comet a tail streaming back the way it came, a wide glow and a white core. */
    private static void draw(LevelRenderContext context) {
        // Returning here skips begin and draw entirely on frames with no comet.
        if (HalleyFx.active().isEmpty()) return;
        var b = DRAW.frame(context).begin();
        for (HalleyFx fx : HalleyFx.active()) {
            // s multiplies every size below, so a comet's tail and glows scale together.
            float t = fx.time(DRAW.partial), k = flare(fx, t), s = fx.plan.params.scale();
            if (k <= 0) continue;
            // p is the head relative to the camera. back points from the head towards where it was
            // 2 ticks earlier, so the tail trails along its path.
            Vec3 head = fx.comet(t), p = head.subtract(DRAW.camera), back = fx.comet(t - 2).subtract(head).normalize();
            // side is perpendicular to both the tail and the line of sight, so the quad's width
            // faces the camera. n points from the head back to the camera. The tail is 90·s long.
            Vec3 end = p.add(back.scale(90 * s)), side = back.cross(p).normalize(), n = p.scale(-1).normalize();
            // The alpha is 200·k in the top byte, so k = 0.5 gives alpha 100. The tail's far
            // vertices use a literal whose top byte is 0, so the tail fades to clear.
            int a = Math.round(200 * k) << 24 | 0xFFE0B0;
            // The tail is 4·s wide at the head and widens to 28·s at its far end.
            WorldDraw.vertex(b, p.add(side.scale(2 * s)), 0, 0, a, n);
            WorldDraw.vertex(b, p.subtract(side.scale(2 * s)), 1, 0, a, n);
            WorldDraw.vertex(b, end.subtract(side.scale(14 * s)), 1, 1, 0xFF6A20, n);
            WorldDraw.vertex(b, end.add(side.scale(14 * s)), 0, 1, 0xFF6A20, n);
            // The wide glow has radius 12·s and alpha 90·k. The core below has radius 3·s and
            // reaches full alpha at k = 1.
            DRAW.billboard(b, head, 12 * s, Math.round(90 * k) << 24 | 0xFF9A50);
            DRAW.billboard(b, head, 3 * s, Math.round(255 * k) << 24 | 0xFFFFF0);
        }
        DRAW.draw(b, 1, 3);
    }

    /** Frees the comet's GPU buffers; the next draw makes them again. */
    public static void release() { DRAW.close(); }
}
