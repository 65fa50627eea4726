/*
 * Lists the player's homes. When gui.enabled is true or unset, it only opens the home GUI at page
 * 1. Otherwise it prints a chat header with the home count and limit, then one line per home with
 * its world and whole-number coordinates.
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

public class HomesListCommand implements CommandExecutor {

    private final DonutHomes plugin;

    public HomesListCommand(DonutHomes plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            MessageUtils.send(sender, "player-only");
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("donuthomes.homes")) {
            MessageUtils.send(player, "no-permission");
            return true;
        }

        // Open GUI if enabled
        if (plugin.getConfig().getBoolean("gui.enabled", true)) {
            plugin.getHomeGUI().openGUI(player, 1);
            return true;
        }

        // Chat fallback
        HomeManager hm = plugin.getHomeManager();
        List<Home> homes = hm.getHomes(player.getUniqueId());
        int max = hm.getMaxHomes(player);
        // Integer.MAX_VALUE is treated as no limit and shown as the infinity sign; a player with 3
        // homes and a limit of 5 gets count 3 and max 5.
        String maxStr = max == Integer.MAX_VALUE ? "\u221e" : String.valueOf(max);

        // Returns before the header, so an empty list sends only the empty message.
        if (homes.isEmpty()) {
            MessageUtils.send(player, "home-list-empty");
            return true;
        }

        // Header
        player.sendMessage(MessageUtils.formatRaw("home-list-header",
                "%count%", String.valueOf(homes.size()),
                "%max%", maxStr));

        // Homes list
        for (Home home : homes) {
            // The int cast truncates toward zero, so x = -12.7 shows as -12, not -13.
            player.sendMessage(MessageUtils.formatRaw("home-list-entry",
                    "%home%", home.getName(),
                    "%world%", home.getWorldName(),
                    "%x%", String.valueOf((int) home.getX()),
                    "%y%", String.valueOf((int) home.getY()),
                    "%z%", String.valueOf((int) home.getZ())));
        }

        return true;
    }
}
