package dev.ss05.halley.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Halley's HUD: the world overlay and the comet's landing marker. */
public final class HalleyHud {

    private HalleyHud() {}

    public static void world(GuiGraphicsExtractor g, HalleyFx fx, float partial, int width) {}

    public static void marker(GuiGraphicsExtractor g, HalleyFx fx, float partial, int width, int height) {}
}
