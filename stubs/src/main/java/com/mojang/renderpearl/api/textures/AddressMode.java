// Stand-in for the GPU API's sampler address modes.
package com.mojang.renderpearl.api.textures;

public enum AddressMode {
    REPEAT, MIRRORED_REPEAT, CLAMP_TO_EDGE
}
