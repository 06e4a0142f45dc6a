/*
 * Launches a Halley comet for a player. It refuses while that caster's comet is still flying.
 * Otherwise it aims at the ground within the configured reach, builds parameters from the config,
 * the hit height and the chosen power, and starts the strike with a fresh random seed.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.compat.StarBridge;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** SA-01 Halley cast from the remote: one comet per caster at a time. */
public final class HalleyCasting {
    private HalleyCasting() {}

    /** Returns whether the comet was launched. */
    public static boolean cast(ServerPlayer caster, CastTuning tuning) {
        // false asks about the comet; MoonCasting passes true for its moon.
        if (StarBridge.alreadyFlying(false, caster)) {
            StarBridge.deny(caster, "Your comet is still flying");
            return false;
        }
        HalleyConfig.Tuning config = HalleyConfig.tuning();
        // The aim goes through the host's aiming, so /ssa strike … at x y z applies here too.
        Vec3 target = StarBridge.aimGround(caster, config.reach(), 260.0);
        // The target's y is floored to a block height, e.g. 64.7 becomes 64 and -0.3 becomes -1.
        HalleyParams params = HalleyParams.of(config, (int) Math.floor(target.y), tuning.power());
        StarBridge.startHalley(caster, target, ThreadLocalRandom.current().nextLong(), params, tuning);
        return true;
    }
}
