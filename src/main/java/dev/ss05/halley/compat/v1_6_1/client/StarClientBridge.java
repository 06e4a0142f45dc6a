/*
 * Connects Halley's strikes to the Shooting Star host on the client. Incoming StrikeFx packets
 * become one of three effect adapters, chosen by skill index. ConvergenceFx packets become a
 * ConvergenceView film whose panes are titled from the plate's weapons. The remote's menu calls in
 * for the options panel and for key presses. The host's HUD paint calls in before, after and
 * around its pass to limit HUDs to the newest, to draw the newest Proxima film overlay and to
 * decide whether camera shake is held.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.client.api.UiApi;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.shootingstardemo.ii11lil11i;
import cyou.rimuru.shootingstardemo.lil1l1i1i;

import dev.ss05.halley.client.AdditionPanel;
import dev.ss05.halley.client.AdditionPanel.Card;
import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.HalleyHud;
import dev.ss05.halley.client.proxima.ProximaCosmos;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.proxima.ProximaHud;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.compat.v1_6_1.ConvergenceFx;
import dev.ss05.halley.compat.v1_6_1.LockedSkill;
import dev.ss05.halley.compat.v1_6_1.StrikeFx;
import dev.ss05.halley.compat.v1_6_1.TssLink;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The client half of the Shooting Star 1.6.1 link: receives our strikes, plays them as the host's
 * spell effects, and joins the options panel to the remote's menu.
 */
public final class StarClientBridge {

    private StarClientBridge() {}

    /** Once, when the client has started. */
    public static void install() {
        RimuNetClient.receive(StrikeFx.TYPE, StarClientBridge::play);
        RimuNetClient.receive(ConvergenceFx.TYPE, StarClientBridge::converge);
        // The plate's picks reach the server as soon as its channel is open.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ConvergencePlate.sync(true));
    }

    /** A convergence reached this client: its film, each weapon named by its colour. */
    static void converge(ConvergenceFx fx) {
        List<String> ticked = HalleyClientConfig.convergence();
        List<Skill> left = new ArrayList<>(ConvergencePlate.weapons());
        // Ticked weapons first, so of two with one colour the one this player picked names the pane.
        left.sort(Comparator.comparing(s -> !ticked.contains(s.id())));
        List<String> titles = new ArrayList<>();
        int[] views = new int[fx.colors().length];
        for (int i = 0; i < views.length; i++) {
            int color = fx.colors()[i];
            // Each colour takes the first remaining weapon of that colour and removes it, so two
            // panes of one colour name two different weapons. Example: colours red, red with red
            // weapons A (ticked) and B give titles A then B. A colour with no weapon left gets an
            // empty title and view 0.
            Skill skill = left.stream().filter(s -> s.color() == color).findFirst().orElse(null);
            left.remove(skill);
            titles.add(skill == null ? "" : skill.title());
            views[i] = skill == TssLink.SKILL ? FilmView.HALLEY : skill == TssLink.MOON ? FilmView.LUNA
                    : skill == TssLink.PROXIMA ? FilmView.PROXIMA : 0;
        }
        ConvergenceView.play(fx.hitAt(), fx.target(), fx.colors(), titles, fx.points(), views);
    }

    /** Beside the remote's open menu (WhiteSpaceMixin): the options panel with the selected skill's card. */
    public static void drawPanel(GuiGraphicsExtractor g) {
        Skill skill = selected();
        // A LockedSkill draws its own card from the locked skill; every other skill gets the
        // plate's card.
        AdditionPanel.draw(g, card(skill), skill instanceof LockedSkill locked
                ? (graphics, font, y, w) -> LockedCard.draw(graphics, font, y, w, locked) : ConvergencePlate::drawCard);
    }

    /** A key struck in the open menu, for the plate and then the panel; true when one of them took it. */
    public static boolean key(int key) {
        // Because of the short-circuit, the panel only sees the key when the plate didn't take it.
        return ConvergencePlate.key(key) || AdditionPanel.key(key, card(selected()));
    }

    private static Skill selected() {
        return ClientSkills.selected(SkillSet.of(TssLink.SKILL));
    }

    private static Card card(Skill skill) {
        // Any skill not listed, null included, maps to NONE.
        return skill == TssLink.SKILL ? Card.HALLEY : skill == TssLink.MOON ? Card.LUNA : skill == TssLink.PROXIMA ? Card.PROXIMA
                : skill == TssLink.CONVERGENCE ? Card.CONVERGENCE : skill instanceof LockedSkill ? Card.LOCKED : Card.NONE;
    }

    /** The host's spell-effect payload for one of our strikes: where it starts and lands, and its speed. */
    static lil1l1i1i payload(StrikeFx strike) {
        return new lil1l1i1i(strike.skill(), strike.casterId(), strike.origin(), strike.target(), strike.speed(), strike.seed());
    }

    /** One of our strikes reached this client: its skill's effect joins the host's. */
    static void play(StrikeFx strike) {
        int skill = strike.skill();
        // Any index other than Halley's or Luna's is played as Proxima.
        ii11lil11i.liiillli1l(skill == StarBridge.skillIndex() ? new HalleyFxAdapter(strike)
                : skill == StarBridge.moonIndex() ? new MoonFxAdapter(strike) : new ProximaFxAdapter(strike));
    }

    /** At the start of the host's HUD paint: only the newest HUDs are drawn. */
    public static void newestHudsOnly() { HalleyHud.newestOnly = true; }

    /** At the end of the host's HUD paint: every HUD is drawn again next time. */
    public static void allHuds() { HalleyHud.newestOnly = false; }

    /** After the host's HUD paint: the newest Proxima film's letterbox and captions. */
    public static void renderFilmHud(GuiGraphicsExtractor g, float partial) {
        if (ProximaFx.active().isEmpty()) return;
        // Only the last of the active Proxima effects is drawn.
        ProximaFx fx = ProximaFx.active().getLast();
        int w = UiApi.width(g), h = UiApi.height(g);
        ProximaCosmos.render(g, fx, partial);
        ProximaHud.film(g, fx, partial, w, h);
        ProximaHud.Caption card = HalleyClientConfig.titleCards() ? ProximaHud.caption(fx, partial) : null;
        if (card == null) return;
        var font = Minecraft.getInstance().font;
        // The alpha goes into the colour's top byte, so 0.5 gives 127, which is 0x7F000000. The
        // caption sits at three quarters of the height, and the detail sits 12 pixels below it.
        int a = (int) (card.alpha() * 255) << 24, y = h * 3 / 4;
        // Centred by font width: on a screen 400 wide, a caption 100 wide starts at x 150.
        g.text(font, card.caption(), (w - font.width(card.caption())) / 2, y, a | ProximaHud.CRIMSON, true);
        g.text(font, card.detail(), (w - font.width(card.detail())) / 2, y + 12, a | ProximaHud.PALE, true);
    }

    /** Whether the host's camera shake is skipped: during a convergence unless its shake is FULL. */
    public static boolean holdShake() {
        // Every convergence shake setting other than FULL holds the host's shake; shakeOff below
        // zeroes the jitter only for OFF.
        return ConvergenceView.any() && HalleyClientConfig.convergenceShake() != HalleyClientConfig.Shake.FULL;
    }

    /** Whether the screen's jitter is zeroed: during a convergence whose shake is OFF. */
    public static boolean shakeOff() {
        return ConvergenceView.any() && HalleyClientConfig.convergenceShake() == HalleyClientConfig.Shake.OFF;
    }
}
