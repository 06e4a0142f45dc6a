// Stand-in for the GPU API's buffer: keeps its label, usage, size and closed state (no memory).
package com.mojang.renderpearl.api.buffers;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_READ = 1, USAGE_MAP_WRITE = 2, USAGE_COPY_DST = 8, USAGE_COPY_SRC = 16,
            USAGE_VERTEX = 32, USAGE_INDEX = 64, USAGE_UNIFORM = 128;

    private final String label;
    private final int usage;
    private final long size;
    private boolean closed;

    public GpuBuffer(String label, int usage, long size) {
        this.label = label;
        this.usage = usage;
        this.size = size;
    }

    public String getLabel() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public long size() {
        return size;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }

    public GpuBufferSlice slice(long offset, long length) {
        if (offset < 0 || length < 0 || offset + length > size) {
            throw new IllegalArgumentException("Offset of " + offset + " and length " + length + " would put new slice outside buffer's range (of 0," + size + ")");
        }
        return new GpuBufferSlice(this, offset, length);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
