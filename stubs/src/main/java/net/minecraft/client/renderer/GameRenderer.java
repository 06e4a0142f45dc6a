// Stand-in for Minecraft's GameRenderer: a frame is the level pass (no drawing: it places the camera
// and fires Fabric's level render events) and then the GUI pass onto a fresh image (HUD, then screen).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.LevelRenderState;

import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LevelRenderState levelState = new LevelRenderState();
    private RenderTarget mainRenderTarget;
    private BufferedImage lastGui;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(DeltaTracker delta, boolean renderLevel) {
        if (renderLevel && minecraft.level != null) renderLevel(delta);
        extractGui(delta);
    }

    public void renderLevel(DeltaTracker delta) {
        Window window = minecraft.getWindow();
        mainRenderTarget();
        mainCamera.setup(minecraft.player);
        levelState.cameraRenderState.pos = mainCamera.position();
        levelState.cameraRenderState.orientation.set(mainCamera.rotation());
        levelState.cameraRenderState.viewRotationMatrix = new Matrix4f().rotation(mainCamera.rotation().conjugate(new org.joml.Quaternionf()));
        // The field of view here is a fixed 70 degrees; the game takes it from the player's FOV
        // option and its modifiers.
        levelState.cameraRenderState.projectionMatrix = new Matrix4f().setPerspective((float) Math.toRadians(70),
                (float) window.getWidth() / window.getHeight(), 0.05f, minecraft.options.getEffectiveRenderDistance() * 64f);
        com.mojang.blaze3d.systems.RenderSystem.setProjectionMatrix(levelState.cameraRenderState.projectionMatrix);
        LevelRenderContext context = () -> levelState;
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
        LevelRenderEvents.END_MAIN.invoker().endMain(context);
    }

    public void extractGui(DeltaTracker delta) {
        Window window = minecraft.getWindow();
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, window.getGuiScale());
        // The image starts opaque black because no level is drawn here; in the game the HUD is
        // drawn over the rendered level.
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF000000);
        try {
            HudRenderCallback.EVENT.invoker().onHudRender(graphics, delta);
            if (minecraft.screen != null) {
                graphics.nextStratum();
                // The mouse is passed as -1, -1 here, so no widget is ever hovered; the game
                // passes the cursor position scaled to the GUI.
                minecraft.screen.render(graphics, -1, -1, delta.getGameTimeDeltaPartialTick(false));
            }
        } finally {
            graphics.close();
            lastGui = image;
        }
    }

    /** The last GUI frame painted (F2 saves it). */
    public BufferedImage lastGui() {
        return lastGui;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        Window window = minecraft.getWindow();
        if (mainRenderTarget == null) mainRenderTarget = new RenderTarget("Main", window.getWidth(), window.getHeight());
        return mainRenderTarget;
    }
}
