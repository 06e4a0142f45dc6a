// Stand-in for the demo's spell-effect payload (server to client): which skill, who cast it, from
// where to where, at what playback speed, with what seed.
package cyou.rimuru.shootingstardemo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public record lil1l1i1i(int skill, int caster, Vec3 origin, Vec3 target, float speed, long seed)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<lil1l1i1i> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("shooting_star_demo", "spell"));
    public static final StreamCodec<RegistryFriendlyByteBuf, lil1l1i1i> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.skill);
                buf.writeVarInt(p.caster);
                buf.writeDouble(p.origin.x).writeDouble(p.origin.y).writeDouble(p.origin.z);
                buf.writeDouble(p.target.x).writeDouble(p.target.y).writeDouble(p.target.z);
                buf.writeFloat(p.speed);
                buf.writeLong(p.seed);
            },
            buf -> new lil1l1i1i(buf.readVarInt(), buf.readVarInt(),
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    buf.readFloat(), buf.readLong()));

    @Override
    public CustomPacketPayload.Type<lil1l1i1i> type() {
        return TYPE;
    }
}
