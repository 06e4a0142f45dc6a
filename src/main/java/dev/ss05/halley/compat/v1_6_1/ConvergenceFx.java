package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.net.RimuNet;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The convergence effect, sent to the caster and everyone near the aim point: where it lands, when
 * all weapons hit, whether they stand in a ring, and each weapon's colour and spot.
 */
public record ConvergenceFx(int casterId, Vec3 target, long hitAt, boolean ring, int[] colors, Vec3[] points) implements CustomPacketPayload {
    /**
     * Registered under the addon's own id, apart from the picks payload.
     */
    public static final CustomPacketPayload.Type<ConvergenceFx> TYPE = new CustomPacketPayload.Type<>(HalleyAddon.id("convergence_fx"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ConvergenceFx> CODEC = StreamCodec.of(
            (buf, v) -> {
                buf.writeVarInt(v.casterId);
                writeVec3(buf, v.target);
                buf.writeLong(v.hitAt);
                buf.writeBoolean(v.ring);
                // Cast builds colours and points with one entry per weapon, in the same order.
                buf.writeVarIntArray(v.colors);
                buf.writeVarInt(v.points.length);
                for (Vec3 p : v.points) writeVec3(buf, p);
            },
            buf -> {
                int casterId = buf.readVarInt();
                Vec3 target = readVec3(buf);
                long hitAt = buf.readLong();
                boolean ring = buf.readBoolean();
                // Caps how much a packet can make the client allocate.
                int[] colors = buf.readVarIntArray(32);
                // The same cap of 32 as the picks packet.
                Vec3[] points = new Vec3[Math.min(buf.readVarInt(), 32)];
                for (int i = 0; i < points.length; i++) points[i] = readVec3(buf);
                return new ConvergenceFx(casterId, target, hitAt, ring, colors, points);
            });

    @Override
    public CustomPacketPayload.Type<ConvergenceFx> type() {
        return TYPE;
    }

    private static void writeVec3(RegistryFriendlyByteBuf buf, Vec3 v) {
        buf.writeDouble(v.x).writeDouble(v.y).writeDouble(v.z);
    }

    private static Vec3 readVec3(RegistryFriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /** How far from the aim point other players still get the effect. */
    private static final double REACH = 1500.0;

    static void send(ServerPlayer caster, ConvergenceFx fx) {
        for (ServerPlayer p : caster.level().players()) {
            // The caster always gets it; other players only within REACH of the aim point.
            if (p != caster && !(p.position().distanceTo(fx.target) < REACH)) continue;
            // Only clients that accept the payload get it.
            if (RimuNet.canSend(p, TYPE)) RimuNet.send(p, fx);
        }
    }
}
