/*
 * Draws a comet's text in the HUD from its clock and positions: a countdown that turns into a live
 * distance once the comet lands, and a landing readout under the crosshair. hidden() lets only the
 * last-listed comet draw while newestOnly is set, and distance() formats both readouts in the
 * configured units.
 */
package dev.ss05.halley.client;

import dev.ss05.halley.HalleyPlan;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Halley's HUD: the world overlay and the comet's landing marker. */
public final class HalleyHud {

    /** Set during the host's HUD paint: only the newest comet's HUD is drawn. */
    public static boolean newestOnly;

    private HalleyHud() {}

    /** The countdown to the touch-down, then the comet's distance, centred at the top. */
    public static void world(GuiGraphicsExtractor g, HalleyFx fx, float partial, int width) {
        if (hidden(fx)) return;
        // Clock ticks over the host's speed give game ticks, and 20 of those make a second: 100
        // clock ticks left at speed 2 read 2.5 s.
        float t = fx.time(partial), left = (HalleyPlan.LEAD - t) / fx.host.speed() / 20f;
        var player = Minecraft.getInstance().player;
        String line = left > 0 ? String.format(Locale.ROOT, "SA-01 HALLEY  IMPACT IN %.1f s", left)
                : "SA-01 HALLEY  " + (player == null ? "" : distance(player.position().distanceTo(fx.comet(t))));
        text(g, line, width, 6, 0xFFFFB060);
    }

    /** While the comet marker is on: where it lands and how far that is, under the crosshair. */
    public static void marker(GuiGraphicsExtractor g, HalleyFx fx, float partial, int width, int height) {
        var player = Minecraft.getInstance().player;
        if (!HalleyClientConfig.cometMarker() || hidden(fx) || player == null) return;
        text(g, "\u25BC LANDING  " + distance(player.position().distanceTo(fx.target)), width, height / 2 + 12, 0xFFFF7A30);
    }

    private static boolean hidden(HalleyFx fx) {
        var all = HalleyFx.active();
        // The active list is in creation order, so every comet before the last one is hidden while
        // newestOnly is set.
        return newestOnly && all.indexOf(fx) < all.size() - 1;
    }

    /** Metres or kilometres, or feet or miles with imperial units: 2500 m reads "2.5 km" or "1.6 mi". */
    static String distance(double m) {
        boolean mi = HalleyClientConfig.imperial();
        double big = m / (mi ? 1609.344 : 1000.0);
        // Below one large unit it switches to whole small units: 500 m reads "500 m", or "1640 ft"
        // with imperial units.
        return big >= 1 ? String.format(Locale.ROOT, "%.1f %s", big, mi ? "mi" : "km")
                : Math.round(mi ? m / 0.3048 : m) + (mi ? " ft" : " m");
    }

    private static void text(GuiGraphicsExtractor g, String s, int width, int y, int argb) {
        var font = Minecraft.getInstance().font;
        g.text(font, s, (width - font.width(s)) / 2, y, argb, true);
    }
}
