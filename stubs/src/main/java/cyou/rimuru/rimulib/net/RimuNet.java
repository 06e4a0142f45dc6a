// Stand-in for RimuLib's RimuNet: payload channels over Fabric networking (server side).
package cyou.rimuru.rimulib.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class RimuNet {
    /** Who sent a client payload; the player is null when it has left. */
    public record Context(MinecraftServer server, ServerPlayer player) {}

    public interface Receiver {
        void receive(CustomPacketPayload payload, Context context);
    }

    private RimuNet() {}

    public static <T extends CustomPacketPayload> void s2c(CustomPacketPayload.Type<T> type,
                                                           StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        PayloadTypeRegistry.playS2C().register(type, codec);
    }

    public static <T extends CustomPacketPayload> void c2s(CustomPacketPayload.Type<T> type,
                                                           StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        PayloadTypeRegistry.playC2S().register(type, codec);
    }

    public static <T extends CustomPacketPayload> void receive(CustomPacketPayload.Type<T> type, Receiver receiver) {
        ServerPlayNetworking.registerGlobalReceiver(type,
                (payload, context) -> receiver.receive(payload, new Context(context.server(), context.player())));
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ServerPlayNetworking.canSend(player, type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
