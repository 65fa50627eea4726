// Stand-in for the Bukkit/Paper server API: a plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    Server getServer();

    File getDataFolder();

    FileConfiguration getConfig();

    Logger getLogger();

    PluginDescriptionFile getDescription();
}
