package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.ii11lil11i;
import cyou.rimuru.shootingstardemo.ili111il1ii;
import cyou.rimuru.shootingstardemo.lli1ll11l;

import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.compat.v1_6_1.StrikeFx;

/**
 * The delivered Proxima, playing the {@link ProximaFx} core under a {@link MoonFx.Host} that maps onto the
 * Shooting Star 1.6.1 spell effect. Cousin of {@link HalleyFxAdapter}.
 */
final class ProximaFxAdapter extends lli1ll11l {
 private final ProximaFx fx;

 ProximaFxAdapter(StrikeFx strike) {
  super(StarClientBridge.payload(strike));
  Subject subject = FxSubject.of(this);
  // fx is still null while this runs, so any host call made during ProximaFx construction sees
  // start() as 0.
  fx = new ProximaFx(new MoonFx.Host() {
   public float filmWeight() { return CutsceneDirector.weight(subject); }
   public float filmTime(float partial) { return CutsceneDirector.time(subject, partial); }
   // Offset by the plan's start tick so the core sees absolute time.
   public float clock(float partial) { return ProximaFxAdapter.this.i1Ii11l(partial) + ProximaFxAdapter.this.start(); }
   public float speed() { return ProximaFxAdapter.this.liiiIll; }
   public void shake(net.minecraft.world.phys.Vec3 source, float amount, double range) { ii11lil11i.liiillli1l(source, amount, range); }
   public net.minecraft.sounds.@org.jspecify.annotations.Nullable SoundEvent remoteSound(boolean press) {
    return net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.getValue(
     net.minecraft.resources.Identifier.fromNamespaceAndPath("shooting_star_demo", press ? "star_press" : "star_arm"));
   }
  }, strike.casterId(), i1Ii11l, strike.seed(), strike.targets());
 }

 /** The brain behind this effect. */
 ProximaFx proxima() { return fx; }

 /**
  * Unlike the constructor's captured subject, this reflects again on every call.
  */
 Subject subject() { return FxSubject.of(this); }

 /** The effect's playback speed. */
 float filmSpeed() { return liiiIll; }

 // The plan's start tick, or 0 while the core is not built yet.
 private int start() { return fx == null ? 0 : fx.plan.params.startTick(); }

 public void liiillli1l(net.minecraft.client.Minecraft mc, net.minecraft.client.multiplayer.ClientLevel level, int t) {
  // The tick is shifted by the start tick, matching clock(), so the core sees absolute ticks.
  fx.tick(net.minecraft.client.Minecraft.getInstance(), level, t + start());
 }

 /**
  * The effect ends at absolute tick 840; for example, a start tick of 120 leaves 720 ticks.
  */
 public int liiillli1l() { return 840 - start(); }

 public void liiillli1l_2() { fx.removed(); }

 public double liiillli1l_3() {
  // Worked example: a scorch radius of 50 gives 900 + 50 * 4 = 1100.
  return 900.0 + fx.plan.params.scorchRadius() * 4.0;
 }

 public void liiillli1l(ili111il1ii frame, ScreenFx screen) {
  // This reuses MoonFxAdapter's screen wrapper rather than HalleyFxAdapter's.
  fx.screen(new MoonFxAdapter.Screen(screen),
   net.minecraft.client.Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true));
 }

}
