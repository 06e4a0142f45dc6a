// Stand-in for Minecraft's SoundBufferLibrary: opens sound files (assets/<namespace>/<path>) from the class path.
package net.minecraft.client.sounds;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.Identifier;

public class SoundBufferLibrary {
    /** file is a sound file id such as "ns:sounds/music/luna.ogg"; a missing or non-Ogg file fails the future. */
    public CompletableFuture<AudioStream> getStream(Identifier file, boolean streaming) {
        // The boolean is ignored and the file is opened at once; the game loads it on a background
        // executor and can wrap the stream to loop.
        String path = "assets/" + file.getNamespace() + "/" + file.getPath();
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        if (in == null) return CompletableFuture.failedFuture(new IOException("Sound file not found: " + path));
        try {
            return CompletableFuture.completedFuture(new JOrbisAudioStream(new BufferedInputStream(in)));
        } catch (IOException e) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            return CompletableFuture.failedFuture(e);
        }
    }
}
