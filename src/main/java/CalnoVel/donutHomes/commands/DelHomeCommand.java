/*
 * Handles /delhome <name> for players holding donuthomes.delhome: it lowercases the name, checks
 * that the home exists and then only opens the confirmation GUI for it, deleting nothing itself.
 */
package CalnoVel.donutHomes.commands;

import CalnoVel.donutHomes.DonutHomes;
import CalnoVel.donutHomes.managers.HomeManager;
import CalnoVel.donutHomes.models.Home;
import CalnoVel.donutHomes.utils.MessageUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DelHomeCommand implements CommandExecutor {

    private final DonutHomes plugin;

    public DelHomeCommand(DonutHomes plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch returns true, so Bukkit never prints the command's usage text; console
        // senders get the player-only message instead.
        if (!(sender instanceof Player)) {
            MessageUtils.send(sender, "player-only");
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("donuthomes.delhome")) {
            MessageUtils.send(player, "no-permission");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(MessageUtils.colorize(
                    MessageUtils.getMessageRaw("prefix") + "&cUsage: /delhome <name>"
            ));
            return true;
        }

        // Lowercased the same way /sethome stores names, so '/delhome Base' finds the home saved
        // as 'base'.
        String homeName = args[0].toLowerCase();
        HomeManager hm = plugin.getHomeManager();

        if (!hm.homeExists(player.getUniqueId(), homeName)) {
            MessageUtils.send(player, "home-not-found", "%home%", homeName);
            return true;
        }

        Home home = hm.getHome(player.getUniqueId(), homeName);
        // If the lookup still yields null, the command ends without any message.
        if (home != null) {
            // Open confirmation GUI
            plugin.getConfirmGUI().openConfirmGUI(player, home);
        }

        return true;
    }
}
