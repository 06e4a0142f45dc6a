/*
 * Registers the operator-only /ssa tree and runs its three branches. Strike looks the skill up by
 * id among visible, unlocked skills. It fills any tuning value left out with the skill's defaults,
 * warns in red when a value is out of range, and then casts. During the cast StrikeAim holds the
 * typed point and NoCooldown is forced on; both are reset in a finally block. Flare maps a tier
 * word to 1–3 and schedules a flare near the player. Zones lists or clears Proxima's radiation
 * zones in the sender's level.
 */
package dev.ss05.halley.compat.v1_6_1;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;

import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.world.ProximaStrike;
import dev.ss05.halley.world.SolarFlares;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Test commands for operators under {@code /ssa}:
 * {@code /ssa strike <skill> [at x y z] [power] [damage|inf] [speed]} casts a remote skill as the player,
 * {@code /ssa flare <tier> [seconds]} summons a solar flare, and {@code /ssa zones [list|clear]} lists or clears
 * Proxima's radiation zones. Values past the remote's own range are allowed and warned about in red.
 */
final class StrikeCommand {

    /**
     * Sent by help every time, but by strike only when a value lies outside the skill's range.
     */
    private static final String WARNING = "No limits: values past the remote's own range can freeze"
            + " or crash the server.";

    private StrikeCommand() {}

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check sits on the root literal, so it gates every branch below it.
        dispatcher.register(Commands.literal("ssa")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .executes(StrikeCommand::help)
                .then(Commands.literal("strike")
                        .executes(StrikeCommand::help)
                        .then(Commands.argument("skill", StringArgumentType.word())
                                .suggests((c, builder) -> SharedSuggestionProvider.suggest(
                                        SkillSet.all().stream()
                                                .filter(set -> !set.hidden)
                                                .flatMap(set -> set.skills.stream())
                                                .filter(skill -> !(skill instanceof LockedSkill))
                                                .map(Skill::id),
                                        builder))
                                .executes(c -> strike(c, false, 0))
                                .then(tuned(false))
                                .then(Commands.literal("at")
                                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                                .executes(c -> strike(c, true, 0))
                                                .then(tuned(true))))))
                .then(Commands.literal("flare")
                        .executes(StrikeCommand::help)
                        .then(Commands.argument("tier", StringArgumentType.word())
                                .suggests((c, builder) -> SharedSuggestionProvider.suggest(
                                        new String[] {"minor", "major", "cataclysm"}, builder))
                                .executes(c -> flare(c, ProximaConfig.tuning().warningSeconds()))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 600))
                                        .executes(c -> flare(
                                                c, IntegerArgumentType.getInteger(c, "seconds"))))))
                .then(Commands.literal("zones")
                        .executes(StrikeCommand::listZones)
                        .then(Commands.literal("list").executes(StrikeCommand::listZones))
                        .then(Commands.literal("clear")
                                .executes(c -> {
                                    // The number cleared becomes the command's result, so it can
                                    // be stored or tested by other commands.
                                    int cleared = ProximaStrike.clearZones(c.getSource().getLevel());
                                    c.getSource()
                                            .sendSuccess(
                                                    () -> Component.literal(
                                                            "Cleared " + cleared + " radiation zone(s) in this world."),
                                                    true);
                                    return cleared;
                                }))));
    }

    private static int listZones(CommandContext<CommandSourceStack> c) {
        // The header says "No radiation zones" when the list is empty; the result is the zone
        // count, or 0 when there are none.
        List<String> lines = ProximaStrike.zoneLines(c.getSource().getLevel());
        c.getSource()
                .sendSuccess(
                        () -> Component.literal(
                                lines.isEmpty()
                                        ? "No radiation zones in this world."
                                        : lines.size() + " radiation zone(s) in this world:"),
                        false);
        for (String line : lines) {
            c.getSource().sendSuccess(() -> Component.literal("  " + line), false);
        }
        return lines.size();
    }

    private static int flare(CommandContext<CommandSourceStack> c, int seconds) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // The tier is matched case-insensitively, so "MAJOR" gives 2. The suggestions are only
        // hints: any other word is accepted by the parser and then rejected here with an error.
        int tier =
                switch (StringArgumentType.getString(c, "tier").toLowerCase(Locale.ROOT)) {
                    case "minor" -> 1;
                    case "major" -> 2;
                    case "cataclysm" -> 3;
                    default -> throw new SimpleCommandExceptionType(
                                    Component.literal("A flare is minor, major or cataclysm"))
                            .create();
                };
        SolarFlares.schedule(player, tier, seconds);
        return 1;
    }

    /** The optional tuning arguments shared by both forms of the strike command. */
    private static ArgumentBuilder<CommandSourceStack, ?> tuned(boolean at) {
        // Each executes passes how many of power, damage and speed were typed (1, 2 or 3). strike
        // reads only those, because asking for an absent argument throws. Power and speed have a
        // floor of 0.01, while damage is a free word checked by damage().
        return Commands.argument("power", FloatArgumentType.floatArg(0.01F))
                .executes(c -> strike(c, at, 1))
                .then(Commands.argument("damage", StringArgumentType.word())
                        .executes(c -> strike(c, at, 2))
                        .then(Commands.argument("speed", FloatArgumentType.floatArg(0.01F))
                                .executes(c -> strike(c, at, 3))));
    }

    /**
     * Prints one line per branch plus the red warning. It returns 1 whatever the sender's
     * permissions.
     */
    private static int help(CommandContext<CommandSourceStack> c) {
        c.getSource()
                .sendSuccess(
                        () -> Component.literal(
                                "/ssa strike <skill> [at <x y z>] [power] [damage|inf] [speed]: casts a remote skill"
                                        + " as you, aimed where you look (or at x y z), with no cooldown. Unset values"
                                        + " are the skill's defaults."),
                        false);
        c.getSource()
                .sendSuccess(
                        () -> Component.literal(
                                "/ssa flare <minor|major|cataclysm> [seconds]: a solar flare near you, announced to"
                                        + " your world first (seconds: the warning, else the config's warning_seconds)."),
                        false);
        c.getSource()
                .sendSuccess(
                        () -> Component.literal(
                                "/ssa zones [list|clear]: Proxima's radiation zones in your world: where they are and"
                                        + " how long they have left, or clear them all."),
                        false);
        c.getSource()
                .sendSuccess(() -> Component.literal(WARNING).withStyle(ChatFormatting.RED), false);
        return 1;
    }

    private static final SimpleCommandExceptionType FAILED =
            new SimpleCommandExceptionType(Component.literal("The skill didn't cast (see the message above)."));

    private static int strike(CommandContext<CommandSourceStack> c, boolean at, int given)
            throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(c, "skill");
        // Ids match case-insensitively. Hidden sets and locked skills are skipped, and if two
        // visible sets share an id, the first one found wins.
        Skill skill = SkillSet.all().stream()
                .filter(set -> !set.hidden)
                .flatMap(set -> set.skills.stream())
                .filter(s -> s.id().equalsIgnoreCase(id) && !(s instanceof LockedSkill))
                .findFirst()
                .orElseThrow(() -> new SimpleCommandExceptionType(Component.literal("No remote skill called " + id))
                        .create());

        // Unset values take the skill's own defaults.
        Tuning base = Tuning.initial(skill);
        // "/ssa strike luna 3" gives given = 1: power 3, with damage and speed left at the skill's
        // defaults.
        float power = given >= 1 ? FloatArgumentType.getFloat(c, "power") : base.power();
        float damage = given >= 2 ? damage(StringArgumentType.getString(c, "damage")) : base.damage();
        float speed = given >= 3 ? FloatArgumentType.getFloat(c, "speed") : base.speed();
        // Width cannot be typed, so it always keeps the skill's default.
        Tuning tuning = new Tuning(power, damage, speed, base.width());
        Power powers = Tuning.power(skill);
        Power speeds = Tuning.speed(skill);
        // A null range skips its check. Power is checked only against its maximum, since the
        // argument already has a floor of 0.01. Speed is checked against both ends: if the range
        // tops out at 10, typing 12 triggers the warning. Passing true to sendSuccess also relays
        // it to other operators.
        if ((powers != null && power > powers.max()) || (speeds != null && (speed > speeds.max() || speed < speeds.min()))) {
            c.getSource()
                    .sendSuccess(() -> Component.literal(WARNING).withStyle(ChatFormatting.RED), true);
        }

        // The cast reads this through StrikeAim.at(); null makes it aim where the player looks.
        StrikeAim.set(at ? Vec3Argument.getVec3(c, "pos") : null);
        NoCooldown.forced(true);
        boolean cast;
        // The finally block resets the forced no-cooldown and the aim even if cast throws, so
        // later normal casts are unaffected.
        try {
            cast = SkillSet.of(skill).cast(player, skill, tuning);
        } finally {
            NoCooldown.forced(false);
            StrikeAim.set(null);
        }
        if (!cast) {
            throw FAILED.create();
        }
        // The typed position is printed to one decimal, so 12.34 shows as "12.3".
        String where = at
                ? String.format(
                        Locale.ROOT,
                        " at %.1f %.1f %.1f",
                        Vec3Argument.getVec3(c, "pos").x,
                        Vec3Argument.getVec3(c, "pos").y,
                        Vec3Argument.getVec3(c, "pos").z)
                : "";
        // Infinite damage is printed as "inf", matching what the damage argument accepts.
        c.getSource()
                .sendSuccess(
                        () -> Component.literal(String.format(
                                Locale.ROOT,
                                "%s%s (power %s, damage %s, speed %s)",
                                skill.title(),
                                where,
                                power,
                                Float.isInfinite(damage) ? "inf" : damage,
                                speed)),
                        true);
        return 1;
    }

    private static float damage(String text) throws CommandSyntaxException {
        // Accepts "inf" in any case, or the infinity sign.
        if (text.equalsIgnoreCase("inf") || text.equals("\u221e")) {
            return Float.POSITIVE_INFINITY;
        }
        try {
            // parseFloat also accepts "Infinity", which passes the test below. It also accepts
            // "NaN", which is rejected. Zero, negative numbers and unparsable text all fall
            // through to the error.
            float value = Float.parseFloat(text);
            if (value > 0.0F && !Float.isNaN(value)) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new SimpleCommandExceptionType(Component.literal("Damage is a number above 0, or inf")).create();
    }
}
