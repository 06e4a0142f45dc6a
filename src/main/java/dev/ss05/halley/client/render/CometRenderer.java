package dev.ss05.halley.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;

/** Draws Halley's comet, its tail and its glow in the level. */
public final class CometRenderer {

    private CometRenderer() {}

    public static void render(LevelRenderContext context) {}

    /** The same bodies, submitted with the level's draws while a shader pack is on. */
    public static void submitForShaderPack(LevelRenderContext context) {}

    /** Frees the comet's GPU buffers; the next draw makes them again. */
    public static void release() {}
}
