// Stand-in for Fabric API's LevelRenderContext: what a level-render listener gets (the frame's level state).
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.state.LevelRenderState;

@FunctionalInterface
public interface LevelRenderContext {
    LevelRenderState levelState();
}
