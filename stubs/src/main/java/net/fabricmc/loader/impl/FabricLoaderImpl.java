// Stand-in for Fabric Loader's implementation: set up by the stand-in host with the mod ids it read.
package net.fabricmc.loader.impl;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import java.nio.file.Path;
import java.util.Set;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Set<String> mods = Set.of();
    private Path gameDir = Path.of("run").toAbsolutePath();
    private EnvType env = EnvType.CLIENT;

    private FabricLoaderImpl() {}

    public void setup(Set<String> modIds, Path gameDir, EnvType env) {
        this.mods = Set.copyOf(modIds);
        this.gameDir = gameDir;
        this.env = env;
    }

    @Override public boolean isModLoaded(String id) { return mods.contains(id); }
    @Override public Path getGameDir() { return gameDir; }
    @Override public Path getConfigDir() { return gameDir.resolve("config"); }
    @Override public EnvType getEnvironmentType() { return env; }
    /**
     * This is always false in this stub, whereas Fabric Loader reports true when the game is
     * launched from a development environment.
     */
    @Override public boolean isDevelopmentEnvironment() { return false; }
}
