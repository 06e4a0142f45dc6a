// Stand-in for RimuLib's PostFxRenderer: gathers each frame's ScreenFx from the sources and
// "renders" it. No GPU here: render() keeps the passes and values it was given, and the GUI pass
// paints the flashes and vignettes as plain fills so a screenshot shows them.
package cyou.rimuru.rimulib.client.render;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix4f;

public final class PostFxRenderer {
    private static final PostFxRenderer INSTANCE = new PostFxRenderer();
    private static final List<BiConsumer<ScreenFx, Float>> SOURCES = new ArrayList<>();
    private ScreenFx last = new ScreenFx();
    private List<String> lastPasses = List.of();

    public static PostFxRenderer get() {
        return INSTANCE;
    }

    /** A writer of screen effects, asked once per frame. */
    public static void source(BiConsumer<ScreenFx, Float> source) {
        SOURCES.add(source);
    }

    /** One frame: asks every source, then renders what they wrote. */
    public void frame(Matrix4f projection, Matrix4f view, float partial) {
        ScreenFx fx = new ScreenFx();
        for (BiConsumer<ScreenFx, Float> source : SOURCES) source.accept(fx, partial);
        render(passes(fx), fx, projection, view, partial);
    }

    public void render(List<?> passes, ScreenFx screen, Matrix4f projection, Matrix4f view, float partial) {
        List<String> names = new ArrayList<>();
        for (Object pass : passes) names.add(String.valueOf(pass));
        lastPasses = List.copyOf(names);
        last = screen;
    }

    public ScreenFx last() {
        return last;
    }

    public List<String> lastPasses() {
        return lastPasses;
    }

    /** Paints the last frame's flashes and vignettes over the GUI. */
    public void overlay(GuiGraphicsExtractor g) {
        int w = g.guiWidth(), h = g.guiHeight();
        for (ScreenFx.Tint t : last.vignettes) {
            int edge = Math.max(2, Math.min(w, h) / 6);
            int c = argb(t.rgb(), t.k() * 0.6F);
            g.fill(0, 0, w, edge, c);
            g.fill(0, h - edge, w, h, c);
            g.fill(0, edge, edge, h - edge, c);
            g.fill(w - edge, edge, w, h - edge, c);
        }
        for (ScreenFx.Tint t : last.flashes) g.fill(0, 0, w, h, argb(t.rgb(), t.k()));
    }

    private static List<String> passes(ScreenFx fx) {
        List<String> passes = new ArrayList<>();
        if (fx.stop > 0F) passes.add("freeze");
        if (fx.shake > 0F) passes.add("shake");
        if (fx.zoomBlur > 0F) passes.add("zoom_blur");
        if (fx.aberration > 0F) passes.add("aberration");
        if (fx.bloom > 0F) passes.add("bloom");
        if (fx.desaturate > 0F) passes.add("desaturate");
        if (!fx.impacts.isEmpty()) passes.add("impact");
        if (!fx.flashes.isEmpty() || !fx.vignettes.isEmpty()) passes.add("tint");
        return passes;
    }

    private static int argb(int rgb, float k) {
        int a = Math.round(Math.max(0F, Math.min(1F, k)) * 255F);
        return a << 24 | rgb & 0xFFFFFF;
    }
}
