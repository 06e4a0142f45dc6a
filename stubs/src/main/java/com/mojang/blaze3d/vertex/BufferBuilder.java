// Stand-in for Minecraft's BufferBuilder: writes vertices of a format into a ByteBufferBuilder and
// builds them into MeshData.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;

public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder bytes;
    private final PrimitiveTopology topology;
    private final VertexFormat format;
    private final int start;
    private int vertices;
    private int vertexAt = -1;
    private boolean building = true;

    public BufferBuilder(ByteBufferBuilder bytes, PrimitiveTopology topology, VertexFormat format) {
        this.bytes = bytes;
        this.topology = topology;
        this.format = format;
        this.start = bytes.position();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        // Starting a vertex never checks that the previous one got every element of the format;
        // Minecraft's BufferBuilder throws when a vertex is left with elements unset.
        ByteBuffer b = bytes.reserve(format.getVertexSize());
        vertexAt = b.position();
        b.position(vertexAt + format.getVertexSize());
        vertices++;
        return put(VertexFormat.Element.POSITION, x, y, z);
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        return put(VertexFormat.Element.COLOR, r, g, b, a);
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return put(VertexFormat.Element.UV0, u, v);
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return put(VertexFormat.Element.NORMAL, x * 127, y * 127, z * 127);
    }

    /** Writes the element into the current vertex; an element the format lacks is skipped. */
    private VertexConsumer put(VertexFormat.Element element, float... values) {
        int offset = format.getOffset(element);
        if (offset < 0) return this;
        if (vertexAt < 0) throw new IllegalStateException("Not building any vertex");
        ByteBuffer b = bytes.reserve(0);
        for (int i = 0; i < values.length; i++) {
            int at = vertexAt + offset + i * element.bytesEach;
            if (element.bytesEach == 4) b.putFloat(at, values[i]);
            else b.put(at, (byte) Math.round(values[i]));
        }
        return this;
    }

    /** The mesh, or null when no vertex was added; the builder can't be used afterwards. */
    public MeshData build() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        ByteBuffer data = bytes.take(start);
        if (vertices == 0) return null;
        int indices = topology == PrimitiveTopology.QUADS ? vertices / 4 * 6 : vertices;
        return new MeshData(data, new MeshData.DrawState(format, vertices, indices, topology));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
