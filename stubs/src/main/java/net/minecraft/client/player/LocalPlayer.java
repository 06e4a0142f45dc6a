// Stand-in for Minecraft's LocalPlayer: mirrors the integrated server's player (position, view,
// game mode), since client and server share one process.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    private static final double EYE_HEIGHT = 1.62;

    private final ServerPlayer server;
    private final ClientLevel level;

    public LocalPlayer(ServerPlayer server, ClientLevel level) {
        this.server = server;
        this.level = level;
    }

    public ClientLevel level() {
        return level;
    }

    public Vec3 position() {
        return server.position();
    }

    /**
     * The eye height here is a fixed standing height; the game's player uses its pose's height,
     * which is lower when crouching or swimming.
     */
    public Vec3 getEyePosition() {
        return server.position().add(0, EYE_HEIGHT, 0);
    }

    public double getX() {
        return server.getX();
    }

    public double getY() {
        return server.getY();
    }

    public double getZ() {
        return server.getZ();
    }

    public float getYRot() {
        return server.getYRot();
    }

    public float getXRot() {
        return server.getXRot();
    }

    public int getId() {
        return server.getId();
    }

    public UUID getUUID() {
        return server.getUUID();
    }

    public boolean isCreative() {
        return server.isCreative();
    }

    public boolean isSpectator() {
        return server.isSpectator();
    }
}
