// Stand-in for the demo's client entry point: spell effects from the server, their ticks, screen
// effects, HUD and camera shake.
package cyou.rimuru.shootingstardemo;

import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.rimulib.client.api.UiApi;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.rimulib.client.render.PostFxRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;

public final class ilil1l1ii implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        RimuNetClient.receive(lil1l1i1i.TYPE, payload -> ii11lil11i.liiillli1l(new l1lil1i1l(payload)));
        ClientTickEvents.END_CLIENT_TICK.register(ii11lil11i::tick);
        PostFxRenderer.source(ii11lil11i::screen);
        UiApi.hud((graphics, partial) -> ii11lil11i.liiillli1l(graphics, partial));
        LevelRenderEvents.END_MAIN.register(context -> ii11lil11i.liiillli1l(new PoseStack(),
                Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true)));
    }
}
