// Stand-in for Minecraft's GuiGraphicsExtractor: paints the GUI straight onto a BufferedImage.
// Fills, gradients and text are drawn (through the pose); a blit is a plain box in its tint, since
// no texture is sampled, blended unless its pipeline is the opaque one.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    private final BufferedImage image;
    private final int scale;
    private final Graphics2D g;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private int stratum;

    /** Paints onto a window-sized image; each GUI unit covers scale pixels, as the GUI scale does. */
    public GuiGraphicsExtractor(BufferedImage image, int scale) {
        this.image = image;
        this.scale = scale;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(GLYPHS);
    }

    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return image.getWidth() / scale;
    }

    public int guiHeight() {
        return image.getHeight() / scale;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Later strata draw over earlier ones; painting in call order already does that. */
    public void nextStratum() {
        stratum++;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        apply();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** A vertical gradient, fromArgb at the top edge to toArgb at the bottom. */
    public void fillGradient(int x0, int y0, int x1, int y1, int fromArgb, int toArgb) {
        apply();
        int top = Math.min(y0, y1), bottom = Math.max(y0, y1);
        g.setPaint(new GradientPaint(0, top, new Color(fromArgb, true), 0, bottom, new Color(toArgb, true)));
        g.fillRect(Math.min(x0, x1), top, Math.abs(x1 - x0), bottom - top);
    }

    /**
     * Text is painted at once in call order, so a later fill in the same stratum can cover it
     * here, whereas the game draws each stratum's text after that stratum's other elements.
     */
    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    /** Each character in a 6 px cell of a 9 px line; the shadow is the colour at a quarter, one pixel down-right. */
    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (text == null || text.isEmpty()) return;
        apply();
        if (shadow) glyphs(text, x + 1, y + 1, (argb & 0xFF000000) | ((argb >> 2) & 0x3F3F3F));
        glyphs(text, x, y, argb);
    }

    private void glyphs(String text, int x, int y, int argb) {
        g.setColor(new Color(argb, true));
        int[] chars = text.codePoints().toArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isWhitespace(chars[i])) continue;
            int cx = x + i * Font.CHAR_WIDTH;
            try {
                // Glyphs come from the platform's 8 pt monospaced font, not the game's bitmap
                // font, so their shapes differ from the game's.
                g.drawString(Character.toString(chars[i]), cx, y + 7);
            } catch (RuntimeException | Error noFonts) {
                g.fillRect(cx, y + 1, Font.CHAR_WIDTH - 1, 7); // no font installed: a box glyph
            }
        }
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        blit(pipeline, texture, x, y, u, v, w, h, w, h, texW, texH, 0xFFFFFFFF);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH, int argb) {
        blit(pipeline, texture, x, y, u, v, w, h, w, h, texW, texH, argb);
    }

    /** A plain box over the destination: mid grey times the tint, with a one-pixel outline in the tint. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int uWidth, int vHeight, int texW, int texH, int argb) {
        if (pipeline == RenderPipelines.GUI_OPAQUE_TEXTURED_BACKGROUND) {
            argb |= 0xFF000000; // no blending: the tint's alpha is not applied
        }
        int grey = (argb & 0xFF000000) | ((argb >> 1) & 0x7F7F7F);
        fill(x, y, x + w, y + h, grey);
        g.setColor(new Color(argb, true));
        g.drawRect(Math.min(x, x + w), Math.min(y, y + h), Math.abs(w) - 1, Math.abs(h) - 1);
    }

    private void apply() {
        Matrix3x2f m = pose;
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        g.setTransform(t);
    }

    public void close() {
        g.dispose();
    }
}
