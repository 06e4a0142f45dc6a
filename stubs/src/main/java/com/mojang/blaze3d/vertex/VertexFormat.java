// Stand-in for Minecraft's VertexFormat: the elements of a vertex and their byte offsets.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    /** An element; count values of one kind: FLOAT (4 bytes) or UBYTE/BYTE (1 byte), padded to 4 bytes. */
    public enum Element {
        POSITION(3, 4), UV0(2, 4), COLOR(4, 1), NORMAL(3, 1), UV1(2, 2), UV2(2, 2);

        public final int count, bytesEach;

        Element(int count, int bytesEach) {
            this.count = count;
            this.bytesEach = bytesEach;
        }

        public int size() {
            // Rounding up to 4 bytes gives NORMAL 4 here; Minecraft packs elements tightly,
            // padding only where a format asks.
            return (count * bytesEach + 3) / 4 * 4;
        }
    }

    private final List<Element> elements;
    private final int[] offsets = new int[Element.values().length];
    private final int vertexSize;

    public VertexFormat(Element... elements) {
        this.elements = List.of(elements);
        java.util.Arrays.fill(offsets, -1);
        int size = 0;
        for (Element e : elements) {
            offsets[e.ordinal()] = size;
            size += e.size();
        }
        this.vertexSize = size;
    }

    public boolean contains(Element element) {
        return offsets[element.ordinal()] >= 0;
    }

    /** The byte offset of the element in a vertex, or -1 when the format lacks it. */
    public int getOffset(Element element) {
        return offsets[element.ordinal()];
    }

    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return "VertexFormat" + elements;
    }
}
