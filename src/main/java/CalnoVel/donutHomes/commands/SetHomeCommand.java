/*
 * Saves the player's current location as a named home. The name is the lowercased first argument
 * or, when none is given, the first unused of home1, home2, and so on. It must be letters, digits,
 * underscore or hyphen, and at most 32 characters long. A new name is refused once canSetHome
 * fails, but an existing name can always be overwritten. After saving, the command reports whether
 * the home was set or overwritten and plays the configured sound.
 */
package CalnoVel.donutHomes.commands;

import CalnoVel.donutHomes.DonutHomes;
import CalnoVel.donutHomes.managers.HomeManager;
import CalnoVel.donutHomes.utils.MessageUtils;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetHomeCommand implements CommandExecutor {

    private final DonutHomes plugin;

    public SetHomeCommand(DonutHomes plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            MessageUtils.send(sender, "player-only");
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("donuthomes.sethome")) {
            MessageUtils.send(player, "no-permission");
            return true;
        }

        HomeManager hm = plugin.getHomeManager();

        // Get or generate home name
        String homeName;
        if (args.length > 0) {
            homeName = args[0].toLowerCase();
        } else {
            // Generate sequential name
            int num = 1;
            // Counts up from 1 with one lookup per taken name; with home1 and home3 saved it picks
            // home2.
            while (hm.homeExists(player.getUniqueId(), "home" + num)) {
                num++;
            }
            homeName = "home" + num;
        }

        // Validate home name
        if (!homeName.matches("[a-zA-Z0-9_-]+")) {
            MessageUtils.send(player, "invalid-home-name");
            return true;
        }

        if (homeName.length() > 32) {
            MessageUtils.send(player, "home-name-too-long");
            return true;
        }

        // Check if overwriting
        boolean overwrite = hm.homeExists(player.getUniqueId(), homeName);

        // Check max homes limit
        if (!overwrite && !hm.canSetHome(player)) {
            int max = hm.getMaxHomes(player);
            MessageUtils.send(player, "max-homes-reached", "%max%", String.valueOf(max));
            return true;
        }

        // Save home
        hm.setHome(homeName, player.getUniqueId(), player.getLocation());

        // Send success message
        if (overwrite) {
            MessageUtils.send(player, "home-overwritten", "%home%", homeName);
        } else {
            MessageUtils.send(player, "home-set", "%home%", homeName);
        }

        // Play sound
        try {
            // Sound.valueOf throws for a name this server does not know, such as a typo in config;
            // the catch drops that and any other error, so the home stays saved and only the sound
            // is skipped.
            String soundStr = plugin.getConfig().getString("sounds.set-home", "BLOCK_NOTE_BLOCK_CHIME");
            Sound sound = Sound.valueOf(soundStr);
            player.playSound(player.getLocation(), sound, 1.0f, 1.2f);
        } catch (Exception ignored) {}

        return true;
    }
}
