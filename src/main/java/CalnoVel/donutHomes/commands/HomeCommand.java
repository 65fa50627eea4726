/*
 * Handles /home with or without a name. With no argument it branches on the player's home count:
 * none opens the GUI at page 1, or sends the empty-list message when gui.enabled is false. Exactly
 * one home teleports the player straight there. More than one opens the GUI, or runs /homes as the
 * player when the GUI is off. With a name, it looks that home up and hands it to the teleport
 * manager.
 */
package CalnoVel.donutHomes.commands;

import CalnoVel.donutHomes.DonutHomes;
import CalnoVel.donutHomes.managers.HomeManager;
import CalnoVel.donutHomes.models.Home;
import CalnoVel.donutHomes.utils.MessageUtils;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HomeCommand implements CommandExecutor {

    private final DonutHomes plugin;

    public HomeCommand(DonutHomes plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            MessageUtils.send(sender, "player-only");
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("donuthomes.home")) {
            MessageUtils.send(player, "no-permission");
            return true;
        }

        HomeManager hm = plugin.getHomeManager();

        // No args - open GUI or teleport to single home
        if (args.length == 0) {
            List<Home> homes = hm.getHomes(player.getUniqueId());

            if (homes.isEmpty()) {
                // No homes - open GUI if enabled, otherwise report an empty list
                if (plugin.getConfig().getBoolean("gui.enabled", true)) {
                    plugin.getHomeGUI().openGUI(player, 1);
                } else {
                    MessageUtils.send(player, "home-list-empty");
                }
                return true;
            }

            // Example: homes ['base'] teleports at once; ['base','farm'] opens the GUI, or with
            // the GUI off runs /homes, which prints the chat list and checks donuthomes.homes on
            // its own.
            if (homes.size() == 1) {
                // Single home - teleport directly
                Home home = homes.get(0);
                plugin.getTeleportManager().teleportToHome(player, home);
            } else {
                // Multiple homes - open GUI
                if (plugin.getConfig().getBoolean("gui.enabled", true)) {
                    plugin.getHomeGUI().openGUI(player, 1);
                } else {
                    // Fallback to /homes command output
                    player.performCommand("homes");
                }
            }
            return true;
        }

        // With args - teleport to specific home
        String homeName = args[0];
        // The name is passed as typed, without the lowercasing /sethome and /delhome apply, so
        // matching 'Base' to a stored 'base' depends on HomeManager.getHome.
        Home home = hm.getHome(player.getUniqueId(), homeName);

        if (home == null) {
            MessageUtils.send(player, "home-not-found", "%home%", homeName);
            return true;
        }

        plugin.getTeleportManager().teleportToHome(player, home);
        return true;
    }
}
