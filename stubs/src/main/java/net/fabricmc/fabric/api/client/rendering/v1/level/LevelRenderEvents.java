// Stand-in for Fabric API's LevelRenderEvents: fired by the client's level render (end of the main pass, and
// when the level's draws are collected).
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    private LevelRenderEvents() {}

    public static final Event<EndMain> END_MAIN = EventFactory.createArrayBacked(EndMain.class,
            ls -> context -> { for (EndMain l : ls) l.endMain(context); });
    public static final Event<CollectSubmits> COLLECT_SUBMITS = EventFactory.createArrayBacked(CollectSubmits.class,
            ls -> context -> { for (CollectSubmits l : ls) l.collectSubmits(context); });

    @FunctionalInterface
    public interface EndMain { void endMain(LevelRenderContext context); }

    @FunctionalInterface
    public interface CollectSubmits { void collectSubmits(LevelRenderContext context); }
}
