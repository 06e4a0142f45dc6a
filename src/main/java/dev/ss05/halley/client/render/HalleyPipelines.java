/*
 * Hands out the mod's render pipelines, one per blend name and primitive topology, built lazily
 * and cached so repeated arguments return the same instance. Every pipeline shares one vertex and
 * fragment shader and one vertex format; only the location id differs.
 */
package dev.ss05.halley.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.ss05.halley.HalleyAddon;

import java.util.HashMap;
import java.util.Map;

/** The mod's render pipelines, built once per blend and topology. */
public final class HalleyPipelines {

    /**
     * The index into this array is the blend number passed to proxima; a number outside 0 to 3
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] BLENDS = {"opaque", "additive", "blended", "backdrop"};
    /**
     * Keyed by the pipeline's location path.
     */
    private static final Map<String, RenderPipeline> PROXIMA = new HashMap<>();

    private HalleyPipelines() {}

    /**
     * The Proxima scene program. Blend 0 is opaque, 1 additive, 2 blended, 3 the space backdrop's own; e.g. (1, QUADS) is
     * {@code shooting_star_addition:pipeline/proxima_additive_quads}.
     */
    public static RenderPipeline proxima(int blend, PrimitiveTopology topology) {
        // Locale.ROOT keeps the lowercase id the same under every system locale.
        String name = "pipeline/proxima_" + BLENDS[blend] + "_" + topology.name().toLowerCase(java.util.Locale.ROOT);
        // computeIfAbsent builds each name once; later calls return the cached pipeline.
        return PROXIMA.computeIfAbsent(name, n -> RenderPipeline.builder()
                .withLocation(HalleyAddon.id(n))
                .withVertexShader(HalleyAddon.id("core/proxima"))
                .withFragmentShader(HalleyAddon.id("core/proxima"))
                .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL, topology)
                .build());
    }
}
