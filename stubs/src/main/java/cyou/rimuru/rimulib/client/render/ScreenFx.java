// Stand-in for RimuLib's ScreenFx: one frame's screen effects, written by spell effects and read
// by PostFxRenderer.
package cyou.rimuru.rimulib.client.render;

import java.util.ArrayList;
import java.util.List;

public final class ScreenFx {
    public record Tint(int rgb, float k) {}

    public record Impact(float strength, int mode, float u, float v) {}

    public float shake;
    public float aberration;
    public float zoomBlur;
    public float bloom;
    public float bloomRadius;
    public float desaturate;
    /** World freeze: strength and the frame rate the frozen world is shown at. */
    public float stop;
    public float stopFps;
    public final List<Tint> flashes = new ArrayList<>();
    public final List<Tint> vignettes = new ArrayList<>();
    public final List<Impact> impacts = new ArrayList<>();

    public void addFlash(int rgb, float k) {
        if (k > 0F) flashes.add(new Tint(rgb, k));
    }

    public void addVignette(int rgb, float k) {
        if (k > 0F) vignettes.add(new Tint(rgb, k));
    }

    public void addImpact(float strength, int mode, float u, float v) {
        if (strength > 0F) impacts.add(new Impact(strength, mode, u, v));
    }

    public boolean quiet() {
        return shake <= 0F && aberration <= 0F && zoomBlur <= 0F && bloom <= 0F && desaturate <= 0F && stop <= 0F
                && flashes.isEmpty() && vignettes.isEmpty() && impacts.isEmpty();
    }
}
