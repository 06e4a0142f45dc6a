// Stand-in for Minecraft's SimpleTexture: a texture loaded from a class path image
// (assets/<namespace>/<path>); a missing or unreadable one gets the 16x16 magenta-black checkerboard.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.Identifier;

public class SimpleTexture extends AbstractTexture {
    private final Identifier location;

    public SimpleTexture(Identifier location) {
        this.location = location;
    }

    public Identifier resourceId() {
        return location;
    }

    /**
     * This reads the class path and never throws; the game reads through the resource manager, and
     * its TextureManager puts in the missing texture on failure.
     */
    public TextureContents loadContents() {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IOException("not found: " + path);
            return new TextureContents(NativeImage.read(in));
        } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger(SimpleTexture.class).warn("Failed to load texture {}: {}", location, e.getMessage());
            NativeImage missing = new NativeImage(16, 16);
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++) missing.setPixel(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
            return new TextureContents(missing);
        }
    }

    public void apply(TextureContents contents) {
        NativeImage image = contents.image();
        GpuDevice device = RenderSystem.getDevice();
        close();
        texture = device.createTexture(location::toString, 5, GpuFormat.RGBA8_UNORM, image.getWidth(), image.getHeight(), 1, 1);
        textureView = device.createTextureView(texture);
        // The sampler is always nearest and clamped here; the game takes blur and clamp from the
        // texture's metadata.
        sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        device.createCommandEncoder().writeToTexture(texture, image, 0, 0, 0, 0);
        contents.close();
    }
}
