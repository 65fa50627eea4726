package CalnoVel.donutHomes.utils;

import org.bukkit.Bukkit;

/**
 * Remembers the server's Minecraft version, read once when the plugin enables.
 */
public class VersionUtils {

    private static String versionString = "unknown";

    /**
     * The Bukkit version reads like "1.21.4-R0.1-SNAPSHOT"; the part before the first dash is
     * kept.
     */
    public static void detectVersion() {
        versionString = Bukkit.getBukkitVersion().split("-")[0];
    }

    public static String getVersionString() {
        return versionString;
    }
}
