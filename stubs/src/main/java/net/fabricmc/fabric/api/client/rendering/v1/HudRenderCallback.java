// Stand-in for Fabric API's HudRenderCallback: fired by the client's GUI pass after the level is drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class,
            ls -> (graphics, delta) -> { for (HudRenderCallback l : ls) l.onHudRender(graphics, delta); });

    void onHudRender(GuiGraphicsExtractor graphics, DeltaTracker delta);
}
