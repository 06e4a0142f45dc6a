package dev.ss05.halley.client;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.luna.MoonFx;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/**
 * A strike's music track: a tickable {@link SoundInstance} that stays in step with the strike's clock by
 * nudging its pitch, and plays a viewer's own .ogg file in place of the addon's track when one exists.
 */
public final class StrikeMusic extends AbstractTickableSoundInstance implements FabricSoundInstance {
    /** A viewer's own recording: {@code <gameDir>/config/shooting_star_addition/music/<file>}; absent → the addon's own track plays. */
    private static final Map<String, String> OWN = Map.of(
            "luna_music", "luna.ogg",
            "luna_music_epic", "luna_epic.ogg",
            "proxima_music", "proxima.ogg");

    /** The viewer's file when one exists; null → we play our own. Looked up when the track is made, so a dropped-in file plays on the next strike. */
    private final Path own;
    /** The strike the track follows: its host, start tick and game clock. */
    private final MoonFx.Host host;
    /**
     * Strike start in game ticks, compared against the clock's tick value to find where the strike
     * is.
     */
    private final int from;
    private final DoubleSupplier clock;
    /** Music tracks started by {@link #play} that may still be sounding. */
    private static final List<StrikeMusic> PLAYING = new ArrayList<>();
    /**
     * System.nanoTime() at the previous tick; played is the seconds of track audio estimated to
     * have sounded since it started.
     */
    private long last;
    private final float base;
    private double played;
    private final BooleanSupplier over;            // true once the track should stop
    private final boolean music;                    // music from play (vs a film's own track)
    private boolean started;

    /**
     * The music flag picks the sound source and volume, and whether a viewer's own file may
     * replace the track.
     */
    private StrikeMusic(String name, MoonFx.Host host, int from, DoubleSupplier clock, BooleanSupplier over, boolean music) {
        super(SoundEvent.createVariableRangeEvent(HalleyAddon.id(name)),
                music ? SoundSource.MUSIC : SoundSource.PLAYERS,
                SoundInstance.createUnseededRandom());
        this.music = music;
        this.host = host;
        this.from = from;
        this.clock = clock;
        this.over = over;
        // Base pitch follows the strike speed, clamped to 0.5–2.0: a speed of 3 plays at pitch
        // 2.0.
        this.base = Mth.clamp(host.speed(), 0.5f, 2.0f);
        this.volume = music ? 0.85f : 1.0f;
        this.pitch = base;
        // Relative with no attenuation, so the track sounds at the listener at the same volume
        // wherever they stand.
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.looping = false;
        // Film tracks never look for a viewer's file.
        this.own = music ? own(name) : null;
    }

    // ── the viewer's own recording ───────────────────────────────────────────

    /** Where viewers' own recordings live — a config folder. */
    public static Path folder() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve("shooting_star_addition").resolve("music");
    }

    /** Make the folder and leave a README, so someone who finds it knows what goes in it. */
    public static void ensureFolder() {
        Path f = folder();
        try {
            // An existing folder is left as is, so the README is never rewritten and a deleted
            // README stays deleted.
            if (Files.isDirectory(f)) return;
            Files.createDirectories(f);
            Files.writeString(f.resolve("README.txt"), "Your own music for The Shooting Star Addition: SA Series\n"
                    + "========================================================\n\n"
                    + "Put an Ogg Vorbis file (.ogg) here with one of these names and it plays in place of the addon's own music\n"
                    + "(no restart needed: it is looked for each time a strike's music starts). Delete it to get ours back.\n\n"
                    + "  luna.ogg        SA-02 Luna. Starts at the alarm; the moon hits 16.0 seconds into it.\n"
                    + "  luna_epic.ogg   SA-02 Luna in Epic mode (Z on Luna's card). Starts at the alarm; the hit is at 20.0 seconds.\n"
                    + "  proxima.ogg     SA-04 Proxima. Starts as the gate opens; the flare hits 22.5 seconds into it.\n\n"
                    + "So put your track's drop at that second (trim the start, or add silence before it). The addon keeps it in step with\n"
                    + "the strike as it plays, and the remote's Speed slider speeds it up or slows it down with everything else.\n"
                    + "It plays on Minecraft's Music volume, while Music (M) is on in the Stellar Remote's menu (H).\n\n"
                    + "To turn any audio file into .ogg you can use Audacity (File > Export > Ogg Vorbis) or ffmpeg:\n"
                    + "  ffmpeg -i \"my song.mp3\" -c:a libvorbis -q:a 5 luna.ogg\n"
                    + "Only use music you have the right to use.\n", StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException ignored) { // not an error: the addon's own music still plays
            HalleyAddon.LOG.debug("Couldn't make the music folder {}: {}", f, ignored.toString());
        }
    }

    private static Path own(String name) {
        String file = OWN.get(name);
        if (file == null) return null;
        Path p = folder().resolve(file);
        if (!Files.isRegularFile(p)) return null;
        // A set's add returns false for a file already seen, so each file is logged once per game
        // run.
        if (TOLD.add(file)) HalleyAddon.LOG.info("Playing your own music for {}: {}", name, p); // logged once per file
        return p;
    }
    private static final Set<String> TOLD = new HashSet<>();

    private static final String README = "Your own music for The Shooting Star Addition: SA Series\n"
            + "========================================================\n\n"
            + "Put an Ogg Vorbis file (.ogg) here with one of these names and it plays in place of the addon's own music\n"
            + "(no restart needed: it is looked for each time a strike's music starts). Delete it to get ours back.\n\n"
            + "  luna.ogg        SA-02 Luna. Starts at the alarm; the moon hits 16.0 seconds into it.\n"
            + "  luna_epic.ogg   SA-02 Luna in Epic mode (Z on Luna's card). Starts at the alarm; the hit is at 20.0 seconds.\n"
            + "  proxima.ogg     SA-04 Proxima. Starts as the gate opens; the flare hits 22.5 seconds into it.\n\n"
            + "So put your track's drop at that second (trim the start, or add silence before it). The addon keeps it in step with\n"
            + "the strike as it plays, and the remote's Speed slider speeds it up or slows it down with everything else.\n"
            + "It plays on Minecraft's Music volume, while Music (M) is on in the Stellar Remote's menu (H).\n\n"
            + "To turn any audio file into .ogg you can use Audacity (File > Export > Ogg Vorbis) or ffmpeg:\n"
            + "  ffmpeg -i \"my song.mp3\" -c:a libvorbis -q:a 5 luna.ogg\n"
            + "Only use music you have the right to use.\n";

    public CompletableFuture<AudioStream> getAudioStream(
            SoundBufferLibrary buffers, Identifier file, boolean streaming) {
        // No viewer file: the usual lookup of the addon's track.
        if (own == null) return buffers.getStream(file, streaming);
        // The viewer's file is opened on a background thread. A file that will not play falls
        // back to the addon's own track, with a warning in the log.
        Path path = own;
        return CompletableFuture
                .<AudioStream>supplyAsync(() -> {
                    try {
                        InputStream in = new BufferedInputStream(Files.newInputStream(path));
                        try {
                            // On success the audio stream holds the open file.
                            return new JOrbisAudioStream(in);
                        } catch (IOException | RuntimeException bad) {
                            // Don't leave the file open when decoding fails.
                            in.close();
                            // A RuntimeException passes the outer catch unwrapped;
                            // exceptionallyCompose below handles it and wrapped IOExceptions
                            // alike.
                            throw bad;
                        }
                    } catch (IOException failed) {
                        throw new CompletionException(failed);
                    }
                }, Util.backgroundExecutor())
                .exceptionallyCompose(failed -> {
                    HalleyAddon.LOG.warn("Couldn't play your music file {} (it must be Ogg Vorbis, .ogg), so the addon's own plays: {}",
                            path, (failed instanceof CompletionException && failed.getCause() != null
                                    ? failed.getCause() : failed).toString());
                    // The fallback reuses the same library and identifier, so a broken file still
                    // gives the addon's track.
                    return buffers.getStream(file, streaming);
                });
    }

    /** Begin a music track: vanilla music stops, and older tracks stop too unless {@link HalleyClientConfig#stackMusic} is on. */
    public static StrikeMusic play(String name, MoonFx.Host host, int from, DoubleSupplier clock, BooleanSupplier over) {
        Minecraft client = Minecraft.getInstance();
        client.getMusicManager().stopPlaying();
        // Forget tracks that have already finished.
        PLAYING.removeIf(m -> !client.getSoundManager().isActive(m));
        boolean stack = HalleyClientConfig.stackMusic();
        if (!stack) for (StrikeMusic m : PLAYING) client.getSoundManager().stop(m);
        StrikeMusic track = new StrikeMusic(name, host, from, clock, over, true);
        // Cleared only after the old tracks were stopped above; with stacking on, older tracks
        // keep playing and stay listed.
        if (!stack) PLAYING.clear();
        PLAYING.add(track);
        client.getSoundManager().play(track);
        return track;
    }

    /** Start a film's own track on the player sound source; it isn't tracked with the music tracks nor gated by the music option. */
    public static StrikeMusic film(String name, MoonFx.Host host, int from, DoubleSupplier clock, BooleanSupplier over) {
        var t = new StrikeMusic(name, host, from, clock, over, false);
        Minecraft.getInstance().getSoundManager().play(t);
        return t;
    }

    @Override
    public void tick() {
        // Stop when the strike is over, or for music when Luna Music is turned off.
        if (over.getAsBoolean() || (music && !HalleyClientConfig.lunaMusic())) { stop(); return; }
        var sm = Minecraft.getInstance().getSoundManager();
        long now = System.nanoTime();
        if (!started) {
            // Timing starts only once the sound is actually playing. Time spent loading shows up
            // as lateness against the strike clock and is steered out.
            if (sm.isActive(this)) { started = true; last = now; played = 0; }
            return;
        }

        double dt = (now - last) / 1e9;
        last = now;
        // A gap over one second counts as 0.05 s, one tick at 20 ticks per second, so a pause
        // doesn't register as a big lead.
        if (dt > 1.0) dt = 0.05; // a stall, not a second of song

        // Pitch scales playback rate: 0.05 s of wall time at pitch 1.1 plays 0.055 s of track.
        played += dt * pitch;    // the audio played since the last tick
        // Where the strike is in the track, in seconds.
        double owed = (clock.getAsDouble() - from) / 20.0;
        // Steer only while the speed hasn't changed since the track started; the correction is
        // clamped to ±5% of the base pitch.
        if (Math.abs(base - host.speed()) < 0.01f) {
            double behind = played - owed;  // + = early (slow down), − = late (speed up)
            // 0.05 s early gives 0.03, so pitch = base × 0.97; 0.0833 s or more either way reaches
            // the 5% limit.
            pitch = base * (float) (1.0 - Mth.clamp(behind * 0.60, -0.05, 0.05));
        }
    }

}
