package dev.ss05.halley.compat.v1_6_1.mixin;

import cyou.rimuru.rimulib.skill.Skill;

import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.compat.v1_6_1.client.StarClientBridge;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Leaves the WhiteSpace menu after a skill is committed when the client config asks to close the
 * menu on pick, and joins the options panel to the menu: drawn beside it, first to take its keys.
 */
@Pseudo
@Mixin(
        targets = "cyou.rimuru.rimulib.client.magic.WhiteSpace",
        remap = false
)
abstract class WhiteSpaceMixin {

    /**
     * This body never runs. Mixin binds the call to the target's own leave(), and the error only
     * guards against a direct call.
     */
    @Shadow(remap = false)
    static void leave() {
        throw new AssertionError();
    }

    @Inject(
            method = "commit(Lcyou/rimuru/rimulib/skill/Skill;Ljava/lang/String;)V",
            at = @At("TAIL"),
            require = 0,
            remap = false
    )
    private static void ss05halley$closeOnPick(Skill skill, String id, CallbackInfo ci) {
        // At TAIL the commit body has finished, so the pick is applied before the menu is left.
        if (HalleyClientConfig.closeMenuOnPick()) {
            leave();
        }
    }

    @Inject(method = "render", at = @At("RETURN"), require = 0, remap = false)
    private void ss05halley$panel(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial, CallbackInfo ci) {
        StarClientBridge.drawPanel(g);
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void ss05halley$panelKeys(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (StarClientBridge.key(event.key())) cir.setReturnValue(true);
    }
}
