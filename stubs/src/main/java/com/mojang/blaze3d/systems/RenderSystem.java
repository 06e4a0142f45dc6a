// Stand-in for Minecraft's RenderSystem: the one stand-in GPU device, the render thread check, the
// sampler cache and the frame's projection matrix buffer.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.EnumMap;
import java.util.OptionalDouble;

import net.minecraft.client.renderer.ProjectionMatrixBuffer;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static ProjectionMatrixBuffer projection;
    private static GpuBufferSlice projectionSlice;
    private static Thread renderThread;

    private RenderSystem() {
    }

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        // Before initRenderThread every thread passes here, where Minecraft's check fails any
        // thread but the recorded render thread.
        if (renderThread != null && Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    /** Pipelines need no compiling here: the pipeline itself is what a pass is set up with. */
    public static RenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return pipeline;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static void setProjectionMatrix(Matrix4f matrix) {
        if (projection == null) projection = new ProjectionMatrixBuffer("Projection matrix UBO");
        projectionSlice = projection.getBuffer(matrix);
    }

    public static GpuBufferSlice getProjectionMatrixBuffer() {
        if (projectionSlice == null) setProjectionMatrix(new Matrix4f());
        return projectionSlice;
    }

    /** Shared samplers, one per filter; never closed by their users. */
    public static final class SamplerCache {
        private final EnumMap<FilterMode, GpuSampler> clamp = new EnumMap<>(FilterMode.class);

        public GpuSampler getClampToEdge(FilterMode filter) {
            return clamp.computeIfAbsent(filter, f -> DEVICE.createSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, f, f, 1, OptionalDouble.empty()));
        }
    }
}
