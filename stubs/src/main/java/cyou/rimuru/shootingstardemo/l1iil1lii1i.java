// Stand-in for the demo's "Spells" (obfuscated name kept): the running spells, and aiming at the
// ground where a player looks.
package cyou.rimuru.shootingstardemo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class l1iil1lii1i {
    /** Spells that run, or whose caster's cooldown for them still runs. */
    private static final List<i111i1i11ll> RUNNING = new ArrayList<>();
    /** Counts spells ever started, so a caller can tell whether a cast started one. */
    static long started;

    private l1iil1lii1i() {}

    /** The caster's spell of this skill that runs or still holds its cooldown, or null. */
    public static i111i1i11ll liiillli1l(ll1li1lii skill, UUID caster) {
        for (i111i1i11ll spell : RUNNING) if (spell.skill == skill && spell.caster.equals(caster)) return spell;
        return null;
    }

    /**
     * The first solid (non-air) block along the player's look within reach, as the point on its
     * top; else the ground under the point min(reach, fallback) ahead.
     */
    public static Vec3 liiillli1l(ServerPlayer player, double reach, double fallback) {
        ServerLevel level = player.level();
        Vec3 eye = player.getEyePosition();
        double yaw = Math.toRadians(player.getYRot()), pitch = Math.toRadians(player.getXRot());
        Vec3 look = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        for (double d = 0.5; d <= reach; d += 0.5) {
            Vec3 at = eye.add(look.scale(d));
            BlockPos pos = BlockPos.containing(at);
            if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4) || pos.getY() < level.getMinY()) break;
            if (!level.getBlockState(pos).isAir()) return new Vec3(at.x, pos.getY() + 1.0, at.z);
        }
        Vec3 flat = look.multiply(1, 0, 1);
        Vec3 ahead = eye.add((flat.lengthSqr() < 1.0e-6 ? new Vec3(0, 0, 0) : flat.normalize()).scale(Math.min(reach, fallback)));
        BlockPos pos = BlockPos.containing(ahead);
        double y = level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)
                ? level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) : player.getY();
        return new Vec3(ahead.x, y, ahead.z);
    }

    static void start(i111i1i11ll spell) {
        RUNNING.add(spell);
        started++;
    }

    public static List<i111i1i11ll> running() {
        return List.copyOf(RUNNING);
    }

    /** One server tick of every running spell; a failing spell is stopped. */
    static void tick() {
        for (i111i1i11ll spell : List.copyOf(RUNNING)) {
            if (!spell.done) {
                try {
                    spell.done = spell.tick();
                } catch (RuntimeException failed) {
                    System.out.println("[shooting_star_demo] " + spell.skill.id + " failed: " + failed);
                    spell.done = true;
                }
            }
            if (spell.done && spell.level.getGameTime() >= spell.readyAt) RUNNING.remove(spell);
        }
    }

    static void clear() {
        RUNNING.clear();
    }
}
