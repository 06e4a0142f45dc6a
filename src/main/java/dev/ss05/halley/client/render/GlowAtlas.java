package dev.ss05.halley.client.render;

/** The glow sprites that the shader-pack path samples. */
public final class GlowAtlas {

    private GlowAtlas() {}

    /** Repaints the glow canvases, once a frame while a strike runs under a shader pack. */
    public static void paint() {}
}
