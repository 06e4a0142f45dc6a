/*
 * Draws the listed moons' glow and contact flash as additive billboards, then their crater debris
 * as blended ones. Of the two entry points only one draws each frame, chosen by whether a shader
 * pack is on. The shared WorldDraw gets frame() before its builders are begun.
 */
package dev.ss05.halley.client.luna.render;

import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.WorldDraw;
import dev.ss05.halley.client.render.ShaderPacks;

import java.util.Random;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.world.phys.Vec3;

/** Draws SA-02 Luna's moon effects (glow, debris, contact flash) at the end of the main pass. */
public final class MoonRenderer {

    private static final WorldDraw DRAW = new WorldDraw("SA-02 Luna effects");

    private MoonRenderer() {}

    public static void render(LevelRenderContext context) {
        if (!ShaderPacks.active()) draw(context);
    }

    /** The same bodies, submitted with the level's draws while a shader pack is on. */
    public static void submitForShaderPack(LevelRenderContext context) {
        if (ShaderPacks.active()) draw(context);
    }

    /** The moon's glow: growing as it falls, fading in the 40 ticks after the contact. */
    public static float glow(MoonFx fx, float partial) {
        float after = fx.sinceContact(partial);
        // Before the contact the glow rises over the last 320 ticks and is 0.5 at 160 ticks out;
        // after it, it is 0.5 again 20 ticks later.
        return after < 0 ? Math.clamp(1 + after / 320f, 0f, 1f) : Math.max(0f, 1 - after / 40f);
    }

    /** Additive glow and contact flash, then blended grey debris thrown from the crater for 100 ticks. */
    private static void draw(LevelRenderContext context) {
        if (MoonFx.active().isEmpty()) return;
        var b = DRAW.frame(context).begin();
        for (MoonFx fx : MoonFx.active()) {
            float k = glow(fx, DRAW.partial);
            // Alpha is 200 times the glow in the top byte; after the contact the billboard swells
            // from 1.8 to 8 radii to form the flash.
            if (k > 0) DRAW.billboard(b, fx.moon(DRAW.partial), (fx.sinceContact(DRAW.partial) < 0 ? 1.8 : 8) * fx.radius(), Math.round(200 * k) << 24 | 0xCFE0FF);
        }
        DRAW.draw(b, 1, 3);
        b = DRAW.begin();
        for (MoonFx fx : MoonFx.active()) {
            float after = fx.sinceContact(DRAW.partial), u = after / 20;
            if (after < 0 || after >= 100) continue;
            Vec3 foot = fx.moon(DRAW.partial).add(0, -fx.radius(), 0);
            // Seeded by the effect's identity hash so every frame draws the same 32 pieces; the
            // random draws must stay in this order to keep them stable.
            Random random = new Random(fx.hashCode());
            for (int i = 0; i < 32; i++) {
                double angle = random.nextDouble() * 6.283, out = 8 + random.nextDouble() * 16, up = 10 + random.nextDouble() * 20;
                // u grows by 1 every 20 ticks, and each piece flies out on a parabola that peaks
                // at u = up / 19.6 before falling.
                Vec3 at = foot.add(Math.cos(angle) * out * u, up * u - 9.8 * u * u, Math.sin(angle) * out * u);
                DRAW.billboard(b, at, 0.6 + random.nextDouble(), Math.round(230 * (1 - after / 100)) << 24 | 0x6E6A64);
            }
        }
        DRAW.draw(b, 2, 3);
    }

    /** Frees the moon's GPU buffers; the next draw makes them again. */
    public static void release() { DRAW.close(); }
}
