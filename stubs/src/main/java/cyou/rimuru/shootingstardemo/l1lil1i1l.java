// Stand-in for the demo's effect of its built-in skills: a tinted warning as the strike nears, a
// flash, bloom and shake when it hits, and a countdown line on the HUD.
package cyou.rimuru.shootingstardemo;

import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.rimulib.skill.SkillSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;

final class l1lil1i1l extends lli1ll11l {
    private final ll1li1lii skill;

    l1lil1i1l(lil1l1i1i payload) {
        super(payload);
        skill = SkillSet.byIndex(ilil1l1i.ID, payload.skill()) instanceof ll1li1lii own ? own : ll1li1lii.THE_SHOOTING_STAR;
    }

    @Override
    public void liiillli1l(Minecraft mc, ClientLevel level, int tick) {
        if (tick == skill.impact) ii11lil11i.liiillli1l(i1Ii11l, 1.0F + skill.radius / 8F, 96.0);
    }

    @Override
    public int liiillli1l() {
        return skill.impact + 40;
    }

    @Override
    public void liiillli1l(ili111il1ii frame, ScreenFx screen) {
        float after = i1Ii11l(frame.partial) - skill.impact;
        if (after >= 0F && after < 20F) {
            float k = 1F - after / 20F;
            screen.addFlash(skill.color, k * 0.8F);
            screen.shake = Math.max(screen.shake, k);
            screen.bloom = Math.max(screen.bloom, k);
            screen.bloomRadius = Math.max(screen.bloomRadius, skill.radius);
        } else if (after < 0F && after > -40F) {
            screen.addVignette(skill.color, (40F + after) / 40F * 0.4F);
        }
    }

    @Override
    public void liiillli1l(GuiGraphicsExtractor graphics, ili111il1ii frame) {
        float left = (skill.impact - i1Ii11l(frame.partial)) / liiiIll / 20F;
        if (left <= 0F) return;
        graphics.text(Minecraft.getInstance().font, String.format(java.util.Locale.ROOT, "%s  %.1fs", skill.title, left),
                4, 4 + 10 * frame.line++, 0xFF000000 | skill.color, true);
    }
}
