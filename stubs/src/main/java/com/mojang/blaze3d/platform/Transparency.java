// Stand-in for Minecraft's Transparency: what kind of alpha a texture has.
package com.mojang.blaze3d.platform;

public enum Transparency {
    NONE, TRANSPARENT, TRANSLUCENT
}
