// Stand-in for the GPU API's render pass: records the pipeline, uniforms and buffers it is given and
// counts draws by vertex buffer, pipeline and uniforms (nothing is drawn); unusable once closed.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class RenderPass implements AutoCloseable {
    private static final Map<String, Integer> DRAWS = new TreeMap<>();

    private final String label;
    private final GpuTextureView color, depth;
    private final Map<String, Object> uniforms = new HashMap<>();
    private final GpuBuffer[] vertexBuffers = new GpuBuffer[4];
    private RenderPipeline pipeline;
    private boolean closed;

    RenderPass(String label, GpuTextureView color, GpuTextureView depth) {
        this.label = label;
        this.color = color;
        this.depth = depth;
    }

    private void check() {
        if (closed) throw new IllegalStateException("Can't use a closed render pass");
    }

    public void setPipeline(RenderPipeline pipeline) {
        check();
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        check();
        if (slice.buffer().isClosed()) throw new IllegalStateException("Uniform " + name + " uses a closed buffer");
        uniforms.put(name, slice);
    }

    public void setUniform(String name, GpuBuffer buffer) {
        setUniform(name, buffer.slice());
    }

    public void setUniform(String name, GpuTextureView texture, GpuSampler sampler) {
        check();
        if (texture.isClosed() || sampler == null || sampler.isClosed()) throw new IllegalStateException("Sampler " + name + " is closed or missing");
        uniforms.put(name, texture);
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        check();
        vertexBuffers[slot] = buffer;
    }

    public void draw(int firstVertex, int vertexCount) {
        check();
        if (pipeline == null) throw new IllegalStateException("Can't draw without a render pipeline");
        if (vertexBuffers[0] == null || vertexBuffers[0].isClosed()) throw new IllegalStateException("Missing vertex buffer at slot 0");
        DRAWS.merge(vertexBuffers[0].getLabel() + " with " + pipeline + " " + new TreeSet<>(uniforms.keySet()), 1, Integer::sum);
    }

    /** Draw calls made by every pass so far, by "vertex buffer with pipeline [uniforms]". */
    public static Map<String, Integer> drawsSoFar() {
        return new TreeMap<>(DRAWS);
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "RenderPass[" + label + ", " + color.texture().getLabel() + (depth != null ? ", " + depth.texture().getLabel() : "") + "]";
    }
}
