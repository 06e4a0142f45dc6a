package dev.ss05.halley.compat.v1_6_1;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Where the next remote strike should aim instead of the player's own look. */
public final class StrikeAim {

    /**
     * This is one slot for the whole server. StrikeCommand sets it around a single cast and always
     * resets it in a finally block.
     */
    private static @Nullable Vec3 at;

    private StrikeAim() {}

    /** The strike point for the cast under way, or {@code null} to aim where the caster looks. */
    public static @Nullable Vec3 at() {
        return at;
    }

    /**
     * This is package-private, so only this package can redirect a strike.
     */
    static void set(@Nullable Vec3 target) {
        StrikeAim.at = target;
    }
}
