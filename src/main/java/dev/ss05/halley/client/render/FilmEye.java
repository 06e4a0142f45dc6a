package dev.ss05.halley.client.render;

import java.util.function.Supplier;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Where a cinematic camera says the eye should be for effects that are placed relative to it.
 *
 * <p>While a supplier is set, {@link #or(Vec3)} hands out its eye. With none set, or when it gives
 * nothing or fails, the caller's own eye is used. Volatile rather than locked: a stale eye for one
 * frame is harmless.
 */
public final class FilmEye {
    public static volatile @Nullable Supplier<Vec3> next;

    private FilmEye() {}

    /** The eye a spell reads for this frame, the hint's while one is set, {@code fallback} otherwise. */
    public static Vec3 or(Vec3 fallback) {
        // Read once, so the null check and the call use the same supplier even if another thread
        // swaps it.
        Supplier<Vec3> hint = next;
        if (hint == null) return fallback;
        try {
            Vec3 eye = hint.get();
            return eye != null ? eye : fallback;
        } catch (RuntimeException asleep) {
            return fallback;
        }
    }
}
