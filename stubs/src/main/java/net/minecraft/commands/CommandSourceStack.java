// Stand-in for Minecraft's CommandSourceStack: who runs a command (the player, or the console when null), its
// rights, and where its feedback goes (the player's chat, or standard output).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(Component.literal("A player is required to run this command here"));

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
    }

    public PermissionSet permissions() { return permissions; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return player != null ? player.level() : server.overworld(); }
    public ServerPlayer getPlayer() { return player; }
    public ServerPlayer getEntity() { return player; }
    /**
     * The console stands at the origin here; the game's server source sits at the overworld spawn.
     */
    public Vec3 getPosition() { return player != null ? player.position() : new Vec3(0, 0, 0); }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else System.out.println(message.getString());
    }

    /** Broadcast feedback also goes to the log, as "[Player: text]". */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        // Broadcast feedback reaches only the log here; the game also shows it to other operators,
        // and gamerules can silence it.
        Component text = message.get();
        sendSystemMessage(text);
        if (broadcast && player != null) {
            System.out.println("[Server] [" + player.getName().getString() + ": " + text.getString() + "]");
        }
    }

    public void sendFailure(Component message) {
        sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
