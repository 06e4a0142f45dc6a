// Stand-in for Minecraft's SoundManager: keeps the list of what plays and ticks tickable sounds; no
// audio. Each played sound's file is opened as the game would (a FabricSoundInstance supplies its own
// stream). Without decoding there is no length, so a one-shot sound counts as playing for 20 ticks.
package net.minecraft.client.sounds;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.minecraft.client.Camera;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOG = LoggerFactory.getLogger("SoundManager");
    private static final int ONE_SHOT_TICKS = 20;

    private final SoundBufferLibrary library = new SoundBufferLibrary();
    private final Map<SoundInstance, Playing> playing = new LinkedHashMap<>();
    private final Map<Identifier, Identifier> files = new HashMap<>();
    private Vec3 listener = Vec3.ZERO;

    private record Playing(CompletableFuture<AudioStream> stream, int[] age) {
    }

    /**
     * Volume, pitch, category levels and channel limits are ignored here; the game drops a sound
     * whose computed volume is zero.
     */
    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && t.isStopped()) return;
        if (playing.containsKey(sound)) return;
        // The first sounds.json entry is cached for each event, so an event always maps to the
        // same file; the game picks a weighted random entry each time it plays.
        Identifier file = files.computeIfAbsent(sound.getIdentifier(), SoundManager::soundFile);
        CompletableFuture<AudioStream> stream = sound instanceof FabricSoundInstance fabric
                ? fabric.getAudioStream(library, file, true) : library.getStream(file, false);
        stream.whenComplete((s, failed) -> {
            if (failed != null) LOG.debug("No audio for {}: {}", sound.getIdentifier(), failed.toString());
        });
        playing.put(sound, new Playing(stream, new int[1]));
        System.out.println("[Sound] play " + sound.getIdentifier());
    }

    public void stop(SoundInstance sound) {
        Playing p = playing.remove(sound);
        if (p == null) return;
        close(p);
        System.out.println("[Sound] stop " + sound.getIdentifier());
    }

    public void stopAll() {
        playing().forEach(this::stop);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    public List<SoundInstance> playing() {
        return List.copyOf(playing.keySet());
    }

    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : new ArrayList<>(playing.keySet())) {
            Playing p = playing.get(sound);
            if (p == null) continue; // stopped by another sound's tick
            boolean over;
            if (sound instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                over = t.isStopped();
            } else {
                over = !sound.isLooping() && ++p.age()[0] >= ONE_SHOT_TICKS;
            }
            if (over) stop(sound);
        }
    }

    /** Moves the listener to the camera. */
    public void updateSource(Camera camera) {
        listener = camera.position();
    }

    private static void close(Playing p) {
        p.stream().thenAccept(s -> {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        });
    }

    /** The file of an event from the sounds.json of its namespace (first entry), else sounds/<path>.ogg. */
    private static Identifier soundFile(Identifier event) {
        String name = event.getNamespace() + ":" + event.getPath();
        try {
            Enumeration<URL> lists = Thread.currentThread().getContextClassLoader().getResources("assets/" + event.getNamespace() + "/sounds.json");
            while (lists.hasMoreElements()) {
                try (Reader in = new InputStreamReader(lists.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonElement entry = new JsonParser().parse(in).getAsJsonObject().get(event.getPath());
                    if (entry == null) continue;
                    JsonArray sounds = entry.getAsJsonObject().getAsJsonArray("sounds");
                    if (sounds == null || sounds.size() == 0) continue;
                    JsonElement first = sounds.get(0);
                    name = first.isJsonObject() ? ((JsonObject) first).get("name").getAsString() : first.getAsString();
                    break;
                }
            }
        } catch (Exception e) {
            LOG.warn("Couldn't read sounds.json for {}: {}", event, e.toString());
        }
        int colon = name.indexOf(':');
        String ns = colon < 0 ? event.getNamespace() : name.substring(0, colon);
        return Identifier.fromNamespaceAndPath(ns, "sounds/" + name.substring(colon + 1) + ".ogg");
    }
}
