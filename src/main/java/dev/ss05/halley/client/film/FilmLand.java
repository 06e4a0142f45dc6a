package dev.ss05.halley.client.film;

import dev.ss05.halley.client.render.ShaderPacks;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the film camera over loaded land and clear of blocks, water and tree canopies.
 */
public final class FilmLand {

	private FilmLand() {
	}

	/**
	 * Pulls the camera toward the viewer until the chunks around it are loaded (falling back to the viewer itself
	 * after 16 steps), then lifts it out of solid blocks, fluids and nearby leaf canopies.
	 */
	public static Vec3 keep(Vec3 pos, Vec3 home) {
		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;

		if (level == null) return pos;

		ClientChunkCache chunks = level.getChunkSource();
		Vec3 viewer = mc.player != null ? mc.player.position() : home;
		// One chunk inside the render distance. loadedAround also needs the four chunks beside the
		// camera's chunk to be loaded.
		int viewRadius = mc.options.getEffectiveRenderDistance() - 1;

		Vec3 at = pos;

		// Each step pulls the camera 12% of the way toward the viewer. After 16 steps, 0.88^16 ≈
		// 0.13 of the gap is left, and the camera snaps onto the viewer.
		for (int i = 0; !loadedAround(chunks, at, viewer, viewRadius); i++) {
			if (i == 16) {
				at = viewer;
				break;
			}

			at = at.lerp(viewer, 0.12);
		}

		// x and z are read after the pull. The lifts below change only y, so the fluid check can
		// reuse them.
		int x = Mth.floor(at.x), z = Mth.floor(at.z);
		BlockPos block = BlockPos.containing(at);

		// Lifts only over a loaded column. The camera goes to 1.6 above the top motion-blocking
		// surface and never moves down.
		if (chunks.hasChunk(x >> 4, z >> 4) && !level.getBlockState(block).getCollisionShape(level, block).isEmpty()) {
			double ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
			at = new Vec3(at.x, Math.max(at.y, ground + 1.6), at.z);
		}

		BlockPos wet = BlockPos.containing(at);

		// Checked at the height after the solid lift. Fluids use a smaller clearance of 1.2.
		if (chunks.hasChunk(x >> 4, z >> 4) && !level.getFluidState(wet).isEmpty()) {
			at = new Vec3(at.x, Math.max(at.y, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1.2), at.z);
		}

		double canopy = Double.NEGATIVE_INFINITY;

		// Samples a 5×5 grid in steps of two blocks, out to 4 blocks on each axis, which is 25
		// columns.
		for (int offX = -4 ; offX <= 4 ; offX += 2) {
			for (int offZ = -4 ; offZ <= 4 ; offZ += 2) {
				int cx = Mth.floor(at.x) + offX, cz = Mth.floor(at.z) + offZ;

				if (!chunks.hasChunk(cx >> 4, cz >> 4)) continue;

				int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, cx, cz);

				// top - 1 is the highest motion-blocking block. The column counts as canopy only
				// when that block is leaves.
				if (level.getBlockState(new BlockPos(cx, top - 1, cz)).is(BlockTags.LEAVES)) {
					canopy = Math.max(canopy, top);
				}
			}
		}

		// With no leaves found, canopy stays negative infinity and this never fires.
		if (at.y < canopy + 1.5) at = new Vec3(at.x, canopy + 2.2, at.z);

		return at;
	}

	/** The cloud height, or NaN without a level or when clouds are off and no shader pack is active. */
	public static double cloudHeight() {
		Minecraft mc = Minecraft.getInstance();

		if (mc.level == null || (!ShaderPacks.active() && mc.options.cloudStatus().get() == CloudStatus.OFF)) {
			return Double.NaN;
		}

		return mc.gameRenderer.mainCamera().attributeProbe().getValue(EnvironmentAttributes.CLOUD_HEIGHT, mc.getDeltaTracker().getGameTimeDeltaPartialTick(true));
	}

	/**
	 * True only when the camera's chunk is within viewRadius of the viewer's chunk on both axes.
	 * That chunk and its four edge neighbours must also be loaded; diagonal chunks are not
	 * checked.
	 */
	private static boolean loadedAround(ClientChunkCache chunks, Vec3 at, Vec3 viewer, int viewRadius) {
		int cx = Mth.floor(at.x) >> 4, cz = Mth.floor(at.z) >> 4;

		return Math.abs(cx - (Mth.floor(viewer.x) >> 4)) <= viewRadius && Math.abs(cz - (Mth.floor(viewer.z) >> 4)) <= viewRadius && chunks.hasChunk(cx, cz) && chunks.hasChunk(cx + 1, cz) && chunks.hasChunk(cx - 1, cz) && chunks.hasChunk(cx, cz + 1) && chunks.hasChunk(cx, cz - 1);
	}
}
