// Stand-in for Minecraft's Camera: placed at the local player's eyes, facing where the player looks.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);
    private final AttributeProbe probe = new AttributeProbe();

    public void setup(LocalPlayer player) {
        if (player == null) return;
        // The camera takes the eye position and rotation as they stand at the tick, with no
        // partial-tick interpolation, whereas the game's camera blends the previous and current
        // tick.
        position = player.getEyePosition();
        setRotation(player.getYRot(), player.getXRot());
    }

    public void setRotation(float yRot, float xRot) {
        // The same convention as the game: yaw 0 looks toward +z, pitch > 0 looks down.
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) -Math.toRadians(xRot), 0);
        rotation.transform(up.set(0, 1, 0));
        rotation.transform(left.set(-1, 0, 0));
    }

    public Vec3 position() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3fc upVector() {
        return up;
    }

    public Vector3fc leftVector() {
        return left;
    }

    public AttributeProbe attributeProbe() {
        return probe;
    }

    /** Reads environment attributes at the camera; the flat world has no biomes, so each reads its default. */
    public static final class AttributeProbe {
        public <T> T getValue(EnvironmentAttribute<T> attribute, float partialTick) {
            return attribute.defaultValue();
        }
    }
}
