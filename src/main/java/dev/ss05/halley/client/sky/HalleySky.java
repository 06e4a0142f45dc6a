/*
 * Turns the running strikes into one fade factor, then into a sky tint alpha and a land darkening
 * alpha, each gated by its own config switch. update writes tint and dark, and paint and
 * submitForShaderPack read them, so update must come first each frame. The shader-pack path gets
 * both a painted 1×32 column texture and a dome drawn round the camera. release frees the dome's
 * buffers and both registered textures.
 */
package dev.ss05.halley.client.sky;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.proxima.WorldDraw;
import dev.ss05.halley.client.render.GlowAtlas;
import dev.ss05.halley.client.render.ShaderPacks;
import dev.ss05.halley.client.render.SkyPass;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** The sky during a strike: the tint and darkening that the Halley settings (sky, darken land) allow. */
public final class HalleySky {

    private static final Identifier ID = HalleyAddon.id("halley_sky");
    private static final WorldDraw DRAW = new WorldDraw("SA-01 Halley sky");
    /**
     * Null until the first paint; release sets it back to null.
     */
    private static GlowAtlas.Canvas canvas;
    /** This frame's sky tint and land darkening, as alpha 0 to 140. */
    private static int tint, dark;

    private HalleySky() {}

    /** Per frame, before the level renders: over the comet's last 200 ticks in, the plough, then 200 ticks to clear. */
    public static void update(float partial) {
        float k = 0;
        boolean above = false;
        for (HalleyFx fx : HalleyFx.active()) {
            // t counts from touchdown, so it is negative while the comet approaches.
            float t = fx.time(partial) - HalleyPlan.LEAD;
            // The first factor rises from 0 at t = −200 to 1 at t = 0, so t = −50 gives 0.75. The
            // second holds at 1 through the plough and falls to 0 over AFTER ticks after it. The
            // strongest strike wins.
            k = Math.max(k, Math.clamp((t + 200) / 200, 0f, 1f) * Math.clamp(1 - (t - fx.plan.plough) / HalleyPlan.AFTER, 0f, 1f));
            // One strike with the camera above its ground level is enough to stop the land
            // darkening.
            above |= SkyPass.above(Minecraft.getInstance().gameRenderer.mainCamera().position(), fx.plan.params.groundY());
        }
        // k = 0.5 gives alpha 70.
        tint = HalleyClientConfig.sky() ? Math.round(140 * k) : 0;
        dark = HalleyClientConfig.darkenLand() && !above ? Math.round(140 * k) : 0;
    }

    /** Repaints the sky canvases for the shader-pack path: a column from the tinted zenith down to the darkened land. */
    public static void paint(float partial) {
        // Rows 0 to 15 fade the tint from full at row 0 to 1/16 at row 15; tint 140 gives 70 at
        // row 8. Rows 16 to 31 have zero RGB and raise dark from 1/16 to full.
        canvas = GlowAtlas.Canvas.paint(canvas, ID, 1, 32, (x, y) -> y < 16 ? tint * (16 - y) / 16 << 24 | 0x6A2010 : dark * (y - 15) / 16 << 24);
    }

    /** Submits the sky with the level's draws while a shader pack is on: a dome round the camera. */
    public static void submitForShaderPack(LevelRenderContext context) {
        // Nothing is drawn when both alphas are 0.
        if (!ShaderPacks.active() || tint + dark == 0) return;
        var b = DRAW.frame(context).begin();
        // Both colours carry their value in the alpha byte; dark has zero RGB.
        WorldDraw.sphere(b, 256, 16, dark << 24, tint << 24 | 0x6A2010);
        DRAW.draw(b, 2, 0);
    }

    public static void release() {
        DRAW.close();
        // Both canvases are painted together, so neither exists before the first strike's paint.
        if (canvas == null) return;
        // Clearing the field makes the next paint build a new canvas.
        canvas = null;
        Minecraft.getInstance().getTextureManager().release(ID);
        Minecraft.getInstance().getTextureManager().release(GlowAtlas.ID);
    }
}
