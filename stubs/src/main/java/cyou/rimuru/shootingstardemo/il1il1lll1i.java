// Stand-in for the demo's casting entry points (obfuscated name kept): cooldown books, the
// "shown for everyone" choice, refusals, and starting a spell at the aim point. Skills other mods
// added to the demo set are cast by their own handler, held by the same book for their cooldown().
package cyou.rimuru.shootingstardemo;

import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class il1il1lll1i {
    /** Per player: the game time each skill (by set index) is ready again. */
    private static final Map<UUID, long[]> COOLDOWNS = new HashMap<>();
    /** Per player: whether their last cast asked to be shown to everyone in the level. */
    private static final Map<UUID, Boolean> EVERYONE = new HashMap<>();
    static final double REACH = 256.0;
    static final double FALLBACK = 96.0;
    private static long addOnCasts;

    private il1il1lll1i() {}

    /** Drops the player's cooldown book once nothing in it is cooling down. */
    public static void liiillli1l(ServerPlayer player) {
        long[] book = COOLDOWNS.get(player.getUUID());
        if (book == null) return;
        long now = player.level().getGameTime();
        for (long ready : book) if (ready > now) return;
        COOLDOWNS.remove(player.getUUID());
    }

    /** Casts skill #index of the demo set unless it is cooling down. */
    public static void liiillli1l(ServerPlayer player, int index, float power, float damage, float speed, float width,
                                  boolean everyone, int choice) {
        if (player == null) return;
        Skill found = SkillSet.byIndex(ilil1l1i.ID, index);
        if (found != null && !(found instanceof ll1li1lii)) {
            long now = player.level().getGameTime();
            long[] book = COOLDOWNS.get(player.getUUID());
            if (book != null && index < book.length && book[index] > now) {
                liiillli1l(player, found.title() + " is cooling down (" + (book[index] - now + 19) / 20 + "s)");
                return;
            }
            EVERYONE.put(player.getUUID(), everyone);
            if (SkillSet.of(found).cast(player, found, new Tuning(power, damage, speed, width))) {
                book(player.getUUID(), index, now + found.cooldown());
                addOnCasts++;
            }
            return;
        }
        if (!(found instanceof ll1li1lii skill)) {
            liiillli1l(player, "The Stellar Remote has no skill #" + (index + 1));
            return;
        }
        UUID id = player.getUUID();
        long now = player.level().getGameTime();
        long[] book = COOLDOWNS.get(id);
        // The book holds the cooldown; it counts while the spell lookup still knows the spell that
        // set it (a free cast is one the lookup reports nothing for).
        if (book != null && index < book.length && book[index] > now && l1iil1lii1i.liiillli1l(skill, id) != null) {
            liiillli1l(player, skill.title + " is cooling down (" + (book[index] - now + 19) / 20 + "s)");
            return;
        }
        Vec3 aim = l1iil1lii1i.liiillli1l(player, REACH, FALLBACK);
        EVERYONE.put(id, everyone);
        l1iil1lii1i.start(new i111i1i11ll(skill, player, aim, power, damage, speed, width, choice));
        book(id, index, now + skill.cooldown);
        lil1l1i1i fx = new lil1l1i1i(index, player.getId(), player.position(), aim, speed > 0F ? speed : 1F,
                ThreadLocalRandom.current().nextLong());
        for (ServerPlayer viewer : player.level().players()) {
            if ((everyone || viewer.distanceToSqr(aim) <= 512.0 * 512.0) && RimuNet.canSend(viewer, lil1l1i1i.TYPE)) {
                RimuNet.send(viewer, fx);
            }
        }
    }

    private static void book(UUID id, int index, long ready) {
        long[] book = COOLDOWNS.get(id);
        book = book == null ? new long[index + 1] : Arrays.copyOf(book, Math.max(book.length, index + 1));
        book[index] = ready;
        COOLDOWNS.put(id, book);
    }

    /** The remote's cast of an added skill, through the same entry points; whether it was cast. */
    static boolean addOn(ServerPlayer player, Skill skill, Tuning tuning) {
        liiillli1l(player);
        long before = addOnCasts;
        liiillli1l(player, SkillSet.indexOf(skill), tuning.power(), tuning.damage(), tuning.speed(), tuning.width(), false, 0);
        return addOnCasts != before;
    }

    /** Whether the caster's strikes are shown to everyone. */
    public static boolean liiillli1l(UUID caster) {
        return EVERYONE.getOrDefault(caster, false);
    }

    /** Tells the player why a cast was refused. */
    public static void liiillli1l(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
    }
}
