// Stand-in for Minecraft's EntityType: id, size, health and factory of each kind of entity;
// create(id, level) makes one for /summon.
package net.minecraft.world.entity;

import java.util.Locale;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 20);
    public static final EntityType<Mob> PIG = register("pig", Mob::new, 0.9F, 0.9F, 10);
    public static final EntityType<Mob> COW = register("cow", Mob::new, 0.9F, 1.4F, 10);
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, 0.6F, 1.95F, 20);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 0.5F, 1.975F, 20);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, 0);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, 0.5F, 0.5F, 0);

    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final String id;
    private final Factory<T> factory;
    private final float width;
    private final float height;
    /**
     * Max health is kept on the type here; in vanilla it is an attribute of the living entity.
     */
    private final float maxHealth;

    private EntityType(String id, Factory<T> factory, float width, float height, float maxHealth) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String id, Factory<T> factory, float w, float h, float health) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(id),
                new EntityType<>(id, factory, w, h, health));
    }

    /** A new entity of the given id ("pig" or "minecraft:pig"), not yet added; null if unknown. */
    public static Entity create(String id, ServerLevel level) {
        String name = id.toLowerCase(Locale.ROOT);
        if (name.startsWith("minecraft:")) name = name.substring(10);
        try {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace(name));
            return type == null ? null : type.create(level);
        } catch (IllegalArgumentException badId) {
            return null;
        }
    }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public float width() { return width; }

    public float height() { return height; }

    public float maxHealth() { return maxHealth; }

    /** "armor_stand" gives "Armor Stand". */
    public String displayName() {
        // Gives English words from the id, where vanilla uses a translatable description.
        StringBuilder out = new StringBuilder();
        for (String word : id.split("_")) {
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    @Override
    public String toString() { return "minecraft:" + id; }
}
