// Stand-in for RimuLib's ErasePolicy: the damage types erasure and hits use, whether erasure kills
// what damage leaves alive, and the damage cap.
package cyou.rimuru.rimulib.erase;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public final class ErasePolicy {
    final ResourceKey<DamageType> erase;
    final ResourceKey<DamageType> hit;
    final boolean forceKill;
    final float maxDamage;

    private ErasePolicy(ResourceKey<DamageType> erase, ResourceKey<DamageType> hit, boolean forceKill, float maxDamage) {
        this.erase = erase;
        this.hit = hit;
        this.forceKill = forceKill;
        this.maxDamage = maxDamage;
    }

    public static ErasePolicy unmake(ResourceKey<DamageType> erase, ResourceKey<DamageType> hit) {
        return new ErasePolicy(erase, hit, true, Float.POSITIVE_INFINITY);
    }

    public ErasePolicy forceKill(boolean forceKill, float maxDamage) {
        return new ErasePolicy(erase, hit, forceKill, maxDamage);
    }
}
