// Stand-in for Minecraft's ServerGamePacketListenerImpl: a joined player's connection on the server. Payloads
// travel in-process (see net.fabricmc.fabric.impl.networking.Wire), so it only names the player and server.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds no network connection and cannot send packets, unlike Minecraft's.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
