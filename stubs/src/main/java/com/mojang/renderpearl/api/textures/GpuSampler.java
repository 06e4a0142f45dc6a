// Stand-in for the GPU API's sampler: keeps its settings and closed state.
package com.mojang.renderpearl.api.textures;

import java.util.OptionalDouble;

public class GpuSampler implements AutoCloseable {
    public final AddressMode addressU, addressV;
    public final FilterMode minFilter, magFilter;
    public final int maxAnisotropy;
    public final OptionalDouble maxLod;
    private boolean closed;

    public GpuSampler(AddressMode addressU, AddressMode addressV, FilterMode minFilter, FilterMode magFilter, int maxAnisotropy, OptionalDouble maxLod) {
        this.addressU = addressU;
        this.addressV = addressV;
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.maxAnisotropy = maxAnisotropy;
        this.maxLod = maxLod;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
