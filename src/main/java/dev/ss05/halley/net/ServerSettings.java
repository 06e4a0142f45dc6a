/*
 * Holds the server's no-cooldown settings on the client as plain static state. received stores a
 * payload's two flags, marks them known and then runs the onReceived hook. forget sets all three
 * flags back to false, so the accessors give the same answers as for a server that never sent
 * anything.
 */
package dev.ss05.halley.net;

/**
 * The client's copy of the server's settings, from its {@link SettingsPayload}. Only touched on the
 * client thread; unknown until the payload arrives, and again after leaving.
 */
public final class ServerSettings {
    private static boolean known;
    private static boolean noCooldown;
    private static boolean survival;

    /** Run after each payload, e.g. to send the panel's choices back. */
    public static Runnable onReceived;

    private ServerSettings() {}

    public static void received(boolean noCooldown, boolean survival) {
        ServerSettings.noCooldown = noCooldown;
        ServerSettings.survival = survival;
        // Set before the hook runs, so onReceived already sees known() as true along with the new
        // values.
        known = true;
        if (onReceived != null) onReceived.run();
    }

    public static void forget() {
        known = false;
        // Cleared with known, so noCooldown() and survival() never report the last server's values
        // once it is forgotten.
        noCooldown = false;
        survival = false;
    }

    /** Whether this server has told us its settings (a server without the mod never does). */
    public static boolean known() {
        return known;
    }

    public static boolean noCooldown() {
        return noCooldown;
    }

    /** Whether no cooldown also applies to survival players. */
    public static boolean survival() {
        return survival;
    }
}
