// Stand-in for Minecraft's Mob: a creature summoned into the world (pig, cow, zombie). No AI.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Concrete here; vanilla's Mob is abstract.
 */
public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
