// Stand-in for Minecraft's RenderTarget: a colour and a depth texture of one size (never drawn into).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class RenderTarget {
    /**
     * The size is fixed here: the fields are final and there is no resize, while Minecraft's
     * RenderTarget is resized with its window.
     */
    public final int width, height;
    private final GpuTexture color, depth;
    private final GpuTextureView colorView, depthView;

    public RenderTarget(String label, int width, int height) {
        this.width = width;
        this.height = height;
        GpuDevice device = RenderSystem.getDevice();
        color = device.createTexture(() -> label + " / Color", 15, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
        depth = device.createTexture(() -> label + " / Depth", 15, GpuFormat.D32_FLOAT, width, height, 1, 1);
        colorView = device.createTextureView(color);
        depthView = device.createTextureView(depth);
    }

    public GpuTexture getColorTexture() {
        return color;
    }

    public GpuTextureView getColorTextureView() {
        return colorView;
    }

    public GpuTextureView getDepthTextureView() {
        return depthView;
    }
}
