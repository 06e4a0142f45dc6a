/*
 * Fires a Proxima star for a player after two checks: the server config must enable it, and the
 * caster's previous star must be done. It then aims at the ground within the shared reach and
 * starts the star with a random seed. Its parameters come from the chosen power alone.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.compat.StarBridge;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** SA-04 Proxima cast from the remote: refused while the config turns it off or the caster's star still burns. */
public final class ProximaCasting {
    private ProximaCasting() {}

    /** Returns whether the star was fired. */
    public static boolean cast(ServerPlayer caster, CastTuning tuning) {
        // The config check comes first, so on a server with Proxima off the caster is told that,
        // whether or not a star is running.
        if (!ProximaConfig.tuning().enabled()) {
            StarBridge.deny(caster, "SA-04 Proxima is turned off on this server");
            return false;
        }
        if (StarBridge.proximaRunning(caster)) {
            StarBridge.deny(caster, "Your Proxima is still burning");
            return false;
        }
        // Reach is read from Halley's config, as in the other casts, so all strikes aim as far as
        // each other.
        Vec3 flare = StarBridge.aimGround(caster, HalleyConfig.tuning().reach(), 260.0);
        StarBridge.startProxima(caster, flare, ThreadLocalRandom.current().nextLong(),
                ProximaParams.of(tuning.power()), tuning);
        return true;
    }
}
