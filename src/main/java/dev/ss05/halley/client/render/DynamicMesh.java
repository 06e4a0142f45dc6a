/*
 * Keeps one GPU vertex buffer and refills it from built meshes. upload copies a mesh's vertices in
 * and records their count, draw binds the buffer and draws that count, and close frees the buffer.
 * The buffer only grows, so a mesh the same size or smaller reuses it, and after close the next
 * upload allocates a new one. draw always uses the count set by the last upload, so an upload must
 * come first in the frame.
 */
package dev.ss05.halley.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;

/**
 * A vertex buffer on the GPU that is refilled from a built mesh. The buffer grows to the largest
 * mesh uploaded and is made again after {@link #close()}, so one instance can live for the game.
 */
public final class DynamicMesh implements AutoCloseable {
    /** Vertex use plus copy destination (32 | 8), so it can be drawn from and written to. */
    private static final int USAGE = 40;

    private final String label;
    private GpuBuffer buffer;
    /**
     * Size in bytes of the current buffer; a mesh larger than this forces a new buffer.
     */
    private int capacity;
    /**
     * Vertex count from the last upload; 0 makes draw do nothing.
     */
    private int vertices;

    public DynamicMesh(String label) {
        this.label = label;
    }

    /**
     * Copies the mesh's vertices into the buffer and closes the mesh.
     *
     * @return false when the mesh holds no vertices, and nothing is drawn then
     */
    public boolean upload(MeshData mesh) {
        // The try-with-resources closes the mesh on every path, including the empty return.
        try (mesh) {
            var data = mesh.vertexBuffer();
            // The count is set before the empty check, so an empty upload also stops draw from
            // drawing the previous mesh's vertices.
            vertices = mesh.drawState().vertexCount();
            if (vertices == 0 || data.remaining() == 0) return false;
            // A mesh larger than the buffer replaces it: 100 KB then 300 KB leave one 300 KB buffer.
            if (buffer == null || buffer.isClosed() || capacity < data.remaining()) {
                if (buffer != null) buffer.close();
                capacity = data.remaining();
                buffer = RenderSystem.getDevice().createBuffer(() -> label, USAGE, capacity);
            }
            // Writes from the buffer's start. A smaller mesh leaves older bytes past its end, but
            // draw only reads vertices entries.
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), data);
            return true;
        }
    }

    /** Draws the last uploaded vertices with the pass's pipeline. */
    public void draw(RenderPass pass) {
        if (buffer == null || buffer.isClosed() || vertices == 0) return;
        pass.setVertexBuffer(0, buffer);
        pass.draw(0, vertices);
    }

    @Override
    public void close() {
        if (buffer != null) buffer.close();
        buffer = null;
        // Zeroing the count keeps draw quiet until the next upload rebuilds the buffer.
        capacity = vertices = 0;
    }
}
