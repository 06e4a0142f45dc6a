// Stand-in for Fabric API's networking internals: the in-process link between the server and the one client.
// A payload is encoded with its registered StreamCodec over a netty ByteBuf when sent, queued, and decoded on the
// other side when the host delivers the queue on the game thread (client→server before the server tick,
// server→client before the client tick).
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Wire {
    public static final Map<CustomPacketPayload.Type<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS =
            new ConcurrentHashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS =
            new ConcurrentHashMap<>();

    private record Packet(ServerPlayer player, CustomPacketPayload.Type<?> type, byte[] bytes) {}

    private static final ArrayDeque<Packet> TO_SERVER = new ArrayDeque<>();
    private static final ArrayDeque<Packet> TO_CLIENT = new ArrayDeque<>();
    /** The player whose client is connected, or null (no client, e.g. on a dedicated server). */
    private static ServerPlayer clientPlayer;

    private Wire() {}

    public static synchronized void connectClient(ServerPlayer player) {
        clientPlayer = player;
    }

    public static synchronized void disconnectClient() {
        clientPlayer = null;
        TO_CLIENT.clear();
        TO_SERVER.clear();
    }

    public static synchronized boolean clientListens(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player != null && player == clientPlayer && CLIENT_RECEIVERS.containsKey(type);
    }

    public static synchronized boolean serverListens(CustomPacketPayload.Type<?> type) {
        return clientPlayer != null && SERVER_RECEIVERS.containsKey(type);
    }

    public static PacketSender serverSender(ServerPlayer player) {
        return payload -> toClient(player, payload);
    }

    public static PacketSender clientSender() {
        return Wire::toServer;
    }

    /** A player without a connected client (dedicated server) gets nothing, as a client without the mod would. */
    public static synchronized void toClient(ServerPlayer player, CustomPacketPayload payload) {
        byte[] bytes = encode(PayloadTypeRegistry.playS2C(), payload, "S2C");
        if (player != null && player == clientPlayer) TO_CLIENT.add(new Packet(player, payload.type(), bytes));
    }

    public static synchronized void toServer(CustomPacketPayload payload) {
        if (clientPlayer == null) throw new IllegalStateException("Cannot send packets when not in game!");
        TO_SERVER.add(new Packet(clientPlayer, payload.type(), encode(PayloadTypeRegistry.playC2S(), payload, "C2S")));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static byte[] encode(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload, String side) {
        StreamCodec codec = registry.get((CustomPacketPayload.Type) payload.type());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for " + side);
        }
        ByteBuf raw = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(raw), payload);
        return ByteBufUtil.getBytes(raw);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload decode(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, Packet packet) {
        StreamCodec codec = registry.get((CustomPacketPayload.Type) packet.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(packet.bytes()));
        CustomPacketPayload payload = (CustomPacketPayload) codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + packet.type().id() + " was larger than expected, found "
                    + buf.readableBytes() + " bytes extra");
        }
        return payload;
    }

    private static synchronized Packet poll(ArrayDeque<Packet> queue) {
        return queue.poll();
    }

    /** Hands queued client payloads to the server's receivers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliverToServer(MinecraftServer server) {
        Packet packet;
        while ((packet = poll(TO_SERVER)) != null) {
            ServerPlayNetworking.PlayPayloadHandler handler = SERVER_RECEIVERS.get(packet.type());
            if (handler == null) continue;
            CustomPacketPayload payload;
            try {
                payload = decode(PayloadTypeRegistry.playC2S(), packet);
            } catch (RuntimeException e) {
                // A payload that fails to decode is only printed and dropped in this stub, whereas
                // in the game a packet that fails to decode ends the connection.
                System.out.println("[Server] Dropped payload " + packet.type().id() + ": " + e.getMessage());
                continue;
            }
            ServerPlayer player = packet.player();
            handler.receive(payload, new ServerPlayNetworking.Context() {
                @Override public MinecraftServer server() { return server; }
                @Override public ServerPlayer player() { return player; }
                @Override public PacketSender responseSender() { return serverSender(player); }
            });
        }
    }

    /** Hands queued server payloads to the client's receivers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliverToClient(Minecraft client) {
        Packet packet;
        while ((packet = poll(TO_CLIENT)) != null) {
            ClientPlayNetworking.PlayPayloadHandler handler = CLIENT_RECEIVERS.get(packet.type());
            if (handler == null) continue;
            CustomPacketPayload payload;
            try {
                payload = decode(PayloadTypeRegistry.playS2C(), packet);
            } catch (RuntimeException e) {
                System.out.println("[Client] Dropped payload " + packet.type().id() + ": " + e.getMessage());
                continue;
            }
            handler.receive(payload, new ClientPlayNetworking.Context() {
                @Override public Minecraft client() { return client; }
                @Override public LocalPlayer player() { return client.player; }
                @Override public PacketSender responseSender() { return clientSender(); }
            });
        }
    }
}
