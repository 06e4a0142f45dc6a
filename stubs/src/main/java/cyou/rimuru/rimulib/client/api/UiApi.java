// Stand-in for RimuLib's UiApi: GUI sizes and the HUD layers the library paints each frame.
package cyou.rimuru.rimulib.client.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class UiApi {
    public interface Hud {
        void paint(GuiGraphicsExtractor graphics, float partial);
    }

    private static final List<Hud> HUDS = new ArrayList<>();

    private UiApi() {}

    public static int width(GuiGraphicsExtractor graphics) {
        return graphics.guiWidth();
    }

    public static int height(GuiGraphicsExtractor graphics) {
        return graphics.guiHeight();
    }

    public static void hud(Hud hud) {
        HUDS.add(hud);
    }

    public static void paintHuds(GuiGraphicsExtractor graphics, float partial) {
        for (Hud hud : HUDS) hud.paint(graphics, partial);
    }
}
