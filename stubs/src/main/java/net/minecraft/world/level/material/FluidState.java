// Stand-in for Minecraft's FluidState: no fluid, or water.
package net.minecraft.world.level.material;

/**
 * Only empty or water, unlike Minecraft.
 */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState WATER = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() { return empty; }
}
