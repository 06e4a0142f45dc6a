/*
 * Exercises the Halley skill end to end: most tests start the host in its own process through
 * Host.run, feed it commands and keys, and then read the saved world's blocks.txt and
 * entities.txt. land folds the changed blocks into one record per column, and depth and
 * craterRadius query those records to measure how deep and how far the strike carved. One test
 * skips the process: it builds a MinecraftServer in this JVM, installs a link object into
 * StarBridge's static field by reflection, calls HalleySpell.strike directly, and clears the field
 * in finally so later tests don't inherit it. The last test checks HalleyParams and HalleyPlan
 * arithmetic on its own.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.compat.StarBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SA-01 Halley on the server, cast as a player casts it; the land is read from the saved world. */
class HalleyTest {
    /** Per changed column "x z": the lowest y carved to air (64 when none) and the block left at the floor. */
    private static Map<String, Object[]> land(Path dir) throws Exception {
        // Keyed "x z"; each value is {lowest air y, floor block id}, updated in place as lines are
        // read.
        Map<String, Object[]> columns = new HashMap<>();
        // Each line splits as x, y, z, block id, so f[0] and f[2] form the column key.
        for (String line : Files.readAllLines(dir.resolve("world/blocks.txt"))) {
            String[] f = line.split(" ");
            // A fresh column starts at 64 and grass, so a column holding only non-air changes
            // still reads depth 0.
            Object[] c = columns.computeIfAbsent(f[0] + " " + f[2], k -> new Object[] {64, "minecraft:grass_block"});
            int y = Integer.parseInt(f[1]);
            // Air lowers the mark (air at 60 then 58 leaves 58); any other block overwrites c[1],
            // so the last non-air line read for the column wins whatever its y.
            if (f[3].equals("minecraft:air")) c[0] = Math.min((int) c[0], y);
            else c[1] = f[3];
        }
        return columns;
    }

    /** Blocks carved below the grass (top 63) in column x z. */
    private static int depth(Map<String, Object[]> land, int x, int z) {
        Object[] c = land.get(x + " " + z);
        // Floor mark 58 gives 64 - 58 = 6; a column never seen gives 0.
        return c == null ? 0 : 64 - (int) c[0];
    }

    /** The farthest carved column beyond the target, along the trench's direction (dx, dz). */
    private static double craterRadius(Map<String, Object[]> land, int tx, int tz, int dx, int dz) {
        // Stays 0 when nothing is carved beyond the target.
        double r = 0;
        for (var e : land.entrySet()) {
            String[] xz = e.getKey().split(" ");
            // Offsets from the target, so the dot product below measures along the flight
            // direction.
            int x = Integer.parseInt(xz[0]) - tx, z = Integer.parseInt(xz[1]) - tz;
            // Only carved columns ahead of the target count. For target (0, 60) along (0, 1),
            // column (0, 65) has dot 5 and radius 5, while trench column (0, 40) has dot -20 and
            // is skipped.
            if ((int) e.getValue()[0] < 64 && x * dx + z * dz > 0) r = Math.max(r, Math.hypot(x, z));
        }
        return r;
    }

    /**
     * Overwrites any existing common config with a single [halley] section.
     */
    private static void config(Path dir, String halley) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/shooting_star_addition-common.toml"), "[halley]\n" + halley);
    }

    @Test
    void strikeCarvesATrenchAndACraterScaledByPower(@TempDir Path dir) throws Exception {
        // Power 0.25: trench 50 along +z, crater 7.5; power 0.5: trench 100 along +x, crater 15. One
        // comet at a time, so the second waits for the first (speed 2 halves the timeline).
        String out = Host.run(dir, "/ssa strike halley at 0 64 60 0.25 inf 2\n/tick sprint 300\n"
                + "/ssa strike halley at 60 64 0 0.5 inf 2\n/tick sprint 320\n");
        // The command's block coordinates come back at block centres: 60 64 0 is echoed as 60.5
        // 64.0 0.5.
        assertTrue(out.contains("SA-01 · Halley at 60.5 64.0 0.5 (power 0.5, damage inf, speed 2.0)"), out);
        var land = land(dir);
        // Each radius is measured along its own comet's heading: +z for the strike at (0, 60), +x
        // for the one at (60, 0).
        double small = craterRadius(land, 0, 60, 0, 1), big = craterRadius(land, 60, 0, 1, 0);
        // Expected 7.5 and 15; the bounds allow for block rounding around that, with a ratio near
        // 2.
        assertTrue(small >= 5 && small <= 9 && big / small > 1.6 && big / small < 2.4, small + " " + big);
        assertTrue(depth(land, 0, 60) >= 3 && depth(land, 60, 0) >= 6 && depth(land, 60, 0) > depth(land, 0, 60));
        // The floor left at the bigger crater's centre must be one of these scorched blocks.
        assertTrue(Set.of("minecraft:blackstone", "minecraft:basalt", "minecraft:magma_block").contains(land.get("60 0")[1]));
        // The trench: carved halfway along, untouched beside it.
        assertTrue(depth(land, 0, 35) >= 1 && depth(land, 10, 0) >= 1, "trench");
        // Twelve blocks to the side of the first trench's middle, and fourteen beside the
        // second's, nothing is carved.
        assertEquals(0, depth(land, 12, 35));
        assertEquals(0, depth(land, 10, 14));
    }

    @Test
    void remoteCastStrikesWhereThePlayerLooks(@TempDir Path dir) throws Exception {
        config(dir, "trench_length = 50\ncrater_radius = 10\naim_reach = 100\n");
        // H opens the remote's menu, 4 picks Halley's row, R casts it. The player looks along +z.
        Host.run(dir, "key H\nkey 4\nkey R\n/tick sprint 500\n");
        var land = land(dir);
        // With aim_reach 100 along +z, the crater's centre is at (0, 100).
        assertTrue(depth(land, 0, 100) >= 4, "crater");
        // The 50 trench ends at z 100 and starts at z 50, so z 70 lies inside it and z 45 just
        // before it.
        assertTrue(depth(land, 0, 70) >= 1 && depth(land, 0, 45) == 0, "trench");
    }

    @Test
    void blastHurtsCreaturesInReachCappedByTheCastsDamage(@TempDir Path dir) throws Exception {
        // Crater 15, blast to 60: the pig in the crater is erased whatever the damage, the one 30 away
        // takes the cast's 5, the far one nothing.
        Host.run(dir, "/summon pig 0 64 60\n/summon pig 30 64 60\n/summon pig -100 64 -100\n"
                + "/ssa strike halley at 0 64 60 0.5 5 2\n/tick sprint 320\n");
        // Only survivors are saved, at block centres with their health: the pig at the target is
        // gone, the one 30 away has 10 - 5 = 5, and the far one keeps its full 10.
        assertEquals(List.of("minecraft:pig 30.5 64.0 60.5 5.0", "minecraft:pig -99.5 64.0 -99.5 10.0"),
                Files.readAllLines(dir.resolve("world/entities.txt")));
    }

    @Test
    void secondCastWhileTheCometFliesIsRefused(@TempDir Path dir) throws Exception {
        // After 100 ticks the first comet is still in flight when the second command arrives.
        String out = Host.run(dir, "/ssa strike halley at 0 64 60\n/tick sprint 100\n/ssa strike halley at 0 64 60\n");
        // Both chat lines must appear together, in this order.
        assertTrue(out.contains("[CHAT] Your comet is still flying\n[CHAT] The skill didn't cast"), out);
    }

    @Test
    void cooldownAndDurationFollowTheConfig(@TempDir Path dir) throws Exception {
        // 60 s = 1200 ticks of cooldown; a trench of 400 makes the flight 300 + 200 + 200 = 700 ticks.
        config(dir, "cooldown_seconds = 60\ntrench_length = 400\n");
        // The remote cast flies 700 ticks, so after 650 the command strike is refused. After 100
        // more the flight is over, but R is refused by the cooldown; the later command strike
        // still goes through.
        String out = Host.run(dir, "key H\nkey 4\nkey R\n/tick sprint 650\n/ssa strike halley at 0 64 60 0.1\n"
                + "/tick sprint 100\nkey R\n/ssa strike halley at 0 64 60 0.1\n");
        assertTrue(out.contains("Your comet is still flying"), out);
        Matcher left = Pattern.compile("SA-01 · Halley is cooling down \\((\\d+)s\\)").matcher(out);
        // The cooldown counts from the cast: 1200 ticks minus about 755 that have passed leaves
        // about 445, or about 22 s.
        assertTrue(left.find() && Integer.parseInt(left.group(1)) >= 20 && Integer.parseInt(left.group(1)) <= 25, out);
        // This echo comes from the second command strike, because the first was refused. Its
        // damage and speed are the defaults.
        assertTrue(out.contains("SA-01 · Halley at 0.5 64.0 60.5 (power 0.1, damage inf, speed 1.0)"), out);
    }

    @Test
    void strikeSparesCreativePlayersAndTheCaster(@TempDir Path dir) throws Exception {
        MinecraftServer server = new MinecraftServer(dir, false);
        server.start();
        ServerLevel level = server.overworld();
        Field link = StarBridge.class.getDeclaredField("link");
        link.setAccessible(true);
        // The field is static, so it is set with a null receiver. The link's constructor is found
        // by class name and called reflectively.
        link.set(null, Class.forName("dev.ss05.halley.compat.v1_6_1.TssLink").getDeclaredConstructor().newInstance());
        try {
            ServerPlayer caster = player(server, level, "Caster", "survival"),
                    builder = player(server, level, "Builder", "creative"), walker = player(server, level, "Walker", "survival");
            // A pig 20 blocks from the strike's centre, outside the players' fate, measures the
            // damage cap.
            LivingEntity pig = (LivingEntity) EntityType.create("pig", level);
            pig.setPos(20, 64, 0);
            level.addFreshEntity(pig);
            Method strike = Class.forName("dev.ss05.halley.compat.v1_6_1.HalleySpell").getDeclaredMethod("strike",
                    ServerLevel.class, Vec3.class, double.class, double.class, ServerPlayer.class, CastTuning.class, Set.class);
            strike.setAccessible(true);
            // Static method, hence the null receiver; target (0.5, 64, 0.5), caster and tuning (1,
            // 4, 1), and an empty UUID set.
            strike.invoke(null, level, new Vec3(0.5, 64, 0.5), 10.0, 40.0, caster, new CastTuning(1F, 4F, 1F), new HashSet<UUID>());
            // The caster and the creative builder keep their full 20. The survival walker, in the
            // same spot, is killed.
            assertEquals(20F, caster.getHealth());
            assertEquals(20F, builder.getHealth());
            assertFalse(walker.getHealth() > 0, "erased in the crater");
            // The pig drops from 10 to 6, so the tuning's 4 capped the hit.
            assertEquals(6F, pig.getHealth(), "hit for the cast's 4");
        } finally {
            // Restores the static link even when an assertion fails.
            link.set(null, null);
        }
    }

    private static ServerPlayer player(MinecraftServer server, ServerLevel level, String name, String mode) {
        // The UUID is derived from the name's bytes, so each name always maps to the same player
        // id.
        ServerPlayer p = new ServerPlayer(server, level, name, UUID.nameUUIDFromBytes(name.getBytes()));
        p.setGameMode(mode);
        level.addFreshEntity(p);
        return p;
    }

    @Test
    void timelineAndSizesFollowTheCommentsWorkedExamples() {
        // Power 2 doubles the default sizes, so defaults at power 1 are a 200 trench and a 30
        // crater.
        HalleyParams twice = HalleyParams.of(HalleyConfig.Tuning.DEFAULTS, 64, 2F);
        assertEquals(400, twice.trenchLength());
        assertEquals(60, twice.craterRadius());
        // Power 0 does not give scale 0; it is held at 0.01.
        assertEquals(0.01F, HalleyParams.of(HalleyConfig.Tuning.DEFAULTS, 64, 0F).scale());
        assertEquals(100, HalleyPlan.ploughTicks(200, 1F));
        // Twice the trench at four times the speed keeps the plough at 100 ticks.
        assertEquals(100, HalleyPlan.ploughTicks(400, 4F));
        HalleyPlan plan = new HalleyPlan(HalleyParams.of(HalleyConfig.Tuning.DEFAULTS, 64, 1F));
        assertEquals(HalleyPlan.durationFor(200), plan.duration);
        // A 200 trench gives 600 ticks, matching the 300 + 200 + 200 = 700 that a 400 trench gives
        // in the cooldown test.
        assertEquals(600, plan.duration);
        // 1020 - 700 - 200 = 120 = 30 × 4, so the default blast reach is 4 crater radii.
        assertEquals(1020, 700 + plan.params.trenchLength() + plan.params.craterRadius() * plan.params.blastReach());
    }
}
