// Stand-in for Minecraft's RenderPipelines: the GUI pipelines the mod names.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = gui("pipeline/gui_textured");
    public static final RenderPipeline GUI_OPAQUE_TEXTURED_BACKGROUND = gui("pipeline/gui_opaque_textured_background");

    private RenderPipelines() {
    }

    private static RenderPipeline gui(String path) {
        // No blend mode or sampler is set here, unlike the game's GUI textured pipelines, which
        // blend translucently and sample a texture.
        return RenderPipeline.builder().withLocation(Identifier.fromNamespaceAndPath("minecraft", path))
                .withVertexShader(Identifier.fromNamespaceAndPath("minecraft", "core/position_tex_color"))
                .withFragmentShader(Identifier.fromNamespaceAndPath("minecraft", "core/position_tex_color"))
                .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, PrimitiveTopology.QUADS).build();
    }
}
