package dev.ss05.halley.compat.v1_6_1.mixin;

import cyou.rimuru.shootingstardemo.i111i1i11ll;
import cyou.rimuru.shootingstardemo.ll1li1lii;

import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.compat.v1_6_1.StrikeAim;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides the running-spell lookup during a free cast and the aim point when a strike aim is
 * set.
 */
@Pseudo
@Mixin(targets = "cyou.rimuru.shootingstardemo.l1iil1lii1i", remap = false)
abstract class SpellsMixin {

    /** Reports no running spell while a free cast is in progress. */
    @Inject(
            method = "liiillli1l(Lcyou/rimuru/shootingstardemo/ll1li1lii;Ljava/util/UUID;)Lcyou/rimuru/shootingstardemo/i111i1i11ll;",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void ss05halley$noneRunning(
            ll1li1lii skill, UUID caster, CallbackInfoReturnable<i111i1i11ll> cir
    ) {
        // This returns before the lookup body runs, so callers get null as if no spell were
        // running for this skill and caster.
        if (NoCooldown.casting()) {
            cir.setReturnValue(null);
        }
    }

    /** Returns the strike aim point instead of the computed one when one is set. */
    @Inject(
            method = "liiillli1l(Lnet/minecraft/server/level/ServerPlayer;DD)Lnet/minecraft/world/phys/Vec3;",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void ss05halley$aim(
            ServerPlayer player, double reach, double fallback, CallbackInfoReturnable<Vec3> cir
    ) {
        // While an aim is set, the original computation is skipped and reach and fallback are
        // ignored. A null aim leaves the call untouched.
        Vec3 at = StrikeAim.at();
        if (at != null) {
            cir.setReturnValue(at);
        }
    }
}
