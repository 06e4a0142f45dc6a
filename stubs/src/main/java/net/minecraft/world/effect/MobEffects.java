// Stand-in for Minecraft's MobEffects: the effects the mod gives. Resistance cuts damage by 20% a
// level, Fire Resistance stops fire damage, Slow Falling slows the fall and stops fall damage;
// Slowness and Weakness are only kept (nothing here walks or attacks on its own).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    public static final Holder<MobEffect> SLOWNESS = register("slowness");
    public static final Holder<MobEffect> WEAKNESS = register("weakness");
    public static final Holder<MobEffect> RESISTANCE = register("resistance");
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance");
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling");

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String name) {
        // Each effect is a bare MobEffect with no category, colour or attribute modifiers, unlike
        // vanilla's registrations.
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Identifier.withDefaultNamespace(name),
                new MobEffect());
    }
}
