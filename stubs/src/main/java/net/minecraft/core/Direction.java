// Stand-in for Minecraft's Direction; only its Axis is used (the axis property of logs and basalt).
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    public enum Axis { X, Y, Z }
}
