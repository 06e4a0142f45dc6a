/*
 * Drives the options panel through Host.run with keys and commands, then checks its state two
 * ways. Screenshots are sampled at fixed GUI points for the panel's gold edge, the menu's plate
 * and the selected card's edge colour. The saved client config is read with a regex for each
 * option. Several tests run the host twice in one directory, or seed a config first, to show that
 * choices persist and what the server permits or rejects.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The options panel beside the remote's menu, its cards and the convergence plate, driven by keys. */
class PanelTest {
    /**
     * Card edge colours per skill, plus the grey "missing" mark drawn beside a locked card's
     * needs.
     */
    private static final int GOLD = 0xF4B73F, HALLEY = 0x8FD8FF, LUNA = 0xFF8A3D, PROXIMA = 0xFF2E63,
            CONVERGENCE = 0xB9A4FF, QUASAR_JETS = 0xA8C8FF, MISSING = 0x8A8F99;

    /** Tokens: "/cmd+arg" a command, "shot" F2, else a key. */
    private static String run(Path dir, String... tokens) throws Exception {
        StringBuilder in = new StringBuilder();
        for (String t : tokens) {
            // "/tick+sprint+5" becomes "/tick sprint 5", "shot" becomes "key F2" and "4" becomes
            // "key 4", one per line.
            in.append(t.startsWith("/") ? t.replace('+', ' ') : "key " + (t.equals("shot") ? "F2" : t)).append('\n');
        }
        return Host.run(dir, in.toString());
    }

    private static List<BufferedImage> shots(Path dir) throws Exception {
        try (var files = Files.list(dir.resolve("screenshots"))) {
            // Sorted by path; the tests index this list in the order the shots were taken.
            return files.sorted().map(f -> {
                try { return ImageIO.read(f.toFile()); } catch (Exception e) { throw new AssertionError(e); }
            }).toList();
        }
    }

    /** The colour at GUI point x, y; the shot is at GUI scale 2. */
    private static int px(BufferedImage shot, int x, int y) { return shot.getRGB(x * 2, y * 2) & 0xFFFFFF; }

    /** The panel's gold edge (top left), the menu's plate (middle) and the card's edge below the panel. */
    private static boolean panel(BufferedImage s) { return px(s, 8, 50) == GOLD; }
    /**
     * The menu counts as open when the blue channel at the screen's middle exceeds 100.
     */
    private static boolean menu(BufferedImage s) { return (px(s, 300, 100) & 0xFF) > 100; }
    private static int card(BufferedImage s) { return px(s, 8, 120); }

    private static String cfg(Path dir, String key) throws Exception {
        // (?m) lets ^ and $ match each line. The value is captured raw, quotes included, which is
        // why enum options compare against "\"OFF\"".
        Matcher m = Pattern.compile("(?m)^" + key + " = (.*)$")
                .matcher(Files.readString(dir.resolve("config/shooting_star_addition-client.toml")));
        assertTrue(m.find(), key);
        return m.group(1);
    }

    @Test
    void menuOpensWithThePanelAndBackspaceFoldsIt(@TempDir Path dir) throws Exception {
        // M pressed while folded must be ignored, and the second Backspace unfolds the strip for
        // the last shot.
        run(dir, "H", "shot", "BACKSPACE", "M", "shot", "BACKSPACE", "shot");
        var s = shots(dir);
        assertEquals(3, s.size());
        assertTrue(panel(s.get(0)) && menu(s.get(0)));
        assertTrue(!panel(s.get(1)) && menu(s.get(1)));
        assertTrue(panel(s.get(2)));
        assertEquals("true", cfg(dir, "music"), "a folded strip takes no key but Backspace");
        assertEquals("false", cfg(dir, "plates_folded"));
    }

    @Test
    void generalKeysFlipAndSurviveARestartWhereCloseOnPickLeavesTheMenu(@TempDir Path dir) throws Exception {
        // M, EQUAL, MINUS and PERIOD each flip one general option. LEFT_BRACKET's effect shows
        // only in the second run, where picking a skill closes the menu.
        run(dir, "H", "M", "EQUAL", "MINUS", "PERIOD", "LEFT_BRACKET");
        assertEquals("false", cfg(dir, "music"));
        assertEquals("true", cfg(dir, "stack_music"));
        assertEquals("true", cfg(dir, "imperial_units"));
        assertEquals("false", cfg(dir, "title_cards"));
        // The second run reuses the directory, so the options saved by the first are still in
        // force.
        run(dir, "H", "shot", "4", "shot");
        var s = shots(dir);
        assertTrue(panel(s.get(0)) && menu(s.get(0)));
        assertTrue(!panel(s.get(1)) && !menu(s.get(1)), "picking a skill left the menu");
        assertEquals("true", cfg(dir, "close_menu_on_pick"));
        assertEquals("false", cfg(dir, "music"));
    }

    @Test
    void noCooldownFlipsOnlyWhereTheServerAllowsAndReachesIt(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/shooting_star_addition-common.toml"), "[no_cooldown]\nno_cooldown = true\n");
        String out = run(dir, "H", "1", "C", "ESCAPE", "/gamemode+creative", "R", "/tick+sprint+5", "R",
                "/tick+sprint+5", "H", "C", "ESCAPE", "R", "/tick+sprint+5", "R", "/tick+sprint+5");
        // Survival: C was refused. Creative: the first pair of casts lands (on by default), the pair after C is held.
        assertEquals(2, out.split("still on its way", -1).length - 1, out);
        // The from-index finds the second "Sprint completed", so the first refusal comes only
        // after the first creative pair has finished.
        assertTrue(out.indexOf("still on its way") > out.indexOf("Sprint completed", out.indexOf("Sprint completed") + 1), out);
        // C in creative switched the option off, and that choice was saved.
        assertEquals("false", cfg(dir, "no_cooldown"));
    }

    @Test
    void noCooldownCannotBeChosenWhereTheServerForbidsIt(@TempDir Path dir) throws Exception {
        // Without the server's permission C changes nothing, yet the second cast is still refused
        // once, so the cooldown applies.
        String out = run(dir, "/gamemode+creative", "H", "1", "C", "ESCAPE", "R", "/tick+sprint+5", "R", "/tick+sprint+5");
        assertEquals(1, out.split("still on its way", -1).length - 1, out);
        // The refused toggle leaves the default true in the client config.
        assertEquals("true", cfg(dir, "no_cooldown"));
    }

    @Test
    void theCardFollowsTheSelectedSkill(@TempDir Path dir) throws Exception {
        // Four shots, each with a different skill's card selected, after a run of card keys, DOWN
        // and ENTER steps that set the options checked below.
        run(dir, "H", "4", "1", "2", "3", "4", "5", "F", "0", "6", "E", "shot",
                "DOWN", "ENTER", "Z", "L", "F", "shot", "DOWN", "ENTER", "shot", "DOWN", "DOWN", "DOWN", "ENTER", "shot");
        var s = shots(dir);
        // Each card is identified only by its edge colour below the panel.
        assertEquals(List.of(HALLEY, LUNA, PROXIMA, QUASAR_JETS), s.stream().map(PanelTest::card).toList());
        for (String k : List.of("sky", "darken_land", "extra_effects", "world_flashes", "comet_marker", "evac_lift"))
            assertEquals("false", cfg(dir, k), k);
        assertEquals("\"OFF\"", cfg(dir, "impact_frames"));
        assertEquals("true", cfg(dir, "less_used_open"));
        assertEquals("\"ON\"", cfg(dir, "shader_packs"));
        assertEquals("true", cfg(dir, "epic_mode"));
        assertEquals("true", cfg(dir, "keep_moon"));
        // The locked card's needs: TON 618 Addition, TON 618 and SS-21 Quasar, each with the grey "missing" mark.
        for (int y : new int[] {133, 139, 145}) assertEquals(MISSING, px(s.get(3), 15, y), "need at " + y);
    }

    @Test
    void convergencePlateTicksWeaponsAndSendsThem(@TempDir Path dir) throws Exception {
        // 7 picks Convergence, 1 and 3 tick two weapons, and R, X and F set the ring, shake and
        // film; the strike command then sends the ticked weapons.
        String out = run(dir, "H", "7", "1", "3", "0", "R", "X", "F", "shot", "ESCAPE",
                "/ssa+strike+stellar_convergence", "/tick+sprint+5");
        assertEquals(CONVERGENCE, card(shots(dir).get(0)));
        // The ticked weapons are saved as a quoted list in ticking order.
        assertEquals("[\"the_shooting_star\", \"gravitia\"]", cfg(dir, "weapons"));
        assertEquals("true", cfg(dir, "ring"));
        assertEquals("\"GENTLE\"", cfg(dir, "shake"));
        assertEquals("\"PANELS\"", cfg(dir, "film"));
        assertTrue(out.contains("cast Stellar Convergence: [the_shooting_star+"), out);
    }

    @Test
    void savedWeaponsReachTheServerOnJoinWithoutUnknownIds(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // A seeded list with one id ("nope") that the server must drop.
        Files.writeString(dir.resolve("config/shooting_star_addition-client.toml"),
                "[convergence]\nweapons = [\"nope\", \"halley\", \"gungnir\"]\n");
        // The two tick sprint runs before the cast, and the saved weapons are expected on the
        // server by then.
        String out = run(dir, "/tick+sprint+2", "/ssa+strike+stellar_convergence", "/tick+sprint+5");
        Matcher m = Pattern.compile("cast Stellar Convergence: \\[([^]]*)]").matcher(out);
        assertTrue(m.find(), out);
        // The known ids survive and the unknown one is gone.
        assertTrue(m.group(1).contains("halley") && m.group(1).contains("gungnir") && !m.group(1).contains("nope"), m.group(1));
    }

    @Test
    void digitsReachTheMenuOnCardsThatDoNotUseThem(@TempDir Path dir) throws Exception {
        // Locked card: 4 picks Halley; Halley's card: 4 is its own, and Z and E (group closed) are not.
        run(dir, "H", "9", "4", "4", "Z", "E", "shot");
        assertEquals(HALLEY, card(shots(dir).get(0)));
        // The second 4 was the Halley card's own key and flipped world_flashes. Z and E fell
        // through without touching Luna's epic_mode or the closed group's evac_lift.
        assertEquals("false", cfg(dir, "world_flashes"));
        assertEquals("false", cfg(dir, "epic_mode"));
        assertEquals("true", cfg(dir, "evac_lift"));
    }
}
