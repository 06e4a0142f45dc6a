/*
 * Checks the host's lifecycle in both modes through Host.run and the files it leaves in the temp
 * directory. Singleplayer must load both mixin configs and the common and client entry points,
 * advance the world clock, take one screenshot and stop. With --server, only the server entry
 * point may appear.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stand-in host starts the mod as a player starts it, and stops at the end of input. */
class HostTest {
    @Test
    void singleplayerStartsTicksScreenshotsAndStops(@TempDir Path dir) throws Exception {
        String out = Host.run(dir, "/tick sprint 40\nkey F2\n");
        // The host prints each mixin config and entry point it loads, so their names in the output
        // prove they were picked up.
        assertTrue(out.contains("shooting_star_addition.mixins.json"), out);
        assertTrue(out.contains("shooting_star_addition.compat.mixins.json"), out);
        assertTrue(out.contains("dev.ss05.halley.HalleyAddon"), out);
        assertTrue(out.contains("dev.ss05.halley.client.HalleyClient"), out);
        // Each line takes a tick and the sprint 40 more.
        long time = Long.parseLong(Files.readString(dir.resolve("world/level.json")).replaceAll("\\D", ""));
        // 40 sprint ticks plus one tick per input line, with some slack, gives 40 to 59.
        assertTrue(time >= 40 && time < 60, out);
        try (var shots = Files.list(dir.resolve("screenshots"))) {
            // The single F2 key yields exactly one PNG.
            assertEquals(1, shots.filter(f -> f.toString().endsWith(".png")).count(), out);
        }
        assertTrue(out.contains("Stopped"), out);
    }

    @Test
    void dedicatedServerCallsTheServerEntryPoint(@TempDir Path dir) throws Exception {
        // --server is passed through to the launcher after --dir.
        String out = Host.run(dir, "/tick sprint 40\n", "--server");
        assertTrue(out.contains("dev.ss05.halley.HalleyServer"), out);
        // The client entry point must not load on a dedicated server.
        assertTrue(!out.contains("dev.ss05.halley.client.HalleyClient"), out);
        assertTrue(out.contains("Stopped"), out);
    }
}
