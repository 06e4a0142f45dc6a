package dev.ss05.halley.client;

import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.luna.render.MoonRenderer;
import dev.ss05.halley.client.luna.render.MoonSphere;
import dev.ss05.halley.client.proxima.ProximaCosmos;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.render.CometRenderer;
import dev.ss05.halley.client.render.GlowAtlas;
import dev.ss05.halley.client.render.ShaderPacks;
import dev.ss05.halley.client.sky.HalleySky;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.net.ServerSettings;
import dev.ss05.halley.net.SettingsPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

/** Client-side entry point: renderers, networking and per-session cleanup. */
public final class HalleyClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Server-sent settings (the "Remove Cooldown" option, ...).
        // Loaded here so the first join in a session already applies the saved values.
        HalleyClientConfig.SPEC.load();
        // execute() queues the update on the client thread, so ServerSettings is only ever changed
        // there.
        ClientPlayNetworking.registerGlobalReceiver(SettingsPayload.TYPE,
                (p, ctx) -> ctx.client().execute(() -> ServerSettings.received(p.noCooldown(), p.survival())));

        // Custom-shape renderers, drawn at the end of the main pass.
        LevelRenderEvents.END_MAIN.register(MoonSphere::renderSolid);
        LevelRenderEvents.END_MAIN.register(CometRenderer::render);
        LevelRenderEvents.END_MAIN.register(MoonRenderer::render); // SA-02 Luna
        LevelRenderEvents.END_MAIN.register(ProximaCosmos::renderSky); // SA-04 sky pass
        // The shader-pack path: the same bodies plus the sky are submitted with the level's draws.
        LevelRenderEvents.COLLECT_SUBMITS.register(ctx -> {
            HalleySky.submitForShaderPack(ctx);
            CometRenderer.submitForShaderPack(ctx);
            MoonSphere.submitForShaderPack(ctx);
            MoonRenderer.submitForShaderPack(ctx);
        });
        // The convergence film over the HUD.
        HudRenderCallback.EVENT.register((g, delta) -> FilmPanels.overlay(g));

        // SA-04: drive the Stellar Calibration zones each client tick.
        ClientTickEvents.END_CLIENT_TICK.register(c -> ProximaFx.tickZones());

        ClientLifecycleEvents.CLIENT_STARTED.register(c -> StarBridge.installClient());
        // On joining: reload the config, preload Proxima's sky and make sure the music folder exists.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> {
            // Reloaded on every join, so edits made to the config file between sessions take
            // effect without a restart.
            HalleyClientConfig.SPEC.load();
            ProximaCosmos.preload();
            StrikeMusic.ensureFolder();
        });
        // Every effect, renderer and server setting is dropped here, so nothing from one server's
        // session carries into the next join.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            HalleyFx.clearAll();
            MoonFx.clearAll();
            ProximaFx.clearAll();
            ProximaCosmos.release();
            ConvergenceView.clearAll();
            CometRenderer.release();
            MoonRenderer.release();
            MoonSphere.release();
            HalleySky.release();
            ServerSettings.forget();
        });

        // When the server's settings arrive, the panel sends its choice.
        ServerSettings.onReceived = AdditionPanel::sendChoice;
    }

    /** Per frame: update shader-pack state and, during a strike, repaint the sky canvases. */
    public static void frameStart(DeltaTracker delta) {
        ShaderPacks.update();
        var c = Minecraft.getInstance();
        // Partial tick used for both the sky update and the strike repaint, so they interpolate
        // from the same moment.
        float pt = delta.getGameTimeDeltaPartialTick(true);
        FilmView.runFrameStart();
        HalleySky.update(pt);
        // Canvases are repainted only with a shader pack active, a level loaded and some strike
        // effect running; ordinary frames skip the cost.
        if (ShaderPacks.active() && c.level != null) {
            // Any Halley, Luna, convergence or Proxima effect, or a Proxima aurora, counts as a
            // strike.
            boolean astroStrike = !HalleyFx.active().isEmpty() || !MoonFx.active().isEmpty()
                    || ConvergenceView.any() || !ProximaFx.active().isEmpty() || ProximaFx.auroras();
            if (astroStrike) {
                GlowAtlas.paint();
                HalleySky.paint(pt);
            }
        }
    }

}
