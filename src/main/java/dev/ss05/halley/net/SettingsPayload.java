/*
 * Defines the custom packet that carries the server's two no-cooldown flags to the client, with
 * its type id and its stream codec.
 */
package dev.ss05.halley.net;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client, on join: the server's no-cooldown settings, for the options panel. */
public record SettingsPayload(boolean noCooldown, boolean survival) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SettingsPayload> TYPE =
            new CustomPacketPayload.Type<>(HalleyAddon.id("settings"));

    /**
     * Writer and reader must keep the same order, noCooldown then survival; the reader relies on
     * Java evaluating constructor arguments left to right.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SettingsPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.noCooldown);
                buf.writeBoolean(p.survival);
            },
            buf -> new SettingsPayload(buf.readBoolean(), buf.readBoolean()));

    @Override
    public CustomPacketPayload.Type<SettingsPayload> type() {
        return TYPE;
    }
}
