/*
 * Suggests home names for the first argument. For a player typing exactly one argument, it takes
 * that player's home names from HomeManager and keeps those that start with the typed text,
 * ignoring case. Every other case gets an empty list.
 */
package CalnoVel.donutHomes.commands;

import CalnoVel.donutHomes.managers.HomeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes the first argument of /home, /sethome and /delhome with the player's home names.
 */
public class HomeTabCompleter implements TabCompleter {

    private final HomeManager homeManager;

    public HomeTabCompleter(HomeManager homeManager) {
        this.homeManager = homeManager;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The console and other non-player senders get no suggestions, and neither does the second
        // or any later argument.
        if (!(sender instanceof Player) || args.length != 1) {
            return new ArrayList<>();
        }

        // Both sides are lowercased, so "BA" matches "base" and "Barn"; the suggestions keep the
        // stored spelling.
        String partial = args[0].toLowerCase();
        return homeManager.getHomeNames(((Player) sender).getUniqueId()).stream()
                .filter(n -> n.toLowerCase().startsWith(partial))
                .collect(Collectors.toList());
    }
}
