// Stand-in for Minecraft's ExperienceOrb: an orb that falls and vanishes after 5 minutes.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    @Override
    protected double getGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        // Only ages out; no experience value or player pull.
        if (tickCount >= 6000) discard();
    }
}
