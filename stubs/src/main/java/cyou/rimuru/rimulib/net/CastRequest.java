// Stand-in for RimuLib's cast packet: the client asks the server to cast skill #index of a set.
package cyou.rimuru.rimulib.net;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CastRequest(String set, int index, float power, float damage, float speed, float width)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CastRequest> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("rimulib", "cast"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CastRequest> CODEC = StreamCodec.of(
            (buf, c) -> {
                buf.writeUtf(c.set, 64);
                buf.writeVarInt(c.index);
                buf.writeFloat(c.power);
                buf.writeFloat(c.damage);
                buf.writeFloat(c.speed);
                buf.writeFloat(c.width);
            },
            buf -> new CastRequest(buf.readUtf(64), buf.readVarInt(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat()));

    @Override
    public CustomPacketPayload.Type<CastRequest> type() {
        return TYPE;
    }

    /** Registers the channel and casts what arrives, held to the skill's ranges. */
    public static void install() {
        RimuNet.c2s(TYPE, CODEC);
        RimuNet.receive(TYPE, (payload, context) -> context.server().execute(() -> {
            CastRequest cast = (CastRequest) payload;
            SkillSet set = SkillSet.byId(cast.set);
            Skill skill = SkillSet.byIndex(cast.set, cast.index);
            if (context.player() == null || set == null || skill == null) return;
            set.castByRemote(context.player(), skill,
                    new Tuning(cast.power, cast.damage, cast.speed, cast.width).clampFor(skill));
        }));
    }
}
