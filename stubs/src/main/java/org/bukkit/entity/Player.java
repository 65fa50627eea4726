// Stand-in for the Bukkit/Paper server API: an online player.
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    void sendActionBar(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);

    boolean performCommand(String command);
}
