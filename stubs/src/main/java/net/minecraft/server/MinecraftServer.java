// Stand-in for Minecraft's MinecraftServer: one overworld, the player list, the command tree, tasks and the tick,
// with Fabric's server lifecycle and tick events fired at their moments (start, each tick, stop).
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class MinecraftServer {
    private final Path gameDir;
    private final boolean dedicated;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final List<ServerLevel> levels = new ArrayList<>();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;
    private boolean ticking;

    public MinecraftServer(Path gameDir, boolean dedicated) {
        this.gameDir = gameDir;
        this.dedicated = dedicated;
    }

    /** Loads the overworld between the starting and started events. */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        levels.add(new ServerLevel(this));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Stopping event, every player leaves, the levels save, stopped event. */
    public void stopServer() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.removeAll();
        runTasks();
        for (ServerLevel level : levels) level.save();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public void tickServer() {
        ticking = true;
        try {
            tickCount++;
            ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
            for (ServerLevel level : levels) level.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        } finally {
            ticking = false;
        }
        runTasks();
    }

    /** Runs the task at the end of the current tick, or at once when the server is not ticking. */
    public void execute(Runnable task) {
        // Queues the task while a tick runs, even on the server's own thread. Minecraft's execute
        // runs a task at once when it is called on the server thread.
        if (ticking) tasks.add(task);
        else task.run();
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /**
     * Takes no argument and always gives the world folder under the game directory. Minecraft's
     * getWorldPath takes a LevelResource and resolves it inside the world.
     */
    public Path getWorldPath() { return gameDir.resolve("world"); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public Iterable<ServerLevel> getAllLevels() { return levels; }
    public ServerLevel overworld() { return levels.getFirst(); }
    public Commands getCommands() { return commands; }

    /** Operators (the joined player is one) have level 4; others none. */
    public PermissionSet permissionsFor(ServerPlayer player) {
        return playerList.isOp(player.getUUID()) ? PermissionSet.ALL_PERMISSIONS : PermissionSet.NO_PERMISSIONS;
    }
}
