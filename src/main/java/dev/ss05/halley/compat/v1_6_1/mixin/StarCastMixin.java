/*
 * Brackets the target's cast method with NoCooldown's casting flag, which is set at the head from
 * whether no-cooldown applies to the player and cleared at the return. Other hooks, such as the
 * running-spell lookup in SpellsMixin, read that flag while the cast is running.
 */
package dev.ss05.halley.compat.v1_6_1.mixin;

import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.shootingstardemo.ll1li1lii;

import dev.ss05.halley.NoCooldown;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Marks a cast as free for its duration when no-cooldown applies to the caster, and clears the
 * mark when the cast returns.
 */
@Pseudo
@Mixin(
        targets = "cyou.rimuru.shootingstardemo.lli1i1i111",
        remap = false
)
abstract class StarCastMixin {

    @Inject(
    		method = "liiillli1l(Lnet/minecraft/server/level/ServerPlayer;Lcyou/rimuru/shootingstardemo/ll1li1lii;Lcyou/rimuru/rimulib/skill/Tuning;)Z",
            at = @At("HEAD"),
            remap = false, require = 0
    )
    private static void ss05halley$free(ServerPlayer player, ll1li1lii skill, Tuning tuning, CallbackInfoReturnable<Boolean> cir) {
        // The flag is assigned on every call, and a null player yields false, so a value left from
        // an earlier cast is overwritten.
        NoCooldown.casting(player != null && NoCooldown.appliesTo(player));
    }

    @Inject(
    		method = "liiillli1l(Lnet/minecraft/server/level/ServerPlayer;Lcyou/rimuru/shootingstardemo/ll1li1lii;Lcyou/rimuru/rimulib/skill/Tuning;)Z",
            at = @At("RETURN"),
            remap = false, require = 0
    )
    private static void ss05halley$done(ServerPlayer player, ll1li1lii skill, Tuning tuning, CallbackInfoReturnable<Boolean> cir) {
        // Clears the flag at each return, whatever the boolean result, so calls made after the
        // cast returns are not treated as free.
        NoCooldown.casting(false);
    }
}
