/*
 * Runs one SA-04 Proxima flare on the server as a host spell. Each tick's age goes to a
 * ProximaStrike built from a ProximaPlan of the params, flare point and seed. The end, the
 * world-done check and the reach all come from that strike or from the params. The two
 * constructors differ only in whether the strike gets a caster and whether the super call takes a
 * start tick from the params.
 */
package dev.ss05.halley.compat.v1_6_1;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.world.ProximaStrike;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * SA-04 Proxima as a stroke: drives its {@link ProximaStrike} tick by tick to {@link #DURATION}.
 * The flash comes at 350 and the CME's impact at 510.
 */
final class ProximaSpell extends Spell {
    /** The whole effect, the same as ProximaSkill's duration. */
    static final int DURATION = 840;

    private final ProximaParams params;
    private final ProximaStrike strike;

    /** Cast by a player. */
    ProximaSpell(ServerPlayer caster, Vec3 flare, long seed, ProximaParams params, CastTuning cast) {
        super(TssLink.PROXIMA, caster, flare, seed, cast);
        this.params = params;
        // The caster is handed to the strike here; the uncast form below passes null instead.
        this.strike = new ProximaStrike(level, new ProximaPlan(params, flare, seed), caster, cast);
    }

    /**
     * A flare nobody cast, shown from near this player and starting at the params' start tick.
     * The flag only tells this constructor apart; it is always true.
     */
    ProximaSpell(ServerPlayer near, Vec3 flare, long seed, ProximaParams params, CastTuning tuning, boolean uncast) {
        super(TssLink.PROXIMA, near, flare, seed, tuning, params.startTick());
        this.params = params;
        this.strike = new ProximaStrike(level, new ProximaPlan(params, flare, seed), null, tuning);
    }

    @Override
    protected void onTick(int age) {
        // Forwards the age along with the caster field that the super constructor set.
        strike.tick(age, caster);
    }

    @Override
    protected boolean finished() {
        return age >= DURATION;
    }

    @Override
    protected int[] fxTargets() {
        // The power's bits, then the flare's tier (0 for a cast): the client builds the same params from them.
        int tier = !params.natural() ? 0 : params.cme() ? 3 : params.burns() ? 2 : 1;
        // floatToIntBits keeps the float power exact inside an int array.
        return new int[] {Float.floatToIntBits(params.power()), tier};
    }

    @Override
    protected void onEnd() {
        strike.end();
    }

    @Override
    protected boolean worldDone() {
        return strike.worldDone();
    }

    /** The glare reaches a quarter past the scorch radius. */
    @Override
    protected double reach() {
        // Example: a scorch radius of 40 gives a reach of 50.
        return params.scorchRadius() * 1.25;
    }
}
