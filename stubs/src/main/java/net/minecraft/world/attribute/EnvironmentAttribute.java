// Stand-in for Minecraft's EnvironmentAttribute: a named world setting with its default value.
package net.minecraft.world.attribute;

public record EnvironmentAttribute<T>(String name, T defaultValue) {
}
