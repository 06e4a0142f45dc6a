// Stand-in for Minecraft's CommandBuildContext: what command registration may look up (nothing here).
package net.minecraft.commands;

public interface CommandBuildContext {
}
