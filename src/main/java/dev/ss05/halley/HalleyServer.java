/*
 * On dedicated server startup, Fabric calls onInitializeServer, whose only step is
 * StarBridge.install().
 */
package dev.ss05.halley;

import dev.ss05.halley.compat.StarBridge;

import net.fabricmc.api.DedicatedServerModInitializer;

public final class HalleyServer implements DedicatedServerModInitializer {

    @Override
    public void onInitializeServer() {
        StarBridge.install();
    }
}
