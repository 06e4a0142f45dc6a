/*
 * Adapts a Shooting Star spell effect onto the HalleyFx core. The constructor builds the base
 * effect from the strike's payload, then gives HalleyFx a Host whose callbacks read film weight
 * and time from the effect's cinematic subject, take the clock and speed from the base effect, and
 * route camera shake and remote sounds. The overridden methods forward ticks, removal and screen
 * passes to the core, and report a duration and a range taken from its plan. The nested Screen
 * record merges the core's screen requests into the shared ScreenFx.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.client.api.UiApi;
import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.ii11lil11i;
import cyou.rimuru.shootingstardemo.ili111il1ii;
import cyou.rimuru.shootingstardemo.lli1ll11l;

import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.HalleyHud;
import dev.ss05.halley.compat.v1_6_1.StrikeFx;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The delivered Halley's Comet, a Shooting Star spell effect that hands its work to {@link HalleyFx}.
 */
final class HalleyFxAdapter extends lli1ll11l {
 private final HalleyFx fx;

 HalleyFxAdapter(StrikeFx strike) {
  super(StarClientBridge.payload(strike));
  // The subject is looked up once, after super(), so the Host's film callbacks close over it;
  // FxSubject finds it by reflection and caches the method it uses.
  Subject subject = subject();
  fx = new HalleyFx(new HalleyFx.Host() {
   public float filmWeight() { return CutsceneDirector.weight(subject); }
   public float filmTime(float partial) { return CutsceneDirector.time(subject, partial); }
   public float clock(float partial) { return HalleyFxAdapter.this.i1Ii11l(partial); }
   public float speed() { return HalleyFxAdapter.this.liiiIll; }
   public void shake(net.minecraft.world.phys.Vec3 source, float amount, double range) { ii11lil11i.liiillli1l(source, amount, range); }
   // Picks star_press when press is true and star_arm otherwise, both in the shooting_star_demo
   // namespace; the result is marked nullable.
   public net.minecraft.sounds.@org.jspecify.annotations.Nullable SoundEvent remoteSound(boolean press) {
    return net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.getValue(
     net.minecraft.resources.Identifier.fromNamespaceAndPath("shooting_star_demo", press ? "star_press" : "star_arm"));
   }
  }, strike.casterId(), liiillli1l, i1Ii11l, strike.yaw(), strike.seed(), strike.targets());
 }

 /** The brain behind this effect. */
 HalleyFx halley() { return fx; }

 /** The current frame's partial tick. */
 private static float partial() { return net.minecraft.client.Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true); }

 Subject subject() { return FxSubject.of(this); }

 /** The effect's playback speed. */
 float filmSpeed() { return liiiIll; }

 public void liiillli1l(net.minecraft.client.Minecraft mc, net.minecraft.client.multiplayer.ClientLevel level, int t) {
  fx.tick(net.minecraft.client.Minecraft.getInstance(), level, t);
 }

 public int liiillli1l() { return fx.plan.duration; }

 public void liiillli1l_2() { fx.removed(); }

 public double liiillli1l_3() {
  HalleyPlan p = fx.plan;
  // Example: a trench length of 100, a crater radius of 20 and a blast reach of 3 give 700 + 100 +
  // 20 × 3 = 860.
  return 700.0 + p.params.trenchLength() + p.params.craterRadius() * p.params.blastReach();
 }

 public void liiillli1l(ili111il1ii frame, ScreenFx screen) {
  fx.screen(new Screen(screen), partial());
 }

 // Draws the world overlay and the marker over the HUD.
 public void liiillli1l(GuiGraphicsExtractor graphics, ili111il1ii frame) {
  // The world overlay and the marker are drawn in that order, each with this frame's partial tick.
  HalleyHud.world(graphics, fx, partial(), UiApi.width(graphics));
  HalleyHud.marker(graphics, fx, partial(), UiApi.width(graphics), UiApi.height(graphics));
 }

 private record Screen(ScreenFx fx) implements HalleyFx.Screen {
  /**
   * Each scalar setter keeps the larger of the stored and requested values, so the strongest
   * request in a frame wins whatever the call order; flash, vignette and impact are passed to
   * ScreenFx's add methods instead.
   */
  @Override public void shake(float k) { fx.shake = Math.max(fx.shake, k); }
  @Override public void aberration(float k) { fx.aberration = Math.max(fx.aberration, k); }
  @Override public void zoomBlur(float k) { fx.zoomBlur = Math.max(fx.zoomBlur, k); }
  @Override
  public void bloom(float k, float radius) {
   // Requests at or below 0.001 are ignored, so a near-zero bloom cannot widen bloomRadius on its
   // own.
   if (k > 0.001F) {
    fx.bloom = Math.max(fx.bloom, k);
    fx.bloomRadius = Math.max(fx.bloomRadius, radius);
   }
  }
  @Override public void desaturate(float k) { fx.desaturate = Math.max(fx.desaturate, k); }
  @Override public void flash(int rgb, float k) { fx.addFlash(rgb, k); }
  @Override public void vignette(int rgb, float k) { fx.addVignette(rgb, k); }
  @Override public void impact(float strength, int mode, net.minecraft.world.phys.Vec3 focus) {
   // The focus becomes an array whose first two entries are passed as the impact's screen
   // coordinates.
   float[] uv = ii11lil11i.liiillli1l(focus);
   fx.addImpact(strength, mode, uv[0], uv[1]);
  }
  /**
   * stoppedWorld goes through frozen, which passes k and fps to the base class's static
   * liiillli1l.
   */
  @Override public void stoppedWorld(float k, float fps) { HalleyFxAdapter.frozen(fx, k, fps); }
 }

 /** Freezes the world through the base class. */
 private static void frozen(ScreenFx screen, float k, float fps) {
  liiillli1l(screen, k, fps);
 }

}
