package dev.ss05.halley.client;

import dev.ss05.halley.StellarQuartet;
import dev.ss05.halley.net.ChoicePayload;
import dev.ss05.halley.net.ServerSettings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import org.lwjgl.glfw.GLFW;

/**
 * The options panel: general options at the top, then the section of the card being shown.
 * {@link Card#HALLEY}, {@link Card#LUNA} and {@link Card#PROXIMA} have their own sections;
 * {@link Card#CONVERGENCE} and {@link Card#LOCKED} draw theirs through a {@link CardBody}.
 *
 * <p>Every switch shows its state, its key cap and a small grey explanation underneath the row.
 * While the panel is folded only a short strip with the way back is drawn.
 */
public final class AdditionPanel {

    /** What the card beside the panel is showing; selects the card's section. */
    public enum Card { NONE, HALLEY, LUNA, PROXIMA, CONVERGENCE, LOCKED }

    /** Paints one tab's content below the general options. */
    public interface CardBody { int draw(GuiGraphicsExtractor g, Font font, int y, int width); }

    // Colours.
    public static final int PLATE = 0xFBFAFC;
    /**
     * These colours are plain RGB; call sites add 0xFF000000 to make them opaque.
     */
    public static final int INK = 0x3B4048;        // body text
    public static final int GREY = 0x8A8F99;       // the explanations
    public static final int RULE = 0xE4E6EB;
    public static final int GOLD = 0xF4B73F;       // the accents
    public static final int WARN = 0xC0392B;       // warnings

    /** Bounds of the panel's scale before {@link #SIZE} is applied. */
    public static final float MIN_SCALE = 0.5f;
    public static final float MAX_SCALE = 0.75f;

    private static final int WIDTH = 236;
    /** Extra shrink applied on top of the clamped scale. */
    private static final float SIZE = 0.82f;
    /**
     * Each toggle row takes 14 px plus a 9 px description, so rows step by 23.
     */
    private static final int ROW = 14;
    private static final int DESC = 9;
    private static final int LINE = ROW + DESC;
    /**
     * This is the full height a gold bar takes up, which goldBarHeight() reports to other callers.
     */
    private static final int BAR = 17;

    /** Folds and unfolds the panel. */
    public static final int KEY_FOLD = GLFW.GLFW_KEY_BACKSPACE;

    /**
     * Holds only static state and methods; there are no instances.
     */
    private AdditionPanel() {}

    // ---- Keys ---------------------------------------------------------------

    public static final int KEY_MUSIC = GLFW.GLFW_KEY_M;
    public static final int KEY_COOLDOWN = GLFW.GLFW_KEY_C;
    public static final int KEY_EVAC = GLFW.GLFW_KEY_E;
    public static final int KEY_KEEP_MOON = GLFW.GLFW_KEY_L;
    public static final int KEY_FRAMES = GLFW.GLFW_KEY_F;
    public static final int KEY_EPIC = GLFW.GLFW_KEY_Z;
    public static final int KEY_UNITS = GLFW.GLFW_KEY_MINUS;
    public static final int KEY_STACK = GLFW.GLFW_KEY_EQUAL;
    public static final int KEY_CLOSE = GLFW.GLFW_KEY_LEFT_BRACKET;   // close the menu on pick
    public static final int KEY_TITLES = GLFW.GLFW_KEY_PERIOD;        // announcement title cards
    public static final int KEY_0 = GLFW.GLFW_KEY_0;

    /** Per-setting switch animation: id -> when the setting was last flipped. */
    private static final Map<String, Long> FLIPPED = new HashMap<>();

    /** The key the footer is explaining, and when it was last struck. */
    private static String lastHint;
    private static long lastHintAt;
    /**
     * A struck key's explanation stays in the footer for 6 s.
     */
    private static final long HINT_MILLIS = 6000L;
    /**
     * A switch takes 160 ms to slide.
     */
    private static final float SLIDE_MILLIS = 160f;

    /**
     * Handles a keystroke for whatever the panel is showing.
     *
     * @return true if the key was handled.
     */
    public static boolean key(int key, Card card) {
        // The fold toggle answers either way -- it is the way back to an open panel.
        if (key == KEY_FOLD) {
            HalleyClientConfig.setPlatesFolded(!HalleyClientConfig.platesFolded());
            click(true);
            return true;
        }
        // A folded strip takes no other key.
        if (HalleyClientConfig.platesFolded()) return false;

        if (key == KEY_MUSIC) return flip("music", () ->
            HalleyClientConfig.setLunaMusic(!HalleyClientConfig.lunaMusic()), false);
        if (key == KEY_STACK) return flip("stack_music", () ->
            HalleyClientConfig.setStackMusic(!HalleyClientConfig.stackMusic()), false);
        if (key == KEY_UNITS) return flip("units", () ->
            HalleyClientConfig.setImperial(!HalleyClientConfig.imperial()), false);
        if (key == KEY_TITLES) return flip("title_cards", () ->
            HalleyClientConfig.setTitleCards(!HalleyClientConfig.titleCards()), false);
        if (key == KEY_CLOSE) return flip("close_on_pick", () ->
            HalleyClientConfig.setCloseMenuOnPick(!HalleyClientConfig.closeMenuOnPick()), false);

        if (key == KEY_COOLDOWN) {
            // Refuse locally when the server doesn't allow it here, and say so.
            if (!allowedHere()) {
                // A refusal leaves the setting as it is but still consumes the key, shows the hint
                // and plays the lower-pitched click.
                hint("no_cooldown");
                click(false);
                return true;
            }
            // Only no-cooldown, epic and evac pass true here, since those are the values
            // ChoicePayload carries.
            return flip("no_cooldown", () ->
                HalleyClientConfig.setNoCooldown(!HalleyClientConfig.noCooldown()), true);
        }

        // Epic and keep-moon react only on the Luna card, where their rows are drawn.
        if (key == KEY_EPIC && card == Card.LUNA) return flip("epic", () ->
            HalleyClientConfig.setEpicMode(!HalleyClientConfig.epicMode()), true);
        if (key == KEY_KEEP_MOON && card == Card.LUNA) return flip("keep_moon", () ->
            HalleyClientConfig.setKeepMoon(!HalleyClientConfig.keepMoon()), false);

        // Impact frames cycle through their modes; the switch only animates when leaving
        // soft or off.
        if (key == KEY_FRAMES && (card == Card.HALLEY || card == Card.LUNA)) {
            HalleyClientConfig.ImpactFrames was = HalleyClientConfig.impactFrames();
            HalleyClientConfig.setImpactFrames(was.next());
            if (was == HalleyClientConfig.ImpactFrames.SOFT || was == HalleyClientConfig.ImpactFrames.OFF) {
                // Leaving any other mode records no flip time, so the switch does not slide for
                // that step.
                FLIPPED.put("frames", Util.getMillis());
            }
            hint("frames");
            click(true);
            return true;
        }
        // Evac reacts only while the group is open and only on Halley or Luna, which is where
        // lessUsed() draws its row.
        if (key == KEY_EVAC && (card == Card.HALLEY || card == Card.LUNA)
                && HalleyClientConfig.lessUsedOpen()) {
            return flip("evac", () ->
                HalleyClientConfig.setEvacLift(!HalleyClientConfig.evacLift()), true);
        }

        // General keys above this point work on any card; the card keys below need a card with its
        // own section.
        if (card == Card.NONE || card == Card.LOCKED) return false;

        // The "Less used" group collapses too -- but only where it has anything in it.
        if (key == KEY_0 && hasLessUsed(card)) {
            HalleyClientConfig.setLessUsedOpen(!HalleyClientConfig.lessUsedOpen());
            click(true);
            return true;
        }

        if (card == Card.HALLEY) {
            // Digits 1-5 toggle Halley's look rows; 6 is further down, inside the group.
            switch (key - KEY_0) {
                case 1 -> { return flip("sky", () ->
                    HalleyClientConfig.setSky(!HalleyClientConfig.sky()), false); }
                case 2 -> { return flip("darken_land", () ->
                    HalleyClientConfig.setDarkenLand(!HalleyClientConfig.darkenLand()), false); }
                case 3 -> { return flip("extra_effects", () ->
                    HalleyClientConfig.setExtraEffects(!HalleyClientConfig.extraEffects()), false); }
                case 4 -> { return flip("world_flashes", () ->
                    HalleyClientConfig.setWorldFlashes(!HalleyClientConfig.worldFlashes()), false); }
                case 5 -> { return flip("comet_marker", () ->
                    HalleyClientConfig.setCometMarker(!HalleyClientConfig.cometMarker()), false); }
            }
        }

        // Shader Packs -- only while the group is open, since that is where it lives.
        if (key == KEY_0 + 6 && hasLessUsed(card) && HalleyClientConfig.lessUsedOpen()) {
            // Cycles through the modes in declaration order, wrapping from the last back to the
            // first.
            HalleyClientConfig.PackMode[] modes = HalleyClientConfig.PackMode.values();
            HalleyClientConfig.setShaderPacks(modes[
                (HalleyClientConfig.shaderPacks().ordinal() + 1) % modes.length]);
            hint("shader_packs");
            click(true);
            return true;
        }

        return false;
    }

    /** Flips a switch, starts its animation and footer hint, and -- where the server needs
     *  the choice -- sends it. */
    private static boolean flip(String id, Runnable change, boolean sendToServer) {
        // The setting changes before the flip time is recorded, so the next frame animates towards
        // the new state.
        change.run();
        FLIPPED.put(id, Util.getMillis());
        hint(id);
        if (sendToServer) sendChoice();
        click(true);
        return true;
    }

    private static void hint(String id) {
        lastHint = id;
        lastHintAt = Util.getMillis();
    }

    private static boolean hasLessUsed(Card card) {
        return card == Card.HALLEY || card == Card.LUNA || card == Card.PROXIMA;
    }

    /** Pushes the no-cooldown/evac/epic/install choices to the server. */
    public static void sendChoice() {
        // If the server has not registered the channel, nothing is sent and no error is raised.
        if (ClientPlayNetworking.canSend(ChoicePayload.TYPE)) {
            ClientPlayNetworking.send(new ChoicePayload(
                HalleyClientConfig.noCooldown(), HalleyClientConfig.evacLift(),
                HalleyClientConfig.epicMode(), StellarQuartet.installedHere()));
        }
    }

    /** The text drawn on a key cap for the keys that aren't plain letters or digits. */
    private static String keyName(int key) {
        // Letter and digit caps are passed to row() as literal strings; any other key not listed
        // here is drawn as "?".
        return switch (key) {
            case KEY_UNITS -> "-";
            case KEY_TITLES -> ".";
            case KEY_STACK -> "=";
            case KEY_CLOSE -> "[";
            case KEY_FOLD -> "Backspace";
            default -> "?";
        };
    }

    /** Plays the UI click; a refusal is pitched lower. */
    public static void click(boolean on) {
        // Pitch is 1.0 for an accepted key and 0.6 for a refusal; volume is 0.5 in both cases.
        Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), on ? 1f : 0.6f, 0.5f));
    }

    private static boolean allowedHere() {
        LocalPlayer player = Minecraft.getInstance().player;
        // A null player counts as neither creative nor spectator, so in that case only the
        // survival setting can allow it.
        return ServerSettings.known() && ServerSettings.noCooldown()
            && (ServerSettings.survival()
                || player != null && (player.isCreative() || player.isSpectator()));
    }

    // ---- Drawing ------------------------------------------------------------

    /** Draws the whole panel: general options, then this tab's section. */
    public static void draw(GuiGraphicsExtractor g, Card card, CardBody body) {
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        g.nextStratum();
        // Every push needs the matching pop at the end, or the transform leaks into whatever is
        // drawn next.
        g.pose().pushMatrix();
        g.pose().translate(8, 8);

        // Scale with the gui width, but never below one screen pixel per unit.
        float scale = Math.max(Mth.clamp(g.guiWidth() / 860f, MIN_SCALE, MAX_SCALE) * SIZE,
            1f / minecraft.getWindow().getGuiScale());
        // Worked example: with a gui width of 430 and a gui scale of 2, the clamp gives 0.5, times
        // SIZE is 0.41, and the floor of 1/2 raises it to 0.5. With a gui width of 860 or more the
        // clamp caps at 0.75, which gives about 0.615.
        g.pose().scale(scale, scale);

        if (HalleyClientConfig.platesFolded()) {
            folded(g, font);
        } else {
            int w = width(font);
            int top = general(g, font, w);
            int y = top + 6;
            switch (card) {
                case LUNA -> luna(g, font, y, w);
                case HALLEY -> halley(g, font, y, w);
                case PROXIMA -> proxima(g, font, y, w);
                // These cards draw their own body below the general options.
                case CONVERGENCE, LOCKED -> body.draw(g, font, y, w);
                default -> {}
            }
        }

        g.pose().popMatrix();
    }

    /** Wide enough that the longest of these texts fits, so nothing has to be clipped. */
    private static int width(Font font) {
        // The 22 px added covers the 11 px left text inset and the 10 px right margin, with one
        // pixel to spare.
        int w = WIDTH;
        for (String s : new String[] {
                "no_cooldown.disabled", "no_cooldown.not_survival", "card.help" }) {
            w = Math.max(w, font.width(Component.translatable(
                "gui.shooting_star_addition." + s)) + 22);
        }
        return w;
    }

    /** What stands in for the whole panel: one plate and the way back. */
    private static void folded(GuiGraphicsExtractor g, Font font) {
        Component title = Component.translatable("gui.shooting_star_addition.panel.short")
            .withStyle(ChatFormatting.BOLD);
        Component show = Component.translatable("gui.shooting_star_addition.fold.show");
        String key = keyName(KEY_FOLD);
        // Adds up the 11 px inset, the title, an 8 px gap, the prompt, an 8 px gap, the key cap
        // and a 10 px right margin.
        int w = 11 + font.width(title) + 8 + font.width(show) + 8 + capWidth(font, key) + 10;

        // The shadow is drawn first, offset by 2,3 at low alpha, so the main plate covers all of
        // it but that offset edge.
        plate(g, 2, 3, w + 2, 23, 0x26000000);
        plate(g, 0, 0, w, 20, 0xF4FBFAFC);
        g.fill(0, 2, 3, 18, 0xFFF4B73F);
        g.text(font, title, 11, 6, 0xFF3B4048, false);
        int x = 11 + font.width(title) + 8;
        g.text(font, show, x, 6, 0xFF8A8F99, false);
        keyCap(g, font, x + font.width(show) + 8, 5, key, true);
    }

    private static int general(GuiGraphicsExtractor g, Font font, int w) {
        boolean allowed = allowedHere();
        // The switch shows off whenever the option is not allowed here, even if the stored setting
        // is on.
        boolean on = allowed && HalleyClientConfig.noCooldown();
        int statusColor = GREY;
        Component status;
        if (!ServerSettings.known()) {
            status = Component.translatable("gui.shooting_star_addition.no_cooldown.unknown");
        } else if (!ServerSettings.noCooldown()) {
            status = Component.translatable("gui.shooting_star_addition.no_cooldown.disabled");
        } else if (!allowed) {
            // Say it plainly, in the warning colour, rather than pretending the feature is on.
            status = Component.translatable("gui.shooting_star_addition.no_cooldown.not_survival");
            statusColor = WARN;
        } else {
            status = Component.translatable("gui.shooting_star_addition.no_cooldown.yours",
                Component.translatable(ServerSettings.survival()
                    ? "gui.shooting_star_addition.no_cooldown.everyone"
                    : "gui.shooting_star_addition.no_cooldown.creative"));
            statusColor = INK;
        }

        // This comes to 191 and must cover the six rows starting at y=26, the status line and the
        // right-click line at y+15 = 179. Adding a row here means adding a LINE to this sum.
        int h = 39 + 5 * LINE + DESC + 8 + 3 + 17;

        plate(g, 2, 3, w + 2, h + 3, 0x26000000);
        plate(g, 0, 0, w, h, 0xF4FBFAFC);
        g.fill(0, 2, 3, h - 2, 0xFFF4B73F);

        g.text(font, Component.translatable("gui.shooting_star_addition.panel")
            .withStyle(ChatFormatting.BOLD), 11, 7, 0xFF3B4048, false);
        // The way back to a folded panel is stated next to the title.
        String foldKey = keyName(KEY_FOLD);
        Component fold = Component.translatable("gui.shooting_star_addition.fold");
        // Caps are right-aligned 10 px from the panel edge, with their label 4 px to the left.
        int capX = w - 10 - capWidth(font, foldKey);
        keyCap(g, font, capX, 6, foldKey, true);
        g.text(font, fold, capX - 4 - font.width(fold), 7, 0xFF000000 | GREY, false);
        g.fill(11, 19, w - 10, 20, 0xFFE4E6EB);

        int y = 26;
        row(g, font, y, "music", "M", HalleyClientConfig.lunaMusic(), true, w);
        y += LINE;
        row(g, font, y, "stack_music", keyName(KEY_STACK),
            HalleyClientConfig.stackMusic(), true, w);
        y += LINE;
        row(g, font, y, "units", keyName(KEY_UNITS), HalleyClientConfig.imperial(),
            true, w, "units.miles", "units.km");
        y += LINE;
        row(g, font, y, "title_cards", keyName(KEY_TITLES), HalleyClientConfig.titleCards(),
            true, w);
        y += LINE;
        row(g, font, y, "close_on_pick", keyName(KEY_CLOSE),
            HalleyClientConfig.closeMenuOnPick(), true, w);
        y += LINE;
        row(g, font, y, "no_cooldown", "C", on, allowed, w);
        y += LINE;
        g.text(font, status, 11, y, 0xFF000000 | statusColor, false);
        g.fill(11, y + 11, w - 10, y + 12, 0xFFE4E6EB);
        g.text(font, Component.translatable("gui.shooting_star_addition.right_click"),
            11, y + 15, 0xFFF4B73F, false);
        return h;
    }

    /** Backdrop, border and title for a section card. Returns the y where rows begin. */
    private static int cardTop(GuiGraphicsExtractor g, Font font, int top, int w, int h,
                               String titleKey, int colour) {
        plate(g, 2, top + 3, w + 2, top + h + 3, 0x26000000);
        plate(g, 0, top, w, top + h, 0xF4FBFAFC);
        g.fill(0, top + 2, 3, top + h - 2, 0xFF000000 | colour);
        g.text(font, Component.translatable(titleKey).withStyle(ChatFormatting.BOLD),
            11, top + 7, 0xFF3B4048, false);
        g.text(font, Component.translatable("gui.shooting_star_addition.card.only"),
            11, top + 18, 0xFF000000 | GREY, false);
        g.fill(11, top + 30, w - 10, top + 31, 0xFFE4E6EB);
        // Rows start 6 px below the rule that sits 30 px under the top edge.
        return top + 30 + 6;
    }

    /** A small heading above a group of rows, so related switches read as a block. When the
     *  group can be hidden, the heading becomes the control: a key cap and the state.
     *  Returns the y where its rows begin. */
    private static int group(GuiGraphicsExtractor g, Font font, int y, int w,
                             String nameKey, String toggleKey, int count) {
        Component name = Component.translatable(nameKey).withStyle(ChatFormatting.BOLD);
        g.text(font, name, 11, y, 0xFF000000 | GREY, false);
        if (toggleKey != null) {
            boolean open = HalleyClientConfig.lessUsedOpen();
            Component state = Component.translatable(open
                ? "gui.shooting_star_addition.group.open"
                : "gui.shooting_star_addition.group.closed", count);
            int capX = w - 10 - capWidth(font, toggleKey);
            keyCap(g, font, capX, y - 1, toggleKey, true);
            g.text(font, state, capX - 4 - font.width(state), y, 0xFF000000 | GREY, false);
        }
        // A heading takes 12 px before its first row.
        return y + 12;
    }

    /** The bottom bar. It shows the card's help, and once a key is struck it says what the
     *  key does. */
    private static void footer(GuiGraphicsExtractor g, Font font, int y, int w) {
        g.fill(11, y - 3, w - 10, y - 2, 0xFFE4E6EB);
        // Before any key is struck, lastHint is null, so the card help shows. A hint lasts 6 s and
        // reuses the same ".hint" key that describe() draws under the matching row.
        boolean recent = lastHint != null && Util.getMillis() - lastHintAt < HINT_MILLIS;
        Component line = Component.translatable(recent
            ? "gui.shooting_star_addition." + lastHint + ".hint"
            : "gui.shooting_star_addition.card.help");
        g.text(font, line, 11, y + 1, 0xFF000000 | (recent ? INK : GREY), false);
    }

    /** How many rows the "Less used" group holds: Proxima B has only Shader Packs. */
    private static int lessUsedRows(Card card) {
        // This must match the rows lessUsed() draws, or the card heights drift: Proxima draws only
        // Shader Packs, every other card draws that row and Evac.
        return card == Card.PROXIMA ? 1 : 2;
    }

    private static void halley(GuiGraphicsExtractor g, Font font, int top, int w) {
        boolean less = HalleyClientConfig.lessUsedOpen();
        // The height is 241 with the group closed and 287 when open (two rows of 23). The footer
        // is placed from h, so h must match the rows drawn below.
        int h = 223 + (less ? lessUsedRows(Card.HALLEY) * LINE : 0) + 18;
        int y = cardTop(g, font, top, w, h, "gui.shooting_star_addition.card.halley", 0x8FD8FF);
        y = group(g, font, y, w, "gui.shooting_star_addition.group.look", null, 0);
        row(g, font, y, "sky", "1", HalleyClientConfig.sky(), true, w); y += LINE;
        row(g, font, y, "darken_land", "2", HalleyClientConfig.darkenLand(), true, w); y += LINE;
        row(g, font, y, "extra_effects", "3", HalleyClientConfig.extraEffects(), true, w); y += LINE;
        row(g, font, y, "world_flashes", "4", HalleyClientConfig.worldFlashes(), true, w); y += LINE;
        row(g, font, y, "comet_marker", "5", HalleyClientConfig.cometMarker(), true, w);
        // The extra 4 px separates one group from the next.
        y += LINE + 4;
        y = group(g, font, y, w, "gui.shooting_star_addition.group.impact", null, 0);
        frames(g, font, y, w);
        y += LINE + 4;
        y = lessUsed(g, font, y, w, Card.HALLEY);
        // The footer sits 14 px above the bottom of the card.
        footer(g, font, top + h - 14, w);
    }

    private static void luna(GuiGraphicsExtractor g, Font font, int top, int w) {
        boolean less = HalleyClientConfig.lessUsedOpen();
        // The height is 172 with the group closed and 218 when open.
        int h = 154 + (less ? lessUsedRows(Card.LUNA) * LINE : 0) + 18;
        int y = cardTop(g, font, top, w, h, "gui.shooting_star_addition.card.luna", 0xFF8A3D);
        y = group(g, font, y, w, "gui.shooting_star_addition.group.fall", null, 0);
        row(g, font, y, "epic", "Z", HalleyClientConfig.epicMode(), true, w); y += LINE;
        row(g, font, y, "keep_moon", "L", HalleyClientConfig.keepMoon(), true, w); y += LINE + 4;
        y = group(g, font, y, w, "gui.shooting_star_addition.group.impact", null, 0);
        frames(g, font, y, w);
        y += LINE + 4;
        y = lessUsed(g, font, y, w, Card.LUNA);
        footer(g, font, top + h - 14, w);
    }

    private static void proxima(GuiGraphicsExtractor g, Font font, int top, int w) {
        boolean less = HalleyClientConfig.lessUsedOpen();
        // Proxima has only general options, so only the "Less used" bar follows its note.
        int h = 81 + (less ? lessUsedRows(Card.PROXIMA) * LINE : 0) + 18;
        // The height is 99 with the group closed and 122 when open, since Proxima adds one row of
        // 23.
        int y = cardTop(g, font, top, w, h, "gui.shooting_star_addition.card.proxima", 0xFF2E63);
        g.text(font, Component.translatable("gui.shooting_star_addition.card.proxima.general"),
            11, y, 0xFF000000 | GREY, false);
        g.text(font, Component.translatable("gui.shooting_star_addition.card.proxima.general2"),
            11, y + 11, 0xFF000000 | GREY, false);
        // Moves past the two note lines, which are 11 px apart, plus a gap.
        y += 28;
        y = lessUsed(g, font, y, w, Card.PROXIMA);
        footer(g, font, top + h - 14, w);
    }

    /** The gold bar and -- when open -- Shader Packs and Evac. */
    private static int lessUsed(GuiGraphicsExtractor g, Font font, int y, int w, Card card) {
        y = lessUsedBar(g, font, y, w, lessUsedRows(card));
        // A closed group draws only its bar, which matches the closed card heights.
        if (!HalleyClientConfig.lessUsedOpen()) return y;
        valueRow(g, font, y, "shader_packs", "6",
            "gui.shooting_star_addition.shader_packs."
                + HalleyClientConfig.shaderPacks().name().toLowerCase(Locale.ROOT), w);
        y += LINE;
        // Proxima has no evac row.
        if (card != Card.PROXIMA) {
            row(g, font, y, "evac", "E", HalleyClientConfig.evacLift(), true, w, "evac.up", "evac.edge");
            y += LINE;
        }
        return y;
    }

    /** Impact frames has more than two modes, so its "on" label names which one is set. */
    private static void frames(GuiGraphicsExtractor g, Font font, int y, int w) {
        HalleyClientConfig.ImpactFrames frames = HalleyClientConfig.impactFrames();
        // Any mode other than OFF counts as on; every mode other than SOFT is labelled "full".
        row(g, font, y, "frames", "F", frames != HalleyClientConfig.ImpactFrames.OFF, true, w,
            frames == HalleyClientConfig.ImpactFrames.SOFT ? "frames.soft" : "frames.full", "off");
    }

    /**
     * One toggle row: the name on the left; on the right the state text, the key cap and an
     * animated switch; and a small description underneath.
     */
    private static void row(GuiGraphicsExtractor g, Font font, int y, String label, String key,
                            boolean on, boolean enabled, int w) {
        row(g, font, y, label, key, on, enabled, w, "on", "off");
    }

    private static void row(GuiGraphicsExtractor g, Font font, int y, String label, String key,
                            boolean on, boolean enabled, int w, String onWord, String offWord) {
        // Disabled options dim their name.
        g.text(font, Component.translatable("gui.shooting_star_addition." + label),
            11, y + 1, 0xFF000000 | (enabled ? INK : GREY), false);

        int sw = 26;
        int sx = w - 12 - sw;
        int capX = sx - 6 - capWidth(font, key);
        keyCap(g, font, capX, y, key, enabled);

        // FLIPPED is keyed by the row label, so a flip id must equal the label its row is drawn
        // with. A label that was never flipped defaults to time 0, which gives slide 1, so the
        // switch sits at rest.
        float slide = Mth.clamp((Util.getMillis() - FLIPPED.getOrDefault(label, 0L)) / SLIDE_MILLIS, 0f, 1f);
        // At slide 0.5 this gives 0.5, but the ends are flattened: 0.1 becomes 0.028.
        slide = slide * slide * (3f - 2f * slide); // smoothstep: the handle leaves, then lands
        // When on, the knob moves from 0 towards 1; when off, the same curve runs backwards from 1
        // to 0.
        float at = on ? slide : 1f - slide;
        // A disabled switch ignores the animation and always shows the flat RULE track.
        int track = !enabled ? RULE : lerp(0xC9CDD4, GOLD, at);
        plate(g, sx, y, sx + sw, y + 10, 0xFF000000 | track);
        // The knob travels sw - 10 = 16 px: at 0 it sits at sx+1, at 1 at sx+17. Since it is 8 px
        // wide, it ends at sx+25, one pixel inside the 26 px track.
        int knob = sx + 1 + Math.round((sw - 10) * at);
        plate(g, knob, y + 1, knob + 8, y + 9, 0xFF000000 | (enabled ? 0xFFFFFF : 0xF0F1F3));

        // The state text, left of the key cap.
        Component state = Component.translatable("gui.shooting_star_addition."
            + (on ? onWord : offWord));
        g.text(font, state, capX - 4 - font.width(state), y + 1,
            0xFF000000 | (on ? GOLD : GREY), false);

        describe(g, font, y, label);
    }

    /** One line of description under a row, grey at 0.8 scale. */
    public static void describe(GuiGraphicsExtractor g, Font font, int y, String label) {
        g.pose().pushMatrix();
        g.pose().translate(11, y + 12);
        g.pose().scale(0.8f, 0.8f);
        g.text(font, Component.translatable("gui.shooting_star_addition." + label + ".hint"),
            0, 0, 0xFF000000 | GREY, false);
        g.pose().popMatrix();
    }

    /**
     * The "Less used" bar: a chevron, the group's name, its state and the 0 key.
     * It breathes while closed, so the folded group is noticed.
     */
    private static int lessUsedBar(GuiGraphicsExtractor g, Font font, int y, int w, int options) {
        boolean open = HalleyClientConfig.lessUsedOpen();
        Component name = Component.literal(open ? "▼ " : "▶ ")
            .append(Component.translatable("gui.shooting_star_addition.group.less")
            .withStyle(ChatFormatting.BOLD));
        Component state = Component.translatable(open
            ? "gui.shooting_star_addition.group.open"
            : "gui.shooting_star_addition.group.closed", options);
        return goldBar(g, font, y, w, name, state, "0", !open);
    }

    /** Paints a full-width gold bar with a name, a state and a key cap; returns the y below it. */
    public static int goldBar(GuiGraphicsExtractor g, Font font, int y, int w,
                              Component name, Component state, String key, boolean breathe) {
        // The bar fills from y-3 to y+13, and BAR adds a gap before the next row.
        int rule = BAR - 4;

        // The breath only shifts the fill colour, so the bar keeps its shape.
        float breath = breathe ? 0.5f + 0.5f * (float) Math.sin(Util.getMillis() / 320.0) : 0f;
        // A breath of 0 to 1 follows a sine with a period of about 2 s (2π × 320 ms).
        plate(g, 8, y - 3, w - 7, y + rule, 0xFF000000 | lerp(0xFFF4DA, 0xFFE2A0, breath));
        g.fill(8, y - 2, 10, y + rule - 1, 0xFFF4B73F);

        g.text(font, name, 14, y + 1, 0xFF3B4048, false);
        int capX = w - 12 - capWidth(font, key);
        keyCap(g, font, capX, y, key, true);
        g.text(font, state, capX - 4 - font.width(state), y + 1,
            0xFF000000 | (breathe ? INK : GREY), false);
        return y + BAR;
    }

    /** The full height {@link #goldBar} takes up. */
    public static int goldBarHeight() { return BAR; }

    /** A row whose value is a choice rather than a toggle: the name, the current choice in
     *  gold, and a key to cycle it. */
    private static void valueRow(GuiGraphicsExtractor g, Font font, int y, String id,
                                 String key, String valueKey, int w) {
        g.text(font, Component.translatable("gui.shooting_star_addition." + id),
            11, y + 1, 0xFF3B4048, false);
        int capX = w - 10 - capWidth(font, key);
        keyCap(g, font, capX, y, key, true);
        Component value = Component.translatable(valueKey);
        g.text(font, value, capX - 4 - font.width(value), y + 1, 0xFFF4B73F, false);
        describe(g, font, y, id);
    }

    /** The drawn width of a key cap: padded about its glyph, at least 12 so the caps of a
     *  column line up. */
    private static int capWidth(Font font, String key) {
        // For example, "Backspace" is drawn as its glyph width plus 6, while a narrow glyph still
        // gets 12.
        return Math.max(12, font.width(key) + 6);
    }

    /** A small plate holding the key that triggers an option. */
    public static void keyCap(GuiGraphicsExtractor g, Font font, int x, int y, String key, boolean enabled) {
        int w = capWidth(font, key);
        plate(g, x, y - 1, x + w, y + 11, 0xFF000000 | (enabled ? INK : GREY));
        plate(g, x + 1, y, x + w - 1, y + 10, 0xFFFBFAFC);
        g.text(font, key, x + w / 2 - font.width(key) / 2, y + 2,
            0xFF000000 | (enabled ? INK : GREY), false);
    }

    /** A plate with near-square corners (1 px bitten off each corner). */
    public static void plate(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int argb) {
        // Three fills leave the four corner pixels unpainted: the middle spans the full height,
        // and the two side columns stop one pixel short at each end.
        g.fill(x0 + 1, y0, x1 - 1, y1, argb);
        g.fill(x0, y0 + 1, x0 + 1, y1 - 1, argb);
        g.fill(x1 - 1, y0 + 1, x1, y1 - 1, argb);
    }

    /**
     * Blends each RGB channel on its own and drops any alpha; callers add 0xFF000000 back. For
     * example, lerp(0xC9CDD4, GOLD, 0.5) gives 0xDFC28A, because 222.5 and 137.5 round up.
     */
    private static int lerp(int a, int b, float k) {
        int r = Math.round(Mth.lerp(k, (a >> 16) & 0xFF, (b >> 16) & 0xFF));
        int gr = Math.round(Mth.lerp(k, (a >> 8) & 0xFF, (b >> 8) & 0xFF));
        int bl = Math.round(Mth.lerp(k, a & 0xFF, b & 0xFF));
        return (r << 16) | (gr << 8) | bl;
    }
}
