// Stand-in for Minecraft's AudioStream: an open, decodable sound file (nothing is decoded: no audio).
package net.minecraft.client.sounds;

import java.io.Closeable;

public interface AudioStream extends Closeable {
}
