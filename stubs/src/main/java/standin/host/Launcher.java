// The stand-in host's launcher: sets up Mixin with this host's service, reads the fabric.mod.json files, adds
// their mixin configs, then runs standin.host.game.Game through the child-first class loader, so that game,
// stand-in and mod classes are transformed by Mixin as they load.
// Arguments: `--server` (dedicated server; default singleplayer client), `--dir PATH` (game folder, default `run`),
// `--not-op` (the player joins without operator rights).
package standin.host;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public final class Launcher {
    private Launcher() {}

    /** The log goes to standard output with chat and feedback: slf4j-simple's and java.util.logging's (Mixin's). */
    private static void logToStandardOutput() {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new StreamHandler(System.out, new Formatter() {
            @Override
            public String format(LogRecord r) {
                StringWriter text = new StringWriter().append('[').append(r.getLoggerName()).append('/')
                        .append(r.getLevel().getName()).append("] ").append(formatMessage(r)).append('\n');
                if (r.getThrown() != null) r.getThrown().printStackTrace(new PrintWriter(text));
                return text.toString();
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        });
    }

    public static void main(String[] args) {
        try {
            boolean server = Arrays.asList(args).contains("--server");
            logToStandardOutput();
            System.setProperty("mixin.service", MixinService.class.getName());
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(server ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
            String env = server ? "server" : "client";
            for (Mods.Mod mod : Mods.read(Launcher.class.getClassLoader())) {
                mod.mixins().forEach((config, where) -> {
                    if (where.equals("*") || where.equals(env)) {
                        Mixins.addConfiguration(config);
                        System.out.println("[Host] Mixin config " + config + " added");
                    }
                });
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

            ChildLoader loader = new ChildLoader(Launcher.class.getClassLoader());
            MixinService.gameLoader = loader;
            Thread.currentThread().setContextClassLoader(loader);
            Class<?> game = Class.forName("standin.host.game.Game", true, loader);
            game.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (Throwable t) {
            Throwable cause = t instanceof InvocationTargetException e && e.getCause() != null ? e.getCause() : t;
            System.out.println("[Host] Crashed: " + cause);
            cause.printStackTrace(System.out);
            System.out.flush();
            System.exit(1);
        }
        System.out.flush();
        System.exit(0);
    }
}
