// Stand-in for Minecraft's Block: a kind of block with its properties, tags and states.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final Set<TagKey<Block>> tags = new HashSet<>();

    public Block(Properties properties) {
        super(properties);
    }

    /** Adds a property with its default value; subclasses call this in their constructor. */
    protected <T extends Comparable<T>> void define(Property<T> property, T defaultValue) {
        defaults.put(property, defaultValue);
    }

    public BlockState defaultBlockState() { return state(defaults); }

    public BlockState state(Map<Property<?>, Comparable<?>> values) {
        // States are made on demand for any value map, even one with unknown properties or values,
        // where vanilla builds every valid state up front from the block's state definition.
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    public Properties properties() { return properties; }

    public Set<TagKey<Block>> tags() { return tags; }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id != null ? id.toString() : properties.id != null ? properties.id.identifier().toString() : "unregistered";
    }
}
