// The vanilla commands the stand-in host offers: `/tick sprint <ticks>`, `/gamemode <survival|creative|spectator>`
// and `/summon <entity> [<x> <y> <z>]`, with vanilla's feedback.
package standin.host.game;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import java.util.Locale;

final class VanillaCommands {
    private VanillaCommands() {}

    /** An entity id such as `pig` or `minecraft:pig`. */
    private static final ArgumentType<String> ENTITY_ID = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) {
            reader.skip();
        }
        String id = reader.getString().substring(start, reader.getCursor());
        if (id.isEmpty()) throw CommandSyntaxException.at(reader, "Expected entity id");
        return id.contains(":") ? id : "minecraft:" + id;
    };

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the sprint form exists and it takes a whole number of ticks, whereas vanilla's
        // /tick also has freeze, step, rate, query and sprint stop, and accepts times with units
        // such as 10s.
        dispatcher.register(Commands.literal("tick")
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
                .then(Commands.literal("sprint")
                        .then(Commands.argument("time", IntegerArgumentType.integer(1))
                                .executes(c -> {
                                    Game.sprint(IntegerArgumentType.getInteger(c, "time"), c.getSource());
                                    return 1;
                                }))));
        var gamemode = Commands.literal("gamemode")
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));
        // Adventure mode and the optional target players are missing, so this only ever changes
        // the caller's own mode, unlike vanilla's /gamemode.
        for (String mode : new String[] {"survival", "creative", "spectator"}) {
            gamemode.then(Commands.literal(mode).executes(c -> {
                c.getSource().getPlayerOrException().setGameMode(mode);
                c.getSource().sendSuccess(() -> Component.literal("Set own game mode to "
                        + Character.toUpperCase(mode.charAt(0)) + mode.substring(1) + " Mode"), true);
                return 1;
            }));
        }
        dispatcher.register(gamemode);
        dispatcher.register(Commands.literal("summon")
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("entity", ENTITY_ID)
                        .executes(c -> summon(c, c.getSource().getPosition()))
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(c -> summon(c, Vec3Argument.getVec3(c, "pos"))))));
    }

    private static int summon(CommandContext<CommandSourceStack> c, Vec3 pos) throws CommandSyntaxException {
        String id = c.getArgument("entity", String.class);
        ServerLevel level = c.getSource().getLevel();
        // Only the minecraft namespace is looked up, so a modded entity id always fails here, and
        // there is no NBT argument, unlike vanilla's summon, which reads the entity type registry.
        Entity entity = id.startsWith("minecraft:") ? EntityType.create(id.substring(10), level) : null;
        if (entity == null) {
            throw new SimpleCommandExceptionType(Component.literal(
                    "Can't find element '" + id + "' of type 'minecraft:entity_type'")).create();
        }
        entity.setPos(pos.x, pos.y, pos.z);
        if (!level.addFreshEntity(entity)) {
            throw new SimpleCommandExceptionType(Component.literal("Unable to summon entity")).create();
        }
        StringBuilder name = new StringBuilder();
        // The feedback name is built from the id, for example minecraft:iron_golem gives Iron
        // Golem, not from the entity's translated name as in vanilla.
        for (String word : id.substring(10).split("_")) {
            if (!name.isEmpty()) name.append(' ');
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        c.getSource().sendSuccess(() -> Component.literal("Summoned new " + name), true);
        return 1;
    }
}
