// Stand-in for Fabric Loader's FabricLoader: the mods read from fabric.mod.json files, the game and config folders.
package net.fabricmc.loader.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** True only for the ids of the fabric.mod.json files read at start. */
    boolean isModLoaded(String id);

    Path getGameDir();

    Path getConfigDir();

    EnvType getEnvironmentType();

    boolean isDevelopmentEnvironment();
}
