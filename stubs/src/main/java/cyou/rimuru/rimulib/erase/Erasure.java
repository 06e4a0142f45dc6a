// Stand-in for RimuLib's Erasure: strikes that unmake a creature and hits that hurt it, through
// real damage sources of the policy's damage types.
package cyou.rimuru.rimulib.erase;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class Erasure {
    private Erasure() {}

    /** All the damage the policy allows; with force-kill, whatever survives is killed. */
    public static void strike(ErasePolicy policy, ServerLevel level, LivingEntity victim, ServerPlayer caster) {
        deal(policy, policy.erase, level, victim, caster, Float.POSITIVE_INFINITY);
    }

    public static void hit(ErasePolicy policy, ServerLevel level, LivingEntity victim, ServerPlayer caster, float damage) {
        deal(policy, policy.hit, level, victim, caster, damage);
    }

    private static void deal(ErasePolicy policy, ResourceKey<DamageType> type, ServerLevel level,
                             LivingEntity victim, ServerPlayer caster, float damage) {
        if (victim == null || !victim.isAlive() || !(damage > 0F)) return;
        float amount = Math.min(damage, policy.maxDamage);
        DamageSource source = new DamageSource(
                level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(type), caster, caster);
        victim.hurtServer(level, source, Float.isInfinite(amount) ? Float.MAX_VALUE : amount);
        // An unlimited hit is an erasure: with force-kill it ends the victim even where damage did not,
        // except players in creative or spectator mode.
        if (Float.isInfinite(amount) && policy.forceKill && victim.isAlive()
                && !(victim instanceof Player p && (p.isCreative() || p.isSpectator()))) victim.setHealth(0F);
    }
}
