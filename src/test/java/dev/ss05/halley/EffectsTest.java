/*
 * Tests the client's strike effects in two ways. The first group scripts whole games through
 * Host.run and reads their log and F2 screenshots: the countdown, film captions, music starting
 * and stopping, custom music files, and GPU draws. The second group runs in this JVM: client()
 * sets up the Fabric loader as a client once and initialises HalleyClient. Its tests build effects
 * against proxy hosts whose clock stands still and check the effects' state and screen calls
 * directly. The client config setters change static state that these in-JVM tests share.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.client.HalleyClient;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.HalleyClientConfig.ImpactFrames;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.film.ProximaStoryboard;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaFx;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Strike effects on the client: adapters, screen effects, HUDs, the Proxima film and music. */
class EffectsTest {
    /**
     * Opaque ARGB colours of a caption's title and sub-line, matched against shots by shows.
     */
    private static final int CRIMSON = 0xFFFF5A78, PALE = 0xFFFFD8E0;
    /** What a power-1 cast sends its client effect: the power's bits, then the flare's tier (0, a cast). */
    private static final int[] POWER_1 = {Float.floatToIntBits(1f), 0};
    /**
     * Shots 10, 40, 145 and 595 ticks after the cast, for the uplink, ascent, space and
     * shock-front cards.
     */
    private static final String FILM = "/ssa strike proxima\n/tick sprint 10\nkey F2\n/tick sprint 30\nkey F2\n"
            + "/tick sprint 105\nkey F2\n/tick sprint 450\nkey F2\n";

    @Test
    void halleyRunsToItsEndAndItsScreenEffectsReachTheHost(@TempDir Path dir) throws Exception {
        // Shots at tick 250, during the warning, and at 1150, after the comet's effects are over.
        String out = Host.run(dir, "/ssa strike halley\n/tick sprint 250\nkey F2\n/tick sprint 900\nkey F2\n");
        List<BufferedImage> shots = shots(dir);
        // The warning vignette is painted by the host's screen effects, the countdown by its HUD paint.
        assertTrue((shots.get(0).getRGB(4, 240) & 0xFFFFFF) != 0, out);
        // The exact countdown depends on frame timing, so any value from 0.0 to 14.9 s is
        // accepted.
        assertTrue(IntStream.range(0, 150).anyMatch(i -> shows(shots.get(0),
                String.format(Locale.ROOT, "SA-01 HALLEY  IMPACT IN %.1f s", i / 10.0), 6, 0xFFFFB060)), out);
        // blank requires every pixel to be black, so nothing of the strike may remain on screen.
        assertTrue(blank(shots.get(1)), out);
        assertTrue(Files.isRegularFile(dir.resolve("config/shooting_star_addition/music/README.txt")), out);
    }

    @Test
    void proximaFilmShowsItsLetterboxAndCaptionsInTurn(@TempDir Path dir) throws Exception {
        String out = Host.run(dir, FILM);
        List<BufferedImage> s = shots(dir);
        // Caption titles are matched at GUI row 180 and sub-lines at 192.
        assertTrue(shows(s.get(0), "UPLINK", 180, CRIMSON) && shows(s.get(0), "STELLAR REMOTE · SA-04", 192, PALE), out);
        assertTrue(altitude(s.get(1), false), out);
        assertTrue(shows(s.get(2), "PROXIMA CENTAURI", 180, CRIMSON) && shows(s.get(2), "4.24 LIGHT YEARS", 192, PALE), out);
        // The space sequence is the film frame ProximaCosmos drew, blitted under the black bars.
        assertTrue((s.get(2).getRGB(426, 4) & 0xFF) < 0x20, out);
        assertTrue((s.get(2).getRGB(426, 120) & 0xFFFFFF) != 0, out);
        assertTrue(shows(s.get(3), "SHOCK FRONT", 180, CRIMSON), out);
    }

    @Test
    void aFlareIsFilmedFromItsStartTickWithItsOwnClass(@TempDir Path dir) throws Exception {
        // Shots 40 and 265 ticks after the command.
        String out = Host.run(dir, "/ssa flare minor 1\n/tick sprint 40\nkey F2\n/tick sprint 225\nkey F2\n");
        List<BufferedImage> s = shots(dir);
        // The flare starts at tick 120, 20 ticks after the command; at power 0.2 its class is X2.0.
        assertTrue(shows(s.get(0), "PROXIMA CENTAURI", 180, CRIMSON), out);
        assertTrue(shows(s.get(1), "FLARE DETECTED", 180, CRIMSON) && shows(s.get(1), "CLASS X2.0", 192, PALE), out);
    }

    @Test
    void aCastsPowerReachesTheClientsPlan(@TempDir Path dir) throws Exception {
        // Power 0.2 is the last argument of each cast. Shots at 540 and 560 bracket the comet's
        // end at 545, and the Proxima shot 365 ticks after its cast reads the flare class.
        String out = Host.run(dir, "/ssa strike halley at 0 64 60 0.2\n/tick sprint 540\nkey F2\n/tick sprint 20\nkey F2\n"
                + "/ssa strike proxima at 0 64 60 0.2\n/tick sprint 365\nkey F2\n");
        List<BufferedImage> s = shots(dir);
        // At power 0.2 the comet ploughs 40 blocks in 45 ticks, so its effect ends at 545 rather than 600.
        assertTrue(!blank(s.get(0)) && blank(s.get(1)), out);
        assertTrue(shows(s.get(2), "CLASS X2.0", 192, PALE), out);
    }

    @Test
    void imperialUnitsShowFeetAndEpicLunaHasItsTrack(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Client config written before the run: imperial units on the panel, and epic mode for
        // Luna.
        Files.writeString(dir.resolve("config/shooting_star_addition-client.toml"),
                "[panel]\nimperial_units = true\n[luna]\nepic_mode = true\n");
        String out = Host.run(dir, "/ssa strike luna\n/ssa strike proxima\n/tick sprint 40\nkey F2\n");
        // The altitude card must read in feet.
        assertTrue(altitude(shots(dir).get(0), true), out);
        assertTrue(out.contains("[Sound] play shooting_star_addition:luna_music_epic"), out);
    }

    @Test
    void musicStartsWhileOnAndStopsWhenTurnedOff(@TempDir Path dir) throws Exception {
        // The first M turns music off and stops Luna's track; the second turns it back on without
        // restarting Luna. Proxima's track then plays, and the last M stops it.
        String out = Host.run(dir, "/ssa strike luna\n/tick sprint 10\nkey H\nkey M\nkey M\n/ssa strike proxima\n"
                + "/tick sprint 80\nkey M\n/tick sprint 5\n");
        // Only music sound lines are kept, in log order, so the expected list checks both order
        // and count.
        List<String> sounds = out.lines().filter(l -> l.startsWith("[Sound] ") && l.contains("_music")).toList();
        assertEquals(List.of("[Sound] play shooting_star_addition:luna_music", "[Sound] stop shooting_star_addition:luna_music",
                "[Sound] play shooting_star_addition:proxima_music", "[Sound] stop shooting_star_addition:proxima_music"), sounds, out);
    }

    @Test
    void ownMusicPlaysAndANonOggFileFallsBack(@TempDir Path dir) throws Exception {
        Path music = Files.createDirectories(dir.resolve("config/shooting_star_addition/music"));
        // A valid Ogg from the mod's own sounds becomes luna.ogg, while proxima.ogg gets text that
        // isn't Ogg at all.
        try (var silence = EffectsTest.class.getResourceAsStream("/assets/shooting_star_addition/sounds/music/silence.ogg")) {
            Files.copy(silence, music.resolve("luna.ogg"));
        }
        Files.writeString(music.resolve("proxima.ogg"), "ID3 not an ogg");
        String out = Host.run(dir, "/ssa strike luna\n/tick sprint 5\n/ssa strike proxima\n/tick sprint 70\n");
        assertTrue(out.contains("Playing your own music for luna_music"), out);
        assertFalse(out.contains("Couldn't play your music file " + music.resolve("luna.ogg")), out);
        // The bad file is reported, and the built-in Proxima music plays instead.
        assertTrue(out.contains("Couldn't play your music file " + music.resolve("proxima.ogg")), out);
        assertTrue(out.contains("[Sound] play shooting_star_addition:proxima_music"), out);
    }

    @Test
    void eachStrikeIsDrawnThroughThePipelineAndReleasedOnLeaving(@TempDir Path dir) throws Exception {
        // Three strikes at separate spots in one run, so every mesh below must be drawn.
        String out = Host.run(dir, "/ssa strike halley at 0 64 60\n/ssa strike luna at 0 64 -60\n/ssa strike proxima at 60 64 0\n/tick sprint 200\n");
        for (String mesh : List.of("SA-01 Halley comet", "SA-02 Luna effects", "SA-02 Luna sphere mesh", "SA-04 Proxima geometry"))
            assertTrue(out.contains("GPU drew " + mesh + " with shooting_star_addition:pipeline/proxima_"), mesh + out);
        // The names the pipeline binds, as printed in the log.
        assertTrue(out.contains("[Projection, ProximaScene, Sampler0, Sampler1]"), out);
        // Without a shader pack the Halley sky is never drawn.
        assertFalse(out.contains("SA-01 Halley sky"), out);
        // Everything the log lists as still open after leaving must hold no strike's resource.
        String open = out.substring(out.indexOf("open after leaving: "));
        assertFalse(open.contains("SA-"), open);
        // With a shader pack the sky is drawn too, and the comet takes the shader-pack path.
        Files.writeString(dir.resolve("config/shooting_star_addition-client.toml"), "[less_used]\nshader_packs = \"ON\"\n");
        out = Host.run(dir, "/ssa strike halley at 0 64 60\n/tick sprint 300\n");
        assertTrue(out.contains("GPU drew SA-01 Halley sky with") && out.contains("GPU drew SA-01 Halley comet with"), out);
    }

    // ---- rules, in this JVM ----------------------------------------------------------------------

    @TempDir
    static Path game;

    /**
     * Runs once before the in-JVM tests: the loader is set up as a client in the shared temp
     * folder, then the mod's client entry point runs. The disconnect test relies on the handlers
     * registered here.
     */
    @BeforeAll
    static void client() {
        FabricLoaderImpl.INSTANCE.setup(Set.of(), game, EnvType.CLIENT);
        new HalleyClient().onInitializeClient();
    }

    @Test
    void disconnectingClearsEveryEffectAndKeptMoons() {
        // With keep-moon on, a removed moon stays in MoonFx.active(), so the disconnect must clear
        // it.
        HalleyClientConfig.setKeepMoon(true);
        new HalleyFx(host(HalleyFx.Host.class, 0f), 1, Vec3.ZERO, new Vec3(100, 64, 0), 0f, 1L, POWER_1);
        MoonFx moon = new MoonFx(host(MoonFx.Host.class, 0f), 1, Vec3.ZERO, 1L, POWER_1, false);
        moon.removed();
        // A removed Proxima leaves its aurora behind, which the disconnect must also clear.
        new ProximaFx(host(MoonFx.Host.class, 0f), 1, Vec3.ZERO, 1L, POWER_1).removed();
        MinecraftServer server = new MinecraftServer(game, false);
        server.start();
        // The server and player are started before the convergence film plays.
        Minecraft.start(server, new ServerPlayer(server, server.overworld(), "Player", UUID.randomUUID()));
        ConvergenceView.play(400, Vec3.ZERO, new int[] {0xFFD27F}, List.of("SS-01 · THE SHOOTING STAR"), new Vec3[] {Vec3.ZERO}, new int[] {0});
        assertTrue(MoonFx.active().contains(moon) && ProximaFx.auroras() && ConvergenceView.any());
        // Fires the disconnect event with null handler and client, so the listener must not need
        // them.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, null);
        assertTrue(HalleyFx.active().isEmpty() && MoonFx.active().isEmpty() && ProximaFx.active().isEmpty());
        assertFalse(ProximaFx.auroras() || ConvergenceView.any());
        HalleyClientConfig.setKeepMoon(false);
    }

    @Test
    void auroraFadesAfterTwoMinutesOfTicks() {
        new ProximaFx(host(MoonFx.Host.class, 0f), 1, Vec3.ZERO, 1L, POWER_1).removed();
        // 2399 ticks keep the aurora; the 2400th, two minutes at 20 ticks a second, ends it.
        for (int i = 0; i < 2399; i++) ProximaFx.tickZones();
        assertTrue(ProximaFx.auroras());
        ProximaFx.tickZones();
        assertFalse(ProximaFx.auroras());
    }

    @Test
    void cometComesInToTheTrenchStartAndPloughsToTheTarget() {
        HalleyFx fx = new HalleyFx(host(HalleyFx.Host.class, 0f), 1, Vec3.ZERO, new Vec3(500, 64, 0), 0f, 1L, POWER_1);
        // The trench starts trenchLength short of the target along x, at the target's height.
        Vec3 start = new Vec3(500 - fx.plan.params.trenchLength(), 64, 0);
        assertTrue(fx.comet(HalleyPlan.LEAD).distanceTo(start) < 1e-6);
        // At clock 0 the comet is above y 900 and short of the trench start in x, still coming in.
        assertTrue(fx.comet(0).y > 900 && fx.comet(0).x < start.x);
        // Past LEAD plus the plough time, with 50 ticks to spare, the comet rests on the target.
        assertTrue(fx.comet(HalleyPlan.LEAD + fx.plan.plough + 50).distanceTo(new Vec3(500, 64, 0)) < 1e-6);
        fx.removed();
    }

    @Test
    void halleyHitFollowsTheFlashExtraAndImpactFrameSettings() {
        HalleyClientConfig.setWorldFlashes(false);
        HalleyClientConfig.setExtraEffects(false);
        HalleyClientConfig.setImpactFrames(ImpactFrames.SOFT);
        List<String> soft = hit();
        // SOFT frames give these impact and stoppedWorld calls; with flashes and extras off, no
        // flash or aberration call is made.
        assertTrue(soft.contains("impact 0.5 1") && soft.contains("stoppedWorld 0.5 8.0"), soft.toString());
        assertTrue(soft.stream().noneMatch(c -> c.startsWith("flash") || c.startsWith("aberration")), soft.toString());
        HalleyClientConfig.setWorldFlashes(true);
        HalleyClientConfig.setExtraEffects(true);
        HalleyClientConfig.setImpactFrames(ImpactFrames.OFF);
        List<String> all = hit();
        // With impact frames OFF no impact or stopped call is made, while flashes and extras are
        // back on.
        assertTrue(all.stream().noneMatch(c -> c.startsWith("impact") || c.startsWith("stopped")), all.toString());
        assertTrue(all.contains("flash 16773840 1.0") && all.contains("aberration 0.5"), all.toString());
        HalleyClientConfig.setImpactFrames(ImpactFrames.FULL);
    }

    /** The screen calls of a comet at its touch-down. */
    private static List<String> hit() {
        // The host's clock stands at LEAD, the touch-down tick.
        HalleyFx fx = new HalleyFx(host(HalleyFx.Host.class, HalleyPlan.LEAD), 1, Vec3.ZERO, new Vec3(500, 64, 0), 0f, 1L, POWER_1);
        List<String> calls = new ArrayList<>();
        // A Screen proxy records each call as its method name and arguments, with Vec3 arguments
        // blanked, e.g. impact(0.5, 1) becomes "impact 0.5 1".
        fx.screen((HalleyFx.Screen) Proxy.newProxyInstance(EffectsTest.class.getClassLoader(), new Class<?>[]{HalleyFx.Screen.class},
                (p, m, a) -> calls.add(m.getName() + " " + String.join(" ", java.util.Arrays.stream(a).map(o -> o instanceof Vec3 ? "" : String.valueOf(o)).toList()).trim())), 0f);
        fx.removed();
        return calls;
    }

    /** A strike host whose clock stands at the given tick, at speed 1. */
    private static <T> T host(Class<T> type, float clock) {
        // Answers any interface by method name: clock gives the set tick, speed 1, filmWeight and
        // filmTime 0, and everything else null. A method with a primitive return type must not
        // fall to the default, since null can't be unboxed.
        return type.cast(Proxy.newProxyInstance(EffectsTest.class.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> switch (m.getName()) {
            case "clock" -> clock;
            case "speed" -> 1f;
            case "filmWeight", "filmTime" -> 0f;
            default -> null;
        }));
    }

    // ---- screenshots -----------------------------------------------------------------------------

    private static List<BufferedImage> shots(Path dir) throws Exception {
        List<BufferedImage> shots = new ArrayList<>();
        try (var files = Files.list(dir.resolve("screenshots"))) {
            for (Path f : files.sorted().toList()) shots.add(ImageIO.read(f.toFile()));
        }
        return shots;
    }

    private static boolean blank(BufferedImage shot) {
        // Alpha is ignored, so a fully transparent black pixel also counts as blank.
        for (int y = 0; y < shot.getHeight(); y++) for (int x = 0; x < shot.getWidth(); x++) if ((shot.getRGB(x, y) & 0xFFFFFF) != 0) return false;
        return true;
    }

    /** The ASCENDING card with the altitude of some film tick of the climb, in metres or feet. */
    private static boolean altitude(BufferedImage shot, boolean feet) {
        // Any film tick from 32 to 58 may be on the card, since the exact frame isn't fixed. Feet
        // are metres / 0.3048, e.g. 1000 m shows as "3,281 ft"; %,d adds the thousands separator.
        return shows(shot, "ASCENDING", 180, CRIMSON) && IntStream.range(32, 59).anyMatch(t -> {
            double m = ProximaStoryboard.riseHeight(t);
            return shows(shot, String.format(Locale.ROOT, feet ? "ALTITUDE  %,d ft" : "ALTITUDE  %,d m", Math.round(feet ? m / 0.3048 : m)), 192, PALE);
        });
    }

    /** Whether the line at y, centred, is this text: drawn the same way over the band's background, it matches. */
    private static boolean shows(BufferedImage shot, String text, int y, int argb) {
        // The shot is at GUI scale 2, so the line is drawn at that scale too.
        int w = shot.getWidth() / 2;
        // A reference image the shot's size, drawn at GUI scale 2 like the shot.
        BufferedImage ref = new BufferedImage(shot.getWidth(), shot.getHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(ref, 2);
        // The band's colour is sampled from the shot at a quarter width, on the row above the
        // text, and fills the GUI-scale screen, so the text's shadow falls on the same background.
        g.fill(0, 0, w, ref.getHeight() / 2, shot.getRGB(w / 2, (y - 1) * 2) | 0xFF000000);
        Font font = new Font();
        // Centred as the film centres it: a 100-wide line on a 427-wide GUI starts at x 163.
        g.text(font, text, (w - font.width(text)) / 2, y, argb, true);
        // Compares GUI rows y − 1 to y + 10, doubled into pixels, across the middle half of the
        // shot; any RGB difference fails the match.
        for (int yy = (y - 1) * 2; yy < (y + 11) * 2; yy++) for (int x = w / 2; x < w * 3 / 2; x++) {
            if (((shot.getRGB(x, yy) ^ ref.getRGB(x, yy)) & 0xFFFFFF) != 0) return false;
        }
        return true;
    }
}
