package dev.ss05.halley.client.luna.render;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;

/** The moon's solid sphere, drawn before the translucent effects. */
public final class MoonSphere {

    private MoonSphere() {}

    public static void renderSolid(LevelRenderContext context) {}

    /** The sphere, submitted with the level's draws while a shader pack is on. */
    public static void submitForShaderPack(LevelRenderContext context) {}

    /** Frees the sphere's mesh; the next draw builds it again. */
    public static void release() {}
}
