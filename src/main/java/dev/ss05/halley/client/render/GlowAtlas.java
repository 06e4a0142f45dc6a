/*
 * Paints a 64×32 texture for the shader-pack path holding two radial glow sprites side by side.
 * The left sprite is scaled by the brightest active comet's flare and the right by the brightest
 * moon's glow. paint gathers both maxima, then gives Canvas.paint a per-pixel function.
 * Canvas.paint makes the texture on first use, or after its image was closed, then writes every
 * pixel and uploads the image. Canvas registers itself with the texture manager under its id, and
 * its close also closes the image, so a released canvas is rebuilt on the next paint.
 */
package dev.ss05.halley.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.luna.render.MoonRenderer;

import java.util.function.IntBinaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

/** The glow sprites that the shader-pack path samples. */
public final class GlowAtlas {

    /** Two 32×32 cells: the comet's glow, then the moon's. */
    public static final Identifier ID = HalleyAddon.id("glow_atlas");
    /**
     * RGB per cell, indexed like k: 0 for the comet, 1 for the moon.
     */
    private static final int[] RGB = {0xFF9A50, 0xCFE0FF};
    /**
     * Null until the first paint.
     */
    private static Canvas atlas;

    private GlowAtlas() {}

    /** Repaints the glow canvases, once a frame while a strike runs under a shader pack. */
    public static void paint() {
        float pt = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);
        // Both stay 0 when nothing of that kind is active, which leaves that cell fully
        // transparent.
        float[] k = new float[2];
        for (HalleyFx fx : HalleyFx.active()) k[0] = Math.max(k[0], CometRenderer.flare(fx, fx.time(pt)));
        for (MoonFx fx : MoonFx.active()) k[1] = Math.max(k[1], MoonRenderer.glow(fx, pt));
        atlas = Canvas.paint(atlas, ID, 64, 32, (x, y) -> {
            // x % 32 gives both cells the same local coordinates. d is 1 at the cell centre (15.5,
            // 15.5) and falls to 0 at 16 pixels out.
            double d = Math.max(0, 1 - Math.hypot(x % 32 - 15.5, y - 15.5) / 16);
            // x / 32 picks the cell. Alpha is 255·d²·k, so 8 pixels from the centre (d = 0.5) with
            // k = 1 gives alpha 63.
            return (int) (255 * d * d * k[x / 32]) << 24 | RGB[x / 32];
        });
    }

    /** A texture painted on the CPU and registered under its id; made again once released. */
    public static final class Canvas extends AbstractTexture {
        private final NativeImage image;

        private Canvas(Identifier id, int width, int height) {
            image = new NativeImage(width, height);
            texture = RenderSystem.getDevice().createTexture(id::toString, 5, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
            textureView = RenderSystem.getDevice().createTextureView(texture);
            // Linear filtering with clamp-to-edge, so samples at the border don't wrap into the
            // other cell.
            sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
            // Registering makes the canvas reachable by id and lets the texture manager release
            // it.
            Minecraft.getInstance().getTextureManager().register(id, this);
        }

        /** Sets every pixel to argb(x, y) and uploads the image. */
        public static Canvas paint(Canvas canvas, Identifier id, int width, int height, IntBinaryOperator argb) {
            // A closed image means the canvas was released, so a new one is made and registered.
            if (canvas == null || canvas.image.isClosed()) canvas = new Canvas(id, width, height);
            // Walks the pixels row by row: i = width gives (0, 1).
            for (int i = 0; i < width * height; i++) canvas.image.setPixel(i % width, i / width, argb.applyAsInt(i % width, i / width));
            RenderSystem.getDevice().createCommandEncoder().writeToTexture(canvas.texture, canvas.image, 0, 0, 0, 0);
            return canvas;
        }

        @Override
        public void close() {
            // super.close frees the GPU side. Closing the image lets paint detect the release.
            super.close();
            image.close();
        }
    }
}
