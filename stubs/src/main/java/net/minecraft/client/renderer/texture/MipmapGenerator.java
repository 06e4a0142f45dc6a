// Stand-in for Minecraft's MipmapGenerator: each level is the 2x2 average of the level above.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Transparency;

import net.minecraft.resources.Identifier;

public final class MipmapGenerator {
    private MipmapGenerator() {
    }

    /** Returns levels + 1 images: the given base first (kept), then each halved level. */
    public static NativeImage[] generateMipLevels(Identifier name, NativeImage[] base, int levels, MipmapStrategy strategy,
            float alphaCutoff, Transparency transparency) {
        // Only base[0] is read, and strategy, alphaCutoff and transparency are ignored, so every
        // level is a plain per-channel average; the game chooses how to downsample from them.
        NativeImage[] out = new NativeImage[levels + 1];
        out[0] = base[0];
        for (int i = 1; i <= levels; i++) {
            NativeImage up = out[i - 1];
            NativeImage down = new NativeImage(Math.max(1, up.getWidth() >> 1), Math.max(1, up.getHeight() >> 1));
            for (int y = 0; y < down.getHeight(); y++) {
                for (int x = 0; x < down.getWidth(); x++) {
                    int[] sum = new int[4];
                    for (int d = 0; d < 4; d++) {
                        int p = up.getPixel(Math.min(up.getWidth() - 1, x * 2 + (d & 1)), Math.min(up.getHeight() - 1, y * 2 + (d >> 1)));
                        for (int c = 0; c < 4; c++) sum[c] += (p >>> (c * 8)) & 0xFF;
                    }
                    int p = 0;
                    for (int c = 0; c < 4; c++) p |= (sum[c] / 4) << (c * 8);
                    down.setPixel(x, y, p);
                }
            }
            out[i] = down;
        }
        return out;
    }
}
