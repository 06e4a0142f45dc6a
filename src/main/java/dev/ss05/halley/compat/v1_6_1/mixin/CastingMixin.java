package dev.ss05.halley.compat.v1_6_1.mixin;

import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.shootingstardemo.il1il1lll1i;

import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.compat.v1_6_1.Limits;
import dev.ss05.halley.compat.v1_6_1.TssLink;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the casting entry points of {@link il1il1lll1i}: clears cooldowns for players the
 * no-cooldown rule applies to, and holds cast parameters to the configured limits.
 */
@Pseudo
@Mixin(
        targets = "cyou.rimuru.shootingstardemo.il1il1lll1i",
        remap = false
)
abstract class CastingMixin {

    /**
     * Clears the player's cooldowns before the call when no-cooldown applies to them.
     */
    @Inject(
            method = "liiillli1l(Lnet/minecraft/server/level/ServerPlayer;)V",
            at = @At("HEAD"),
            remap = false,
            require = 0
    )
    private static void ss05halley$noCooldown(ServerPlayer player, CallbackInfo ci) {
        if (NoCooldown.appliesTo(player)) {
            TssLink.clearCooldowns(player);
        }
    }

    /**
     * Clears cooldowns where no-cooldown applies, then holds power, damage and speed to the
     * limits; when any of them changes, the original call is cancelled and made again with the
     * held values.
     */
    @Inject(
            method = "liiillli1l(Lnet/minecraft/server/level/ServerPlayer;IFFFFZI)V",
            at = @At("HEAD"),
            remap = false,
            require = 0,
            cancellable = true
    )
    private static void ss05halley$limit(
            ServerPlayer player, int index, float power, float damage, float speed, float width, boolean everyone, int choice,
            CallbackInfo ci
    ) {
        // The null check covers only the cooldown step; the limit step below still runs for a null
        // player.
        if (player != null && NoCooldown.appliesTo(player)) {
            TssLink.clearCooldowns(player);
        }
        // NaN never equals itself, so the changed-value check below would be true on every call,
        // including the re-call made here. Such calls are passed on unchanged.
        if (Float.isNaN(power) || Float.isNaN(damage) || Float.isNaN(speed)) {
            return;
        }
        float[] held = Limits.hold(SkillSet.byIndex("shooting_star_demo", index), power, damage, speed);
        // The re-call below goes through this hook again. It stops only once hold returns the same
        // three values it was given.
        if (held[0] != power || held[1] != damage || held[2] != speed) {
            ci.cancel();
            il1il1lll1i.liiillli1l(player, index, held[0], held[1], held[2], width, everyone, choice);
        }
    }
}
