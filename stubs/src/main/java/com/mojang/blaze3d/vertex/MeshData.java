// Stand-in for Minecraft's MeshData: the built vertices of one mesh and how to draw them.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    private ByteBuffer vertices;
    private final DrawState drawState;

    MeshData(ByteBuffer vertices, DrawState drawState) {
        this.vertices = vertices;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() {
        if (vertices == null) throw new IllegalStateException("Mesh data is closed");
        return vertices;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
        vertices = null;
    }

    /** indexCount is what a draw of the whole mesh uses: 6 per quad for QUADS, else the vertex count. */
    public record DrawState(VertexFormat format, int vertexCount, int indexCount, PrimitiveTopology primitiveTopology) {
    }
}
