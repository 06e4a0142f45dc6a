/*
 * Tests Stellar Convergence on the server by scripting a player through Host.run. The first test
 * checks the refusals without ticked weapons or the Stellar Quartet unlock. The second checks that
 * the weapons land together under a damage limit, with Gravitia coming after. The third checks the
 * ring that places the nearest weapon away from the caster. World results are read back from the
 * blocks.txt and entities.txt that each run saves.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SA-00 Stellar Convergence on the server, cast as a player casts it; land and creatures are read from the saved world. */
class ConvergenceTest {
    /** The plate (H, 7) with The Shooting Star, Gungnir and Gravitia ticked. */
    private static final String PLATE = "key H\nkey 7\nkey 1\nkey 2\nkey 3\nkey ESCAPE\n";

    @Test
    void refusedWithoutWeaponsAndFromTheRemoteWithoutStellarQuartet(@TempDir Path dir) throws Exception {
        // A command cast skips the unlock but needs ticked weapons; R on the remote needs Stellar Quartet.
        String out = Host.run(dir, "/ssa strike stellar_convergence\nkey H\nkey 7\nkey 1\nkey ESCAPE\nkey R\n/tick sprint 2\n");
        assertTrue(out.contains("[CHAT] Tick the weapons to fire on the Stellar Convergence plate (H)"), out);
        assertTrue(out.contains("[CHAT] Stellar Convergence unlocks with The Shooting Star - Stellar Quartet"), out);
        // No cast line appears, so neither path went through.
        assertFalse(out.contains("cast Stellar Convergence"), out);
    }

    /** The land's changed blocks by kind, and the creatures left, after this many ticks of a convergence at 0 64 60. */
    private static List<String> after(Path dir, int ticks) throws Exception {
        // A common config holding max_damage = 3 is written before the run, so every call of
        // after() plays under that limit.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/shooting_star_addition-common.toml"), "[limits]\nmax_damage = 3\n");
        // The pig stands at the strike point, so its health shows what the hit dealt.
        String out = Host.run(dir, PLATE + "/summon pig 0 64 60\n/ssa strike stellar_convergence at 0 64 60\n/tick sprint " + ticks + "\n");
        // The cast line must list the weapons with their delays and the shared hit tick, 353, with
        // Gravitia held back.
        assertTrue(out.contains("cast Stellar Convergence: [the_shooting_star+0, gungnir+30] at (0.5, 64.0, 60.5) (all hit in 353 ticks, "
                + "then [gravitia] once the rest are done)"), out);
        // Each blocks.txt line ends with a block id after its last space; the ids are reduced to a
        // sorted distinct list, so the test sees which kinds of block changed, not where.
        var land = Files.readAllLines(dir.resolve("world/blocks.txt")).stream().map(l -> l.substring(l.lastIndexOf(' ') + 1)).distinct().sorted();
        // Entity lines follow the block ids unchanged, so the pig's line comes last.
        return java.util.stream.Stream.concat(land, Files.readAllLines(dir.resolve("world/entities.txt")).stream()).toList();
    }

    /**
     * Each call of after() is its own run in its own folder. 352 is one tick before the hit, so
     * health 10.0 means the pig is untouched. 10 − 3 = 7.0 shows the max_damage cap. 700 is past
     * 353 + 60 + 200 = 613, by which time Gravitia has landed.
     */
    @Test
    void weaponsHitOnOneTickUnderTheLimitsAndGravitiaComesLast(@TempDir Path dir) throws Exception {
        // Gungnir (323 ticks to land) waits 30 for The Shooting Star (353): nothing before the hit, both craters at it.
        assertEquals(List.of("minecraft:pig 0.5 64.0 60.5 10.0"), after(dir.resolve("before"), 352));
        // The pig takes the held 3, not 16; Gravitia has not come down yet.
        assertEquals(List.of("minecraft:air", "minecraft:basalt", "minecraft:obsidian", "minecraft:pig 0.5 64.0 60.5 7.0"),
                after(dir.resolve("hit"), 353));
        // Gravitia, cast 60 ticks after the hit once the craters are done, lands 200 later and erases the pig.
        assertEquals(List.of("minecraft:air", "minecraft:blackstone"), after(dir.resolve("finale"), 700));
    }

    @Test
    void ringKeepsTheNearestWeaponSafelyAwayFromTheCaster(@TempDir Path dir) throws Exception {
        String out = Host.run(dir, "key H\nkey 7\nkey 1\nkey 2\nkey R\nkey ESCAPE\n/ssa strike stellar_convergence at 0 64 60\n/tick sprint 2\n");
        // The regex captures the cast point's z, which the ring layout sets; Gungnir must come
        // first in the printed list.
        Matcher m = Pattern.compile("cast Stellar Convergence: \\[gungnir\\+30, the_shooting_star\\+0] at \\(0.5, 64.0, ([0-9.]+)\\)").matcher(out);
        assertTrue(m.find(), out);
        // Reaches 200 and 412 on a ring as long as their arcs; The Shooting Star faces the caster (z 0.5).
        double radius = (2 * 200 + 16 + 2 * 412 + 16) / (2 * Math.PI), clear = Double.parseDouble(m.group(1)) - radius - 200 - 0.5;
        // radius = (400 + 16 + 824 + 16) / 2π = 1256 / 2π ≈ 199.9. clear is z minus that radius,
        // minus 200, minus the caster's 0.5, and must fall between 24 and 32 blocks; the .001
        // allows for rounding.
        assertTrue(clear >= 24 && clear <= 32.001, String.valueOf(clear));
    }
}
