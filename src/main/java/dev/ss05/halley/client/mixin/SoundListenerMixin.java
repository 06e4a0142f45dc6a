/*
 * Cancels the sound manager's listener update at its start while the film's hold flag is set, so
 * the listener keeps its last position and orientation instead of following the camera passed in.
 */
package dev.ss05.halley.client.mixin;

import dev.ss05.halley.client.FilmView;

import net.minecraft.client.Camera;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops the sound listener from following the camera while the film holds it.
 */
@Mixin(SoundManager.class)
abstract class SoundListenerMixin {

	@Inject(method = "updateSource", at = @At("HEAD"), cancellable = true, require = 0)
	private void ss05halley$holdListener(Camera camera, CallbackInfo ci) {
		if (FilmView.holdListener) ci.cancel();
	}
}
