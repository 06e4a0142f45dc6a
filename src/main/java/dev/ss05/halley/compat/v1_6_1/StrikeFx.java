/*
 * Carries the start of one stroke from server to clients, holding everything they need to draw it.
 * Spell.start builds one and sends it only to players within range whose connection accepts TYPE.
 * write and read handle the fields in the same fixed order, and both must change together or every
 * field after the change is misread. Ids, flags and the target array are VarInts, positions are
 * three doubles each, and the rest are floats and a long.
 */
package dev.ss05.halley.compat.v1_6_1;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * Server to client: a stroke has started. Carries what clients need to render it.
 */
public record StrikeFx(
        int skill,
        int casterId,
        Vec3 origin,
        Vec3 target,
        float yaw,
        long seed,
        int[] targets,
        int flags,
        float power,
        float speed)
        implements CustomPacketPayload {

    /**
     * Set when SA Series reports the caster's strike as shown for everyone. Read it with
     * {@code (flags & FLAG_FOR_EVERYONE) != 0}.
     */
    public static final int FLAG_FOR_EVERYONE = 1 << 3;

    /**
     * The id is "strike_fx" in the addon's namespace; Spell.start checks it with RimuNet.canSend
     * before sending.
     */
    public static final CustomPacketPayload.Type<StrikeFx> TYPE =
            new CustomPacketPayload.Type<>(HalleyAddon.id("strike_fx"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StrikeFx> CODEC =
            StreamCodec.of(StrikeFx::write, StrikeFx::read);

    @Override
    public CustomPacketPayload.Type<StrikeFx> type() {
        return TYPE;
    }

    /**
     * The write order here defines the wire layout that read must mirror field for field.
     */
    private static void write(RegistryFriendlyByteBuf buf, StrikeFx s) {
        buf.writeVarInt(s.skill);
        buf.writeVarInt(s.casterId);
        writeVec3(buf, s.origin);
        writeVec3(buf, s.target);
        buf.writeFloat(s.yaw);
        buf.writeLong(s.seed);
        // The array is written with its length first, so an empty targets array still costs one
        // byte.
        buf.writeVarIntArray(s.targets);
        buf.writeVarInt(s.flags);
        buf.writeFloat(s.power);
        buf.writeFloat(s.speed);
    }

    private static StrikeFx read(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads run in exactly the
        // order write used.
        return new StrikeFx(
                buf.readVarInt(),
                buf.readVarInt(),
                readVec3(buf),
                readVec3(buf),
                buf.readFloat(),
                buf.readLong(),
                buf.readVarIntArray(),
                buf.readVarInt(),
                buf.readFloat(),
                buf.readFloat());
    }

    private static void writeVec3(RegistryFriendlyByteBuf buf, Vec3 v) {
        // Full double precision is kept, at 24 bytes per vector.
        buf.writeDouble(v.x).writeDouble(v.y).writeDouble(v.z);
    }

    private static Vec3 readVec3(RegistryFriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }
}
