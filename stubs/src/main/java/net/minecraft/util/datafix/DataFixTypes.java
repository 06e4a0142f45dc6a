// Stand-in for Minecraft's DataFixTypes: which data fixer upgrades saved data (none run here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, SAVED_DATA_COMMAND_STORAGE
}
