// Stand-in for Minecraft's BuiltInRegistries: the registries filled by code at start-up.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);

    private BuiltInRegistries() {
    }

    /**
     * Only these four exist here; vanilla has many more built-in registries.
     */
    public static List<Registry<?>> all() {
        return List.of(BLOCK, SOUND_EVENT, MOB_EFFECT, ENTITY_TYPE);
    }
}
