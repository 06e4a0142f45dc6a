package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.shootingstardemo.lil1l1i1i;

import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.compat.v1_6_1.StrikeFx;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The client half of the Shooting Star 1.6.1 link: receives our strikes, plays them as the host's
 * spell effects, and joins the options panel to the remote's menu.
 */
public final class StarClientBridge {

    private static boolean installed;

    private StarClientBridge() {}

    /** Once, when the client has started; a second call does nothing. */
    public static void install() {
        if (installed) return;
        installed = true;
    }

    /** The host's spell-effect payload for one of our strikes: where it starts and lands, and its speed. */
    static lil1l1i1i payload(StrikeFx strike) {
        return new lil1l1i1i(strike.skill(), strike.casterId(), strike.origin(), strike.target(), strike.speed(), strike.seed());
    }

    /** At the start of the host's HUD paint: only the newest HUDs are drawn. */
    public static void newestHudsOnly() {}

    /** At the end of the host's HUD paint: every HUD is drawn again next time. */
    public static void allHuds() {}

    /** After the host's HUD paint: the newest Proxima film's letterbox and captions. */
    public static void renderFilmHud(GuiGraphicsExtractor g, float partial) {}

    /** Whether the host's camera shake is skipped: during a convergence unless its shake is FULL. */
    public static boolean holdShake() {
        return ConvergenceView.any() && HalleyClientConfig.convergenceShake() != HalleyClientConfig.Shake.FULL;
    }

    /** Whether the screen's jitter is zeroed: during a convergence whose shake is OFF. */
    public static boolean shakeOff() {
        return ConvergenceView.any() && HalleyClientConfig.convergenceShake() == HalleyClientConfig.Shake.OFF;
    }
}
