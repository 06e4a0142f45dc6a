// Stand-in for Minecraft's ProjectionMatrixBuffer: a uniform buffer holding one projection matrix.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4f;

public class ProjectionMatrixBuffer implements AutoCloseable {
    private final String label;
    private GpuBuffer buffer;

    public ProjectionMatrixBuffer(String label) {
        this.label = label;
    }

    public GpuBufferSlice getBuffer(Matrix4f matrix) {
        if (buffer == null || buffer.isClosed()) {
            buffer = RenderSystem.getDevice().createBuffer(() -> label, GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 64);
        }
        ByteBuffer data = matrix.get(ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder())); // JOML writes direct buffers only
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), data);
        return buffer.slice();
    }

    @Override
    public void close() {
        if (buffer != null) buffer.close();
    }
}
