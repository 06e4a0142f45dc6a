// Stand-in for Minecraft's JOrbisAudioStream: accepts an Ogg stream (it must begin with the Ogg
// capture pattern "OggS") and refuses anything else; nothing is decoded.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class JOrbisAudioStream implements AudioStream {
    private static final byte[] CAPTURE = {'O', 'g', 'g', 'S'};
    private final InputStream input;

    public JOrbisAudioStream(InputStream input) throws IOException {
        byte[] head = input.readNBytes(4);
        if (!Arrays.equals(head, CAPTURE)) throw new IOException("Failed to find Ogg header");
        this.input = input;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
