/*
 * Wraps a ProximaRender and one reusable dynamic mesh to draw quads in camera-relative space. Each
 * frame starts with frame(), which captures the camera position, the view rotation and the partial
 * tick. Callers then fill a builder from begin() using vertex(), billboard() or sphere(), and hand
 * it to draw(), which uploads it and draws it.
 */
package dev.ss05.halley.client.proxima;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import dev.ss05.halley.client.render.DynamicMesh;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3fc;

/** ProximaRender's world draw, lent to the other strikes' renderers. Positions are camera-relative, colours ARGB. */
public final class WorldDraw implements AutoCloseable {
    private final ProximaRender render = new ProximaRender();
    private final DynamicMesh dynamic;
    /**
     * Allocated on the first begin() and shared by every builder, which is why only one builder
     * may be open at a time.
     */
    private ByteBufferBuilder bytes;
    private Matrix4f rotation = new Matrix4f();
    /** This frame's camera and partial tick, set by {@link #frame}. */
    public Vec3 camera = Vec3.ZERO;
    public float partial;

    public WorldDraw(String label) { dynamic = new DynamicMesh(label); }

    public WorldDraw frame(LevelRenderContext context) {
        var state = context.levelState().cameraRenderState;
        camera = state.pos;
        rotation = state.viewRotationMatrix;
        partial = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);
        return this;
    }

    /** One builder at a time: each is drawn before the next begin. */
    public BufferBuilder begin() {
        if (bytes == null) bytes = new ByteBufferBuilder(65536);
        return new BufferBuilder(bytes, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL);
    }

    public static void vertex(BufferBuilder b, Vec3 p, float u, float v, int argb, Vec3 n) {
        b.addVertex((float) p.x, (float) p.y, (float) p.z).setUv(u, v).setColor(argb).setNormal((float) n.x, (float) n.y, (float) n.z);
    }

    /** A camera-facing square round world point {@code at}. */
    public void billboard(BufferBuilder b, Vec3 at, double size, int argb) {
        var c = Minecraft.getInstance().gameRenderer.mainCamera();
        // The left and up vectors are scaled by size, so the square is 2 × size across; the normal
        // points back at the camera.
        Vec3 p = at.subtract(camera), l = vec(c.leftVector()).scale(size), u = vec(c.upVector()).scale(size), n = p.scale(-1).normalize();
        vertex(b, p.add(l).subtract(u), 0, 1, argb, n);
        vertex(b, p.subtract(l).subtract(u), 1, 1, argb, n);
        vertex(b, p.subtract(l).add(u), 1, 0, argb, n);
        vertex(b, p.add(l).add(u), 0, 0, argb, n);
    }

    private static Vec3 vec(Vector3fc v) { return new Vec3(v.x(), v.y(), v.z()); }

    /** A sphere round the origin: {@code down} below the equator, {@code up} above. */
    public static void sphere(BufferBuilder b, double radius, int rows, int down, int up) {
        // There are rows bands from pole to pole times 2 × rows segments around, one quad each, so
        // rows 24 gives 1152 quads and 4608 vertices; corners 2 and 3 take the next row, and
        // corners 1 and 2 take the next column.
        for (int i = 0; i < rows * rows * 2; i++) for (int c = 0; c < 4; c++) {
            int row = i / (2 * rows) + (c > 1 ? 1 : 0), col = i % (2 * rows) + (c == 1 || c == 2 ? 1 : 0);
            double theta = Math.PI * row / rows, phi = Math.PI * col / rows;
            Vec3 n = new Vec3(-Math.cos(phi) * Math.sin(theta), Math.cos(theta), Math.sin(phi) * Math.sin(theta));
            // A quad's colour comes from its band, so whole bands take up or down; the position is
            // the unit normal times the radius.
            vertex(b, n.scale(radius), col / (2f * rows), row / (float) rows, i / (2 * rows) < rows / 2 ? up : down, n);
        }
    }

    /** Draws what b holds; blend 0 opaque, 1 additive, 2 blended; mode as in ProximaCosmos. */
    public void draw(BufferBuilder b, int blend, int mode) {
        // build() gives null when nothing was added, and then nothing is drawn.
        var built = b.build();
        // The vertices are already camera-relative, so the mesh is drawn at the camera with scale
        // 1.
        if (built != null && dynamic.upload(built)) draw(dynamic, camera, 1, blend, mode);
    }

    /** Draws a quad mesh placed at world point {@code at} and scaled. */
    public void draw(DynamicMesh mesh, Vec3 at, float scale, int blend, int mode) {
        Vec3 p = at.subtract(camera);
        render.beginWorld();
        render.blend = blend;
        render.mode = mode;
        // The model matrix applies the view rotation, then the move to the camera-relative point,
        // then the scale; the last vector is the camera in the mesh's own units, so a mesh 10
        // blocks off at scale 5 puts the camera 2 units the other way.
        render.draw(mesh, PrimitiveTopology.QUADS, new Matrix4f(rotation).translate((float) p.x, (float) p.y, (float) p.z).scale(scale),
                RenderSystem.getProjectionMatrixBuffer(), p.scale(-1 / scale), 0);
    }

    @Override
    public void close() {
        render.close();
        dynamic.close();
        if (bytes != null) bytes.close();
        // Nulling bytes lets the next begin() allocate them again.
        bytes = null;
    }
}
