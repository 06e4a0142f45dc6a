package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.rimulib.terrain.Carving;

import dev.ss05.halley.EpicMode;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.StellarQuartet;
import dev.ss05.halley.compat.StarBridge;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The spell. It casts every weapon the caster ticked on the plate at once, aimed where the reticle
 * points.
 *
 * <p>Each weapon is started at the tick that makes it land together with the slowest one, so all of
 * them hit at the same moment. With the ring option, the weapons are laid out around the aim point
 * instead of on top of each other, far enough from the caster to be safe. Gravitia is the finale: it
 * is cast only after the others are done, or at the latest a fixed time after the hit.
 */
public final class Convergence {
    /**
     * Smallest ring radius, in blocks.
     */
    static final double RING = 64.0;
    private static final double RING_GAP = 16.0;
    /**
     * Distance the nearest weapon's reach must keep from the caster when laid out in a ring.
     */
    private static final double SAFE = 24.0;
    /**
     * Reach at the skill's default power; skills not listed start from 48.
     */
    private static final Map<String, Double> TSS_REACH = Map.of("the_shooting_star", 200.0, "gungnir", 412.0,
            "seven_stars", 160.0, "tesseract", 96.0, "meridian", 968.0, "hyperion", 80.0);
    static final int LONGEST = 353;
    /**
     * The finale window, in ticks after the hit: no earlier than the minimum, no later than the
     * maximum.
     */
    private static final int FINALE_MIN = 60;
    private static final int FINALE_MAX = 240;
    /**
     * Ticks from cast to hit at speed 1, before the speed division in impact.
     */
    private static final Map<String, Integer> TSS_IMPACT = Map.of("the_shooting_star", 353, "gungnir", 323,
            "seven_stars", 339, "meridian", 213);
    private static final Map<String, Integer> ADDON_IMPACT = Map.of("quasar", 758, "solar_flare", 365,
            "hyperion", 240);
    /**
     * One entry per player; a new packet replaces the earlier picks.
     */
    private static final Map<UUID, Picks> PICKS = new ConcurrentHashMap<>();
    /**
     * Filled by cast and drained by tick.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /**
     * Resolved together on first use in othersDone, then reused.
     */
    private static Field live;
    private static Field waiting;
    private static Field carvingLevel;
    private static boolean warned;

    private Convergence() {
    }

    /** A pick and what it asked for. */
    public record Pick(String id, float power, float damage, float speed, float width) {
    }

    /** Every weapon asked for, and whether to lay them out in a ring. */
    public record Picks(boolean ring, List<Pick> picks) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Picks> TYPE = new CustomPacketPayload.Type<>(HalleyAddon.id("convergence_picks"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Picks> CODEC = StreamCodec.of(
                (buf, v) -> {
                    buf.writeBoolean(v.ring);
                    buf.writeVarInt(v.picks.size());
                    for (Pick p : v.picks) {
                        buf.writeUtf(p.id(), 64);
                        buf.writeFloat(p.power());
                        buf.writeFloat(p.damage());
                        buf.writeFloat(p.speed());
                        buf.writeFloat(p.width());
                    }
                },
                buf -> {
                    boolean ring = buf.readBoolean();
                    // Caps how much a client can make the server allocate.
                    int n = Math.min(buf.readVarInt(), 32);
                    List<Pick> picks = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) {
                        picks.add(new Pick(buf.readUtf(64), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()));
                    }
                    // The record gets an unmodifiable list.
                    return new Picks(ring, List.copyOf(picks));
                });

        @Override
        public CustomPacketPayload.Type<Picks> type() {
            return TYPE;
        }
    }

    /** One weapon waiting for its tick; {@code latest} is negative unless it is the finale. */
    private record Pending(UUID caster, ServerLevel level, Skill skill, Tuning tuning, Vec3 at, long tick, long latest) {
    }

    static void received(ServerPlayer player, Picks picks) {
        PICKS.put(player.getUUID(), picks);
    }

    public static void forget(UUID player) {
        PICKS.remove(player);
    }

    static boolean cast(ServerPlayer player, Tuning master) {
        // A command cast skips the unlock check.
        if (!StellarQuartet.unlocked(player) && !NoCooldown.commandCast()) {
            StarBridge.deny(player,
                    "Stellar Convergence unlocks with The Shooting Star - Stellar Quartet (by example_author) installed");
            return false;
        }
        Picks picks = PICKS.get(player.getUUID());
        List<Weapon> weapons = new ArrayList<>();
        List<Weapon> finale = new ArrayList<>();
        if (picks != null) {
            Set<Skill> seen = new HashSet<>();
            for (Pick pick : picks.picks()) {
                Skill skill = find(pick.id());
                // Skips unknown or locked ids, the convergence itself, and a second pick of the
                // same skill.
                if (skill == null || skill == TssLink.CONVERGENCE || !seen.add(skill)) {
                    continue;
                }
                // The config limits are applied last, so they win over both the pick and the
                // master tuning.
                Tuning tuning = Limits.hold(skill, scaled(pick, master).clampFor(skill));
                Weapon weapon = new Weapon(skill, tuning, impact(skill, tuning, player), reach(skill, tuning));
                if (finale(skill)) {
                    finale.add(weapon);
                } else {
                    weapons.add(weapon);
                }
            }
        }
        if (weapons.isEmpty() && finale.isEmpty()) {
            StarBridge.deny(player, "Tick the weapons to fire on the Stellar Convergence plate (H)");
            return false;
        }
        // A finale on its own is simply the weapon.
        if (weapons.isEmpty()) {
            weapons.addAll(finale);
            finale.clear();
        }
        Vec3 target = StarBridge.aimGround(player, HalleyConfig.tuning().reach(), 260.0);
        // When every weapon's timing is unknown this is -1, and each of them starts without delay.
        int last = weapons.stream().mapToInt(Weapon::impact).max().orElse(0);
        ServerLevel level = player.level();
        // Plus one, so the earliest weapon is due on the next game tick.
        long now = level.getGameTime() + 1L;
        Vec3[] spots = null;
        // Weapons is only non-empty when picks was found, so picks is set here.
        if (picks.ring() && weapons.size() > 1) {
            // Reorders weapons, so colours and points below follow the ring's order.
            Ring ring = ring(player, target, weapons);
            target = ring.centre();
            spots = ring.spots();
        }
        int[] colors = new int[weapons.size()];
        Vec3[] points = new Vec3[weapons.size()];
        for (int i = 0; i < weapons.size(); i++) {
            Weapon weapon = weapons.get(i);
            Vec3 at = spots != null ? ground(level, spots[i], target.y) : target;
            // The slowest weapon starts now; the rest wait so that they all land with it.
            long delay = weapon.impact() < 0 ? 0L : last - weapon.impact();
            PENDING.add(new Pending(player.getUUID(), level, weapon.skill(), weapon.tuning(), at, now + delay, -1L));
            colors[i] = weapon.skill().color();
            points[i] = at;
        }
        for (Weapon weapon : finale) {
            // The finale is due 60 ticks after the hit once the rest are done, and 240 ticks after
            // it at the latest.
            PENDING.add(new Pending(player.getUUID(), level, weapon.skill(), weapon.tuning(), target,
                    now + last + FINALE_MIN, now + last + FINALE_MAX));
        }
        HalleyAddon.LOG.info("{} cast Stellar Convergence: {} at {} (all hit in {} ticks{})",
                player.getName().getString(),
                weapons.stream().map(w -> w.skill().id() + "+" + (w.impact() < 0 ? 0 : last - w.impact())).toList(),
                target, last,
                finale.isEmpty() ? ""
                        : ", then " + finale.stream().map(w -> w.skill().id()).toList() + " once the rest are done");
        // The client is told the hit tick, the same now + last the weapons were timed to.
        ConvergenceFx.send(player, new ConvergenceFx(player.getId(), target, now + last, picks.ring(), colors, points));
        return true;
    }

    /**
     * Due entries are collected first and cast after the sweep, so no skill runs while PENDING is
     * being iterated.
     */
    static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        List<Pending> due = new ArrayList<>();
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending pending = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(pending.caster());
            // A caster who left or changed level drops the rest of the spell.
            if (player == null || player.level() != pending.level()) {
                it.remove();
                continue;
            }
            long time = player.level().getGameTime();
            // An ordinary weapon fires at its tick; a finale also waits for the others or for its
            // latest tick.
            if (time >= pending.tick() && (pending.latest() < 0L || time >= pending.latest()
                    || othersDone(player.level(), pending.caster()))) {
                it.remove();
                due.add(pending);
            }
        }
        for (Pending pending : due) {
            // Looked up again, since the sweep above dropped only casters gone at that moment.
            ServerPlayer player = server.getPlayerList().getPlayer(pending.caster());
            SkillSet set = SkillSet.of(pending.skill());
            if (player == null || set == null) {
                continue;
            }
            if (pending.latest() >= 0L) {
                HalleyAddon.LOG.info("Stellar Convergence fires its finale, {}, {} ticks after the hit",
                        pending.skill().id(), player.level().getGameTime() - (pending.latest() - FINALE_MAX));
            }
            // The aim spot and the cooldown bypass hold only for this one cast; finally clears
            // both even when it fails.
            StrikeAim.set(pending.at());
            NoCooldown.forced(true);
            try {
                set.cast(player, pending.skill(), pending.tuning());
            } catch (RuntimeException | LinkageError failed) {
                HalleyAddon.LOG.warn("Stellar Convergence couldn't fire {}", pending.skill().id(), failed);
            } finally {
                NoCooldown.forced(false);
                StrikeAim.set(null);
            }
        }
    }

    static void clear() {
        PENDING.clear();
        PICKS.clear();
    }

    private record Weapon(Skill skill, Tuning tuning, int impact, double reach) {
    }

    /** A pick's tuning under the caster's master tuning: power and speed multiply, damage is the lower. */
    public static Tuning scaled(Pick pick, Tuning master) {
        if (master == null) {
            return new Tuning(pick.power(), pick.damage(), pick.speed(), pick.width());
        }
        return new Tuning(pick.power() * master.power(), Math.min(pick.damage(), master.damage()),
                pick.speed() * master.speed(), pick.width());
    }

    private record Ring(Vec3 centre, Vec3[] spots) {
    }

    /**
     * Lays the weapons around a circle, each given an arc as wide as its reach, smallest facing the
     * caster, and pushes the circle away until no weapon reaches within {@code SAFE} of the caster.
     * Reorders {@code weapons} to match the returned spots.
     */
    private static Ring ring(ServerPlayer player, Vec3 target, List<Weapon> weapons) {
        // Ascending reach. With reaches a<b<c<d the run becomes d, b, a, c: the smallest sits in
        // the middle and the largest across from it.
        weapons.sort(Comparator.comparingDouble(Weapon::reach));
        // Alternate sides so the largest weapons sit opposite the smallest.
        ArrayDeque<Weapon> run = new ArrayDeque<>();
        for (int i = 0; i < weapons.size(); i++) {
            if (i % 2 == 0) {
                run.addLast(weapons.get(i));
            } else {
                run.addFirst(weapons.get(i));
            }
        }
        Weapon smallest = weapons.get(0);
        weapons.clear();
        weapons.addAll(run);
        int n = weapons.size();
        double total = 0.0;
        for (Weapon weapon : weapons) {
            // Each weapon's arc is its diameter plus the gap. Three weapons of reach 48 give 336,
            // about 53.5 over 2π, so the radius stays at 64.
            total += 2.0 * weapon.reach() + RING_GAP;
        }
        double radius = Math.max(RING, total / (Math.PI * 2.0));
        double[] middle = new double[n];
        double at = 0.0;
        for (int i = 0; i < n; i++) {
            // The arc in radians, in proportion to the weapon's share of the total.
            double width = Math.PI * 2.0 * (2.0 * weapons.get(i).reach() + RING_GAP) / total;
            middle[i] = at + width * 0.5;
            at += width;
        }
        Vec3 flat = new Vec3(player.getX() - target.x, 0.0, player.getZ() - target.z);
        // A caster standing on the target has no direction to face, so negative z is used.
        Vec3 toCaster = flat.lengthSqr() < 1e-06 ? new Vec3(0.0, 0.0, -1.0) : flat.normalize();
        // Turns the layout so the middle of the smallest weapon's arc faces the caster.
        double turn = Math.atan2(toCaster.z, toCaster.x) - middle[weapons.indexOf(smallest)];
        Vec3 centre = target;
        Vec3[] spots = new Vec3[n];
        // After 16 pushes the last layout is returned even if it is still closer than SAFE.
        for (int tries = 0; tries < 16; tries++) {
            double worst = Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                double angle = middle[i] + turn;
                spots[i] = centre.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
                // The caster's clearance: horizontal distance to a spot minus that weapon's reach;
                // the smallest counts.
                worst = Math.min(worst,
                        Math.hypot(player.getX() - spots[i].x, player.getZ() - spots[i].z) - weapons.get(i).reach());
            }
            if (worst >= SAFE) {
                break;
            }
            // Moves the centre away from the caster by the shortfall plus 8 blocks.
            centre = centre.add(toCaster.scale(-(SAFE - worst + 8.0)));
        }
        return new Ring(centre, spots);
    }

    /** How far a weapon's damage reaches from where it lands. */
    private static double reach(Skill skill, Tuning tuning) {
        if (skill == TssLink.SKILL) return HalleyParams.of(HalleyConfig.tuning(), 64, tuning.power()).craterRadius();
        if (skill == TssLink.MOON) return MoonParams.of(MoonConfig.tuning(), 64, Vec3.ZERO, tuning.power()).craterRadius();
        if (skill == TssLink.PROXIMA) return ProximaParams.of(tuning.power()).scorchRadius() * 1.25;
        double base = TSS_REACH.getOrDefault(skill.id(), 48.0);
        Power p = skill.power();
        // A missing or non-positive initial power leaves the base unscaled. At twice the initial
        // power, gungnir reaches 824.
        double scale = p != null && p.initial() > 0F ? tuning.power() / p.initial() : 1.0;
        // Scales with the power asked for against the skill's default, never below a tenth.
        return base * Math.max(0.1, scale);
    }

    /** Ticks from cast to hit, or -1 when the weapon's timing is unknown. */
    private static int impact(Skill skill, Tuning tuning, ServerPlayer caster) {
        int ticks;
        if (skill == TssLink.SKILL) {
            // The Halley's lead time plus how long the plough takes for this power.
            HalleyParams p = HalleyParams.of(HalleyConfig.tuning(), 64, tuning.power());
            // 300 ticks of lead before the plough.
            ticks = HalleyPlan.LEAD + HalleyPlan.ploughTicks(p.trenchLength(), p.scale());
        } else if (skill == TssLink.MOON) ticks = MoonPlan.contactClock(EpicMode.on(caster));
        else if (skill == TssLink.PROXIMA) ticks = ProximaPlan.IMPACT;
        else if (SkillSet.of(skill) == SkillSet.of(TssLink.SKILL) && TSS_IMPACT.containsKey(skill.id())) ticks = TSS_IMPACT.get(skill.id());
        else if (ADDON_IMPACT.containsKey(skill.id())) ticks = ADDON_IMPACT.get(skill.id());
        else return -1;

        // Faster casts land sooner; rounded up so a scheduled hit is never early.
        return Mth.ceil(ticks / Math.max(0.05f, tuning.speed()));
    }

    /** Gravitia on the Halley's own skill set — the one weapon that must go last. */
    public static boolean finale(Skill skill) {
        return skill.id().equals("gravitia") && SkillSet.of(skill) == SkillSet.of(TssLink.SKILL);
    }

    /**
     * Whether the caster's other weapons are done: none of this addon's spells is busy and no live
     * RimuLib carving in the level is still working. When the carvings can't be read, warns once and
     * answers yes, so the finale falls back to its minimum delay.
     */
    private static boolean othersDone(ServerLevel level, UUID caster) {
        // Any of this addon's own spells still running for the caster means not done.
        if (Spell.busy(TssLink.SKILL, caster) || Spell.busy(TssLink.MOON, caster)
                || Spell.busy(TssLink.PROXIMA, caster)) {
            return false;
        }
        try {
            if (live == null) {
                live = Carving.class.getDeclaredField("LIVE");
                waiting = Carving.class.getDeclaredField("LINGERING");
                carvingLevel = Carving.class.getDeclaredField("level");
                live.setAccessible(true);
                waiting.setAccessible(true);
                carvingLevel.setAccessible(true);
            }
            // Carvings in the lingering list count as done; both lists are copied and walked as
            // snapshots.
            List<?> lingering = new ArrayList<>((Collection<?>) waiting.get(null));
            for (Object each : new ArrayList<>((Collection<?>) live.get(null))) {
                if (each instanceof Carving carving && carvingLevel.get(carving) == level && !carving.done()
                        && !lingering.contains(carving)) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException moved) {
            if (!warned) {
                warned = true;
                HalleyAddon.LOG.warn("Stellar Convergence can't see RimuLib's carvings; its finale fires {} ticks after the hit",
                        FINALE_MIN, moved);
            }
            return true;
        }
    }

    static Skill find(String id) {
        SkillSet set = remote();
        if (set == null) {
            return null;
        }
        for (Skill skill : set.skills) {
            // Locked skills are never returned, so they can't be picked.
            if (skill.id().equals(id) && !(skill instanceof LockedSkill)) {
                return skill;
            }
        }
        return null;
    }

    static SkillSet remote() {
        return SkillSet.of(TssLink.SKILL);
    }

    /** The ground under {@code at}, or {@code fallback} height where the chunk isn't loaded or has no ground. */
    private static Vec3 ground(ServerLevel level, Vec3 at, double fallback) {
        int x = Mth.floor(at.x);
        int z = Mth.floor(at.z);
        // Heights are only read from loaded chunks.
        if (!level.hasChunk(x >> 4, z >> 4)) {
            return new Vec3(at.x, fallback, at.z);
        }
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // A height at or just above the level's bottom counts as no ground.
        return new Vec3(at.x, y <= level.getMinY() + 1 ? fallback : y, at.z);
    }
}
