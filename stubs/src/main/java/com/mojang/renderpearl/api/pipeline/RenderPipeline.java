// Stand-in for the GPU API's render pipeline: a named pair of shaders with a vertex format and topology.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location, vertexShader, fragmentShader;
    private final VertexFormat vertexFormat;
    private final PrimitiveTopology topology;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.vertexShader = b.vertexShader;
        this.fragmentShader = b.fragmentShader;
        this.vertexFormat = b.vertexFormat;
        this.topology = b.topology;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }

    public static final class Builder {
        private Identifier location, vertexShader, fragmentShader;
        private VertexFormat vertexFormat;
        private PrimitiveTopology topology;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, PrimitiveTopology topology) {
            this.vertexFormat = format;
            this.topology = topology;
            return this;
        }

        public RenderPipeline build() {
            if (location == null || vertexShader == null || fragmentShader == null || vertexFormat == null) {
                throw new IllegalStateException("Pipeline needs a location, both shaders and a vertex format");
            }
            return new RenderPipeline(this);
        }
    }
}
