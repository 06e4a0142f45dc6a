// Stand-in for Minecraft's Property: a named block state property.
package net.minecraft.world.level.block.state.properties;

/**
 * Equal by identity only, unlike Minecraft.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
