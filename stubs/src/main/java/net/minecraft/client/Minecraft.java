// Stand-in for Minecraft's client: a view of the integrated server's level and player, ticked and
// "rendered" (GUI only, onto an image) by the stand-in launcher on its one thread.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    private final Window window = new Window(854, 480, 2);
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread thread = Thread.currentThread();
    private ClientPacketListener connection;

    private Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.gameRenderer = new GameRenderer(this);
    }

    /** Makes the client for the integrated server, started, connected and in the player's level. */
    public static Minecraft start(MinecraftServer server, ServerPlayer player) {
        instance = new Minecraft(server.getWorldPath().toAbsolutePath().getParent().toFile());
        RenderSystem.initRenderThread();
        instance.level = new ClientLevel(player.level());
        instance.player = new LocalPlayer(player, instance.level);
        instance.connection = new ClientPacketListener(instance);
        // The client entry points have run by now (the launcher runs them first), as in the game.
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(instance);
        return instance;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        runTasks();
        if (screen != null) screen.tick();
        soundManager.tick(false);
        soundManager.updateSource(gameRenderer.mainCamera());
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void renderFrame() {
        runTasks();
        gameRenderer.render(deltaTracker, true);
    }

    /** A key press: F2 takes a screenshot, an open screen gets the key, else the key mappings bound to it. */
    public void pressKey(int glfwKey) {
        // The screenshot key is fixed to F2 in this stub, whereas the game uses the rebindable
        // screenshot key mapping.
        if (glfwKey == GLFW.GLFW_KEY_F2) {
            screenshot();
        } else if (screen != null) {
            screen.keyPressed(new KeyEvent(glfwKey, 0, 0));
        } else {
            KeyMapping.click(glfwKey);
        }
    }

    private void screenshot() {
        if (gameRenderer.lastGui() == null) gameRenderer.render(deltaTracker, true);
        try {
            Path dir = gameDirectory.toPath().resolve("screenshots");
            Files.createDirectories(dir);
            String stem = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss"));
            Path file = dir.resolve(stem + ".png");
            for (int i = 1; Files.exists(file); i++) file = dir.resolve(stem + "_" + i + ".png");
            // Only the painted GUI image is saved, whereas the game captures the whole rendered
            // frame, world included.
            ImageIO.write(gameRenderer.lastGui(), "png", file.toFile());
            System.out.println("Saved screenshot as " + file.getFileName());
        } catch (Exception e) {
            System.out.println("Couldn't save screenshot: " + e);
        }
    }

    public void setScreen(Screen next) {
        if (screen != null && screen != next) screen.removed();
        // A null screen always leaves no screen open in this stub, whereas the game opens the
        // title screen when no level is loaded, or the death screen when the player is dead.
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Leaves the world: S fires DISCONNECT before calling this. */
    public void disconnect() {
        setScreen(null);
        soundManager.stopAll();
        connection = null;
        level = null;
        player = null;
    }

    /** Runs the task now on the client thread, else queues it for the next tick or frame. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    private void runTasks() {
        for (Runnable task; ; task.run()) {
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
        }
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }
}
