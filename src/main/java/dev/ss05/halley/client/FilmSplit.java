package dev.ss05.halley.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;

import dev.ss05.halley.HalleyAddon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2fStack;

/** Split-screen sequence: captured frames of the main render target (see {@link #copyPending}) drawn as labelled panes with a running edge light, a countdown and a shared bottom banner, fading in on entry and shattering on exit. */
public final class FilmSplit {

    /** Ticks for the fade-in. */
    private static final float IN = 6;
    /** Ticks from the start of the shatter until the panes are gone. */
    private static final float SHATTER = 14;
    /** Period in ticks of the edge light running round each pane. */
    private static final float RUN = 28;
    /** Blaze3D texture usage bitmask, the same for every pane. */
    private static final int USAGE = 1 | 4;
    /** Fixed-point UV base for the partial blit. */
    private static final int UV = 4096;

    /** One pane's colour and labels. */
    private record Pane(int color, String code, String name) {
    }

    /** One pane's texture, kept per slot and reallocated when the source size changes. */
    private static final class Frame extends AbstractTexture {
        final Identifier location;
        int width;
        int height;
        boolean registered;

        Frame(int index) {
            this.location = HalleyAddon.id("film_split_" + index);
        }

        boolean ready() {
            return this.texture != null && !this.texture.isClosed();
        }

        void copy(GpuTexture from) {
            int w = from.getWidth(0), h = from.getHeight(0);
            // Reallocates only when no texture is live or the source size changed; otherwise the
            // same texture is overwritten.
            if (!ready() || this.width != w || this.height != h) {
                releaseTextures();
                GpuDevice device = RenderSystem.getDevice();
                this.texture = device.createTexture(this.location::toString, USAGE, GpuFormat.RGBA8_UNORM, w, h, 1, 1);
                this.textureView = device.createTextureView(this.texture);
                this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
                this.width = w;
                this.height = h;
                // Registers once per Frame; close() clears the flag so a later copy registers
                // again.
                if (!this.registered) {
                    Minecraft.getInstance().getTextureManager().register(this.location, this);
                    this.registered = true;
                }
            }
            RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(from, this.texture, 0, 0, 0, 0, 0, w, h);
        }

        /**
         * Frees the GPU texture but keeps the registration, so the next copy reallocates under the
         * same identifier.
         */
        void release() {
            releaseTextures();
        }

        @Override
        public void close() {
            releaseTextures();
            this.registered = false;
        }
    }

    private static final List<Pane> PANES = new ArrayList<>();
    private static final List<Frame> FRAMES = new ArrayList<>();
    /**
     * Pane indices awaiting capture; capture() keeps them unique.
     */
    private static final List<Integer> PENDING = new ArrayList<>();
    /** Whether each pane has a captured frame to show. */
    private static final List<Boolean> HELD = new ArrayList<>();
    /**
     * -1 means no pane is live; no pane is dimmed then.
     */
    private static int live = -1;

    private FilmSplit() {
    }

    /** Sets up one pane per colour; a title of the form "CODE \u00b7 NAME" splits into a code and an upper-cased name. */
    public static void begin(int[] colors, List<String> titles) {
        clear();
        for (int i = 0; i < colors.length; i++) {
            // A missing title becomes empty, giving an empty code and an empty name.
            String title = i < titles.size() ? titles.get(i) : "";
            // The code is taken only when the separator is found past index 0; otherwise the whole
            // title becomes the name. The separator is 3 chars, hence dot + 3.
            int dot = title.indexOf(" \u00b7 ");
            PANES.add(new Pane(colors[i], dot > 0 ? title.substring(0, dot) : "",
                    (dot > 0 ? title.substring(dot + 3) : title).toUpperCase(Locale.ROOT)));
            // Frames only grow and are reused by index across begin calls.
            while (FRAMES.size() <= i) {
                FRAMES.add(new Frame(FRAMES.size()));
            }
            HELD.add(false);
        }
    }

    public static int count() {
        return PANES.size();
    }

    /** Marks pane {@code i} as live (-1 for none). */
    public static void live(int i) {
        live = i;
    }

    public static int liveIndex() {
        return live;
    }

    /** Marks a pane's frame for (re)capture at the next {@link #copyPending}. */
    public static void capture(int i) {
        // Out-of-range indices and repeats are ignored.
        if (i >= 0 && i < PANES.size() && !PENDING.contains(i)) {
            PENDING.add(i);
        }
    }

    /** Copies the main colour target into every pane queued by {@link #capture}; the queue is cleared either way. */
    public static void copyPending() {
        if (PENDING.isEmpty()) {
            return;
        }
        RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        GpuTexture color = main.getColorTexture();
        if (color != null && !color.isClosed()) {
            for (int i : PENDING) {
                if (i < FRAMES.size() && i < HELD.size()) {
                    FRAMES.get(i).copy(color);
                    HELD.set(i, true);
                }
            }
        }
        // Unlike FilmPanels, the queue is dropped even when the target was unavailable, so that
        // capture must be requested again.
        PENDING.clear();
    }

    /** Draws the whole sequence for a frame (all times in ticks): fade-in from {@code from}, countdown to {@code hit}, shatter from {@code end}. */
    public static void draw(GuiGraphicsExtractor g, int w, int h, float now, float from, float hit, float end) {
        int n = PANES.size();
        if (n == 0 || now < from) {
            return;
        }
        float in = smooth((now - from) / IN);
        // Clamped to 0 before end, e.g. 7 ticks after end gives 0.5.
        float decay = Mth.clamp((now - end) / SHATTER, 0, 1);
        if (decay >= 1) {
            return;
        }
        // Sizes scale from a 720 px reference height, e.g. h = 1080 gives u = 1.5.
        float u = h / 720F;
        fill(g, 0, 0, w, h, argb(0x05060C, in * (1 - decay)));
        // Up to 3 panes share one row; more are split with ceil(n / 2) on top, e.g. n = 5 gives 3
        // above and 2 below. With one row top is not used.
        int rows = n <= 3 ? 1 : 2;
        int top = (n + 1) / rows;
        float pad = 18 * u, gap = 12 * u;
        float availW = w - pad * 2;
        // 40u is reserved at the bottom for the shared banner.
        float availH = h - pad * 2 - 40 * u - gap * (rows - 1);
        float ch = availH / rows;
        Font font = Minecraft.getInstance().font;
        for (int i = 0; i < n; i++) {
            int row = rows == 1 || i < top ? 0 : 1;
            int inRow = row == 0 ? (rows == 1 ? n : top) : n - top;
            int col = row == 0 ? i : i - top;
            float cw = (availW - gap * (inRow - 1)) / inRow;
            float cx0 = pad + col * (cw + gap);
            float cy0 = pad + row * (ch + gap);
            float centerX = cx0 + cw * 0.5F, centerY = cy0 + ch * 0.5F;
            float dx = 0, dy = 0, alpha = in * (1 - decay), angle = 0;
            if (decay > 0) {
                float gx = centerX - w * 0.5F, gy = centerY - h * 0.5F;
                float len = Math.max(1, (float) Math.hypot(gx, gy));
                float fling = decay * decay * w * 0.9F;
                dx += gx / len * fling;
                dy += gy / len * fling + decay * decay * h * 0.3F;
                angle = decay * (i % 2 == 0 ? 30 : -30);
            }
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(centerX + dx, centerY + dy);
            pose.rotate((float) Math.toRadians(angle));
            float hw = cw * 0.5F, hh = ch * 0.5F;
            Pane pane = PANES.get(i);
            boolean isLive = i == live;
            fill(g, -hw, -hh, hw, hh, argb(0x0B0D18, alpha));
            // Skips the capture until one is held and the pane is visible enough to matter.
            if (i < HELD.size() && HELD.get(i) && FRAMES.get(i).ready() && alpha > 0.02F) {
                // The live pane shows the exact crop; the others zoom slowly between 1.00 and 1.04
                // (1 + 0.02 sin + 0.02), each with its own phase.
                float drift = isLive ? 1 : 1 + 0.04F * (float) Math.sin(now * 0.05F + i * 1.7F) * 0.5F + 0.02F;
                image(g, FRAMES.get(i), -hw, -hh, hw, hh, cw / ch, drift);
            }
            if (!isLive && live >= 0) {
                fill(g, -hw, -hh, hw, hh, argb(0, 0.22F * alpha)); // dim the panes that aren't live
            }
            // Tint rising over the bottom 45% of the pane, from transparent to 45% of alpha.
            gradient(g, -hw, hh - ch * 0.45F, hw, hh, argb(pane.color(), 0), argb(pane.color(), 0.45F * alpha));
            // a light running round the pane edges
            border(g, -hw, -hh, hw, hh, 3 * u, pane.color(), now / RUN, alpha);
            if (isLive) {
                float t2 = 1.5F * u;
                fill(g, -hw, -hh, hw, -hh + t2, argb(pane.color(), 0.85F * alpha));
                fill(g, -hw, hh - t2, hw, hh, argb(pane.color(), 0.85F * alpha));
                fill(g, -hw, -hh, -hw + t2, hh, argb(pane.color(), 0.85F * alpha));
                fill(g, hw - t2, -hh, hw, hh, argb(pane.color(), 0.85F * alpha));
                float blink = 0.6F + 0.4F * (float) Math.sin(now * 0.6F);
                fill(g, -hw + 14 * u, -hh + 14 * u, -hw + 20 * u, -hh + 20 * u, argb(0xFF3B3B, blink * alpha));
                text(g, font, "LIVE", -hw + 24 * u, -hh + 13 * u, 1.1F * u, argb(0xFFFFFF, 0.9F * alpha), true);
            }
            text(g, font, pane.code(), -hw + 14 * u, hh - 12 * u - 30 * u, 0.9F * u * 1.25F, argb(0xFFFFFF, 0.7F * alpha), false);
            text(g, font, pane.name(), -hw + 14 * u, hh - 12 * u - 20 * u, 2.0F * u, argb(0xF2F0FF, alpha), true);
            // hit minus now in ticks, divided by 20 to give seconds, e.g. 30 ticks shows T-01.5.
            String count = now >= hit ? "IMPACT"
                    : String.format(Locale.ROOT, "T-%04.1f", Math.max(0, (hit - now) / 20));
            float cs = 1.2F * u;
            // Right-aligned by subtracting the scaled text width.
            text(g, font, count, hw - 14 * u - font.width(count) * cs, -hh + 12 * u, cs, argb(0xFFFFFF, 0.8F * alpha), false);
            pose.popMatrix();
        }
        // shared banner along the bottom
        float barAlpha = in * (1 - decay);
        String codeLabel = "SA-00", name = "STELLAR CONVERGENCE";
        String right = now >= hit ? "ALL WEAPONS HIT"
                : String.format(Locale.ROOT, "ALL IMPACTS IN %.1f s", Math.max(0, (hit - now) / 20));
        float textScale = 1.0F * u, nameScale = 1.5F * u;
        // Three scaled texts plus 64u of spacing: 18u left padding, two 14u gaps and 18u right
        // padding.
        float total = font.width(codeLabel) * textScale + font.width(name) * nameScale + font.width(right) * textScale + 28 * u + 36 * u;
        float barX = (w - total) * 0.5F, barY = h - pad - 30 * u;
        fill(g, barX - 1 * u, barY - 1 * u, barX + total + 1 * u, barY + 30 * u + 1 * u, argb(0xE6DCFF, 0.4F * barAlpha));
        fill(g, barX, barY, barX + total, barY + 30 * u, argb(0x05060C, 0.82F * barAlpha));
        float cursor = barX + 18 * u;
        text(g, font, codeLabel, cursor, barY + 11 * u, textScale, argb(0xB9AEE0, barAlpha), false);
        cursor += font.width(codeLabel) * textScale + 14 * u;
        text(g, font, name, cursor, barY + 8 * u, nameScale, argb(0xF2F0FF, barAlpha), true);
        cursor += font.width(name) * nameScale + 14 * u;
        text(g, font, right, cursor, barY + 11 * u, textScale, argb(0xE6DCFF, barAlpha), false);
    }

    public static void clear() {
        RenderSystem.assertOnRenderThread();
        for (Frame frame : FRAMES) {
            frame.release();
        }
        PANES.clear();
        PENDING.clear();
        HELD.clear();
        live = -1;
    }

    /** Four half-length stripes along the rectangle's edges at phase {@code phase}; opposite edges run in opposite directions. */
    private static void border(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, float t, int color, float phase, float alpha) {
        int line = argb(color, alpha);
        // Fractional part, so p stays in [0, 1) for any tick count, including negative ones.
        float p = phase - (float) Math.floor(phase);
        runner(g, x0, y0, x1 - x0, t, true, p, line);
        // Opposite edges use 1 - p so their stripes move in opposite directions.
        runner(g, x0, y1 - t, x1 - x0, t, true, 1 - p, line);
        runner(g, x0, y0, y1 - y0, t, false, p, line);
        runner(g, x1 - t, y0, y1 - y0, t, false, 1 - p, line);
    }

    /** One stripe: a half-length bar at phase {@code p} along the run, wrapping to the start when it passes the end. */
    private static void runner(GuiGraphicsExtractor g, float x, float y, float length, float t, boolean across, float p, int argb) {
        // The bar is half the run long; past the end the rest wraps to the start, e.g. p = 0.75
        // draws 0.75 to 1.0 and 0 to 0.25 of the length.
        float start = p * length, end = start + length * 0.5F;
        segment(g, x, y, start, Math.min(end, length), t, across, argb);
        if (end > length) {
            segment(g, x, y, 0, end - length, t, across, argb);
        }
    }

    private static void segment(GuiGraphicsExtractor g, float x, float y, float a, float b, float t, boolean across, int argb) {
        if (across) {
            fill(g, x + a, y, x + b, y + t, argb);
        } else {
            fill(g, x, y + a, x + t, y + b, argb);
        }
    }

    /** Scaled text at the given position, optionally bold; skipped when empty or nearly transparent. */
    private static void text(GuiGraphicsExtractor g, Font font, String s, float x, float y, float scale, int argb, boolean bold) {
        // Alpha below 4 is treated as invisible.
        if (s.isEmpty() || argb >>> 24 < 4) {
            return;
        }
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        Component line = bold ? Component.literal(s).withStyle(ChatFormatting.BOLD) : Component.literal(s);
        g.text(font, line, 0, 0, argb, false);
        pose.popMatrix();
    }

    /** Draws a pane texture vertically flipped into the given rectangle, centre-cropped to the box aspect; {@code zoom} above 1 crops further around the centre. */
    private static void image(GuiGraphicsExtractor g, Frame frame, float x0, float y0, float x1, float y1, float aspect, float zoom) {
        // max(1, height) avoids dividing by zero for a frame that has never been captured.
        float frameAspect = (float) frame.width / Math.max(1, frame.height);
        float uw = 1, vh = 1;
        // The dimension that overflows the box is cropped, e.g. a 16:9 frame in a square box keeps
        // uw = 0.5625.
        if (aspect < frameAspect) {
            uw = aspect / frameAspect;
        } else {
            vh = frameAspect / aspect;
        }
        uw /= Math.max(1, zoom);
        vh /= Math.max(1, zoom);
        float u0 = 0.5F - uw * 0.5F, v1 = 0.5F + vh * 0.5F;
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x0, y0);
        pose.scale((x1 - x0) / 64, (y1 - y0) / 64);
        // UVs are given over a 4096-unit texture size so the fractional crop maps to a
        // sub-rectangle; starting at v1 with a negative height flips it vertically.
        g.blit(RenderPipelines.GUI_OPAQUE_TEXTURED_BACKGROUND, frame.location, 0, 0,
                u0 * UV, v1 * UV, 64, 64, Math.round(uw * UV), -Math.round(vh * UV), UV, UV, 0xFFFFFFFF);
        pose.popMatrix();
    }

    private static void fill(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, int argb) {
        // Skips fully transparent colours and empty or inverted rectangles, which would also give
        // a zero or negative scale.
        if ((argb >>> 24) == 0 || x1 <= x0 || y1 <= y0) {
            return;
        }
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x0, y0);
        pose.scale((x1 - x0) / 64, (y1 - y0) / 64);
        g.fill(0, 0, 64, 64, argb);
        pose.popMatrix();
    }

    private static void gradient(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, int fromArgb, int toArgb) {
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x0, y0);
        pose.scale((x1 - x0) / 64, (y1 - y0) / 64);
        g.fillGradient(0, 0, 64, 64, fromArgb, toArgb);
        pose.popMatrix();
    }

    private static int argb(int rgb, float alpha) {
        // Replaces the alpha byte outright, unlike FilmPanels.fade, which scales it.
        return Mth.clamp((int) (alpha * 255), 0, 255) << 24 | (rgb & 0xFFFFFF);
    }

    private static float smooth(float x) {
        float k = Mth.clamp(x, 0, 1);
        return k * k * (3 - 2 * k);
    }
}
