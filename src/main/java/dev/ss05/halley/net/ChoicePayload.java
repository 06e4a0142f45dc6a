/*
 * Carries four panel choices from client to server as a payload under the "choice" id, encoded as
 * four booleans in a row.
 */
package dev.ss05.halley.net;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client to server: the player's panel choices. No cooldown for themselves, evacuation upward
 * (else to the edge), Luna's Epic mode, and whether Stellar Quartet is installed on their side.
 */
public record ChoicePayload(boolean noCooldown, boolean evacLift, boolean epicMode,
                            boolean stellarQuartetInstalled) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ChoicePayload> TYPE =
            new CustomPacketPayload.Type<>(HalleyAddon.id("choice"));

    /** One boolean after another, in the record's order. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChoicePayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // The write order must match the read order below, because the stream carries no
                // field names.
                buf.writeBoolean(p.noCooldown);
                buf.writeBoolean(p.evacLift);
                buf.writeBoolean(p.epicMode);
                buf.writeBoolean(p.stellarQuartetInstalled);
            },
            buf -> new ChoicePayload(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

    @Override
    public CustomPacketPayload.Type<ChoicePayload> type() {
        // Every instance returns the same TYPE, whatever its flags.
        return TYPE;
    }
}
