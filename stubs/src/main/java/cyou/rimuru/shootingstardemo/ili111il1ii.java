// Stand-in for the demo's frame context (obfuscated name kept): what a spell effect gets when it
// paints its screen effects and HUD.
package cyou.rimuru.shootingstardemo;

import net.minecraft.world.phys.Vec3;

public final class ili111il1ii {
    public final float partial;
    public final Vec3 camera;
    /** HUD lines used so far this frame, so effects stack their lines. */
    public int line;

    public ili111il1ii(float partial, Vec3 camera) {
        this.partial = partial;
        this.camera = camera;
    }
}
