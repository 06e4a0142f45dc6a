/*
 * Exercises the Luna skill through Host.run, with remote key presses and /ssa strike commands,
 * then measures the saved blocks and creatures. crater reduces blocks.txt around a point to the
 * crater's reach and its lowest changed y. epic drives the remote into Epic mode before casting.
 * The tests cover size by power, contact timing, Epic's longer fall, evacuation of the caster,
 * refusal of a second cast, and capped damage.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SA-02 Luna on the server, cast as a player casts it; the land and creatures are read from the saved world. */
class LunaTest {
    private static List<String[]> saved(Path dir, String file) throws Exception {
        // Each saved line is split on spaces: blocks as x y z id, entities as id x y z health.
        return Files.readAllLines(dir.resolve("world").resolve(file)).stream().map(l -> l.split(" ")).toList();
    }

    /** {farthest changed block from x z (within 60 of it), lowest changed y within 2 of it}; {-1, 64} when none. */
    private static double[] crater(Path dir, double x, double z) throws Exception {
        // The defaults mark "none": -1 when no changed block lies within 60, and 64 when none lies
        // within 2.
        double[] c = {-1, 64};
        for (String[] f : saved(dir, "blocks.txt")) {
            // Block coordinates plus 0.5 give block centres, measured against the cast's centre
            // point.
            double d = Math.hypot(Integer.parseInt(f[0]) + 0.5 - x, Integer.parseInt(f[2]) + 0.5 - z);
            if (d < 60) c[0] = Math.max(c[0], d);
            if (d < 2) c[1] = Math.min(c[1], Integer.parseInt(f[1]));
        }
        return c;
    }

    /**
     * Every run starts with a strike at 20.5 64 20.5 at power 0.25; only the sprint length
     * differs.
     */
    private static String epic(Path dir, int ticks) throws Exception {
        // H opens the remote's menu, 5 picks Luna's row, Z on Luna's card turns Epic mode on.
        return Host.run(dir, "key H\nkey 5\nkey Z\nkey H\n/ssa strike luna at 20.5 64 20.5 0.25\n/tick sprint " + ticks + "\n");
    }

    @Test
    void remoteCastLeavesTheConfiguredCraterWhereThePlayerLooks(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/shooting_star_addition-common.toml"),
                "[halley]\naim_reach = 40\n[luna]\ncooldown_seconds = 12\ncrater_radius = 20\n");
        // R casts the picked skill; the player looks along +z, so the moon comes down 40 ahead.
        String out = Host.run(dir, "key H\nkey 5\nkey R\nkey R\n/tick sprint 330\n");
        assertTrue(out.contains("SA-02 · Luna is cooling down (12s)"), out);
        // Looking along +z from the spawn column, aim_reach 40 puts the centre at (0.5, 40.5).
        double[] c = crater(dir, 0.5, 40.5);
        assertTrue(c[0] > 18 && c[0] < 21, "radius " + c[0]);
        // The grass top at 63, less a bowl 0.4 × 20 = 8 deep, gives a lowest changed y of 55.
        assertEquals(55, c[1], "a bowl 0.4 of its radius deep");
    }

    @Test
    void strikeLeavesACraterScaledByPowerAfterTheContactTime(@TempDir Path dir) throws Exception {
        // A moon takes 520 ticks in all, contact at 320. The third is stopped at 316, before its contact.
        Host.run(dir, "/ssa strike luna at -59.5 64 -59.5 0.5\n/tick sprint 530\n/ssa strike luna at 59.5 64 59.5 0.25\n"
                + "/tick sprint 530\n/ssa strike luna at 59.5 64 -59.5 0.25\n/tick sprint 315\n");
        double[] half = crater(dir, -59.5, -59.5), quarter = crater(dir, 59.5, 59.5);
        // Power 0.5 gives a radius near 20 and power 0.25 near 10, the same 40 × power rule.
        assertTrue(half[0] > 18 && half[0] < 21 && quarter[0] > 8 && quarter[0] < 11, half[0] + " " + quarter[0]);
        assertEquals(55, half[1]);
        // 63 - 0.4 × 10 = 59 for the quarter-power bowl.
        assertEquals(59, quarter[1]);
        assertEquals(-1, crater(dir, 59.5, -59.5)[0], "no crater before the contact");
    }

    @Test
    void epicModeLengthensTheFallTo400Ticks(@TempDir Path dir, @TempDir Path later) throws Exception {
        // 395 sprint ticks plus the input lines' ticks still fall short of 400.
        String out = epic(dir, 395);
        assertTrue(out.contains("play shooting_star_addition:luna_music_epic"), out);
        assertEquals(-1, crater(dir, 20.5, 20.5)[0], "no contact by 396 ticks");
        // A separate directory, so this run starts from a fresh world rather than continuing the
        // first.
        epic(later, 405);
        // 59 is the same bowl floor as any power 0.25 crater.
        assertEquals(59, crater(later, 20.5, 20.5)[1], "contact at 400");
    }

    @Test
    void evacuationLiftsTheCasterOrMovesThemToTheEdge(@TempDir Path dir, @TempDir Path edge) throws Exception {
        // Power 0.25: crater 10, so a caster within 10 × 1.5 + 16 = 31 blocks is moved. A pig marks where
        // the caster is. Far away: left alone; near: lifted to 64 + 4 × 2 + 24 = 96.
        Host.run(dir, "/ssa strike luna at 100.5 64 0.5 0.25\n/summon pig ~ ~ ~\n/tick sprint 530\n"
                + "/ssa strike luna at 20.5 64 0.5 0.25\n/summon pig ~ ~ ~\n");
        List<String[]> pigs = saved(dir, "entities.txt");
        // A strike 100 blocks away is beyond 31, so the caster stays on the ground.
        assertEquals(64.0, Double.parseDouble(pigs.get(0)[2]));
        // Only the height changes; x stays 0.5.
        assertTrue(Double.parseDouble(pigs.get(1)[2]) > 95 && pigs.get(1)[1].equals("0.5"), String.join(" ", pigs.get(1)));
        // 0 opens the card's less-used group, E switches evacuation to the edge: 31 blocks on, away from the aim.
        // At power 3 the edge (196 on) is past the loaded land, so the caster is lifted to 64 + 48 × 2 + 24.
        Host.run(edge, "key H\nkey 5\nkey 0\nkey E\nkey H\n/ssa strike luna at 20.5 64 0.5 0.25\n/summon pig ~ ~ ~\n"
                + "/tick sprint 530\n/ssa strike luna at 40.5 64 0.5 3\n/summon pig ~ ~ ~\n");
        pigs = saved(edge, "entities.txt");
        // Aim at x 20.5, 31 blocks on away from it, puts the caster at x -10.5, still on the
        // ground.
        assertTrue(pigs.get(0)[1].equals("-10.5") && Double.parseDouble(pigs.get(0)[2]) < 65.1 && pigs.get(0)[3].equals("0.5"));
        // The caster is already at -10.5 when lifted, so x is kept and y passes 183, just under 64
        // + 48 × 2 + 24 = 184.
        assertTrue(pigs.get(1)[1].equals("-10.5") && Double.parseDouble(pigs.get(1)[2]) > 183, String.join(" ", pigs.get(1)));
    }

    @Test
    void secondCastWhileTheMoonFallsIsRefused(@TempDir Path dir) throws Exception {
        // After 200 ticks the first moon is still falling, so the second cast is refused whatever
        // its target.
        String out = Host.run(dir, "/ssa strike luna at 20.5 64 20.5 0.25\n/tick sprint 200\n/ssa strike luna at -20.5 64 -20.5\n");
        assertTrue(out.contains("[CHAT] Your moon is still falling\n[CHAT] The skill didn't cast"), out);
    }

    @Test
    void contactErasesWhatIsInsideAndHurtsWhatIsNearCappedByTheCastsDamage(@TempDir Path dir) throws Exception {
        // Crater 10, blast to 30: the pig 15 away would take 60 × 0.75² = 33.75, held to the cast's 3.
        Host.run(dir, "/summon pig 20.5 64 20.5\n/summon pig 35.5 64 20.5\n/summon pig 60.5 64 20.5\n"
                + "/ssa strike luna at 20.5 64 20.5 0.25 3\n/tick sprint 330\n");
        // The pig at the centre is erased and missing, the one 15 away has 10 - 3 = 7, and the one
        // 40 away, beyond the 30 blast, keeps 10.
        assertEquals(List.of("minecraft:pig 35.5 64.0 20.5 7.0", "minecraft:pig 60.5 64.0 20.5 10.0"),
                Files.readAllLines(dir.resolve("world/entities.txt")));
    }
}
