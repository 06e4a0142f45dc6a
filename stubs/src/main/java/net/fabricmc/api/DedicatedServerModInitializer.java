// Stand-in for Fabric Loader's DedicatedServerModInitializer: the `server` entry point (dedicated server only).
package net.fabricmc.api;

@FunctionalInterface
public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
