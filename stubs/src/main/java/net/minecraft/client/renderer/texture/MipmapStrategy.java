// Stand-in for Minecraft's MipmapStrategy: how a smaller mip level is made from the one above.
package net.minecraft.client.renderer.texture;

public enum MipmapStrategy {
    AUTO, MEAN, CUTOUT
}
