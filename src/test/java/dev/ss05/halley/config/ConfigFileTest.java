/*
 * Exercises ConfigFile on its own. define declares sections and typed values against one path, and
 * load reads the TOML there. Loading replaces missing or unreadable values with defaults, holds
 * numbers to their ranges and rewrites the file. Values throw until load. Each test calls define
 * again to start from fresh objects, so reading the rewritten file a second time shows what was
 * saved.
 */
package dev.ss05.halley.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the common config rests on: reading, defaults, ranges and rewriting. */
class ConfigFileTest {
    /**
     * Reassigned by each define, so each load works on new value objects.
     */
    private ConfigFile file;
    private ConfigFile.BoolValue on;
    private ConfigFile.IntValue chunks;
    private ConfigFile.DoubleValue speed;
    private ConfigFile.EnumValue<TimeUnit> unit;
    private ConfigFile.ListValue names;

    private void define(Path path) {
        file = new ConfigFile(path);
        file.section("a", "Section a.");
        on = file.define("on", false, "On?");
        chunks = file.defineInRange("chunks", 4, 1, 64, "Chunks.");
        file.section("b");
        speed = file.defineInRange("speed", 10.0, 0.05, 1000.0, "Speed.");
        unit = file.defineEnum("unit", TimeUnit.SECONDS);
        names = file.defineList("names", List.of("x"));
    }

    @Test
    void valuesThrowUntilLoaded(@TempDir Path dir) {
        define(dir.resolve("c.toml"));
        assertThrows(IllegalStateException.class, on::get);
        assertThrows(IllegalStateException.class, chunks::get);
        // No file exists at this path, so load gives the defaults.
        file.load();
        assertTrue(file.isLoaded() && !on.get() && chunks.get() == 4);
    }

    @Test
    void unreadableAndMissingValuesTakeDefaultsAndAreWrittenBack(@TempDir Path dir) throws Exception {
        Path path = dir.resolve("c.toml");
        // The file holds "maybe", which is no boolean, so on falls back to false and the "# no"
        // comment is dropped. 12 is in range and kept, speed is missing and takes 10.0, and
        // "minutes" is matched ignoring case and rewritten as MINUTES.
        Files.writeString(path, "[a]\non = maybe # no\nchunks = 12\n[b]\nunit = \"minutes\"\n");
        define(path);
        file.load();
        assertEquals(false, on.get());
        assertEquals(12, chunks.get());
        assertEquals(10.0, speed.get());
        assertEquals(TimeUnit.MINUTES, unit.get());
        String text = Files.readString(path);
        assertTrue(text.contains("\non = false\n") && text.contains("\nchunks = 12\n")
                && text.contains("\nspeed = 10.0\n") && text.contains("\nunit = \"MINUTES\"\n"), text);
    }

    @Test
    void numbersInOtherFormsAreHeldToTheirRanges(@TempDir Path dir) throws Exception {
        Path path = dir.resolve("c.toml");
        // 1e3 is read as 1000 for an int and held to 64, and −2 is held to 0.05. The # and the
        // comma inside the quoted strings belong to the values, and only the trailing # two is a
        // comment.
        Files.writeString(path, "[a]\nchunks = 1e3\n[b]\nspeed = -2\nnames = [\"a#b\", \"c, d\"] # two\n");
        define(path);
        file.load();
        assertEquals(64, chunks.get());
        assertEquals(0.05, speed.get());
        assertEquals(List.of("a#b", "c, d"), names.get());
        // Read again from what was written: the held values stay.
        define(path);
        file.load();
        assertEquals(64, chunks.get());
        assertEquals(List.of("a#b", "c, d"), names.get());
    }
}
