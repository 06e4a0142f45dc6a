// Stand-in for Fabric Loader's ModInitializer: the `main` entry point, run on client and server.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
