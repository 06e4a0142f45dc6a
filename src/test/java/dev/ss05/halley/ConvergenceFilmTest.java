/*
 * Checks the client's convergence film end to end. One Host.run script casts SA-00 three times,
 * pressing F between casts to change the plate's film setting, and saves five F2 screenshots. The
 * checks compare chosen pixels and count pixels of exact colours for the split, its shattering,
 * the frozen panels, their fading, and the film turned off.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SA-00 convergence film on the client, as the plate's film setting (F) chooses it. */
class ConvergenceFilmTest {
    /** The split's backdrop, its white title text, the panels' frame and The Shooting Star's label strip. */
    private static final int BACKDROP = 0x05060C, TITLE = 0xF2F0FF, FRAME = 0xFFFFFF, STAR = 0xFFD27F;
    /** A frozen panel's image at full strength, which the stand-in blits as a mid grey box. */
    private static final int IMAGE = 0x7F7F7F;
    /**
     * Escape first closes the open plate, so the command line goes to the game.
     */
    private static final String CAST = "key ESCAPE\n/ssa strike stellar_convergence\n";

    @Test
    void filmShowsAsSplitThenPanelsAndNotWhenOff(@TempDir Path dir) throws Exception {
        // The Shooting Star ticked; SPLIT 40 ticks in and shattering 67 after the hit (353), PANELS 15 ticks after it and
        // shattering 67 after it, OFF 40 ticks in.
        String out = Host.run(dir, "key H\nkey 7\nkey 1\n" + CAST + "/tick sprint 40\nkey F2\n/tick sprint 380\nkey F2\n/tick sprint 180\n"
                + "key H\nkey F\n" + CAST + "/tick sprint 368\nkey F2\n/tick sprint 52\nkey F2\n/tick sprint 548\n"
                + "key H\nkey F\n" + CAST + "/tick sprint 40\nkey F2\n");
        // Shots come back in file-name order, which the test takes as the order they were taken.
        List<BufferedImage> s = shots(dir);
        assertEquals(5, s.size(), out);
        BufferedImage split = s.get(0), shatter = s.get(1), panels = s.get(2), fading = s.get(3), off = s.get(4);
        int h = split.getHeight();
        // The backdrop covers the screen, and the banner's name sits in the bottom band.
        assertEquals(BACKDROP, split.getRGB(2, 2) & 0xFFFFFF, out);
        // More than 50 title-coloured pixels from row h × 7 / 8 down, e.g. rows 420 to 479 of a
        // 480-high shot.
        assertTrue(count(split, TITLE, h * 7 / 8) > 50, out);
        // The shattered panes have flown off the middle of the pane they filled, leaving it dark.
        assertTrue((split.getRGB(300, h / 2) & 0xF0F0F0) != 0 && (shatter.getRGB(300, h / 2) & 0xF0F0F0) == 0, out);
        // A frozen panel: a white frame with the weapon's colour under it.
        assertTrue(count(panels, FRAME, 0) > 2000 && count(panels, STAR, 0) > 200, out);
        // Shattering, the panel's image fades with its frame.
        assertTrue(count(panels, IMAGE, 0) > 100000 && count(fading, IMAGE, 0) == 0, out);
        // With the film off, no pixel may carry any of the film's colours.
        assertEquals(0, count(off, BACKDROP, 0) + count(off, TITLE, 0) + count(off, FRAME, 0), out);
    }

    /** Pixels of this colour from row {@code top} down. */
    private static int count(BufferedImage shot, int rgb, int top) {
        int n = 0;
        // Only the low 24 bits are compared, so alpha is ignored and the colour must match
        // exactly.
        for (int y = top; y < shot.getHeight(); y++) for (int x = 0; x < shot.getWidth(); x++) if ((shot.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
        return n;
    }

    private static List<BufferedImage> shots(Path dir) throws Exception {
        List<BufferedImage> shots = new ArrayList<>();
        try (var files = Files.list(dir.resolve("screenshots"))) {
            // Files are sorted by name before reading, so the list order doesn't depend on the
            // directory listing.
            for (Path f : files.sorted().toList()) shots.add(ImageIO.read(f.toFile()));
        }
        return shots;
    }
}
