// Stand-in for the GPU API's texture formats.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM(4), R8_UNORM(1), D32_FLOAT(4);

    private final int pixelSize;

    GpuFormat(int pixelSize) {
        this.pixelSize = pixelSize;
    }

    public int pixelSize() {
        return pixelSize;
    }
}
