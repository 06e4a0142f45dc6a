// Stand-in for Minecraft's AbstractTexture: owns a GPU texture, its view and a sampler.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;
    protected GpuTextureView textureView;
    protected GpuSampler sampler;

    /** Closes the view and the texture; the sampler comes from the shared cache and stays open. */
    protected void releaseTextures() {
        if (textureView != null) textureView.close();
        if (texture != null) texture.close();
        textureView = null;
        texture = null;
    }

    @Override
    public void close() {
        releaseTextures();
    }

    public GpuTexture getTexture() {
        if (texture == null) throw new IllegalStateException("Texture does not exist, can't get it before something initializes it");
        return texture;
    }

    public GpuTextureView getTextureView() {
        if (textureView == null) throw new IllegalStateException("Texture view does not exist, can't get it before something initializes it");
        return textureView;
    }

    public GpuSampler getSampler() {
        return sampler;
    }
}
