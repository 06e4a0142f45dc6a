// Stand-in for the GPU API's device: makes buffers, textures, views, samplers and command encoders
// that keep their sizes and closed state; nothing is drawn. It keeps the buffers and textures not yet
// closed, which the host reports when the player leaves.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class GpuDevice {
    private final DeviceInfo info = new DeviceInfo(new Limits(16, 16384), true);
    private final CommandEncoder encoder = new CommandEncoder();
    private final List<GpuBuffer> buffers = new ArrayList<>();
    private final List<GpuTexture> textures = new ArrayList<>();

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        if (size <= 0) throw new IllegalArgumentException("Buffer size must be greater than zero");
        GpuBuffer buffer = new GpuBuffer(label.get(), usage, size);
        buffers.removeIf(GpuBuffer::isClosed);
        buffers.add(buffer);
        return buffer;
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return createBuffer(label, usage, data.remaining());
    }

    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        if (width < 1 || height < 1 || depthOrLayers < 1 || mipLevels < 1) {
            throw new IllegalArgumentException("Texture size and levels must be at least 1");
        }
        if (info.limits().maxTextureSize() < Math.max(width, height)) {
            throw new IllegalArgumentException("Texture of " + width + "x" + height + " is larger than " + info.limits().maxTextureSize());
        }
        GpuTexture texture = new GpuTexture(label.get(), usage, format, width, height, depthOrLayers, mipLevels);
        textures.removeIf(GpuTexture::isClosed);
        textures.add(texture);
        return texture;
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return createTextureView(texture, 0, texture.getMipLevels());
    }

    public GpuTextureView createTextureView(GpuTexture texture, int baseMipLevel, int mipLevels) {
        if (texture.isClosed()) throw new IllegalArgumentException("Can't create texture view with closed texture");
        return new GpuTextureView(texture, baseMipLevel, mipLevels);
    }

    public GpuSampler createSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, int maxAnisotropy, OptionalDouble maxLod) {
        if (maxAnisotropy < 1 || maxAnisotropy > info.limits().maxAnisotropy()) {
            throw new IllegalArgumentException("maxAnisotropy must be between 1 and " + info.limits().maxAnisotropy());
        }
        return new GpuSampler(u, v, min, mag, maxAnisotropy, maxLod);
    }

    /** Labels of the buffers and textures made and not closed yet. */
    public List<String> openLabels() {
        buffers.removeIf(GpuBuffer::isClosed);
        textures.removeIf(GpuTexture::isClosed);
        return Stream.concat(buffers.stream().map(GpuBuffer::getLabel), textures.stream().map(GpuTexture::getLabel)).sorted().toList();
    }

    public DeviceInfo getDeviceInfo() {
        return info;
    }

    public record DeviceInfo(Limits limits, boolean isZZeroToOne) {
    }

    public record Limits(int maxAnisotropy, int maxTextureSize) {
    }
}
