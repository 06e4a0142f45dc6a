// Stand-in for the demo's spell-effect base class, "SpellFx" (obfuscated names kept): built from a
// spell payload, it runs one tick per whole step of its clock (the clock grows by the playback
// speed each client tick) until its duration, and paints screen effects and a HUD each frame.
package cyou.rimuru.shootingstardemo;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.rimulib.client.render.ScreenFx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public abstract class lli1ll11l {
    /** Origin. */
    protected final Vec3 liiillli1l;
    /** Target. */
    protected final Vec3 i1Ii11l;
    /** Playback speed. */
    protected final float liiiIll;
    /** Caster entity id. */
    protected final int iil1;
    protected final long lil1;
    /** Skill index in the demo set. */
    protected final int l1ii;
    private final Subject ll1i;
    private float clock;
    private int ran;

    protected lli1ll11l(lil1l1i1i payload) {
        liiillli1l = payload.origin();
        i1Ii11l = payload.target();
        liiiIll = payload.speed() > 0F ? payload.speed() : 1F;
        iil1 = payload.caster();
        lil1 = payload.seed();
        l1ii = payload.skill();
        ll1i = new Subject(getClass().getSimpleName() + "#" + Long.toHexString(lil1));
        // The caster's own strikes are filmed.
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.player.getId() == iil1) CutsceneDirector.play(ll1i);
    }

    private Subject ll1i() {
        return ll1i;
    }

    /** Effect time in ticks at this frame. */
    protected float i1Ii11l(float partial) {
        return clock + partial * liiiIll;
    }

    /** Freezes the world on screen with strength k, shown at fps frames a second. */
    protected static void liiillli1l(ScreenFx screen, float k, float fps) {
        if (k > screen.stop) {
            screen.stop = k;
            screen.stopFps = fps;
        }
    }

    /** One effect tick. */
    public abstract void liiillli1l(Minecraft mc, ClientLevel level, int tick);

    /** Duration in effect ticks. */
    public abstract int liiillli1l();

    /** Called once when the effect ends. */
    public void liiillli1l_2() {}

    /** How far from the camera the effect is still shown. */
    public double liiillli1l_3() {
        return 512.0;
    }

    public void liiillli1l(ili111il1ii frame, ScreenFx screen) {}

    /** HUD paint. */
    public void liiillli1l(GuiGraphicsExtractor graphics, ili111il1ii frame) {}

    /** Runs the ticks now due; true once the effect is over. */
    final boolean step(Minecraft mc, ClientLevel level) {
        int end = liiillli1l();
        while (ran <= clock && ran < end) liiillli1l(mc, level, ran++);
        clock += liiiIll;
        return ran >= end;
    }

    final void end() {
        CutsceneDirector.stop(ll1i);
        liiillli1l_2();
    }
}
