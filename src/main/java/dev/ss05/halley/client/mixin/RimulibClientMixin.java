/*
 * Optional mixin that installs the star bridge at the very start of the named client initializer,
 * before that initializer's own body runs; require = 0 lets loading continue if the method is not
 * found.
 */
package dev.ss05.halley.client.mixin;

import dev.ss05.halley.compat.StarBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Installs the star bridge when Rimulib's client initializer runs. */
@Pseudo
@Mixin(targets = "cyou.rimuru.rimulib.client.RimulibFabricClient", remap = false)
abstract class RimulibClientMixin {

	@Inject(method = "onInitializeClient()V", at = @At("HEAD"), require = 0, remap = false)
	private void ss05halley$attach(CallbackInfo ci) {
		StarBridge.install();
	}
}
