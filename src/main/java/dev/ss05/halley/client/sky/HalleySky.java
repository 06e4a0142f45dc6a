package dev.ss05.halley.client.sky;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;

/** The sky during a strike: the tint and darkening that the Halley settings (sky, darken land) allow. */
public final class HalleySky {

    private HalleySky() {}

    /** Per frame, before the level renders. */
    public static void update(float partial) {}

    /** Repaints the sky canvases for the shader-pack path. */
    public static void paint(float partial) {}

    /** Submits the sky with the level's draws while a shader pack is on. */
    public static void submitForShaderPack(LevelRenderContext context) {}

    public static void release() {}
}
