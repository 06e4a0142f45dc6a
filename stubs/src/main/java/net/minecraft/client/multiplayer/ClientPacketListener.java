// Stand-in for Minecraft's ClientPacketListener: the client's end of the in-process connection;
// it exists while the client is connected (Minecraft.getConnection()).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * This reads the level from Minecraft; the game's listener keeps its own level field.
     */
    public ClientLevel getLevel() {
        return minecraft.level;
    }
}
