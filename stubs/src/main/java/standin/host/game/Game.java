// The stand-in host's game: loaded through the child-first loader by standin.host.Launcher. Runs the entry points,
// starts the server (and the client unless dedicated), lets the operator "Player" join, and then ticks 20 times a
// second on this one thread while a reader thread hands over standard input a line at a time:
// `/…` is the player's command, `key NAME` presses a GLFW key on the client, other text is chat. One line is
// handled per tick, and none while `/tick sprint` runs. End of input stops the game once the lines are done;
// as the player leaves, it reports what the stand-in GPU was given to draw and what is still open.
package standin.host.game;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.impl.networking.Wire;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import standin.host.Mods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Game {
    private static final String END = new String("<end of input>");
    private static final long TICK_NANOS = 50_000_000L;

    private final boolean dedicated;
    private final boolean op;
    private final Path dir;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private MinecraftServer server;
    private ServerPlayer player;
    private Minecraft client;

    /** Ticks left in the running `/tick sprint`, its start time and length, and who asked. */
    private static int sprintLeft;
    private static int sprintLength;
    private static long sprintStart;
    private static CommandSourceStack sprintSource;

    private Game(String[] args) {
        boolean server = false, op = true;
        String dir = "run";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--server")) server = true;
            else if (args[i].equals("--not-op")) op = false;
            else if (args[i].equals("--dir") && i + 1 < args.length) dir = args[++i];
        }
        this.dedicated = server;
        this.op = op;
        this.dir = Path.of(dir).toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws Exception {
        new Game(args).run();
    }

    static void sprint(int ticks, CommandSourceStack source) {
        sprintLeft = ticks;
        sprintLength = ticks;
        sprintStart = System.nanoTime();
        sprintSource = source;
    }

    private void run() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Set<String> ids = new HashSet<>();
        for (Mods.Mod mod : Mods.loaded()) ids.add(mod.id());
        FabricLoaderImpl.INSTANCE.setup(ids, dir, dedicated ? EnvType.SERVER : EnvType.CLIENT);

        entryPoints("main");
        entryPoints(dedicated ? "server" : "client");

        // The server, the client and their ticks all run on this one thread, unlike vanilla, where
        // the integrated server ticks on a thread of its own apart from the client's render
        // thread.
        server = new MinecraftServer(dir, dedicated);
        var dispatcher = server.getCommands().getDispatcher();
        VanillaCommands.register(dispatcher);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new net.minecraft.commands.CommandBuildContext() {},
                dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
        server.start();

        String name = "Player";
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, server.overworld(), name, id);
        if (op) server.getPlayerList().op(id);
        if (!dedicated) Wire.connectClient(player);
        server.getPlayerList().placeNewPlayer(player);
        if (!dedicated) {
            client = Minecraft.start(server, player);
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.getConnection(), Wire.clientSender(), client);
        }

        startReader();
        loop();
        stop();
    }

    private void entryPoints(String kind) throws ReflectiveOperationException {
        for (Mods.Mod mod : Mods.loaded()) {
            for (String className : mod.entrypoints().getOrDefault(kind, java.util.List.of())) {
                // Entry point classes are made through their no-argument constructor and called on
                // the spot, with no language adapter and no catching, so one failing entry point
                // stops the game before the server starts.
                Object entry = Class.forName(className, true, Game.class.getClassLoader()).getDeclaredConstructor().newInstance();
                switch (kind) {
                    case "main" -> ((ModInitializer) entry).onInitialize();
                    case "client" -> ((ClientModInitializer) entry).onInitializeClient();
                    default -> ((DedicatedServerModInitializer) entry).onInitializeServer();
                }
                System.out.println("[Host] Entry point " + kind + " " + className + " called");
            }
        }
    }

    private void startReader() {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) lines.add(line);
            } catch (IOException e) {
                System.out.println("[Host] Standard input failed: " + e);
            } finally {
                lines.add(END);
            }
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
    }

    private void loop() throws InterruptedException {
        long next = System.nanoTime();
        while (true) {
            if (sprintLeft == 0) {
                String line = lines.poll();
                if (line == END) return;
                if (line != null) handle(line);
            }
            tick();
            if (sprintLeft > 0) {
                if (--sprintLeft == 0) {
                    double ms = (System.nanoTime() - sprintStart) / 1e6;
                    sprintSource.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                            "Sprint completed with %.0f ticks per second, or %.2f ms per tick",
                            sprintLength * 1000.0 / Math.max(ms, 1e-3), ms / sprintLength)), false);
                    next = System.nanoTime();
                }
                continue;
            }
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else if (wait < -20 * TICK_NANOS) next = System.nanoTime();
        }
    }

    private void tick() {
        Wire.deliverToServer(server);
        server.tickServer();
        if (client != null) {
            Wire.deliverToClient(client);
            client.tick();
            // Exactly one frame is drawn per tick, whereas vanilla draws frames as fast as it can
            // and independently of the 20 ticks a second.
            client.renderFrame();
        }
    }

    private void handle(String raw) {
        String line = raw.strip();
        if (line.isEmpty()) return;
        if (line.startsWith("/")) {
            // The command runs straight on the server as the player, not sent as a packet from the
            // client, so client-side command handling never sees it.
            server.getCommands().performPrefixedCommand(
                    new CommandSourceStack(server, player, server.permissionsFor(player)), line);
        } else if (line.startsWith("key ")) {
            String key = line.substring(4).strip().toUpperCase(Locale.ROOT);
            if (client == null) {
                System.out.println("[Host] No client on a dedicated server: key " + key + " ignored");
                return;
            }
            Integer code = glfwKeys().get("GLFW_KEY_" + key);
            if (code == null) {
                System.out.println("[Host] Unknown key " + key);
                return;
            }
            client.pressKey(code);
        } else {
            // Chat is only printed here and never passes through the server, so no player or chat
            // event receives it, unlike vanilla, which broadcasts it to every player.
            System.out.println("[CHAT] <" + player.getName().getString() + "> " + line);
        }
    }

    private static Map<String, Integer> keys;

    /** GLFW's key constants, read from its class file: initialising GLFW would load its native library. */
    private static Map<String, Integer> glfwKeys() {
        if (keys == null) {
            keys = new HashMap<>();
            try (InputStream in = Game.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
                ClassNode node = new ClassNode();
                new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
                for (FieldNode f : node.fields) if (f.value instanceof Integer v) keys.put(f.name, v);
            } catch (IOException | RuntimeException e) {
                System.out.println("[Host] Cannot read GLFW's key codes: " + e);
            }
        }
        return keys;
    }

    private void stop() {
        if (client != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getConnection(), client);
            Wire.disconnectClient();
            client.disconnect();
            RenderPass.drawsSoFar().forEach((what, n) -> System.out.println("[Host] GPU drew " + what + " " + n + " times"));
            System.out.println("[Host] GPU buffers and textures open after leaving: " + RenderSystem.getDevice().openLabels());
        }
        server.stopServer();
        if (client != null) ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        System.out.println("[Host] Stopped");
    }
}
