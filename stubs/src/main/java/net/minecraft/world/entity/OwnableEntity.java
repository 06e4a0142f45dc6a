// Stand-in for Minecraft's OwnableEntity: an entity with an owner (pets).
package net.minecraft.world.entity;

public interface OwnableEntity {
    EntityReference<LivingEntity> getOwnerReference();
}
