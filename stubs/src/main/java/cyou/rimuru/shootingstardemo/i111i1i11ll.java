// Stand-in for the demo's running spell (obfuscated name kept): it falls for skill.impact effect
// ticks, then hits the aim point, hurting what stands near it and carving a crater.
package cyou.rimuru.shootingstardemo;

import cyou.rimuru.rimulib.erase.ErasePolicy;
import cyou.rimuru.rimulib.erase.Erasure;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.rimulib.terrain.Carving;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class i111i1i11ll {
    final ll1li1lii skill;
    final UUID caster;
    final ServerLevel level;
    final Vec3 target;
    final float power, damage, speed, width;
    final int choice;
    /** Game time the caster's cooldown for this skill ends. */
    final long readyAt;
    private double clock;
    private boolean hit;
    boolean done;
    private Carving crater;

    i111i1i11ll(ll1li1lii skill, ServerPlayer caster, Vec3 target, float power, float damage, float speed, float width, int choice) {
        this.skill = skill;
        this.caster = caster.getUUID();
        this.level = caster.level();
        this.target = target;
        this.power = power;
        this.damage = damage;
        this.speed = speed > 0F ? speed : 1F;
        this.width = width > 0F ? width : 1F;
        this.choice = choice;
        this.readyAt = level.getGameTime() + skill.cooldown;
    }

    public ll1li1lii skill() { return skill; }

    public UUID caster() { return caster; }

    public Vec3 target() { return target; }

    /** The crater radius: the skill's radius scaled by power and width. */
    public double radius() {
        return Math.max(1.0, skill.radius * power * width);
    }

    /** Whether the spell is still falling or carving. */
    public boolean running() {
        return !done;
    }

    /** One server tick; true once the spell has hit and its crater is finished. */
    boolean tick() {
        clock += speed;
        if (!hit && clock >= skill.impact) {
            hit = true;
            impact();
        }
        if (crater != null && !crater.done()) crater.tick(1.0);
        return hit && (crater == null || crater.done());
    }

    private void impact() {
        double r = radius();
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(caster);
        String set = ilil1l1i.ID;
        ErasePolicy policy = ErasePolicy.unmake(type("shooting_star"), type("shooting_star_hit"))
                .forceKill(Tuning.forceKill(set), Tuning.maxDamage(set));
        double reach = r * 2.0;
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, new AABB(target.x - reach, target.y - reach,
                target.z - reach, target.x + reach, target.y + reach, target.z + reach))) {
            double d = victim.position().distanceTo(target);
            if (victim.getUUID().equals(caster) || d > reach || !victim.isAlive()) continue;
            // Gravitia erases what stands in its core; everything else takes damage falling off with distance.
            if (skill == ll1li1lii.GRAVITIA && d <= r * 0.5) Erasure.strike(policy, level, victim, owner);
            else Erasure.hit(policy, level, victim, owner, Math.min(damage, (float) (skill.hurt * power * (1.0 - d / reach))));
        }
        BlockState face = switch (skill) {
            case THE_SHOOTING_STAR -> Blocks.BASALT.defaultBlockState();
            case GUNGNIR -> Blocks.OBSIDIAN.defaultBlockState();
            case GRAVITIA -> Blocks.BLACKSTONE.defaultBlockState();
        };
        crater = Carving.flatten(level, target, r, (x, z) -> floor(x, z, r), (x, y, z, ground) -> ground.isAir() ? null : face,
                        owner == null ? null : owner.blockPosition())
                .perTick(4).keepsCores().named(skill.id).lazy();
    }

    /** A bowl: half the radius deep at the centre, nothing at the rim. */
    private int floor(int x, int z, double r) {
        double dx = x + 0.5 - target.x, dz = z + 0.5 - target.z, k = 1.0 - (dx * dx + dz * dz) / (r * r);
        int depth = k <= 0 ? 0 : (int) Math.round(r * 0.5 * Math.sqrt(k));
        if (depth < 1 || !level.hasChunk(x >> 4, z >> 4)) return Integer.MIN_VALUE;
        return level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1 - depth;
    }

    private static ResourceKey<DamageType> type(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath(ilil1l1i.ID, path));
    }
}
