// Stand-in for Minecraft's ByteBufferBuilder: a growable byte buffer that vertices are written into
// (on the Java heap).
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;

    public ByteBufferBuilder(int capacity) {
        buffer = ByteBuffer.allocate(Math.max(capacity, 64)).order(ByteOrder.nativeOrder());
    }

    /** Room for size more bytes at the write position, which it returns; the caller writes there. */
    ByteBuffer reserve(int size) {
        if (buffer == null) throw new IllegalStateException("Buffer builder is closed");
        if (buffer.remaining() < size) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + size)).order(ByteOrder.nativeOrder());
            bigger.put(buffer.flip());
            buffer = bigger;
        }
        return buffer;
    }

    /** Copies out the bytes from start to the write position and frees them for the next build. */
    ByteBuffer take(int start) {
        // The result is a heap copy that later writes can't touch; Minecraft's ByteBufferBuilder
        // hands out a view of its native memory instead.
        ByteBuffer out = ByteBuffer.allocate(buffer.position() - start).order(ByteOrder.nativeOrder());
        out.put(buffer.duplicate().position(start).limit(buffer.position())).flip();
        buffer.position(start);
        return out;
    }

    int position() {
        if (buffer == null) throw new IllegalStateException("Buffer builder is closed");
        return buffer.position();
    }

    @Override
    public void close() {
        buffer = null;
    }
}
