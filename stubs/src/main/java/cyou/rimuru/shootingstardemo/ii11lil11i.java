// Stand-in for the demo's FX/HUD manager (obfuscated names kept): the running spell effects on
// this client, their screen effects and HUD each frame, and the camera shake.
package cyou.rimuru.shootingstardemo;

import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.rimulib.client.render.ScreenFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.phys.Vec3;

public final class ii11lil11i {
    private static final List<lli1ll11l> FX = new ArrayList<>();
    private static final float FOV = 70F;
    private static float shake;
    private static float shakeBefore;
    private static int ticks;

    private ii11lil11i() {}

    /** Starts an effect. */
    public static void liiillli1l(lli1ll11l fx) {
        FX.add(fx);
    }

    public static List<lli1ll11l> active() {
        return List.copyOf(FX);
    }

    public static float shake() {
        return shake;
    }

    static void tick(Minecraft mc) {
        ticks++;
        shakeBefore = shake;
        shake = shake < 0.01F ? 0F : shake * 0.85F;
        for (lli1ll11l fx : List.copyOf(FX)) {
            if (mc.level == null || fx.step(mc, mc.level)) {
                FX.remove(fx);
                fx.end();
            }
        }
    }

    private static List<lli1ll11l> shown(Vec3 camera) {
        List<lli1ll11l> shown = new ArrayList<>();
        for (lli1ll11l fx : FX) {
            double reach = fx.liiillli1l_3();
            if (camera == null || fx.i1Ii11l.distanceTo(camera) <= reach) shown.add(fx);
        }
        return shown;
    }

    private static ili111il1ii frame(float partial) {
        Minecraft mc = Minecraft.getInstance();
        return new ili111il1ii(partial, mc.player == null ? null : mc.player.position().add(0, 1.62, 0));
    }

    /** Each frame: the screen effects of the effects in view. */
    static void screen(ScreenFx screen, float partial) {
        ili111il1ii frame = frame(partial);
        for (lli1ll11l fx : shown(frame.camera)) fx.liiillli1l(frame, screen);
    }

    /** Each frame: the HUD of the effects in view. */
    public static void liiillli1l(GuiGraphicsExtractor graphics, float partial) {
        ili111il1ii frame = frame(partial);
        for (lli1ll11l fx : shown(frame.camera)) fx.liiillli1l(graphics, frame);
    }

    /** Each frame: moves the camera pose by the shake. */
    public static void liiillli1l(PoseStack pose, float partial) {
        float k = shakeBefore + (shake - shakeBefore) * partial;
        if (k <= 0F) return;
        float t = ticks + partial;
        pose.translate((float) Math.sin(t * 2.3) * k * 0.1F, (float) Math.cos(t * 3.1) * k * 0.1F, 0F);
    }

    /** Shakes the camera by amount, less with the camera's distance from source, none beyond range. */
    public static void liiillli1l(Vec3 source, float amount, double range) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || range <= 0) return;
        double d = mc.player.position().distanceTo(source);
        float k = (float) (amount * (1.0 - d / range));
        if (k > shake) shake = k;
    }

    /** Screen position (u, v in 0..1 across and down) of a world point; outside 0..1 when off screen or behind. */
    public static float[] liiillli1l(Vec3 focus) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return new float[]{0.5F, 0.5F};
        double yaw = Math.toRadians(mc.player.getYRot()), pitch = Math.toRadians(mc.player.getXRot());
        Vec3 forward = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        Vec3 up = right.cross(forward);
        Vec3 rel = focus.subtract(mc.player.position().add(0, 1.62, 0));
        double z = rel.dot(forward);
        if (z < 0.05) return new float[]{-1F, -1F};
        double tan = Math.tan(Math.toRadians(FOV / 2.0));
        double aspect = mc.getWindow().getWidth() / (double) Math.max(1, mc.getWindow().getHeight());
        return new float[]{(float) (0.5 + rel.dot(right) / (z * tan * aspect) * 0.5), (float) (0.5 - rel.dot(up) / (z * tan) * 0.5)};
    }
}
