// Stand-in for Minecraft's ServerPlayer: a player on the server, with its game mode (survival,
// creative or spectator), chat to standard output, permissions from the server, and a respawn at
// the world spawn one second after dying.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Set by the server when the player joins. */
    public ServerGamePacketListenerImpl connection;
    private String gameMode = "survival";

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
        BlockPos spawn = level.getSharedSpawnPos();
        setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) level; }

    public MinecraftServer getServer() { return server; }

    /** survival, creative or spectator; false for anything else or no change. */
    public boolean setGameMode(String mode) {
        if (!mode.equals("survival") && !mode.equals("creative") && !mode.equals("spectator")) return false;
        if (mode.equals(gameMode)) return false;
        gameMode = mode;
        noPhysics = mode.equals("spectator");
        if (noPhysics) setDeltaMovement(Vec3.ZERO);
        return true;
    }

    @Override
    public boolean isCreative() { return gameMode.equals("creative"); }

    @Override
    public boolean isSpectator() { return gameMode.equals("spectator"); }

    public PermissionSet permissions() { return server.permissionsFor(this); }

    public void sendSystemMessage(Component message) {
        // Prints to standard output instead of sending a chat packet to the client.
        System.out.println("[CHAT] " + message.getString());
    }

    @Override
    protected void afterDeath() {
        // The player respawns on its own, as the same object. In Minecraft a dead player stays
        // dead until the client asks to respawn, and that builds a new ServerPlayer.
        BlockPos spawn = level().getSharedSpawnPos();
        teleportTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
        removeAllEffects();
        clearFire();
        setHealth(getMaxHealth());
        deathTime = 0;
    }
}
