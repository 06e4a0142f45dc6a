/*
 * Injects at the head of GameRenderer's render and extractGui, passing the frame's DeltaTracker to
 * HalleyClient.frameStart.
 */
package dev.ss05.halley.client.mixin;

import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.HalleyClient;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The per-frame hooks: the frame start before the level, the film's hook before the GUI. */
@Mixin(GameRenderer.class)
abstract class GameRendererMixin {

	/**
	 * The ss05halley$ prefix keeps these handlers apart from GameRenderer's own members once they
	 * are merged into it.
	 */
	@Inject(method = "render", at = @At("HEAD"))
	private void ss05halley$frameStart(DeltaTracker delta, boolean renderLevel, CallbackInfo ci) {
		HalleyClient.frameStart(delta);
	}

	@Inject(method = "extractGui", at = @At("HEAD"))
	private void ss05halley$beforeGui(DeltaTracker delta, CallbackInfo ci) {
		FilmView.runBeforeGui();
	}
}
