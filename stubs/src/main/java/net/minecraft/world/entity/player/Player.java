// Stand-in for Minecraft's Player: a named living entity; creative and spectator players take no
// damage except from falling out of the world or /kill.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(Level level, String name, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(uuid);
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    @Override
    public Component getName() { return Component.literal(name); }

    /**
     * Fixed at standing height; vanilla lowers it when sneaking, swimming or sleeping.
     */
    @Override
    public float getEyeHeight() { return 1.62F; }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return (isCreative() || isSpectator())
                && !source.is(DamageTypes.FELL_OUT_OF_WORLD) && !source.is(DamageTypes.GENERIC_KILL);
    }
}
