// Stand-in for Minecraft's Std140Builder: writes values into a buffer with std140 alignment.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

import org.joml.Matrix4fc;
import org.joml.Vector4fc;
import org.lwjgl.system.MemoryStack;

public class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static Std140Builder onStack(MemoryStack stack, int size) {
        return new Std140Builder(stack.malloc(size));
    }

    private void align(int to) {
        buffer.position((buffer.position() + to - 1) / to * to);
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        align(16);
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putVec4(Vector4fc v) {
        return putVec4(v.x(), v.y(), v.z(), v.w());
    }

    public Std140Builder putMat4f(Matrix4fc m) {
        align(16);
        m.get(buffer.position(), buffer);
        buffer.position(buffer.position() + 64);
        return this;
    }

    /** The written bytes, ready to read. */
    public ByteBuffer get() {
        return buffer.flip();
    }
}
