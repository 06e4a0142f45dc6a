// Stand-in for the GPU API's command encoder: checks each command's resources are open and in range,
// then does nothing.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import org.joml.Vector4f;

public class CommandEncoder {
    private static void open(AutoCloseable resource, boolean closed, String what) {
        if (resource == null || closed) throw new IllegalStateException(what + " is closed");
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Vector4f> clearColor,
            GpuTextureView depth, OptionalDouble clearDepth) {
        open(color, color == null || color.isClosed(), "Color texture");
        if (depth != null) open(depth, depth.isClosed(), "Depth texture");
        return new RenderPass(label.get(), color, depth);
    }

    public void clearColorAndDepthTextures(GpuTexture color, Vector4f clearColor, GpuTexture depth, double clearDepth) {
        open(color, color == null || color.isClosed(), "Color texture");
        open(depth, depth == null || depth.isClosed(), "Depth texture");
    }

    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        open(slice.buffer(), slice.buffer().isClosed(), "Buffer");
        if (data.remaining() > slice.length()) {
            throw new IllegalArgumentException("Cannot write more data than the slice allows (attempting to write " + data.remaining() + " bytes into a slice of length " + slice.length() + ")");
        }
    }

    public void writeToTexture(GpuTexture texture, NativeImage image, int mipLevel, int depthOrLayer, int x, int y) {
        open(texture, texture.isClosed(), "Destination texture");
        if (image.isClosed()) throw new IllegalStateException("Image is closed");
        if (mipLevel >= texture.getMipLevels() || x + image.getWidth() > texture.getWidth(mipLevel) || y + image.getHeight() > texture.getHeight(mipLevel)) {
            throw new IllegalArgumentException("Image of " + image.getWidth() + "x" + image.getHeight() + " doesn't fit mip level " + mipLevel + " of " + texture.getLabel());
        }
    }

    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int dstX, int dstY, int srcX, int srcY, int width, int height) {
        open(source, source.isClosed(), "Source texture");
        open(destination, destination.isClosed(), "Destination texture");
        if (srcX + width > source.getWidth(mipLevel) || srcY + height > source.getHeight(mipLevel)
                || dstX + width > destination.getWidth(mipLevel) || dstY + height > destination.getHeight(mipLevel)) {
            throw new IllegalArgumentException("Copy region is outside a texture");
        }
    }
}
