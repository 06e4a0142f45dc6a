package dev.ss05.halley.client.render;

import net.minecraft.world.phys.Vec3;

/**
 * The sky pass is switched off: it always reports itself broken and never puts the camera above.
 */
public final class SkyPass {
    private static final boolean BROKEN = true;

    private SkyPass() {
    }

    /**
     * Always true.
     */
    public static boolean broken() {
        return BROKEN;
    }

    /**
     * Always false, whatever the camera or surface height.
     */
    public static boolean above(Vec3 camera, double surfaceY) {
        return false;
    }
}
