// Stand-in for Minecraft's LivingEntity: health, damage with a short invulnerability after each
// hit, status effects, burning, fall damage and death (removed 20 ticks after dying).
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    public int invulnerableTime;
    protected float lastHurt;
    public int deathTime;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    public float getMaxHealth() { return getType().maxHealth(); }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0; }

    // --- effects ---

    /** Adds the effect unless a stronger or longer one of the same kind is active. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        boolean longer = effect.isInfiniteDuration()
                || old != null && !old.isInfiniteDuration() && effect.getDuration() > old.getDuration();
        if (old != null && (effect.getAmplifier() < old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && !longer)) {
            return false;
        }
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }

    public void removeAllEffects() { effects.clear(); }

    // --- damage ---

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return false; }

    private static boolean bypassesAll(DamageSource source) {
        return source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.GENERIC_KILL);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || isInvulnerableTo(level, source)) return false;
        boolean fire = source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.IN_FIRE);
        if (fire && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        if (invulnerableTime > 10 && !bypassesAll(source)) {
            // Within the half second after a hit only the part above that hit gets through.
            if (amount <= lastHurt) return false;
            float more = amount - lastHurt;
            lastHurt = amount;
            amount = more;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
        }
        // No armor, enchantment or absorption reduction applies here, and there is no knockback,
        // unlike vanilla.
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        if (resistance != null && !bypassesAll(source)) {
            amount *= Math.max(0.0F, 1.0F - 0.2F * (resistance.getAmplifier() + 1));
        }
        if (amount <= 0) return true;
        health = Math.max(0, health - amount);
        if (health <= 0) die(level, source);
        return true;
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSource(level, DamageTypes.GENERIC_KILL), Float.MAX_VALUE);
    }

    protected void die(ServerLevel level, DamageSource source) {
        // Only players report death, with a bare message naming no killer, where vanilla builds it
        // from the combat tracker; no loot or experience drops here either.
        if (this instanceof Player) {
            Component message = Component.translatable("death.attack." + source.getMsgId(), getName());
            for (var player : level.players()) player.sendSystemMessage(message);
        }
    }

    protected DamageSource damageSource(ServerLevel level, ResourceKey<DamageType> key) {
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key));
    }

    @Override
    protected void burn(ServerLevel level) {
        hurtServer(level, damageSource(level, DamageTypes.ON_FIRE), 1.0F);
    }

    @Override
    protected void onBelowWorld(ServerLevel level) {
        hurtServer(level, damageSource(level, DamageTypes.FELL_OUT_OF_WORLD), 4.0F);
    }

    @Override
    protected double getGravity() {
        return getDeltaMovement().y <= 0 && hasEffect(MobEffects.SLOW_FALLING) ? 0.01 : 0.08;
    }

    @Override
    protected void land(ServerLevel level, double distance) {
        // The safe distance is a fixed 3 blocks and only Slow Falling prevents the damage, unlike
        // vanilla, where Feather Falling and Jump Boost also lower it.
        int damage = (int) Math.ceil(distance - 3.0);
        if (damage > 0 && !hasEffect(MobEffects.SLOW_FALLING)) {
            hurtServer(level, damageSource(level, DamageTypes.FALL), damage);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (hasEffect(MobEffects.SLOW_FALLING)) fallDistance = 0;
        effects.values().removeIf(effect -> !effect.tick());
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying() && !isRemoved() && ++deathTime >= 20) afterDeath();
    }

    /** The end of the death animation: removed from the level. */
    protected void afterDeath() {
        discard();
    }
}
