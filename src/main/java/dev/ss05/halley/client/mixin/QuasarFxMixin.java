/*
 * Optional mixin into a class resolved only by name, so loading carries on when that class or
 * method is absent; while the film flag is set, the film weight method returns zero without
 * running its body.
 */
package dev.ss05.halley.client.mixin;

import dev.ss05.halley.client.FilmView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Zeroes Quasar's film weight while our film is playing.
 */
@Pseudo
@Mixin(targets = "dev.ss21.quasar.client.QuasarFx", remap = false)
abstract class QuasarFxMixin {

	@Inject(method = "filmWeight()F", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private void ss05halley$notFilmed(CallbackInfoReturnable<Float> cir) {
		if (FilmView.filmPlaying) cir.setReturnValue(0f);
	}
}
