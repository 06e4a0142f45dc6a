// Stand-in for Minecraft's Permissions: the command permissions by operator level.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands/gamemaster", 2);
    public static final Permission COMMANDS_ADMIN = new Permission("commands/admin", 3);

    private Permissions() {}
}
