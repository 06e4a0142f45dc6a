/*
 * Runs one Luna strike on the server. It wards the caster around a contact tick fixed when the
 * stroke is built. On that tick it fires one strike at the dominion and starts a bowl excavation
 * there, which then ticks until done. Unlike the Halley stroke there is no sweep before contact,
 * and every carved column is scorched. It reuses HalleySpell's bowl, ground, scorched and strike.
 */
package dev.ss05.halley.compat.v1_6_1;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.EpicMode;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.world.Excavation;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * SA-02 Luna as a stroke: the moon falls on the dominion, touches down at the contact clock
 * (later in Epic mode) and leaves a crater.
 */
final class MoonSpell extends Spell {
    private final MoonParams params;
    private final CastTuning cast;
    /**
     * Fixed at cast from the caster's Epic mode; changing the mode later doesn't move it.
     */
    private final int contact;
    private final Set<UUID> struck = new HashSet<>();
    private @Nullable Excavation land;

    MoonSpell(ServerPlayer caster, Vec3 dominion, long seed, MoonParams params, CastTuning cast) {
        super(TssLink.MOON, caster, dominion, seed, cast);
        this.params = params;
        this.cast = cast;
        this.contact = MoonPlan.contactClock(EpicMode.on(caster));
    }

    @Override
    protected void onTick(int age) {
        // Wards every 30 ticks, from 30 ticks before contact until 90 after.
        if (caster != null && age >= contact - 30 && age <= contact + 90 && age % 30 == 0) {
            StarBridge.ward(caster);
        }
        if (age == contact) {
            // What stands inside the crater is erased; the blast reaches twice as far again.
            HalleySpell.strike(level, target, params.craterRadius(), params.craterRadius() * 3, caster, cast, struck);
            // The radius is the crater plus 2; a crater radius of 12 carves out to 14, and the
            // blast reaches 36.
            land = StarBridge.excavate(level, target, params.craterRadius() + 2, this::floor, this::surface,
                    caster != null ? caster.blockPosition() : null, "SA-02 Luna crater",
                    HalleyConfig.chunksPerTick(), null);
        }
        // Advances the excavation every tick from contact until it is done.
        if (land != null && !land.done()) land.tick();
    }

    /** A bowl 0.4 of its radius deep in the middle. */
    private int floor(int x, int z) {
        // A crater radius of 10 gives a bowl 4 deep at the centre.
        double depth = HalleySpell.bowl(Math.hypot(x + 0.5 - target.x, z + 0.5 - target.z), params.craterRadius(), 0.4);
        // Depths under 0.5 would round to 0, so those columns return MIN_VALUE.
        return depth < 0.5 ? Integer.MIN_VALUE : HalleySpell.ground(level, x, z) - (int) Math.round(depth);
    }

    private BlockState surface(int x, int y, int z, BlockState ground) {
        // Ignores the ground and the distance: every column the excavation carves is scorched.
        return HalleySpell.scorched(seed, x, y, z);
    }

    @Override
    protected boolean finished() {
        // The stroke runs for MoonPlan.AFTER ticks past contact.
        return age >= contact + MoonPlan.AFTER;
    }

    @Override
    protected int[] fxTargets() {
        return new int[] {Float.floatToIntBits(params.scale())};
    }

    @Override
    protected void onEnd() {
        if (land != null && !land.done()) land.linger();
    }

    @Override
    protected boolean worldDone() {
        // Strictly after contact, so the strike and the excavation's start have both happened.
        return age > contact && (land == null || land.done());
    }

    /** The crater and its blast. */
    @Override
    protected double reach() {
        // Matches the blast radius passed to strike at contact.
        return params.craterRadius() * 3.0;
    }
}
