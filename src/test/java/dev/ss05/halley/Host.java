/*
 * Launches a fresh JVM running standin.host.Launcher on the test's own classpath, with --dir and
 * any extra arguments. It writes the given lines to the host's standard input, then waits for it
 * to finish and returns everything it printed.
 */
package dev.ss05.halley;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in host in its own process, as a player runs it: lines in, output back. */
final class Host {
    private Host() {
    }

    /** Starts the host in dir with these lines on standard input and returns all it printed. */
    static String run(Path dir, String lines, String... args) throws IOException, InterruptedException {
        var cmd = new java.util.ArrayList<String>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("standin.host.Launcher");
        cmd.add("--dir");
        cmd.add(dir.toString());
        cmd.addAll(java.util.List.of(args));
        Path out = Files.createTempFile("host", ".log");
        // Output and errors go to one temp file rather than a pipe, so a host that prints a lot
        // can't stall on a full buffer while the test waits.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        p.getOutputStream().write(lines.getBytes(StandardCharsets.UTF_8));
        // Closing stdin is the end of input that makes the host stop.
        p.getOutputStream().close();
        // After 120 s the host is killed and the test fails with its log so far.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("host did not stop:\n" + Files.readString(out));
        }
        return Files.readString(out);
    }
}
