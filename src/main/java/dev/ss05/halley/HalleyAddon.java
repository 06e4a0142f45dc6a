/*
 * Wires the mod into Fabric at startup. It loads the common config, registers content and the two
 * payload types, installs the choice receiver and command registration, and hooks the server's
 * tick, join, disconnect and stopping events. Per-player state comes in through choose(), which
 * hands one ChoicePayload to NoCooldown, EpicMode and StellarQuartet. The join hook sends the
 * server's cooldown settings to modded clients, and the disconnect hook clears the same three
 * stores plus StarBridge's entry. Each tick advances StarBridge, ProximaStrike's lingering land
 * and SolarFlares in a fixed order.
 */
package dev.ss05.halley;

import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;
import dev.ss05.halley.net.ChoicePayload;
import dev.ss05.halley.net.SettingsPayload;
import dev.ss05.halley.world.ProximaStrike;
import dev.ss05.halley.world.SolarFlares;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point of Shooting Star Addition, on both sides: the common config, the blocks, the
 * settings and choice payloads, the {@code /ssa} commands, and the server's tick, join, leave and
 * stop hooks.
 *
 * <p>It does not install the bridge to The Shooting Star: {@link HalleyServer} does that on a
 * dedicated server, and the RimuLib client mixin does it in singleplayer.
 */
public final class HalleyAddon implements ModInitializer {
    public static final String MOD_ID = "shooting_star_addition";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

    /** {@code shooting_star_addition:path}. */
    public static Identifier id(String path) {
        // Example: id("luna") gives shooting_star_addition:luna.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // Loaded first: the greeting and every skill read it.
        HalleyConfig.SPEC.load();
        // Content is registered right after the config loads, before any of the hooks below can
        // fire.
        HalleyContent.register();

        // Both types are registered before the receiver and the join hook use them.
        // SettingsPayload travels only from server to client, and ChoicePayload only from client
        // to server.
        PayloadTypeRegistry.playS2C().register(SettingsPayload.TYPE, SettingsPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ChoicePayload.TYPE, ChoicePayload.CODEC);
        // Fabric runs play receivers on the server thread, so the stores below are only touched
        // there.
        ServerPlayNetworking.registerGlobalReceiver(ChoicePayload.TYPE,
                (payload, context) -> choose(context.player(), payload));

        // Runs each time a server builds its command tree, so the /ssa commands are present on
        // dedicated and integrated servers alike.
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registries, selection) -> StarBridge.registerCommands(dispatcher));

        // Runs once at the end of every server tick; the three systems are advanced in this order
        // each time.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            StarBridge.tick(server);
            ProximaStrike.tickLingering(server);
            SolarFlares.tick(server);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.player;
            NoCooldown.greet(player);
            // A client without this mod has no receiver for the settings, so it is skipped.
            if (ServerPlayNetworking.canSend(player, SettingsPayload.TYPE)) {
                // Sends the server-wide settings rather than the player's own choice, so the
                // client learns what the server permits.
                ServerPlayNetworking.send(player, new SettingsPayload(
                        HalleyConfig.noCooldown(), HalleyConfig.noCooldownSurvival()));
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.player;
            // Clears every store that choose() fills, plus the bridge's record for this UUID, so
            // nothing from this session survives the player leaving.
            NoCooldown.forget(player);
            StellarQuartet.forget(player);
            EpicMode.forget(player);
            StarBridge.forget(player.getUUID());
        });

        // Strokes, pending flares and leftover land belong to the world being closed; the
        // radiation zones are saved with it instead.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            StarBridge.clear();
            ProximaStrike.clearLingering();
            SolarFlares.clear();
        });
    }

    /** A player's panel choices, as the client sent them. */
    private static void choose(ServerPlayer player, ChoicePayload choice) {
        // Each store keeps only the latest value, so a second payload overwrites all three
        // choices.
        NoCooldown.choose(player, choice.noCooldown());
        EpicMode.choose(player, choice.epicMode(), choice.evacLift());
        StellarQuartet.tell(player, choice.stellarQuartetInstalled());
    }
}
