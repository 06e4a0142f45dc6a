package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.shootingstardemo.il1il1lll1i;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * One travelling stroke: an origin, an aim, a duration, and a piece of behaviour run once per tick.
 *
 * <p>Progress is kept as a fractional clock that grows by the tuned speed every tick; each whole step of it that
 * falls due runs {@link #onTick(int)} once.
 */
abstract class Spell {

    /**
     * This is shared by every stroke. tickAll iterates over a copy so entries can be removed
     * during the pass.
     */
    private static final List<Spell> ACTIVE = new ArrayList<>();

    final Skill skill;
    final ServerLevel level;
    final UUID casterId;
    final Vec3 origin;
    final Vec3 target;
    final long seed;
    private final CastTuning tuning;

    private final float yaw;
    /** The caster, looked up again every tick; null while offline or in another level. */
    protected ServerPlayer caster;

    private final int fxCaster;
    protected int age;
    private double clock;

    Spell(Skill skill, ServerPlayer caster, Vec3 target, long seed, CastTuning tuning) {
        this.skill = skill;
        this.level = caster.level();
        this.casterId = caster.getUUID();
        this.caster = caster;
        // Clients identify the caster by entity id, while the server looks the caster up again by
        // UUID each tick.
        this.fxCaster = caster.getId();
        // The origin is fixed at the caster's position at cast time and does not follow them.
        this.origin = caster.position();
        this.target = target;
        this.seed = seed;
        this.tuning = tuning;
        this.yaw = caster.getYRot();
    }

    /**
     * A stroke that is not cast by anyone, shown from near the given player and starting at {@code startTick}.
     * It gets a random caster id, so no player is attributed.
     */
    Spell(
            Skill skill,
            ServerPlayer near,
            Vec3 target,
            long seed,
            CastTuning tuning,
            int startTick) {
        this.skill = skill;
        this.level = near.level();
        this.casterId = UUID.randomUUID();
        this.caster = null;
        this.fxCaster = near.getId();
        // Uncast strokes start and end at the target point.
        this.origin = target;
        this.target = target;
        this.seed = seed;
        this.tuning = tuning;
        this.yaw = near.getYRot();
        // Age and clock both begin at startTick, so the earlier ages never run.
        this.age = startTick;
        this.clock = startTick;
    }

    /** Runs once for each age that falls due, while {@code age} counts up towards {@link #finished()}. */
    protected abstract void onTick(int age);

    protected abstract boolean finished();

    /** The targets sent to clients along with the stroke's effects. */
    protected abstract int[] fxTargets();

    protected abstract void onEnd();

    /** Whether the stroke has finished affecting the world, independent of how long it lingers on screen. */
    protected abstract boolean worldDone();

    /** How far from the target the stroke reaches, in blocks; widens who is sent its effect. */
    protected abstract double reach();

    /**
     * Maps the accumulated clock to the last age due this tick. Identity by default.
     */
    protected double planClock(double clock) {
        return clock;
    }

    /** Advances one tick. Returns {@code true} once the stroke is done. */
    private boolean tick() {
        // The lookup is by UUID each tick, so a rejoined or respawned player is picked up as their
        // new object.
        this.caster = level.getServer().getPlayerList().getPlayer(casterId);
        if (caster != null && caster.level() != level) {
            caster = null;
        }
        // The speed sets how many ages fall due per tick. At speed 2.5 the clock reads 0, 2.5, 5,
        // so the ticks run age 0, then ages 1 and 2, then ages 3 to 5. At speed 0.5 only every
        // other tick runs one age.
        int due = (int) Math.floor(planClock(clock));
        // finished() is checked before each step, so catching up stops as soon as the stroke ends.
        while (age <= due && !finished()) {
            onTick(age);
            age++;
        }
        // The clock advances after the steps run, so the first tick always runs the starting age.
        clock += tuning.speed();
        return finished();
    }

    /** Registers a stroke and tells every client nearby to render it. */
    static void start(Spell spell) {
        ACTIVE.add(spell);
        StrikeFx fx = new StrikeFx(
                SkillSet.indexOf(spell.skill),
                spell.fxCaster,
                spell.origin,
                spell.target,
                spell.yaw,
                spell.seed,
                spell.fxTargets(),
                everyone(spell.casterId) ? StrikeFx.FLAG_FOR_EVERYONE : 0,
                spell.tuning.power(),
                spell.tuning.speed());
        // Players within at least 512 blocks of the target receive the effect. A reach of 600
        // widens this to 664. Squared distances are compared on both sides.
        double range = Math.max(512.0, spell.reach() + 64.0);
        for (ServerPlayer player : spell.level.players()) {
            if (player.distanceToSqr(spell.target) <= range * range
                    && RimuNet.canSend(player, StrikeFx.TYPE)) {
                RimuNet.send(player, fx);
            }
        }
    }

    /**
     * Whether SA Series reports this caster's strike as shown for everyone. Missing or failing calls, including a
     * LinkageError, count as no.
     */
    private static boolean everyone(UUID caster) {
        try {
            return il1il1lll1i.liiillli1l(caster);
        } catch (LinkageError | RuntimeException unknown) {
            return false;
        }
    }

    /** Whether a stroke by this caster is still doing anything in the world. */
    static boolean busy(Skill skill, UUID caster) {
        for (Spell spell : ACTIVE) {
            // The skill is matched by identity, not by id.
            if (spell.skill == skill && spell.casterId.equals(caster) && !spell.worldDone()) {
                return true;
            }
        }
        return false;
    }

    /** Whether this caster has a stroke running at all, including any lingering fade-out. */
    static boolean running(Skill skill, UUID caster) {
        for (Spell spell : ACTIVE) {
            if (spell.skill == skill && spell.casterId.equals(caster)) {
                return true;
            }
        }
        return false;
    }

    /** Advances every running stroke by one tick. */
    static void tickAll() {
        for (Spell spell : List.copyOf(ACTIVE)) {
            boolean done;
            try {
                done = spell.tick();
            } catch (RuntimeException | LinkageError failed) {
                // One broken stroke must not freeze the rest, or leave a dead one running forever.
                HalleyAddon.LOG.error("{} failed and was stopped", spell.skill.id(), failed);
                done = true;
            }
            // The stroke is removed before onEnd runs, so a failing onEnd cannot keep it in the
            // list.
            if (done) {
                ACTIVE.remove(spell);
                try {
                    spell.onEnd();
                } catch (RuntimeException | LinkageError failed) {
                    HalleyAddon.LOG.error("{} failed while ending", spell.skill.id(), failed);
                }
            }
        }
    }

    /** Drops every stroke without running it. */
    static void clear() {
        // onEnd is not called for the dropped strokes.
        ACTIVE.clear();
    }
}
