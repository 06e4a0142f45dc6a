/*
 * Holds, per frame, whether strikes take the shader-pack path. update recomputes it from the
 * config, and active returns the last computed value.
 */
package dev.ss05.halley.client.render;

import dev.ss05.halley.client.HalleyClientConfig;

import net.fabricmc.loader.api.FabricLoader;

/** Whether strikes take the shader-pack path this frame. */
public final class ShaderPacks {

    /**
     * False until the first update.
     */
    private static boolean active;

    private ShaderPacks() {}

    /** Once a frame: AUTO follows whether a shader-pack mod (Iris) is loaded. */
    public static void update() {
        // The switch expression covers every config value and has no default, so a new value fails
        // to compile until it is handled here.
        active = switch (HalleyClientConfig.shaderPacks()) {
            case ON -> true;
            case OFF -> false;
            case AUTO -> FabricLoader.getInstance().isModLoaded("iris");
        };
    }

    public static boolean active() { return active; }
}
