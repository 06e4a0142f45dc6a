// Stand-in for Minecraft's BlockBehaviour: holds the block Properties (collision, occlusion, air,
// liquid, strength, id).
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        public boolean collision = true;
        public boolean occludes = true;
        public boolean air;
        public boolean liquid;
        public float strength;
        public ResourceKey<Block> id;

        public static Properties of() { return new Properties(); }

        public Properties noCollission() {
            collision = false;
            occludes = false;
            return this;
        }

        public Properties noOcclusion() {
            occludes = false;
            return this;
        }

        /**
         * Also drops collision and occlusion here, whereas Minecraft's air() only marks the block
         * as air.
         */
        public Properties air() {
            air = true;
            return noCollission();
        }

        public Properties liquid() {
            liquid = true;
            return this;
        }

        public Properties strength(float s) {
            strength = s;
            return this;
        }

        public Properties setId(ResourceKey<Block> key) {
            id = key;
            return this;
        }
    }
}
