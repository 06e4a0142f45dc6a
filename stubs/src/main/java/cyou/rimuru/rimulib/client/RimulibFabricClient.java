// Stand-in for RimuLib's client entry point: keys, the menu, cutscene time, screen effects each
// frame and the library's HUD layers.
package cyou.rimuru.rimulib.client;

import cyou.rimuru.rimulib.client.api.UiApi;
import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.magic.SkillKeys;
import cyou.rimuru.rimulib.client.render.PostFxRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

public class RimulibFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        SkillKeys.register();
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            CutsceneDirector.tick();
            SkillKeys.tick(mc);
        });
        LevelRenderEvents.END_MAIN.register(context -> PostFxRenderer.get().frame(new Matrix4f(), new Matrix4f(), partial()));
        HudRenderCallback.EVENT.register((graphics, delta) -> {
            PostFxRenderer.get().overlay(graphics);
            UiApi.paintHuds(graphics, delta.getGameTimeDeltaPartialTick(true));
        });
    }

    private static float partial() {
        return Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);
    }
}
