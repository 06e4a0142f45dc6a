/*
 * Drives the Proxima skill end to end through Host.run scripts of keys and server commands, then
 * checks the chat output and the world dumps left under world/. A few tests call ProximaParams,
 * ProximaPlan and TssLink directly, with no host. Each test gets its own temp directory, and the
 * config and world in it carry over between Host.run calls within that test, which the restart and
 * random-flare tests rely on. rows and d read the dumps, and edit rewrites the common TOML between
 * runs.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.compat.v1_6_1.TssLink;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SA-04 Proxima on the server: the remote and /ssa strike, the strike on the world, zones and flares. */
class ProximaTest {
    /** world/blocks.txt as [x, y, z, id] rows, or world/entities.txt as [id, x, y, z, health] rows. */
    private static List<String[]> rows(Path dir, String file) throws Exception {
        // Each line is split on single spaces. readAllLines throws if the run wrote no such file,
        // so a missing dump fails the test rather than reading as empty.
        return Files.readAllLines(dir.resolve("world/" + file)).stream().map(l -> l.split(" ")).toList();
    }

    /** A block row's distance from the column of 40 64 60, where the world test strikes (oaks stand 25 and 28 off). */
    private static double d(String[] row) {
        // The y field (row[1]) is ignored, so this is the horizontal distance only. For example, a
        // block at 43 64 64 gives hypot(3, 4) = 5.
        return Math.hypot(Integer.parseInt(row[0]) - 40, Integer.parseInt(row[2]) - 60);
    }

    /**
     * Takes old/new text pairs. An odd count throws at pairs[i + 1]. String.replace swaps every
     * occurrence, and a pair whose old text is absent leaves the file as it was, with no error.
     */
    private static void edit(Path dir, String... pairs) throws Exception {
        Path toml = dir.resolve("config/shooting_star_addition-common.toml");
        String text = Files.readString(toml);
        for (int i = 0; i < pairs.length; i += 2) text = text.replace(pairs[i], pairs[i + 1]);
        Files.writeString(toml, text);
    }

    @Test
    void remoteCastsProxima(@TempDir Path dir) throws Exception {
        // The sprint of 520 ticks lets the cast reach impact and plant its zone before the list is
        // printed. At power 1 the zone radius is 1.3 × 36 = 46.8, and twice that is 93.6, which is
        // listed as 94 wide.
        String out = Host.run(dir, "key H\nkey 6\nkey R\nkey H\n/tick sprint 520\n/ssa zones list\n");
        // Power 1 from the remote: a zone of 1.3 × 36 blocks round the bowl.
        assertTrue(out.contains("1 radiation zone(s) in this world:") && out.contains(", 94 blocks wide, "), out);
    }

    @Test
    void strikeCommandTakesItsValuesAndRefuses(@TempDir Path dir) throws Exception {
        // Runs in order: an unknown skill, a zero damage (refused), a far strike past the remote's
        // range, a second strike while the far one is still running, then a weak strike over a
        // summoned zombie.
        String out = Host.run(dir, """
                /ssa strike nosuch
                /ssa strike proxima at 5000 64 5000 1 0
                /ssa strike proxima at 5000 64 5000 11 inf 2
                /tick sprint 260
                /ssa zones list
                /ssa strike proxima
                /tick sprint 170
                /summon zombie 40 64 40
                /ssa strike proxima at 40 64 40 0.2 1
                /tick sprint 512
                """, "--server");
        assertTrue(out.contains("No remote skill called nosuch"), out);
        assertTrue(out.contains("Damage is a number above 0, or inf"), out);
        // warned > 0 also rules out -1 (the warning missing). The warning must come before the
        // strike's own announcement line.
        int warned = out.indexOf("No limits: values past the remote's own range");
        assertTrue(warned > 0 && warned < out.indexOf(
                "SA-04 · Proxima at 5000.5 64.0 5000.5 (power 11.0, damage inf, speed 2.0)"), out);
        // Speed 2 brings the impact (and its zone) by tick 255; power 11 widens it elevenfold.
        assertTrue(out.contains("5000 64 5000, 1030 blocks wide"), out);
        assertTrue(out.contains("Your Proxima is still burning"), out);
        // Damage 1 caps every hit, so the zombie in the bowl lives through the impact.
        assertTrue(out.contains("(power 0.2, damage 1.0, speed 1.0)"), out);
        // The dump holds only the zombie. Its health below 20 (a zombie's full health) shows it
        // was hit but survived.
        List<String[]> mobs = rows(dir, "entities.txt");
        assertEquals(1, mobs.size(), out);
        assertTrue(Float.parseFloat(mobs.getFirst()[4]) < 20, out);
    }

    @Test
    void strikeBurnsCarvesScorchesAndPlantsAZone(@TempDir Path dir) throws Exception {
        // From the strike at x 40, the mobs stand 0, 100, 120 and 150 blocks off. That places them
        // in the bowl, the scorch ring (50 to 110), between scorch and glare (110 to 137.5), and
        // past the glare.
        String out = Host.run(dir, """
                /summon pig 40 64 60
                /summon zombie -60 64 60
                /summon pig -80 64 60
                /summon pig -110 64 60
                /ssa strike proxima at 40 64 60 0.5
                /tick sprint 900
                /ssa zones list
                """, "--server");
        // Power 0.5: bowl 18, char 50, scorch 110, glare 137.5.
        assertTrue(out.contains("40 64 60, 47 blocks wide"), out);
        // The pig in the bowl is gone; the zombie in the scorch ring is hurt and thrown outward; the
        // pig past it is only burned by the glare, the one past the glare untouched.
        Map<String, String[]> mobs = rows(dir, "entities.txt").stream()
                .collect(Collectors.toMap(r -> r[0].equals("minecraft:pig") ? r[1] : r[0], r -> r));
        assertEquals(3, mobs.size(), out);
        String[] zombie = mobs.get("minecraft:zombie");
        // The zombie starts at -59.5 (block -60 plus 0.5). Going below -61 means it was pushed
        // away from the strike at x 40.
        assertTrue(Double.parseDouble(zombie[1]) < -61 && Float.parseFloat(zombie[4]) < 20, out);
        // A pig has 10 health, so anything under 10 means the glare burned it.
        assertTrue(Float.parseFloat(mobs.get("-79.5")[4]) < 10, out);
        // This pig stays at exactly 10.0: no damage at all past 137.5.
        assertEquals("10.0", mobs.get("-109.5")[4]);

        List<String[]> blocks = rows(dir, "blocks.txt");
        // 14 stays inside the bowl's smallest noisy rim of 18 × 0.88 = 15.84, so only fully carved
        // columns are sampled.
        var bowl = blocks.stream().filter(b -> d(b) < 14).map(b -> b[3]).collect(Collectors.toSet());
        assertTrue(bowl.containsAll(List.of("minecraft:tinted_glass", "minecraft:obsidian", "minecraft:magma_block")), bowl::toString);
        bowl.removeAll(List.of("minecraft:tinted_glass", "minecraft:obsidian", "minecraft:magma_block",
                "minecraft:blackstone", "shooting_star_addition:solar_residue", "minecraft:air"));
        // Any block id outside the allowed bowl set fails here.
        assertTrue(bowl.isEmpty(), bowl::toString);
        // The 22 to 44 band sits between the bowl's widest rim (18 × 1.12 = 20.16) and the char's
        // narrowest (50 × 0.88 = 44). Every column in it is therefore charred whatever the noise.
        var charred = blocks.stream().filter(b -> d(b) > 22 && d(b) < 44)
                .map(b -> b[3]).collect(Collectors.toSet());
        assertTrue(charred.containsAll(List.of("minecraft:blackstone", "minecraft:basalt", "minecraft:coarse_dirt",
                "shooting_star_addition:proxima_ash")), charred::toString);
        assertTrue(blocks.stream().anyMatch(b -> b[3].equals("shooting_star_addition:solar_residue")));
        // Grass and leaves burned away, trunks charred; nothing changed past the scorch's ragged rim.
        assertTrue(blocks.stream().anyMatch(b -> b[1].equals("64") && b[3].equals("minecraft:air") && d(b) > 60));
        // Air above y 66 stands where leaves were burned away.
        assertTrue(blocks.stream().anyMatch(b -> Integer.parseInt(b[1]) > 66 && b[3].equals("minecraft:air")));
        // Basalt above y 64 shows the trunks were charred rather than removed.
        assertTrue(blocks.stream().anyMatch(b -> Integer.parseInt(b[1]) > 64 && b[3].equals("minecraft:basalt")));
        // 124.2 is the scorch radius 110 at the rim's largest outward factor 1.12 (the bound
        // checked on edge below), plus one block.
        assertTrue(blocks.stream().noneMatch(b -> d(b) > 110 * 1.12 + 1));
    }

    @Test
    void zonesHurtOnceASecondSurviveARestartAndClear(@TempDir Path dir) throws Exception {
        // The first run at power 0.2 only lets the strike land and plant its zone. Its output must
        // show no death.
        String first = Host.run(dir, "/ssa strike proxima at 0 64 0 0.2\n/tick sprint 520\n", "--server");
        assertFalse(first.contains("died"), first);
        // The second run starts again on the same directory, so the listed zone proves it was
        // saved and reloaded.
        String out = Host.run(dir, """
                /ssa zones list
                /gamemode creative
                /tick sprint 200
                /gamemode survival
                /tick sprint 100
                /tick sprint 200
                /ssa zones clear
                /ssa zones list
                """, "--server");
        // At power 0.2 the zone radius is 9.36, listed as 19 wide. The time left must be 200 to
        // 299 s.
        assertTrue(out.matches("(?s).*0 64 0, 19 blocks wide, 2\\d\\d s left.*"), out);
        // About 2.7 a second from 20 health: alive after 5 s in survival, dead within 15.
        int died = out.indexOf("Player died of radiation");
        // This finds the first "Sprint completed" after switching to survival, i.e. the end of the
        // 100-tick (5 s) sprint. The death must come after it.
        int sprints = out.indexOf("Sprint completed", out.indexOf("Survival Mode"));
        assertTrue(died > sprints && sprints > 0, out);
        assertTrue(out.contains("Cleared 1 radiation zone(s)") && out.contains("No radiation zones in this world."), out);
    }

    @Test
    void flaresAreAnnouncedThenStrike(@TempDir Path dir) throws Exception {
        // Flares are scheduled with delays of 60 s (the minor's default), 2 s (40 ticks) and 1 s
        // (20 ticks). The 30-tick sprint lands between the major and the cataclysm, and 830 ticks
        // in all never reach the minor's 1200.
        String out = Host.run(dir, """
                /ssa flare huge
                /ssa flare minor
                /gamemode creative
                /ssa flare cataclysm 2
                /ssa flare major 1
                /tick sprint 30
                /tick sprint 800
                /ssa zones list
                """, "--server");
        // "huge" is not a tier, so it is refused with this message.
        assertTrue(out.contains("A flare is minor, major or cataclysm"), out);
        assertTrue(out.contains("a minor solar flare (class X2.0) will strike near Player in 60 s"), out);
        assertTrue(out.contains("a cataclysmic solar flare (class X10.0) will strike near Player in 2 s"), out);
        // indexOf finds the first, 30-tick sprint. The major's 20 ticks fall before it and the
        // cataclysm's 40 after.
        int sprint = out.indexOf("Sprint completed");
        assertTrue(out.indexOf("A major solar flare struck") < sprint, out);
        assertTrue(out.indexOf("A cataclysmic solar flare struck") > sprint, out);
        assertFalse(out.contains("A minor solar flare struck"), out);
        // Only the cataclysm plants a zone; the creative player outlives it.
        assertTrue(out.contains("1 radiation zone(s) in this world:"), out);
        assertFalse(out.contains("Player was") || out.contains("Player died"), out);
    }

    @Test
    void randomFlaresComeByThemselves(@TempDir Path dir) throws Exception {
        // An empty first run only writes the default config, which edit then rewrites.
        Host.run(dir, "", "--server");
        edit(dir, "random_flares = false", "random_flares = true", "average_minutes = 120", "average_minutes = 5",
                "min_minutes_between = 30", "min_minutes_between = 1", "warning_seconds = 60", "warning_seconds = 5",
                "max_tier = \"MAJOR\"", "max_tier = \"MINOR\"");
        // 80000 ticks are about 66 minutes at 20 ticks a second.
        String out = Host.run(dir, "/tick sprint 80000\n", "--server");
        // One in 6000 ticks, at least 1200 apart: about eleven in 80000 ticks, all minor.
        assertTrue(out.split("will strike near Player in 5 s").length > 3, out);
        assertTrue(out.split("A minor solar flare struck").length > 3, out);
        assertFalse(out.contains("major solar") || out.contains("cataclysmic"), out);
    }

    @Test
    void paramsScaleAsTheConfigSays() {
        // ProximaConfig: at power 4 the bowl of 36 becomes 144 and its depth of 6 becomes 12.
        ProximaParams four = ProximaParams.of(4F);
        // Scorch 880 at power 4 is 220 × 4, matching the 110 seen at power 0.5 in the world test.
        assertEquals(144, four.bowlRadius(), 1e-9);
        assertEquals(12, four.bowlDepth(), 1e-9);
        assertEquals(880, four.scorchRadius(), 1e-9);
        assertEquals(24000, four.radiationTicks());
        assertTrue(ProximaParams.of(1F).cme() && !ProximaParams.of(1F).natural());
        // ProximaParams.flare takes a tier (1 minor, 2 major, 3 cataclysm, going by the flare
        // test) and a power.
        ProximaParams minor = ProximaParams.flare(1, 0.2F), major = ProximaParams.flare(2, 0.6F);
        // Only the minor has start tick 120, where a remote cast differs (cme on and natural off
        // at power 1).
        assertTrue(!minor.burns() && !minor.cme() && minor.natural() && minor.startTick() == 120);
        assertTrue(major.burns() && !major.cme() && ProximaParams.flare(3, 1F).cme());
        // A power p is read as class X 10p. Each drop by ten moves one class down: 0.05 gives
        // X0.5, shown as M5.0, and 0.005 gives C5.0.
        assertEquals("X10.0 X2.5 M5.0 C5.0", String.join(" ", ProximaParams.flareClass(1F),
                ProximaParams.flareClass(0.25F), ProximaParams.flareClass(0.05F), ProximaParams.flareClass(0.005F)));
    }

    @Test
    void planShapesTheRimBowlWaveAndFront() {
        // Fixed seed 7, so edge and noise are repeatable.
        ProximaPlan plan = new ProximaPlan(ProximaParams.of(1F), new Vec3(0.5, 64, 0.5), 7L);
        double low = 9, high = 0;
        // 720 steps of π/360 walk the unit circle round the target in half-degree steps, sampling
        // the rim factor.
        for (int a = 0; a < 720; a++) {
            double e = plan.edge(0.5 + Math.cos(a * Math.PI / 360), 0.5 + Math.sin(a * Math.PI / 360));
            low = Math.min(low, e);
            high = Math.max(high, e);
        }
        // The rim must stay within ±12% of the radius yet vary by more than 0.1, so it is ragged
        // but bounded.
        assertTrue(low >= 0.88 && high <= 1.12 && high - low > 0.1, low + " " + high);
        // 220 is the scorch radius at power 1. The wave must reach at least the widest scorch rim.
        assertTrue(plan.waveReach() >= 220 * high);
        // ProximaPlan's figure: depth 6 and radius 36 give 4.5 at 18.
        assertEquals(4.5, plan.bowlDepth(18), 1e-9);
        assertEquals(0, plan.bowlDepth(36), 1e-9);
        // This hash lies within 2^-25 of 1, where a plain float cast gives 1.0.
        assertTrue(plan.noise(-1443, 4, 341) < 1F);
        // A new plan with the same params, target and seed yields the same noise, so the noise
        // depends only on these.
        assertEquals(plan.noise(3, 4, 5), new ProximaPlan(plan.params, plan.target, 7L).noise(3, 4, 5));
        // The wave has not started at tick 510, has grown by 560, and is full from 630 on.
        assertEquals(0, plan.waveRadius(510), 1e-9);
        assertEquals(plan.waveReach(), plan.waveRadius(630), 1e-9);
        assertTrue(plan.waveRadius(560) > plan.waveRadius(540) && plan.waveRadius(900) == plan.waveReach());
        // The incoming front's distance shrinks as ticks pass and reaches 0 at impact, tick 520,
        // the same tick the world tests wait for.
        assertTrue(plan.frontDistance(386) > plan.frontDistance(498) && plan.frontDistance(498) > 0);
        assertEquals(0, plan.frontDistance(520), 1e-9);
        assertEquals(1, plan.frontDirection().length(), 1e-9);
    }

    @Test
    void theCastersPetsAreSpared(@TempDir Path dir) {
        // No host here: server, level and caster are built directly on the temp directory.
        MinecraftServer server = new MinecraftServer(dir, true);
        ServerLevel level = new ServerLevel(server);
        ServerPlayer caster = new ServerPlayer(server, level, "Caster", UUID.randomUUID());
        // A pig-typed mob whose owner reference always names the caster.
        class Pet extends Mob implements OwnableEntity {
            Pet(ServerLevel in) {
                super(EntityType.PIG, in);
            }

            @Override
            public EntityReference<LivingEntity> getOwnerReference() {
                return new EntityReference<>(caster.getUUID());
            }
        }
        TssLink link = new TssLink();
        // Only the caster's own pet is spared. An ownerless pig and any pet when there is no
        // caster (null) are affected.
        assertFalse(link.affects(new Pet(level), caster));
        assertTrue(link.affects(EntityType.PIG.create(level), caster));
        assertTrue(link.affects(new Pet(level), null));
    }
}
