// Stand-in for Minecraft's ItemEntity: a dropped item that falls and vanishes after 5 minutes.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Takes no item stack, unlike vanilla's constructor, so the entity carries nothing.
     */
    public ItemEntity(Level level, double x, double y, double z) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
    }

    @Override
    protected double getGravity() { return 0.04; }

    @Override
    public void tick() {
        super.tick();
        if (tickCount >= 6000) discard();
    }
}
