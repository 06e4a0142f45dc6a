// Stand-in for Minecraft's EntityReference: refers to an entity by its UUID.
package net.minecraft.world.entity;

import java.util.UUID;

public final class EntityReference<T extends Entity> {
    /**
     * Holds only the UUID; vanilla's can also hold the entity.
     */
    private final UUID uuid;

    public EntityReference(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() { return uuid; }
}
