/*
 * Checks what players and operators meet from the mod's start. That covers the /ssa command tree
 * and who can run it, the no-cooldown greeting, the per-player cooldown choice stored in the
 * client config, Limits clamping host-mod strikes, locked skills, and how the common config is
 * written, read back and held in range. Most tests go through run, which may first write a common
 * TOML and then calls Host.run with flags such as --server and --not-op. helpWarningIsRed and
 * unsetLimitsLeavePowerAndDamageButHoldSpeed call TssLink and Limits directly, with no host.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;

import cyou.rimuru.shootingstardemo.ll1li1lii;

import dev.ss05.halley.compat.v1_6_1.Limits;
import dev.ss05.halley.compat.v1_6_1.TssLink;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's start and server wiring, as a player meets them in the singleplayer host and on a dedicated server. */
class ServerWiringTest {
    private static final String CONFIG = "config/shooting_star_addition-common.toml";
    /**
     * The chat line seen when a cast is refused because its cooldown is still running.
     */
    private static final String HELD = "The Shooting Star is cooling down";
    /** Casts SS-01 with its key J, waits until its spell is done (its cooldown still runs), casts again. */
    private static final String TWICE = "key J\n/tick sprint 420\nkey J\n/tick sprint 5\n";
    /** Opens the remote's menu, switches no cooldown off for this player (C) and closes it. */
    private static final String CHOOSE_OFF = "key H\nkey C\nkey ESCAPE\n";

    /**
     * A null config leaves the directory as it is, so the run writes the defaults itself. The
     * directory is created first because the temp directory starts empty.
     */
    private static String run(Path dir, String config, String lines, String... args) throws Exception {
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve(CONFIG), config);
        }
        return Host.run(dir, lines, args);
    }

    /**
     * Switches no cooldown on. The survival flag decides whether it also holds outside creative.
     */
    private static String on(boolean survival) {
        return "[no_cooldown]\nno_cooldown = true\nno_cooldown_survival = " + survival + "\n";
    }

    @Test
    void operatorGetsHelpAndZonesOnDedicatedServer(@TempDir Path dir) throws Exception {
        // Bare /ssa prints the help, and /ssa zones with no argument lists.
        String out = run(dir, null, "/ssa\n/ssa zones\n/ssa zones clear\n", "--server");
        assertTrue(out.contains("[CHAT] /ssa strike <skill>"), out);
        assertTrue(out.contains("[CHAT] /ssa zones [list|clear]"), out);
        assertTrue(out.contains("[CHAT] No limits: values past"), out);
        assertTrue(out.contains("[CHAT] No radiation zones in this world."), out);
        assertTrue(out.contains("[CHAT] Cleared 0 radiation zone(s) in this world."), out);
        // No cooldown is off by default: only an operator hears how to switch it on.
        assertTrue(out.contains("[SA Series] No cooldown is OFF"), out);
    }

    @Test
    void nonOperatorCannotRunSsaAndHearsNoGreetingWhenOff(@TempDir Path dir) throws Exception {
        // Without operator rights /ssa is not registered for the player at all, hence the
        // unknown-command reply rather than a refusal.
        String out = run(dir, null, "/ssa\n/ssa zones clear\n", "--not-op");
        assertTrue(out.contains("Unknown or incomplete command"), out);
        assertFalse(out.contains("/ssa strike <skill>") || out.contains("Cleared"), out);
        assertFalse(out.contains("[SA Series]"), out);
    }

    @Test
    void greetingGoesToEveryoneWhenOn(@TempDir Path dir) throws Exception {
        // With the option on, even a non-operator gets the greeting.
        String out = run(dir, on(true), "", "--server", "--not-op");
        assertTrue(out.contains("[SA Series] No cooldown is ON here (everyone)"), out);
    }

    @Test
    void aPlayerWhoNeverChoseSkipsTheCooldownInCreative(@TempDir Path dir) throws Exception {
        // With no survival permission the creative switch is needed. A player who never chose
        // keeps the server's no cooldown.
        String out = run(dir, on(false), "/gamemode creative\n" + TWICE);
        assertFalse(out.contains(HELD), out);
    }

    @Test
    void cooldownHoldsWithTheChoiceOff(@TempDir Path dir) throws Exception {
        // C is only taken when the client knows the server allows it here; it is stored and reaches the server.
        String out = run(dir, on(false), "/gamemode creative\n" + CHOOSE_OFF + TWICE);
        assertTrue(out.contains(HELD), out);
        String client = Files.readString(dir.resolve("config/shooting_star_addition-client.toml"));
        assertTrue(client.contains("\nno_cooldown = false"), client);
    }

    @Test
    void cooldownHoldsInSurvivalWithoutNoCooldownSurvival(@TempDir Path dir) throws Exception {
        // No gamemode line, so the host's default survival mode applies and no_cooldown_survival
        // is false.
        String out = run(dir, on(false), TWICE);
        assertTrue(out.contains(HELD), out);
    }

    @Test
    void limitsHoldPowerDamageAndSpeedOfHostModCasts(@TempDir Path dir) throws Exception {
        // Both strikes ask for power 1, damage inf and speed 10. The [limits] section holds them
        // to 0.5, 3 and 1.
        String out = run(dir, "[limits]\nmax_power = 0.5\nmax_damage = 3\nmax_speed = 1\n",
                "/summon pig 20 64 20\n/ssa strike the_shooting_star at 20 64 20 1 inf 10\n/tick sprint 400\n"
                        + "/summon pig -20 64 -20\n/ssa strike the_shooting_star at -20 64 -20 1 inf 10\n/tick sprint 100\n");
        List<String> pigs = Files.readAllLines(dir.resolve("world/entities.txt"));
        // Damage: a 16-point hit at the centre is held to 3 (a pig has 10). Speed: held to 1, the
        // second strike is still falling 100 ticks on (at speed 10 it lands after 36).
        assertTrue(pigs.stream().anyMatch(p -> p.startsWith("minecraft:pig 20.5") && p.endsWith(" 7.0")), out + pigs);
        assertTrue(pigs.stream().anyMatch(p -> p.startsWith("minecraft:pig -19.5 64.0") && p.endsWith(" 10.0")), out + pigs);
        // Power: half the initial power carves a radius of 3 instead of 6.
        for (String b : Files.readAllLines(dir.resolve("world/blocks.txt"))) {
            String[] f = b.split(" ");
            double dx = Double.parseDouble(f[0]) - 20, dz = Double.parseDouble(f[2]) - 20;
            assertTrue(dx * dx + dz * dz < 16, b);
        }
    }

    @Test
    void lockedSkillsShowOnTheRemoteAndRefuse(@TempDir Path dir) throws Exception {
        // Selects two skills whose mods are missing and presses R on each. Each selection must
        // answer with its own locked message.
        String out = run(dir, null, "key H\nkey 8\nkey R\nkey 9\nkey R\n/tick sprint 5\n");
        assertTrue(out.contains("[CHAT] TA-01 · Last Light is locked: install TON 618 Addition and TON 618 to use it"), out);
        assertTrue(out.contains("[CHAT] TA-02 · Quasar Jets is locked: install TON 618 Addition, TON 618 and SS-21 Quasar"
                + " to use it"), out);
    }

    @Test
    void configIsWrittenReadBackAndHeldInRange(@TempDir Path dir) throws Exception {
        // No config, so this run writes the defaults with their comment lines.
        String first = run(dir, null, "");
        String text = Files.readString(dir.resolve(CONFIG));
        assertTrue(text.contains("# Let players skip the remote's cooldowns.\n# Default: false\nno_cooldown = false\n"), text);
        assertTrue(text.contains("[limits]") && text.contains("# Range: 0.05 ~ 1000.0, default 10.0\nmax_speed = 10.0"), text);
        assertTrue(first.contains("No cooldown is OFF"), first);

        // Out-of-range values are written straight into the file to test the clamp on the next
        // read.
        Files.writeString(dir.resolve(CONFIG), text.replace("no_cooldown = false", "no_cooldown = true")
                .replace("chunks_per_tick = 4", "chunks_per_tick = 999"));
        // Host.run directly, so the edited file is kept rather than replaced.
        String second = Host.run(dir, "");
        assertTrue(second.contains("No cooldown is ON here (creative mode only)"), second);
        assertTrue(second.contains("chunks_per_tick = 999 is out of range; using 64"), second);
        text = Files.readString(dir.resolve(CONFIG));
        // The clamped 64 is written back, and the other edit survives the rewrite.
        assertTrue(text.contains("\nchunks_per_tick = 64\n") && text.contains("\nno_cooldown = true\n"), text);
    }

    @Test
    void helpWarningIsRed() throws Exception {
        List<Component> said = new ArrayList<>();
        // Only sendSuccess is overridden, to collect each message the command sends.
        CommandSourceStack console = new CommandSourceStack(null, null, PermissionSet.ALL_PERMISSIONS) {
            @Override
            public void sendSuccess(Supplier<Component> message, boolean broadcast) {
                said.add(message.get());
            }
        };
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        new TssLink().registerCommands(dispatcher);
        // The dispatcher takes the command without its slash.
        dispatcher.execute("ssa", console);
        // Four help lines. Only the last, the No limits warning, is red, and the first three carry
        // no colour.
        assertEquals(4, said.size());
        assertEquals((int) ChatFormatting.RED.getColor(), said.getLast().getStyle().getColor().getValue());
        for (Component line : said.subList(0, 3)) assertEquals(null, line.getStyle().getColor());
    }

    @Test
    void unsetLimitsLeavePowerAndDamageButHoldSpeed() {
        // Not loaded here, so the defaults: power and damage unlimited (0), speed at most 10.
        assertArrayEquals(new float[] {50F, 1.0E6F, 10F}, Limits.hold(ll1li1lii.GUNGNIR, 50F, 1.0E6F, 20F));
        // Values under every limit come back as given.
        assertArrayEquals(new float[] {0.2F, 4F, 0.5F}, Limits.hold(ll1li1lii.GUNGNIR, 0.2F, 4F, 0.5F));
    }
}
