// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types this world deals.
package net.minecraft.world.damagesource;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");

    static final List<ResourceKey<DamageType>> VANILLA = List.of(GENERIC, GENERIC_KILL, ON_FIRE, IN_FIRE, FALL,
            FELL_OUT_OF_WORLD, MAGIC, PLAYER_ATTACK, MOB_ATTACK);

    private DamageTypes() {
    }

    /** The death message id: "on_fire" becomes "onFire". */
    static String msgId(ResourceKey<DamageType> key) {
        // Builds the message id from the key's path, where vanilla reads it from the damage type's
        // data, so player_attack and mob_attack give playerAttack and mobAttack instead of
        // vanilla's player and mob.
        String path = key.identifier().getPath();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '_' && i + 1 < path.length()) out.append(Character.toUpperCase(path.charAt(++i)));
            else out.append(c);
        }
        return out.toString();
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }
}
