/*
 * Renders Proxima mesh draws through one shared uniform buffer, targeting either the game's main
 * color and depth targets or a private offscreen texture pair. A caller picks the target with
 * beginWorld or beginFilm and then issues draws; the film path ends with present, which blits the
 * frame over the GUI. beginFilm also clears the offscreen color to opaque black and the depth to
 * 0. Both begin calls make sure the two Earth maps are registered as mip-mapped textures. The
 * mode, blend, sun and params fields are read on each draw, so changing them between draws affects
 * only later draws, and close releases the buffers and the registered film frame.
 */
package dev.ss05.halley.client.proxima;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Transparency;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.render.DynamicMesh;
import dev.ss05.halley.client.render.HalleyPipelines;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.MipmapGenerator;
import net.minecraft.client.renderer.texture.MipmapStrategy;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryStack;

/**
 * Draws the Proxima scene either into the main render target or into an offscreen film frame.
 *
 * Two Earth textures are bound: a day map and a detail map.
 */
final class ProximaRender implements AutoCloseable {

    private static final Identifier IMAGE = HalleyAddon.id("proxima_film_frame");

    private static final Identifier[] EARTH = {
            HalleyAddon.id("textures/proxima/earth_day.png"), HalleyAddon.id("textures/proxima/earth_detail.png")
    };

    /**
     * Std140 size: one mat4 (64 bytes) plus three vec4s (48 bytes) is 112 bytes, or 7 × 16,
     * exactly what draw writes.
     */
    private static final int UNIFORM_SIZE = 7 * 16;

    /**
     * Sent as a float in the w component of the sun vector in the uniform block.
     */
    int mode = 0;
    /**
     * Chooses the pipeline variant together with the draw's topology.
     */
    int blend;
    Vec3 sun = Vec3.ZERO;
    /**
     * Written as the last vec4 of the uniform block on each draw.
     */
    final Vector4f params = new Vector4f();

    private GpuBuffer uniforms;
    private ProjectionMatrixBuffer projection;
    private Scene scene;
    /**
     * Set by the begin calls and read by draw to choose the target; the film path reads scene, so
     * beginFilm must run before drawing to the film.
     */
    private boolean world;

    void beginWorld() {
        world = true;
        preload();
    }

    void beginFilm(int width, int height) {
        world = false;
        preload();

        // The offscreen pair is rebuilt when it is missing, when its color texture is closed, or
        // when the size changed, then registered under IMAGE so present can blit it by id.
        if (scene == null || !scene.ready() || scene.width != width || scene.height != height) {
            scene = new Scene(width, height);
            Minecraft.getInstance().getTextureManager().register(IMAGE, scene);
        }

        // Each film frame starts from opaque black color and depth 0.
        RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(scene.getTexture(), new Vector4f(0, 0, 0, 1), scene.depth, 0);
    }

    /** Lazily creates the film projection buffer and returns the slice for this matrix. */
    GpuBufferSlice projection(Matrix4f matrix) {
        if (projection == null) projection = new ProjectionMatrixBuffer("SA-04 Proxima film projection");

        return projection.getBuffer(matrix);
    }

    /** One draw of the mesh into the world target or the film target, depending on the last begin call. */
    void draw(DynamicMesh mesh, PrimitiveTopology topology, Matrix4f view, GpuBufferSlice proj, Vec3 eye, float time) {
        GpuDevice device = RenderSystem.getDevice();

        // Created on the first draw and recreated only after it has been closed.
        if (uniforms == null || uniforms.isClosed()) uniforms = device.createBuffer(() -> "SA-04 Proxima scene", 136, UNIFORM_SIZE);

        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The order must match the shader's ProximaScene block: view matrix, eye with time in
            // w, sun with mode in w, then params.
            ByteBuffer data = Std140Builder.onStack(stack, UNIFORM_SIZE).putMat4f(view).putVec4((float) eye.x, (float) eye.y, (float) eye.z, time).putVec4((float) sun.x, (float) sun.y, (float) sun.z, mode).putVec4(params).get();

            // Rewritten before each pass, so the uniform values belong to that single draw.
            device.createCommandEncoder().writeToBuffer(uniforms.slice(), data);
        }

        RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        GpuTextureView color = world ? main.getColorTextureView() : scene.getTextureView();
        GpuTextureView depth = world ? main.getDepthTextureView() : scene.depthView;

        // No clear values are passed, so the pass draws over what the target already holds; the
        // film target is cleared only in beginFilm.
        try (RenderPass pass = device.createCommandEncoder().createRenderPass(() -> "SA-04 Proxima", color, Optional.empty(), depth, OptionalDouble.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(HalleyPipelines.proxima(blend, topology)));
            pass.setUniform("Projection", proj);
            pass.setUniform("ProximaScene", uniforms);

            // Sampler0 gets the day map and Sampler1 the detail map, each with the sampler its
            // texture supplies.
            for (int i = 0; i < EARTH.length; i++) {
                AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(EARTH[i]);

                pass.setUniform("Sampler" + i, texture.getTextureView(), texture.getSampler());
            }

            mesh.draw(pass);
        }
    }

    /** Blits the film frame over the whole GUI, flipped vertically. */
    void present(GuiGraphicsExtractor g) {
        g.nextStratum();
        // The negative v offset and region height sample the frame upside down, flipping it
        // vertically across the full GUI size.
        g.blit(RenderPipelines.GUI_TEXTURED, IMAGE, 0, 0, 0, -g.guiHeight(), g.guiWidth(), g.guiHeight(), g.guiWidth(), -g.guiHeight());
        g.nextStratum();
    }

    static void preload() {
        TextureManager textures = Minecraft.getInstance().getTextureManager();

        // Registers each Earth map unless it is already loaded as an EarthTexture.
        for (Identifier id : EARTH) {
            // Checking the type means a texture of another kind already under the same id is
            // registered again as an EarthTexture.
            if (!(textures.getTexture(id) instanceof EarthTexture)) textures.registerAndLoad(id, new EarthTexture(id));
        }
    }

    @Override
    public void close() {
        // Each resource is set to null after closing, so a second close does nothing and the next
        // begin or draw builds it again.
        if (uniforms != null) {
            uniforms.close();
            uniforms = null;
        }

        if (projection != null) {
            projection.close();
            projection = null;
        }

        if (scene != null) {
            // The film frame is released by id through the texture manager instead of being closed
            // here.
            Minecraft.getInstance().getTextureManager().release(IMAGE);
            scene = null;
        }
    }

    /** An Earth map with a full mip chain and its own repeating, anisotropic sampler. */
    private static final class EarthTexture extends SimpleTexture {
        private GpuSampler ownedSampler;

        EarthTexture(Identifier id) {
            super(id);
        }

        @Override
        public void apply(TextureContents contents) {
            // Frees the previous texture and owned sampler when the map is applied again.
            close();

            NativeImage base = contents.image();
            // The extra level count is log2 of the largest power of two not above the shorter
            // side; a 2048×1024 map gives 10, so the texture gets 11 mip levels.
            int levels = Integer.numberOfTrailingZeros(Integer.highestOneBit(Math.min(base.getWidth(), base.getHeight())));
            NativeImage[] images = MipmapGenerator.generateMipLevels(resourceId(), new NativeImage[]{base}, levels, MipmapStrategy.MEAN, 0, Transparency.NONE);

            try {
                GpuDevice device = RenderSystem.getDevice();

                texture = device.createTexture(resourceId()::toString, 5, GpuFormat.RGBA8_UNORM, base.getWidth(), base.getHeight(), 1, levels + 1);
                textureView = device.createTextureView(texture);
                // Anisotropy is capped at 8 or the device maximum, whichever is lower; the last
                // argument is levels, the highest mip index.
                sampler = ownedSampler = device.createSampler(AddressMode.REPEAT, AddressMode.REPEAT, FilterMode.LINEAR, FilterMode.LINEAR, Math.min(8, device.getDeviceInfo().limits().maxAnisotropy()), OptionalDouble.of(levels));

                // Each generated image is uploaded to the mip level matching its index.
                for (int level = 0; level < images.length; level++) {
                    NativeImage image = images[level];
                    device.createCommandEncoder().writeToTexture(texture, image, level, 0, 0, 0);
                }
            } finally {
                // The generated images are closed even if texture creation or upload throws.
                for (NativeImage image : images) image.close();
            }
        }

        @Override
        public void close() {
            super.close();

            // Only the sampler this class created is closed, and sampler is cleared too so the
            // base texture does not keep the closed one.
            if (ownedSampler != null) {
                ownedSampler.close();
                ownedSampler = null;
                sampler = null;
            }
        }
    }

    /** The offscreen film target with its depth buffer. */
    private static final class Scene extends AbstractTexture {
        /**
         * Compared with the requested size in beginFilm to decide whether to rebuild.
         */
        final int width, height;

        private GpuTexture depth;
        private GpuTextureView depthView;

        Scene(int width, int height) {
            this.width = width;
            this.height = height;

            GpuDevice device = RenderSystem.getDevice();

            texture = device.createTexture(IMAGE::toString, 13, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
            textureView = device.createTextureView(texture);
            // The sampler comes from the shared cache, so close leaves it alone.
            sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);

            depth = device.createTexture(() -> "SA-04 Proxima film depth", 9, GpuFormat.D32_FLOAT, width, height, 1, 1);
            depthView = device.createTextureView(depth);
        }

        boolean ready() {
            // A closed color texture counts as not ready, which makes beginFilm create a new
            // Scene.
            return texture != null && !texture.isClosed();
        }

        @Override
        public void close() {
            // The parent handles the color texture; the depth texture and its view belong to this
            // class and are closed here.
            super.close();

            if (depthView != null) {
                depthView.close();
                depthView = null;
            }

            if (depth != null) {
                depth.close();
                depth = null;
            }
        }
    }
}
