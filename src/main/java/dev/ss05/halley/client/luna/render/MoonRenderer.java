package dev.ss05.halley.client.luna.render;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;

/** Draws SA-02 Luna's moon effects (glow, debris, contact flash) at the end of the main pass. */
public final class MoonRenderer {

    private MoonRenderer() {}

    public static void render(LevelRenderContext context) {}

    /** The same bodies, submitted with the level's draws while a shader pack is on. */
    public static void submitForShaderPack(LevelRenderContext context) {}

    /** Frees the moon's GPU buffers; the next draw makes them again. */
    public static void release() {}
}
