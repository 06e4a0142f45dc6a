/*
 * Sends a Luna moon for a player, refused while their previous moon is still falling. Otherwise it
 * aims at the ground and builds the moon's parameters from the config, hit height, aim point and
 * power. A caster standing close to the aim point is moved clear before the strike starts with a
 * random seed, so the evacuation is set up first.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.EpicMode;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.compat.StarBridge;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** SA-02 Luna cast from the remote: one moon per caster at a time, the caster evacuated first. */
public final class MoonCasting {
    private MoonCasting() {}

    /** Returns whether the moon was sent. */
    public static boolean cast(ServerPlayer caster, CastTuning tuning) {
        if (StarBridge.alreadyFlying(true, caster)) {
            StarBridge.deny(caster, "Your moon is still falling");
            return false;
        }
        Vec3 dominion = StarBridge.aimGround(caster, HalleyConfig.tuning().reach(), 260.0);
        MoonParams params = MoonParams.of(MoonConfig.tuning(), (int) Math.floor(dominion.y), dominion, tuning.power());
        // A caster inside the crater's reach is moved out: lifted well above it, or set down on
        // the ground past its edge, as they chose (E). The slow fall lasts until after contact.
        double refuge = params.craterRadius() * 1.5 + 16.0;
        if (Math.hypot(caster.getX() - dominion.x, caster.getZ() - dominion.z) < refuge) {
            // The hold runs from now until contact, rescaled by cast speed, plus 100 ticks. Speed
            // is floored at 0.05 so a zero speed can't divide by zero. E.g. a contact clock of 400
            // at speed 2 gives 200 + 100 = 300.
            int hold = (int) Math.ceil(MoonPlan.contactClock(EpicMode.on(caster)) / Math.max(0.05F, tuning.speed())) + 100;
            StarBridge.liftClear(caster, dominion, params.moonRadius() * 2.0 + 24.0, refuge, hold,
                    EpicMode.evacLift(caster));
        }
        StarBridge.startMoon(caster, dominion, ThreadLocalRandom.current().nextLong(), params, tuning);
        return true;
    }
}
