// Stand-in for Minecraft's PlayerList: the joined players and the operators, with join and leave.
package net.minecraft.server.players;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.Wire;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Operators live only in memory and are never saved, unlike Minecraft's operator list, which
     * is kept in ops.json.
     */
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public void op(UUID id) {
        ops.add(id);
    }

    public boolean isOp(UUID id) {
        return ops.contains(id);
    }

    /** Adds the player to the list and its level, gives it a connection and fires the join event. */
    public void placeNewPlayer(ServerPlayer player) {
        // Takes only the player, while Minecraft's placeNewPlayer also takes the network
        // connection.
        player.connection = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        player.level().addFreshEntity(player);
        System.out.println("[Server] " + player.getName().getString() + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, Wire.serverSender(player), server);
    }

    /** The player leaves: the disconnect event fires while it is still listed, then it is removed. */
    public void remove(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        player.level().removePlayer(player);
        players.remove(player);
        System.out.println("[Server] " + player.getName().getString() + " left the game");
    }

    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) remove(p);
    }
}
