// Stand-in for Minecraft's TextureContents: a loaded image for a texture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public record TextureContents(NativeImage image) implements AutoCloseable {
    @Override
    public void close() {
        image.close();
    }
}
