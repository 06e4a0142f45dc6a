// Stand-in for Minecraft's MobEffect: a kind of status effect (what each does is in LivingEntity).
package net.minecraft.world.effect;

/**
 * Empty here, unlike vanilla's MobEffect, which holds a category and colour.
 */
public class MobEffect {
}
