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
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2fStack;

/** Freeze-frame panels: {@link #freeze} queues a capture, {@link #copyPending} copies the main render target into the queued panel textures, and {@link #draw} lays the frozen panels out in a grid, sliding each from full screen into its cell and shattering them all on request. The panel textures are kept per slot and reused; they are only reallocated when the render target size changes. */
public final class FilmPanels {

    /** Ticks for a frozen panel to glide from full screen into its grid cell. */
    private static final float SLIDE = 7;
    /** Ticks from the start of the shatter until the panels are gone. */
    private static final float SHATTER = 14;
    /** Colour of the frame around each panel (opaque white). */
    private static final int BORDER = 0xFFFFFFFF;
    /** Blaze3D texture usage bitmask, the same for every panel. */
    private static final int USAGE = 1 | 4;

    /** One panel's texture, registered with the texture manager on first copy and reallocated when the source size changes. */
    private static final class Frame extends AbstractTexture {
        final Identifier location;
        int width;
        int height;
        boolean registered;

        Frame(int index) {
            this.location = HalleyAddon.id("film_panel_" + index);
        }

        boolean ready() {
            return this.texture != null && !this.texture.isClosed();
        }

        void copy(GpuTexture from) {
            int w = from.getWidth(0), h = from.getHeight(0);
            // A new texture is made only when none is live or the source size changed; otherwise
            // the existing texture is reused and only overwritten.
            boolean gone = !ready() || this.width != w || this.height != h;
            if (gone) {
                // The old GPU texture is released before the new one is assigned, so resizing does
                // not leave the previous allocation open.
                releaseTextures();
                GpuDevice device = RenderSystem.getDevice();
                this.texture = device.createTexture(this.location::toString, USAGE, GpuFormat.RGBA8_UNORM, w, h, 1, 1);
                this.textureView = device.createTextureView(this.texture);
                this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
                this.width = w;
                this.height = h;
                // Registration happens once per Frame under a fixed identifier; close() resets the
                // flag, so a later copy registers it again.
                if (!this.registered) {
                    Minecraft.getInstance().getTextureManager().register(this.location, this);
                    this.registered = true;
                }
            }
            // Copies mip level 0 at origin over the full w by h; this always fits because the
            // texture was just sized to match the source.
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

    /** A frozen panel: its texture, the label tint, and the tick it froze at. */
    private record Panel(Frame frame, int color, float frozenAt) {}

    /** Panel textures by slot, kept and reused across grids. */
    private static final List<Frame> FRAMES = new ArrayList<>();
    /** Copied panels, reset by {@link #begin}. */
    private static final List<Panel> PANELS = new ArrayList<>();
    /** Frozen, awaiting the copy in {@link #copyPending}. */
    private static final List<Panel> PENDING = new ArrayList<>();
    /**
     * Grid capacity from begin; clear sets it to 0, so freeze ignores every call until begin runs
     * again.
     */
    private static int slots;

    private FilmPanels() {
    }

    /** Optional per-frame overlay hook, run by {@link #overlay} while a level is loaded. */
    public static volatile Consumer<GuiGraphicsExtractor> frame;

    /** Runs the {@link #frame} hook if one is set and a level is loaded. */
    public static void overlay(GuiGraphicsExtractor g) {
        Consumer<GuiGraphicsExtractor> hook = frame;
        if (hook != null && Minecraft.getInstance().level != null) {
            hook.accept(g);
        }
    }

    /** Starts a new grid with room for {@code count} panels (at least one). */
    public static void begin(int count) {
        clear();
        slots = Math.max(1, count);
    }

    /** How many panels are frozen or queued. */
    public static int frozen() {
        return PANELS.size() + PENDING.size();
    }

    /** Queues a capture of the current frame into the next free slot; ignored once every slot is used. */
    public static void freeze(GuiGraphicsExtractor g, int color, float now) {
        // The next slot index counts both copied and queued panels, so slot i always pairs with
        // FRAMES.get(i).
        int i = frozen();
        if (i >= slots) {
            return;
        }
        // Frames are added lazily and never removed, so the identifier film_panel_N stays tied to
        // slot N across grids.
        while (FRAMES.size() <= i) {
            FRAMES.add(new Frame(FRAMES.size()));
        }
        PENDING.add(new Panel(FRAMES.get(i), color, now));
    }

    /** Copies the main colour target into every queued panel; if the target is unavailable the queue is kept for the next call. */
    public static void copyPending() {
        if (PENDING.isEmpty()) {
            return;
        }
        RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        GpuTexture color = main.getColorTexture();
        if (color != null && !color.isClosed()) {
            for (Panel panel : PENDING) {
                panel.frame().copy(color);
                PANELS.add(panel);
            }
            PENDING.clear();
        }
    }

    /** Draws the grid ({@code now} in ticks): each panel slides from full screen into its cell, and from {@code shatterAt} (NaN for never) the panels fly outward and fade. Nothing is drawn while a copy is still pending. */
    public static void draw(GuiGraphicsExtractor g, int w, int h, float now, float shatterAt) {
        if (PANELS.isEmpty() || !PENDING.isEmpty()) {
            return;
        }
        // A near-square grid, e.g. 5 slots gives cols = ceil(sqrt 5) = 3 and rows = ceil(5 / 3) =
        // 2.
        int cols = Mth.ceil(Math.sqrt(slots));
        int rows = Mth.ceil((float) slots / cols);
        float margin = h * 0.012F;
        float cw = (w - margin * (cols + 1)) / cols;
        float ch = (h - margin * (rows + 1)) / rows;
        // 0 when shatterAt is NaN, otherwise 0 to 1 over SHATTER ticks, e.g. 7 ticks after
        // shatterAt gives 0.5.
        float decay = Float.isNaN(shatterAt) ? 0 : Mth.clamp((now - shatterAt) / SHATTER, 0, 1);
        if (decay >= 1) {
            return;
        }
        for (int i = 0; i < PANELS.size(); i++) {
            Panel panel = PANELS.get(i);
            if (!panel.frame().ready()) {
                continue;
            }
            int col = i % cols, row = i / cols;
            float targetX = margin + col * (cw + margin) + cw * 0.5F;
            float targetY = margin + row * (ch + margin) + ch * 0.5F;
            // A fixed tilt per index: (i * 37) % 7 - 3 spans -3 to 3, so the final angle is -1.8
            // to 1.8 degrees, e.g. i = 1 gives -0.6.
            float tilt = ((i * 37) % 7 - 3) * 0.6F;
            // s is 0 at the freeze tick (panel covers the screen) and reaches 1 after SLIDE ticks
            // (panel sits in its cell).
            float s = smooth((now - panel.frozenAt()) / SLIDE);
            float cx = Mth.lerp(s, w * 0.5F, targetX);
            float cy = Mth.lerp(s, h * 0.5F, targetY);
            float pw = Mth.lerp(s, w, cw);
            float ph = Mth.lerp(s, h, ch);
            float angle = Mth.lerp(s, 0, tilt);
            if (decay > 0) {
                // Panels fly out along the line from screen centre to their cell; len is at least
                // 1 so a cell centred on screen does not divide by zero.
                float gx = targetX - w * 0.5F, gy = targetY - h * 0.5F;
                float len = Math.max(1, (float) Math.hypot(gx, gy));
                // Quadratic in decay, e.g. decay 0.5 moves a panel 0.225 w outward plus 0.075 h
                // downward.
                float fling = decay * decay * w * 0.9F;
                cx += gx / len * fling;
                cy += gy / len * fling + decay * decay * h * 0.3F;
                angle += decay * (i % 2 == 0 ? 40 : -40);
            }
            float alpha = 1 - decay;
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(cx, cy);
            pose.rotate((float) Math.toRadians(angle));
            // At least 2 px thick, otherwise 0.6% of height, e.g. 6.48 px at h = 1080.
            float frame = Math.max(2, h * 0.006F);
            fill(g, -pw * 0.5F - frame, -ph * 0.5F - frame, pw * 0.5F + frame, ph * 0.5F + frame, fade(BORDER, alpha));
            // Label strip under the image; the alpha byte is forced to FF before fading so a plain
            // RGB tint still shows.
            fill(g, -pw * 0.5F - frame, ph * 0.5F, pw * 0.5F + frame, ph * 0.5F + frame * 2.5F, fade(0xFF000000 | panel.color(), alpha));
            image(g, panel.frame(), -pw * 0.5F, -ph * 0.5F, pw * 0.5F, ph * 0.5F, fade(BORDER, alpha));
            pose.popMatrix();
        }
    }

    /**
     * Must run on the render thread. Frame objects and their registrations stay; only the GPU
     * textures are freed.
     */
    public static void clear() {
        RenderSystem.assertOnRenderThread();
        for (Frame frame : FRAMES) {
            frame.release();
        }
        PANELS.clear();
        PENDING.clear();
        slots = 0;
    }

    /** Blits a panel vertically flipped into the given rectangle of the current pose. */
    private static void image(GuiGraphicsExtractor g, Frame frame, float x0, float y0, float x1, float y1, int argb) {
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x0, y0);
        // Draws a 64 by 64 quad scaled by the pose, so fractional float rectangles work with the
        // integer blit arguments.
        pose.scale((x1 - x0) / 64, (y1 - y0) / 64);
        // The negative v and texture height produce the vertical flip.
        g.blit(RenderPipelines.GUI_TEXTURED, frame.location, 0, 0, 0.0F, -64.0F, 64, 64, 64, -64, argb);
        pose.popMatrix();
    }

    private static void fill(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, int argb) {
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x0, y0);
        pose.scale((x1 - x0) / 64, (y1 - y0) / 64);
        g.fill(0, 0, 64, 64, argb);
        pose.popMatrix();
    }

    private static int fade(int argb, float alpha) {
        // Scales the existing alpha instead of replacing it, e.g. alpha FF at 0.5 becomes 7F.
        return Mth.clamp((int) ((argb >>> 24) * alpha), 0, 255) << 24 | (argb & 0xFFFFFF);
    }

    private static float smooth(float x) {
        float k = Mth.clamp(x, 0, 1);
        // Smoothstep: 0 maps to 0, 0.5 to 0.5, 1 to 1, with zero slope at both ends.
        return k * k * (3 - 2 * k);
    }
}
