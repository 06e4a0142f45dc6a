/*
 * Plays the client's convergence film. play() installs callbacks on FilmView, FilmSplit,
 * FilmPanels and FilmEye, and clearAll() removes them all. Times are ticks since the view opened,
 * taken from the level's game time plus the partial tick, so hit, END, GONE and CLOSE compare
 * directly with now(). Each frame, frame() picks the live pane and ends the view after CLOSE;
 * draw() paints the split or the frozen panels over the HUD; eye() places the live pane's camera.
 * All state is static, so only one view exists, and play() clears the old one first.
 */
package dev.ss05.halley.client;

import dev.ss05.halley.client.HalleyClientConfig.Film;
import dev.ss05.halley.client.film.FilmLand;
import dev.ss05.halley.client.render.FilmEye;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.phys.Vec3;

/**
 * The client side of the Stellar Convergence film. Its clock is the server's game time: every weapon
 * hits at {@code hitAt}, and the finale (Gravitia) fires 60 to 240 ticks after it. So the film
 * shatters when the finale may first come, and the view, with its shake setting, stays open until
 * the latest finale.
 */
public final class ConvergenceView {

    /** Ticks after the hit: the shatter starts, the shatter's 14 ticks are over, the view closes. */
    private static final float END = 60, GONE = END + 14, CLOSE = 240;
    /** Ticks each weapon's pane stays live before the next one's turn. */
    private static final float TURN = 20;
    /** Ticks between two panels frozen from the hit on, e.g. the third freezes 10 ticks after it. */
    private static final float GAP = 5;
    /** The film camera's lift over a weapon's spot and its pull back toward the viewer, in blocks. */
    private static final double LIFT = 24, BACK = 48;

    private static boolean open;
    /** Game time the view opened at; every time below counts ticks from it. */
    private static long base;
    /**
     * Ticks from base to the hit; negative if hitAt has already passed when the view opens.
     */
    private static float hit;
    private static Film film = Film.OFF;
    /**
     * frame() and eye() index views and points with a pane number below colors.length, so both
     * arrays need at least that many entries.
     */
    private static int[] colors = {}, views = {};
    private static Vec3[] points = {};
    private static Vec3 target = Vec3.ZERO;
    /**
     * volatile, so eye() sees the pane frame() last wrote even when the two run on different
     * threads.
     */
    private static volatile int live = -1;

    private ConvergenceView() {}

    /** Whether a convergence view is open. */
    public static boolean any() { return open; }

    /**
     * A convergence reached this client: all weapons hit at game time {@code hitAt}. One pane per
     * weapon, with its colour, title ("CODE · NAME"), spot, and {@link FilmView} bit (0 for a weapon
     * not drawn by us). A newer convergence replaces the one playing; the film setting is read here.
     */
    public static void play(long hitAt, Vec3 target, int[] colors, List<String> titles, Vec3[] points, int[] views) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level there is no game time to count from, so the message is dropped and any
        // open view keeps playing.
        if (mc.level == null) return;
        // Cleared before the new state is set, so no callback or capture from an earlier
        // convergence carries over.
        clearAll();
        open = true;
        base = mc.level.getGameTime();
        // Example: opened at game time 1000 with hitAt 1100, hit is 100, the shatter starts at 160
        // and the view closes at 340.
        hit = hitAt - base;
        ConvergenceView.target = target;
        ConvergenceView.colors = colors;
        ConvergenceView.points = points;
        ConvergenceView.views = views;
        film = HalleyClientConfig.convergenceFilm();
        // Installed before the OFF check, so frame() still runs and ends the view at CLOSE,
        // keeping any() true until then even with no film.
        FilmView.frameStart = ConvergenceView::frame;
        if (film == Film.OFF) return;
        // SPLIT starts with the titles; PANELS starts one panel per weapon and does not use the
        // titles.
        if (film == Film.SPLIT) FilmSplit.begin(colors, titles);
        else FilmPanels.begin(colors.length);
        // The captures are copied before the GUI, so they hold this frame's world without the HUD.
        FilmView.beforeGui = () -> {
            FilmSplit.copyPending();
            FilmPanels.copyPending();
        };
        // draw and eye are installed only when a film plays; with OFF they stay null after
        // clearAll().
        FilmPanels.frame = ConvergenceView::draw;
        FilmEye.next = ConvergenceView::eye;
    }

    public static void clearAll() {
        // Resets every hook play() set, plus the film flags, so no callback still points into this
        // class once the view ends.
        open = false;
        live = -1;
        FilmView.frameStart = null;
        FilmView.beforeGui = null;
        FilmPanels.frame = null;
        FilmEye.next = null;
        FilmView.filmPlaying = false;
        FilmView.reset();
        FilmSplit.clear();
        FilmPanels.clear();
    }

    private static float now() {
        Minecraft mc = Minecraft.getInstance();
        // Whole ticks since opening plus the partial tick, so the film moves smoothly between
        // ticks; 0 when there is no level.
        return mc.level == null ? 0 : mc.level.getGameTime() - base + mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
    }

    /**
     * Each frame before the world draw. Until the hit the split's panes take turns being live; the
     * live one is captured after this frame's world draw, drawn with only its weapon's view.
     */
    private static void frame() {
        float now = now();
        // The view ends itself here once CLOSE ticks after the hit have passed; clearAll() also
        // removes this hook.
        if (now >= hit + CLOSE) {
            clearAll();
            return;
        }
        int n = colors.length;
        // A pane is live only in SPLIT, before the hit, and with at least one weapon. Turns of 20
        // ticks cycle through the panes: with 3 weapons, now 45 gives pane 2 and now 65 wraps back
        // to pane 0.
        int i = film == Film.SPLIT && now < hit && n > 0 ? (int) (Math.max(0, now) / TURN) % n : -1;
        live = i;
        if (film == Film.SPLIT) {
            FilmSplit.live(i);
            FilmSplit.capture(i);
        }
        // -1 when no pane is live; otherwise the live weapon's FilmView bit, so the capture shows
        // that weapon alone.
        FilmView.only = i < 0 ? -1 : views[i];
        // The listener and Quasar's film are held while our film covers the screen.
        boolean playing = film != Film.OFF && now < hit + GONE;
        // True from the opening until the shatter's 14 ticks are over, in SPLIT or PANELS, then
        // false for the rest of the time until CLOSE.
        FilmView.filmPlaying = playing;
        FilmView.holdListener = playing;
    }

    /** The film over the HUD (FilmPanels.overlay): the split until its shatter, or panels frozen from the hit. */
    private static void draw(GuiGraphicsExtractor g) {
        float now = now();
        int w = g.guiWidth(), h = g.guiHeight();
        if (film == Film.SPLIT) {
            FilmSplit.draw(g, w, h, now, 0, hit, hit + END);
            return;
        }
        int i = FilmPanels.frozen();
        // i is the next panel FilmPanels has not frozen yet; it freezes at hit + i × GAP, and the
        // bound check stops once every weapon has its panel.
        if (i < colors.length && now >= hit + i * GAP) FilmPanels.freeze(g, colors[i], now);
        FilmPanels.draw(g, w, h, now, hit + END);
    }

    /**
     * The live pane's camera: over its weapon's spot, pulled back toward the viewer, under the clouds
     * and kept over loaded land. Null (the reader's own eye) when no pane is live.
     */
    private static Vec3 eye() {
        int i = live;
        // With no live pane, as in PANELS or after the hit, returning null hands the camera back
        // to the viewer's own eye.
        if (i < 0) return null;
        Vec3 spot = points[i];
        Minecraft mc = Minecraft.getInstance();
        Vec3 viewer = mc.player != null ? mc.player.position() : target;
        // Horizontal only: the camera moves back from the spot toward the viewer, then LIFT raises
        // it.
        Vec3 back = new Vec3(viewer.x - spot.x, 0, viewer.z - spot.z);
        // A viewer standing right over the spot gives no direction, so the camera stays above the
        // spot. Example: a spot 100 blocks east of the viewer puts the camera 48 blocks west of
        // the spot and 24 up.
        Vec3 pos = spot.add(back.lengthSqr() < 1e-6 ? Vec3.ZERO : back.normalize().scale(BACK)).add(0, LIFT, 0);
        double clouds = FilmLand.cloudHeight();
        // Two blocks under the clouds when they show, e.g. no higher than 190.33 under 192.33.
        if (!Double.isNaN(clouds)) pos = new Vec3(pos.x, Math.min(pos.y, clouds - 2), pos.z);
        return FilmLand.keep(pos, target);
    }
}
