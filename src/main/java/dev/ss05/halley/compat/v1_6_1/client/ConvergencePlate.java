/*
 * Builds and drives the convergence settings card: which skills from the linked skill set are
 * pooled, the ring or point toggle, the shake and film modes, and which add-ons are present. `key`
 * and `drawCard` both start from `weapons()`, the current skill list, so the digits and page flips
 * typed in `key` always refer to the same slots `drawCard` shows. The static `page` index is
 * shared by both and is clamped lazily through `page(int)` whenever the list shrinks. Weapon
 * toggles and ring changes call `sync`, which sends a `Convergence.Picks` only when it differs
 * from the last one sent, recorded in `sent`.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;

import dev.ss05.halley.StellarQuartet;
import dev.ss05.halley.client.AdditionPanel;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.compat.v1_6_1.Convergence;
import dev.ss05.halley.compat.v1_6_1.LockedSkill;
import dev.ss05.halley.compat.v1_6_1.TssLink;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The convergence plate: which weapons are pooled, where the blast lands, the shake and film
 * settings, and which add-ons are installed.
 */
public final class ConvergencePlate {

    /**
     * Digit keys from this code up to eight above it select rows 0 to 8 of the current page,
     * matching the caps "1" to "9" drawn by `drawCard`.
     */
    private static final int KEY_1 = 49;
    /** Flips to the next page of weapons. */
    private static final int KEY_0 = 48;
    /**
     * Weapons per page, and also the number of digit keys handled; `ROW` is the pixel height of
     * one list row.
     */
    private static final int PAGE = 9;
    private static final int ROW = 13;

    private ConvergencePlate() {}

    /** The weapons the pool may take: every skill in the set except the convergence itself and locked ones. */
    static List<Skill> weapons() {
        List<Skill> weapons = new ArrayList<>();
        SkillSet set = SkillSet.of(TssLink.SKILL);
        if (set == null) return weapons;
        for (Skill skill : set.skills) {
            if (skill == TssLink.CONVERGENCE) continue;
            if (skill instanceof LockedSkill) continue;
            weapons.add(skill);
        }
        return weapons;
    }

    /**
     * Ceiling division that never returns 0, so an empty list still counts as one page: 0 or 9
     * weapons give 1 page, 10 give 2, 19 give 3.
     */
    private static int pages(int weapons) {
        return Math.max(1, (weapons + PAGE - 1) / PAGE);
    }

    /**
     * Resets a stale page index to the first page when the list has shrunk, e.g. `page` 2 with
     * only 10 weapons (2 pages) becomes 0; callers read the page through this rather than the raw
     * field.
     */
    private static int page(int weapons) {
        if (page >= pages(weapons)) page = 0;
        return page;
    }

    private static final int KEY_RING = 82;
    private static final int KEY_SHAKE = 88;
    private static final int KEY_FILM = 70;

    /** Digits pick weapons, 0 flips the page, R toggles the ring, X cycles the shake, F cycles the film; returns whether any key was ours. */
    public static boolean key(int key) {
        // Declining here lets other handlers have the key whenever the convergence skill isn't the
        // selected one or the plates are folded.
        if (!selected() || HalleyClientConfig.platesFolded()) return false;

        if (key == KEY_RING) {
            HalleyClientConfig.setConvergenceRing(!HalleyClientConfig.convergenceRing());
            AdditionPanel.click(true);
            sync(false);
            return true;
        }
        // Shake and film are client-only settings, so unlike the ring toggle they don't call
        // `sync`.
        if (key == KEY_SHAKE) {
            HalleyClientConfig.setConvergenceShake(HalleyClientConfig.convergenceShake().next());
            AdditionPanel.click(true);
            return true;
        }
        if (key == KEY_FILM) {
            HalleyClientConfig.setConvergenceFilm(HalleyClientConfig.convergenceFilm().next());
            AdditionPanel.click(true);
            return true;
        }

        List<Skill> weapons = weapons();
        if (key == KEY_0) {
            // One page has nothing to flip to; say so instead of flipping to the same page.
            if (pages(weapons.size()) < 2) AdditionPanel.click(false);
            else {
                // Wraps round, e.g. with 3 pages, page 2 goes to (2+1)%3 = 0.
                page = (page(weapons.size()) + 1) % pages(weapons.size());
                AdditionPanel.click(true);
            }
            return true;
        }
        // E.g. the key for "3" gives row 2; on the second page that is index 1*9+2 = 11, which
        // with 10 weapons is past the end and gets the muted tick.
        int row = key - KEY_1;
        // Any other key, including keys below the digit range that give a negative row, is left
        // for other handlers.
        if (row < 0 || row >= PAGE) return false;
        int index = page(weapons.size()) * PAGE + row;
        if (index >= weapons.size()) { // an empty slot answers with the muted tick, not the cue
            AdditionPanel.click(false);
            return true;
        }

        // Edits a copy and stores the whole list back; `remove` returning false means the id
        // wasn't ticked, so it is appended, making each press a toggle.
        List<String> ticked = new ArrayList<>(HalleyClientConfig.convergence());
        String id = weapons.get(index).id();
        if (!ticked.remove(id)) ticked.add(id);
        HalleyClientConfig.setConvergence(ticked);
        AdditionPanel.click(true);
        sync(false);
        return true;
    }

    /** Sends the ticked weapons and the ring setting to the server when they changed, or always if asked. */
    public static void sync(boolean always) {
        // Picks follow `weapons()` order, not tick order, and ticked ids whose skill is no longer
        // in the set are skipped, so stale config entries are never sent.
        List<Convergence.Pick> picks = new ArrayList<>();
        List<String> ticked = HalleyClientConfig.convergence();
        for (Skill skill : weapons()) {
            if (!ticked.contains(skill.id())) continue;
            Tuning tuning = SkillTuning.of(skill);
            // Each pick carries the weapon's own current tuning, so changes to a skill's tuning
            // alter `now` and are resent on the next call.
            picks.add(new Convergence.Pick(skill.id(), tuning.power(), tuning.damage(), tuning.speed(), tuning.width()));
        }
        var now = new Convergence.Picks(HalleyClientConfig.convergenceRing(), List.copyOf(picks));
        // If there is no connection or the payload type can't be sent yet, `sent` is left
        // unchanged, so a later call retries; `always` forces a resend even when nothing changed.
        if ((always || !now.equals(sent))
                && Minecraft.getInstance().getConnection() != null
                && RimuNetClient.canSend(Convergence.Picks.TYPE)) {
            RimuNetClient.sendToServer(now);
            sent = now;
        }
    }

    /**
     * Last payload actually sent; it starts null, so the first successful `sync` always sends.
     */
    private static Convergence.Picks sent;
    /**
     * Index of the weapon page shown and typed into; shared between `key` and `drawCard`.
     */
    private static int page;

    /**
     * True only when the skill selected within the convergence's own set is the convergence
     * itself.
     */
    private static boolean selected() { return ClientSkills.selected(SkillSet.of(TssLink.CONVERGENCE)) == TssLink.CONVERGENCE; }
    static boolean isSelected() { return selected(); }

    /**
     * Draws the plate at {@code top}, returns its height.
     */
    public static int drawCard(GuiGraphicsExtractor g, Font font, int top, int w) {
        List<Skill> weapons = weapons();
        List<String> ticked = HalleyClientConfig.convergence();
        boolean ring = HalleyClientConfig.convergenceRing();
        boolean locked = !StellarQuartet.installedHere();

        Component hint = Component.translatable(
                locked ? "gui.shooting_star_addition.convergence.locked"
                        : "gui.shooting_star_addition.convergence.hint");

        Component credit = Component.translatable("gui.shooting_star_addition.convergence.credit");
        Component warning = Component.translatable("gui.shooting_star_addition.convergence.warning");

        // Ids of the weapons present, used to tell which add-ons are installed.
        Set<String> onRemote = new HashSet<>();
        for (Skill skill : weapons) onRemote.add(skill.id());

        // Heights are worked out before drawing because the background plates need the total
        // height `h` first.
        int listTop = top + 48;
        int pages = pages(weapons.size());
        int first = page(weapons.size()) * PAGE;
        List<Skill> shown = weapons.subList(first, Math.min(weapons.size(), first + PAGE));
        // With several pages the page bar sits below a full page's room (9*13+4 = 121 pixels), so
        // it doesn't jump when the last page is short.
        int pagesTop = listTop + PAGE * ROW + 4;
        // With one page the settings follow the actual rows, e.g. 3 weapons give `whereTop` =
        // `listTop` + 39 + 6.
        int whereTop = pages > 1 ? pagesTop + AdditionPanel.goldBarHeight() + 4 : listTop + shown.size() * ROW + 6;
        int line = 22;
        int addonsTop = whereTop + line * 3 + 6;
        // Covers the add-on header (12), one 12-pixel row per add-on plus the Stellar Quartet row,
        // a 4-pixel gap and the two footer lines (24); with four add-ons that is `addonsTop` -
        // `top` + 100.
        int h = addonsTop - top + 12 + (ADDONS.length + 1) * 12 + 4 + 24;

        // A translucent copy offset by 2 and 3 pixels is drawn first to act as a drop shadow under
        // the main plate.
        AdditionPanel.plate(g, 2, top + 3, w + 2, top + h + 3, 0x26000000);
        AdditionPanel.plate(g, 0, top, w, top + h, -184812804);
        g.fill(0, top + 2, 3, top + h - 2, 0xFFB9A4FF);
        g.text(font, Component.translatable("gui.shooting_star_addition.convergence")
                .withStyle(ChatFormatting.BOLD), 11, top + 7, 0xFF3B4048, false);
        g.text(font, hint, 11, top + 18, 0xFF000000 | (locked ? 0xC0392B : 0x8A8F99), false);

        g.fill(11, top + 30, w - 10, top + 31, 0xFFE4E6EB);
        g.text(font, Component.translatable("gui.shooting_star_addition.group.weapons")
                .withStyle(ChatFormatting.BOLD), 11, top + 36, 0xFF8A8F99, false);
        if (pages > 1) {
            String at = Component.translatable("gui.shooting_star_addition.convergence.page", page + 1, pages).getString();
            g.text(font, at, w - 10 - font.width(at), top + 36, 0xFFF4B73F, false);

            // Weapons on the pages after this one, e.g. 20 weapons on page 0 give 20 - (0 + 9) =
            // 11.
            int after = weapons.size() - (first + shown.size());
            // On the last page the bar offers a jump back to page 1, which the page-flip key's
            // wrap-around does.
            boolean last = page + 1 >= pages;
            Component name = Component.literal(last ? "◀ " : "▶ ")
                    .append(Component.translatable(last
                            ? "gui.shooting_star_addition.convergence.pages.back"
                            : "gui.shooting_star_addition.convergence.pages.more", last ? 1 : page + 2)
                            .withStyle(ChatFormatting.BOLD));
            Component state = last
                    ? Component.translatable("gui.shooting_star_addition.convergence.pages.first")
                    : Component.translatable("gui.shooting_star_addition.convergence.pages.count", after);

            AdditionPanel.goldBar(g, font, pagesTop, w, name, state, "0", true);
        }

        int y = listTop;
        for (int i = 0; i < shown.size(); i++, y += ROW) {
            Skill skill = shown.get(i);
            boolean on = ticked.contains(skill.id());
            // Cap numbers restart at 1 on every page because the digit keys index within the
            // current page.
            AdditionPanel.keyCap(g, font, 11, y, String.valueOf(i + 1), true);
            // Force full alpha on the skill's color.
            int color = 0xFF000000 | (skill.color() & 0xFFFFFF);
            AdditionPanel.plate(g, 28, y, 38, y + 10, on ? color : 0xFF8A8F99);
            // An unticked weapon is drawn as a hollow grey box by filling its inside with the
            // plate color.
            if (!on) AdditionPanel.plate(g, 29, y + 1, 37, y + 9, 0xFFFBFAFC);
            g.text(font, skill.title(), 43, y + 1, 0xFF000000 | (on ? 0x3B4048 : 0x8A8F99), false);
            if (on) {
                // Shows the tuning the weapon would fire with under the convergence.
                Tuning own = SkillTuning.of(skill);
                // Runs the weapon's tuning through the convergence's own tuning and then the
                // skill's limits, so the figures shown are the ones it would fire with when
                // pooled.
                Tuning tuning = Convergence.scaled(
                        new Convergence.Pick(skill.id(), own.power(), own.damage(), own.speed(), own.width()),
                        SkillTuning.of(TssLink.CONVERGENCE)).clampFor(skill);
                // `Locale.ROOT` keeps a dot as the decimal mark in any language; infinite damage
                // is shown as ∞ instead of a number.
                String sliders = (Convergence.finale(skill) ? "last · " : "") + String.format(java.util.Locale.ROOT,
                        "%.1f× · %s · %.1f×", tuning.power(),
                        Float.isInfinite(tuning.damage()) ? "∞"
                                : String.format(java.util.Locale.ROOT, "%.0f", tuning.damage()),
                        tuning.speed());
                g.text(font, sliders, w - 12 - font.width(sliders), y + 1, 0xFF8A8F99, false);
            }
        }

        g.fill(11, whereTop - 4, w - 10, whereTop - 3, 0xFFE4E6EB);
        g.text(font, Component.translatable("gui.shooting_star_addition.convergence.where"), 11, whereTop + 1, 0xFF3B4048, false);
        AdditionPanel.keyCap(g, font, w - 22, whereTop, "R", true);
        Component where = Component.translatable(ring
                ? "gui.shooting_star_addition.convergence.ring"
                : "gui.shooting_star_addition.convergence.point");
        g.text(font, where, w - 26 - font.width(where), whereTop + 1, 0xFFF4B73F, false);
        // Each settings row is `line` (22) pixels tall, leaving room for the description drawn
        // under its label.
        AdditionPanel.describe(g, font, whereTop, "convergence.where");

        g.text(font, Component.translatable("gui.shooting_star_addition.convergence.shake"), 11, whereTop + line + 1, 0xFF3B4048, false);
        AdditionPanel.keyCap(g, font, w - 22, whereTop + line, "X", true);
        Component shake = Component.translatable(
                "gui.shooting_star_addition.convergence.shake." + HalleyClientConfig.convergenceShake().name().toLowerCase(java.util.Locale.ROOT));
        g.text(font, shake, w - 26 - font.width(shake), whereTop + line + 1, 0xFFF4B73F, false);
        AdditionPanel.describe(g, font, whereTop + line, "convergence.shake");

        g.text(font, Component.translatable("gui.shooting_star_addition.convergence.film"), 11, whereTop + line * 2 + 1, 0xFF3B4048, false);
        AdditionPanel.keyCap(g, font, w - 22, whereTop + line * 2, "F", true);
        Component film = Component.translatable(
                "gui.shooting_star_addition.convergence.film." + HalleyClientConfig.convergenceFilm().name().toLowerCase(java.util.Locale.ROOT));
        g.text(font, film, w - 26 - font.width(film), whereTop + line * 2 + 1, 0xFFF4B73F, false);
        AdditionPanel.describe(g, font, whereTop + line * 2, "convergence.film");

        y = addonsTop;
        g.fill(11, y - 4, w - 10, y - 3, 0xFFE4E6EB);
        g.text(font, Component.translatable("gui.shooting_star_addition.group.addons")
                .withStyle(ChatFormatting.BOLD), 11, y, 0xFF8A8F99, false);

        y += 12;
        for (Addon addon : ADDONS) {
            boolean installed = false;
            // An add-on counts as installed if any one of its skill ids is among the weapons; for
            // the one with two ids either is enough.
            for (String id : addon.skills()) installed |= onRemote.contains(id);
            addonRow(g, font, y, w, Component.literal(addon.name()), installed, "gui.shooting_star_addition.addon.fires");
            y += 12;
        }
        // Stellar Quartet is judged by `StellarQuartet.installedHere()` instead of skill ids, the
        // same check that chooses the locked hint at the top.
        addonRow(g, font, y, w, Component.literal("Stellar Quartet"), StellarQuartet.installedHere(),
                "gui.shooting_star_addition.addon.unlocks");
        y += 16;

        g.text(font, credit, 11, y, 0xFF8A8F99, false);
        g.text(font, warning, 11, y + 11, 0xFFC0392B, false);
        return h;
    }

    /**
     * Draws one add-on line: a green or grey dot, the name, and at the right edge either `doesKey`
     * text or the missing text.
     */
    private static void addonRow(GuiGraphicsExtractor g, Font font, int y, int w, Component name, boolean installed, String doesKey) {
        AdditionPanel.plate(g, 12, y + 2, 18, y + 8, 0xFF000000 | (installed ? 0x3FAE62 : 0x8A8F99));
        g.text(font, name, 23, y + 1, 0xFF000000 | (installed ? 0x3B4048 : 0x8A8F99), false);
        Component state = installed
                ? Component.translatable(doesKey)
                : Component.translatable("gui.shooting_star_addition.addon.missing");
        g.text(font, state, w - 12 - font.width(state), y + 1, 0xFF000000 | (installed ? 0x2E8A4C : 0xF4B73F), false);
    }

    /** An add-on and the skill ids whose presence shows it is installed. */
    private record Addon(String name, String... skills) {}

    /**
     * Order here is the order of the add-on rows, and the length feeds the card height in
     * `drawCard`.
     */
    private static final Addon[] ADDONS = {
            new Addon("SS-21 Quasar", "quasar"),
            new Addon("SX-01 Solar Flare", "solar_flare"),
            new Addon("SS-22 Hyperion", "hyperion"),
            new Addon("TON 618 Addition", "quasar_jets", "last_light")};
}
