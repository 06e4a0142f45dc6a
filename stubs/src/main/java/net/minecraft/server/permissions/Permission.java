// Stand-in for Minecraft's Permission: a named right that needs an operator level.
package net.minecraft.server.permissions;

public record Permission(String id, int level) {
}
