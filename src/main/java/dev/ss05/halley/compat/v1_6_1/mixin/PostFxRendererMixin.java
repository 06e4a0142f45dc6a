/*
 * Zeroes the screen shake value just before the post-effect renderer reads it, whenever
 * StarClientBridge reports that the shake is off.
 */
package dev.ss05.halley.compat.v1_6_1.mixin;

import cyou.rimuru.rimulib.client.render.ScreenFx;

import dev.ss05.halley.compat.v1_6_1.client.StarClientBridge;

import java.util.List;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Zeroes {@code ScreenFx.shake} before {@code PostFxRenderer.render} when the bridge turns the
 * shake off.
 */
@Pseudo
@Mixin(
        targets = "cyou.rimuru.rimulib.client.render.PostFxRenderer",
        remap = false
)
abstract class PostFxRendererMixin {

    /**
     * The hook is an instance method, unlike the static hooks elsewhere, because render is called
     * on a renderer instance.
     */
    @Inject(
            method = "render(Ljava/util/List;Lcyou/rimuru/rimulib/client/render/ScreenFx;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;F)V",
            at = @At("HEAD"),
            require = 0,
            remap = false
    )
    private void ss05halley$noJitter(
            List<?> passes, ScreenFx screen, Matrix4f projection, Matrix4f view, float partial, CallbackInfo ci
    ) {
        if (StarClientBridge.shakeOff()) {
            // The field is written on the passed ScreenFx object itself, so it stays zero after
            // render returns unless other code sets it again.
            screen.shake = 0f;
        }
    }
}
