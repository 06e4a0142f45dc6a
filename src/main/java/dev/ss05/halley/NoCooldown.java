package dev.ss05.halley;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * The "no cooldown" side of Shooting Star Addition.
 *
 * <p>When the server-side {@code no_cooldown} option is on (and, unless {@code no_cooldown_survival}
 * is set, only for creative and spectator players), Stellar Remote skills can be cast back to back.
 * Each player can still switch it off for themselves.
 */
public final class NoCooldown {
    /** Per-player choice; players who never chose get it on. */
    private static final Map<UUID, Boolean> CHOICE = new ConcurrentHashMap<>();
    /**
     * One flag shared by every player, with no locking; casting(boolean) sets it and casting()
     * reads it.
     */
    private static boolean casting;
    /** On while a cast is fired by a command rather than by a player. */
    private static boolean forced;

    private NoCooldown() {}

    /** Should this player skip the cooldown? */
    public static boolean appliesTo(ServerPlayer player) {
        // The config gate comes first, so a stored choice matters only while allowed() holds. A
        // player who never chose counts as on.
        return allowed(player) && CHOICE.getOrDefault(player.getUUID(), true);
    }

    /** Whether the config lets this player skip the cooldown at all. */
    public static boolean allowed(ServerPlayer player) {
        // With no_cooldown_survival off, only creative and spectator players qualify. Survival and
        // adventure players never do.
        return HalleyConfig.noCooldown()
                && (HalleyConfig.noCooldownSurvival()
                || player.isCreative() || player.isSpectator());
    }

    /** Set around every Stellar Remote cast. */
    public static void casting(boolean on) {
        casting = on;
    }

    /** On while a command is firing a cast. */
    public static void forced(boolean on) {
        forced = on;
    }

    /** True while a command is firing a cast. */
    public static boolean commandCast() {
        return forced;
    }

    /** True while a Stellar Remote cast is in flight. */
    public static boolean casting() {
        // A command-fired cast counts too.
        return casting || forced;
    }

    /**
     * This overrides the default of on. The choice lives only in memory until forget() or a
     * restart.
     */
    public static void choose(ServerPlayer player, boolean on) {
        CHOICE.put(player.getUUID(), on);
    }

    /** Left the game: their choice is gone with them. */
    public static void forget(ServerPlayer player) {
        CHOICE.remove(player.getUUID());
    }

    /** Join message: everyone when no cooldown is on, otherwise only game masters. */
    public static void greet(ServerPlayer player) {
        boolean on = HalleyConfig.noCooldown();
        // When the option is off, only game masters get the hint about the config file. Everyone
        // else gets no message.
        if (!on && !player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return;
        String who = HalleyConfig.noCooldownSurvival() ? "everyone" : "creative mode only";
        Component line = Component.literal("[SA Series] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(on
                        ? "No cooldown is ON here (" + who + "): Stellar Remote skills can be cast again straight"
                        + " away. Switch it for yourself in the remote's menu (H) with C."
                        : "No cooldown is OFF. Set no_cooldown = true (and no_cooldown_survival for survival"
                        + " players) in config/shooting_star_addition-common.toml to let players cast Stellar Remote"
                        + " skills back to back.").withStyle(ChatFormatting.GRAY));
        player.sendSystemMessage(line);
    }
}
