// Stand-in for Fabric API's ClientLifecycleEvents: fired by the client when it has started and when it stops.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    private ClientLifecycleEvents() {}

    public static final Event<ClientStarted> CLIENT_STARTED = EventFactory.createArrayBacked(ClientStarted.class,
            ls -> client -> { for (ClientStarted l : ls) l.onClientStarted(client); });
    public static final Event<ClientStopping> CLIENT_STOPPING = EventFactory.createArrayBacked(ClientStopping.class,
            ls -> client -> { for (ClientStopping l : ls) l.onClientStopping(client); });

    @FunctionalInterface
    public interface ClientStarted { void onClientStarted(Minecraft client); }

    @FunctionalInterface
    public interface ClientStopping { void onClientStopping(Minecraft client); }
}
