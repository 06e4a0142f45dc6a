/*
 * Plays an SA-02 Luna strike on the client inside the host's effect system. The constructor turns
 * the strike into the base payload, then builds a MoonFx core. The core's Host reads this
 * adapter's cutscene weight and time, the base's clock and speed, the host's shake and two remote
 * sounds. The base's tick, duration, removal and screen calls are forwarded to that core, and the
 * Screen record merges the core's screen output into the host's ScreenFx.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.ii11lil11i;
import cyou.rimuru.shootingstardemo.ili111il1ii;
import cyou.rimuru.shootingstardemo.lli1ll11l;

import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.compat.v1_6_1.StrikeFx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The delivered SA-02 Luna, a Shooting Star spell effect that hands its work to {@link MoonFx}.
 * Cousin of {@link HalleyFxAdapter}; its {@link Screen} is shared with {@link ProximaFxAdapter}.
 */
final class MoonFxAdapter extends lli1ll11l {
 private final MoonFx fx;

 MoonFxAdapter(StrikeFx strike) {
  super(StarClientBridge.payload(strike));
  // There is one subject per adapter, so CutsceneDirector weight and time are looked up for this
  // effect alone.
  Subject subject = FxSubject.of(this);
  var player = Minecraft.getInstance().player;
  // Epic mode is the caster's own choice; only this player's is known here, so another caster's
  // moon falls in the plain timing.
  boolean epic = player != null && player.getId() == strike.casterId() && HalleyClientConfig.epicMode();
  fx = new MoonFx(new MoonFx.Host() {
   public float filmWeight() { return CutsceneDirector.weight(subject); }
   public float filmTime(float partial) { return CutsceneDirector.time(subject, partial); }
   public float clock(float partial) { return MoonFxAdapter.this.i1Ii11l(partial); }
   public float speed() { return MoonFxAdapter.this.liiiIll; }
   public void shake(Vec3 source, float amount, double range) { ii11lil11i.liiillli1l(source, amount, range); }
   public @Nullable SoundEvent remoteSound(boolean press) {
    // The registry lookup can yield null when the sound isn't registered, which the Nullable
    // return allows.
    return BuiltInRegistries.SOUND_EVENT.getValue(Identifier.fromNamespaceAndPath("shooting_star_demo", press ? "star_press" : "star_arm"));
   }
  }, strike.casterId(), i1Ii11l, strike.seed(), strike.targets(), epic);
 }

 public void liiillli1l(Minecraft mc, ClientLevel level, int t) {
  // The core gets each tick number from the host unchanged.
  fx.tick(Minecraft.getInstance(), level, t);
 }

 public int liiillli1l() { return fx.duration(); }

 public void liiillli1l_2() { fx.removed(); }

 // The moon is seen from far off; 1200 blocks covers its fall from the sky.
 public double liiillli1l_3() { return 1200.0; }

 public void liiillli1l(ili111il1ii frame, ScreenFx screen) {
  // The partial tick is read from the delta tracker at this call and handed to the core together
  // with the wrapped ScreenFx.
  fx.screen(new Screen(screen), Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true));
 }

 /** Writes a core's screen effects into the host's ScreenFx, keeping the larger of the current and new value. */
 record Screen(ScreenFx fx) implements MoonFx.Screen {
  /**
   * Taking the max makes the result independent of call order: shakes of 0.3 and then 0.7 in one
   * frame leave 0.7, as do 0.7 and then 0.3.
   */
  @Override public void shake(float k) { fx.shake = Math.max(fx.shake, k); }
  @Override public void aberration(float k) { fx.aberration = Math.max(fx.aberration, k); }
  @Override public void zoomBlur(float k) { fx.zoomBlur = Math.max(fx.zoomBlur, k); }
  @Override
  public void bloom(float k, float radius) {
   // As in HalleyFxAdapter: near-zero bloom must not enlarge bloomRadius on its own.
   if (k > 0.001F) {
    fx.bloom = Math.max(fx.bloom, k);
    fx.bloomRadius = Math.max(fx.bloomRadius, radius);
   }
  }
  @Override public void desaturate(float k) { fx.desaturate = Math.max(fx.desaturate, k); }
  /**
   * Flash and vignette go through ScreenFx's own add methods rather than a max.
   */
  @Override public void flash(int rgb, float k) { fx.addFlash(rgb, k); }
  @Override public void vignette(int rgb, float k) { fx.addVignette(rgb, k); }
  @Override public void impact(float strength, int mode, Vec3 focus) {
   // The host's call turns the world focus point into two screen coordinates before the impact is
   // added.
   float[] uv = ii11lil11i.liiillli1l(focus);
   fx.addImpact(strength, mode, uv[0], uv[1]);
  }
  @Override public void stoppedWorld(float k, float fps) { MoonFxAdapter.frozen(fx, k, fps); }
 }

 /** Freezes the world through the base class's static call. */
 private static void frozen(ScreenFx screen, float k, float fps) {
  liiillli1l(screen, k, fps);
 }
}
