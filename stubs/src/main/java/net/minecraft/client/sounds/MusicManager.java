// Stand-in for Minecraft's MusicManager: no background music is chosen; it can stop what it plays.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class MusicManager {
    private final SoundManager sounds;
    private SoundInstance current;

    public MusicManager(SoundManager sounds) {
        this.sounds = sounds;
    }

    public void startPlaying(SoundInstance music) {
        stopPlaying();
        current = music;
        sounds.play(music);
    }

    public void stopPlaying() {
        if (current != null) sounds.stop(current);
        current = null;
    }
}
