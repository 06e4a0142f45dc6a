/*
 * Hooks two HUD paint methods and one PoseStack method of ii11lil11i, routing each through
 * StarClientBridge. At the head of either paint the bridge narrows the HUD set. At its return the
 * film HUD is drawn and the full set is put back, so the narrowing lasts only for that paint's
 * body. The PoseStack call is cancelled outright whenever the bridge reports that it holds the
 * shake.
 */
package dev.ss05.halley.compat.v1_6_1.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ss05.halley.compat.v1_6_1.client.StarClientBridge;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Around the HUD paint: only the newest HUDs are drawn during the paint, the film HUD is drawn
 * after it, and all HUDs are restored at its end. The shake call is skipped while the bridge
 * holds the shake.
 */
@Pseudo
@Mixin(
        targets = "cyou.rimuru.shootingstardemo.ii11lil11i",
        remap = false
)
abstract class FxManagerMixin {

    /**
     * Both paint descriptors share each hook, and require = 0 lets the mixin apply even when
     * neither descriptor matches in the target.
     */
    @Inject(
            method = {
                    "i1Ii11l(Lnet/minecraft/client/gui/GuiGraphicsExtractor;F)V",
                    "liiillli1l(Lnet/minecraft/client/gui/GuiGraphicsExtractor;F)V"
            },
            at = @At("HEAD"),
            remap = false,
            require = 0
    )
    private static void ss05halley$newestOnly(GuiGraphicsExtractor graphics, float partial, CallbackInfo ci) {
        // Runs before the paint's own body, so that body sees only the newest HUDs until allHuds
        // runs at the return.
        StarClientBridge.newestHudsOnly();
    }

    @Inject(
            method = {
                    "i1Ii11l(Lnet/minecraft/client/gui/GuiGraphicsExtractor;F)V",
                    "liiillli1l(Lnet/minecraft/client/gui/GuiGraphicsExtractor;F)V"
            },
            at = @At("RETURN"),
            remap = false,
            require = 0
    )
    private static void ss05halley$filmHud(GuiGraphicsExtractor graphics, float partial, CallbackInfo ci) {
        // Gets the same graphics and partial tick as the paint, so the film HUD lands in the same
        // pass, on top of what the paint drew.
        StarClientBridge.renderFilmHud(graphics, partial);
    }

    @Inject(
            method = {
                    "i1Ii11l(Lnet/minecraft/client/gui/GuiGraphicsExtractor;F)V",
                    "liiillli1l(Lnet/minecraft/client/gui/GuiGraphicsExtractor;F)V"
            },
            at = @At("RETURN"),
            remap = false,
            require = 0
    )
    private static void ss05halley$allBack(GuiGraphicsExtractor graphics, float partial, CallbackInfo ci) {
        // Undoes newestHudsOnly; without it the narrowed HUD set would carry over into every later
        // paint.
        StarClientBridge.allHuds();
    }

    @Inject(
            method = "liiillli1l(Lcom/mojang/blaze3d/vertex/PoseStack;F)V",
            at = @At("HEAD"),
            remap = false,
            require = 0,
            cancellable = true
    )
    private static void ss05halley$convergenceShake(PoseStack pose, float partial, CallbackInfo ci) {
        if (StarClientBridge.holdShake()) {
            // Cancelling at HEAD skips the whole method body, so this call applies no shake at
            // all.
            ci.cancel();
        }
    }
}
