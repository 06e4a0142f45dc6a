// Stand-in for Minecraft's PoseStack: a stack of 3D transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public Pose last() {
        return poses.peek();
    }

    public void translate(double x, double y, double z) {
        last().pose().translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
        // Uniform scales rescale normals here; Minecraft's PoseStack then only flips signs.
        last().normal().scale(1 / x, 1 / y, 1 / z);
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {
    }
}
