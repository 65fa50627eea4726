/*
 * Handles the /ha admin command: onCommand checks the base admin permission, lowercases the first
 * argument and dispatches it, with its aliases, to one handler per subcommand, while onTabComplete
 * suggests subcommands, player names, radii and home names. Each handler checks its own permission
 * node, and most then check the argument count, turn a typed player name into an OfflinePlayer
 * through resolvePlayer, and read or change homes through the plugin's HomeManager before replying
 * with MessageUtils message keys. The only state kept between calls is the map of pending
 * delete-all requests, which makes a bulk deletion take two calls from the same sender within 30
 * seconds. Limits equal to Integer.MAX_VALUE are shown as unlimited wherever a limit is displayed.
 */
package CalnoVel.donutHomes.commands;

import CalnoVel.donutHomes.DonutHomes;
import CalnoVel.donutHomes.managers.HomeManager;
import CalnoVel.donutHomes.models.Home;
import CalnoVel.donutHomes.utils.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Comprehensive admin command for DonutHomes plugin.
 * <p>
 * Subcommands:
 * /ha list <player>                  – List all homes for a player
 * /ha tp <player> <home>             – Teleport to a player's home
 * /ha delete <player> <home>         – Delete a specific home
 * /ha deleteall <player>             – Delete ALL homes for a player (requires confirmation)
 * /ha deleteall <player> confirm     – Confirm deletion of all homes
 * /ha set <player> <name>            – Set a home at your location for a player
 * /ha info <player> <home>           – Detailed info about a home
 * /ha search <radius>                – Find homes near your location
 * /ha count [player]                 – Per-player or server-wide stats
 * /ha limit <player>                 – Check a player's home limit
 * /ha reload                         – Reload the plugin config
 */
public class HomeAdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Source of the HomeManager, fetched through getHomeManager at the start of each handler, and
     * of the config reload and logger used by handleReload.
     */
    private final DonutHomes plugin;
    /**
     * Shared by all info calls; formats the home's creation time, read as epoch milliseconds
     * through new Date(long), as month/day/year with a 24-hour clock in the server's default time
     * zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    /**
     * Upper bound in blocks for /ha search; larger radii are refused rather than clamped, and the
     * largest radius the tab completer suggests equals this value.
     */
    private static final int MAX_SEARCH_RADIUS = 500;

    // Pending deleteall confirmations: senderUUID -> (targetUUID, targetName, timestamp)
    private final Map<UUID, PendingDeleteAll> pendingDeleteAlls = new HashMap<>();

    /**
     * One outstanding delete-all request: the target whose homes would go and when it was made;
     * handleDeleteAll deletes only when a later confirm names the same target UUID before this
     * expires.
     */
    private static class PendingDeleteAll {
        final UUID targetUUID;
        final String targetName;
        final long timestamp;

        /**
         * Stamps the request with the current wall-clock time, so the confirmation window starts
         * at creation and is not extended by later lookups.
         */
        PendingDeleteAll(UUID targetUUID, String targetName) {
            this.targetUUID = targetUUID;
            this.targetName = targetName;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Strictly greater than 30000 ms, so a confirm arriving exactly 30 seconds after the
         * request still counts, while one at 30001 ms is treated as a new request.
         */
        boolean isExpired() {
            return System.currentTimeMillis() - timestamp > 30_000; // 30 second timeout
        }
    }

    /**
     * Names offered by tab completion for the first argument; aliases such as teleport or purge
     * still work in onCommand but are never suggested, while help is included and maps straight to
     * sendHelp.
     */
    private static final String[] SUBCOMMANDS = {
            "help", "list", "tp", "delete", "deleteall", "set",
            "info", "search", "count", "limit", "reload"
    };

    public HomeAdminCommand(DonutHomes plugin) {
        this.plugin = plugin;
    }

    /**
     * Requires the base donuthomes.admin node before any subcommand is read, and each handler then
     * checks its own node too, so a sender needs both. Every path returns true, so Bukkit never
     * falls back to printing the command's usage text; a missing or unknown subcommand prints the
     * help lines instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("donuthomes.admin")) {
            MessageUtils.send(sender, "admin-no-permission");
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercased so /ha LIST and /ha list dispatch alike; the remaining arguments are passed
        // on unchanged and the handlers lowercase home names themselves.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "help":
                sendHelp(sender);
                break;
            case "list":
                handleList(sender, args);
                break;
            case "tp":
            case "teleport":
                handleTeleport(sender, args);
                break;
            case "delete":
            case "del":
            case "remove":
                handleDelete(sender, args);
                break;
            case "deleteall":
            case "delall":
            case "removeall":
            case "purge":
                handleDeleteAll(sender, args);
                break;
            case "set":
                handleSet(sender, args);
                break;
            case "info":
                handleInfo(sender, args);
                break;
            case "search":
            case "near":
            case "nearby":
                handleSearch(sender, args);
                break;
            case "count":
            case "stats":
                handleCount(sender, args);
                break;
            case "limit":
                handleLimit(sender, args);
                break;
            case "reload":
                handleReload(sender);
                break;
            default:
                sendHelp(sender);
                break;
        }

        return true;
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Help
    // ═══════════════════════════════════════════════════════════════════

    private void sendHelp(CommandSender sender) {
        // Sends the header, one configured line per subcommand in the same order as the switch in
        // onCommand, then the footer; a new subcommand needs its own key added here.
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-header"));
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-list"));
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-tp"));
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-delete"));
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-deleteall"));
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-set"));
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-info"));
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-search"));
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-count"));
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-limit"));
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-reload"));
        sender.sendMessage(MessageUtils.getMessageRaw("admin-help-footer"));
    }

    // ═══════════════════════════════════════════════════════════════════
    //  /ha list <player>
    // ═══════════════════════════════════════════════════════════════════

    private void handleList(CommandSender sender, String[] args) {
        // Lists every home of a player, online or offline, with coordinates cut to whole numbers
        // and the player's offline limit in the header.
        if (!sender.hasPermission("donuthomes.admin.list")) {
            MessageUtils.send(sender, "admin-no-permission");
            return;
        }

        if (args.length < 2) {
            MessageUtils.send(sender, "admin-usage", "%usage%", "/ha list <player>");
            return;
        }

        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            MessageUtils.send(sender, "admin-player-not-found", "%player%", args[1]);
            return;
        }

        if (!target.hasPlayedBefore() && !target.isOnline()) {
            MessageUtils.send(sender, "admin-player-never-joined", "%player%", args[1]);
            return;
        }

        HomeManager hm = plugin.getHomeManager();
        List<Home> homes = hm.getHomes(target.getUniqueId());
        // getName can be null for an offline record, so the name as typed is shown instead.
        String playerName = target.getName() != null ? target.getName() : args[1];
        // The offline limit is used here even for an online target, unlike handleLimit;
        // Integer.MAX_VALUE is printed as the infinity sign.
        int max = hm.getMaxHomesOffline(target.getUniqueId());
        String maxStr = (max == Integer.MAX_VALUE) ? "∞" : String.valueOf(max);

        // An empty list gets its own message, so no header reading a count of 0 is sent.
        if (homes.isEmpty()) {
            MessageUtils.send(sender, "admin-list-empty", "%player%", playerName);
            return;
        }

        sender.sendMessage(MessageUtils.formatRaw("admin-list-header",
                "%player%", playerName,
                "%count%", String.valueOf(homes.size()),
                "%max%", maxStr));

        for (Home home : homes) {
            // The (int) casts truncate toward zero, so x = -3.7 prints as -3 and 12.9 prints as
            // 12.
            sender.sendMessage(MessageUtils.formatRaw("admin-list-entry",
                    "%home%", home.getName(),
                    "%world%", home.getWorldName(),
                    "%x%", String.valueOf((int) home.getX()),
                    "%y%", String.valueOf((int) home.getY()),
                    "%z%", String.valueOf((int) home.getZ())));
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  /ha tp <player> <home>
    // ═══════════════════════════════════════════════════════════════════

    private void handleTeleport(CommandSender sender, String[] args) {
        // Teleports the admin, not the target, to the named home; needs a player sender because
        // the console has no location to move.
        if (!sender.hasPermission("donuthomes.admin.tp")) {
            MessageUtils.send(sender, "admin-no-permission");
            return;
        }

        if (!(sender instanceof Player)) {
            MessageUtils.send(sender, "player-only");
            return;
        }

        if (args.length < 3) {
            MessageUtils.send(sender, "admin-usage", "%usage%", "/ha tp <player> <home>");
            return;
        }

        Player admin = (Player) sender;
        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            MessageUtils.send(sender, "admin-player-not-found", "%player%", args[1]);
            return;
        }

        // Home names are lowercased before lookup, matching how handleSet stores them, so /ha tp
        // Steve Base finds the home named base.
        String homeName = args[2].toLowerCase();
        HomeManager hm = plugin.getHomeManager();
        Home home = hm.getHome(target.getUniqueId(), homeName);
        if (home == null) {
            String playerName = target.getName() != null ? target.getName() : args[1];
            MessageUtils.send(sender, "admin-home-not-found",
                    "%home%", homeName, "%player%", playerName);
            return;
        }

        // A null location is reported as the home's world being gone, using a fixed message string
        // rather than a configurable key.
        Location loc = home.getLocation();
        if (loc == null) {
            admin.sendMessage(MessageUtils.colorize(
                    MessageUtils.getMessageRaw("prefix") + "&cThe world for this home no longer exists!"));
            return;
        }

        // The destination chunk is loaded before the admin is moved there; the success reply
        // follows without looking at teleport's boolean result.
        loc.getChunk().load();
        admin.teleport(loc);

        String playerName = target.getName() != null ? target.getName() : args[1];
        MessageUtils.send(sender, "admin-tp",
                "%player%", playerName, "%home%", homeName);
    }

    // ═══════════════════════════════════════════════════════════════════
    //  /ha delete <player> <home>
    // ═══════════════════════════════════════════════════════════════════

    private void handleDelete(CommandSender sender, String[] args) {
        // Removes one home of a player after confirming that it exists, then tells the owner if
        // they are online.
        if (!sender.hasPermission("donuthomes.admin.delete")) {
            MessageUtils.send(sender, "admin-no-permission");
            return;
        }

        if (args.length < 3) {
            MessageUtils.send(sender, "admin-usage", "%usage%", "/ha delete <player> <home>");
            return;
        }

        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            MessageUtils.send(sender, "admin-player-not-found", "%player%", args[1]);
            return;
        }

        String homeName = args[2].toLowerCase();
        HomeManager hm = plugin.getHomeManager();

        // Existence is checked first so the reply can tell a missing home apart from a deleted
        // one.
        if (!hm.homeExists(target.getUniqueId(), homeName)) {
            String playerName = target.getName() != null ? target.getName() : args[1];
            MessageUtils.send(sender, "admin-home-not-found",
                    "%home%", homeName, "%player%", playerName);
            return;
        }

        hm.deleteHome(target.getUniqueId(), homeName);
        String playerName = target.getName() != null ? target.getName() : args[1];
        MessageUtils.send(sender, "admin-deleted",
                "%home%", homeName, "%player%", playerName);

        // Notify the player if they're online
        Player targetOnline = target.getPlayer();
        // getPlayer gives null for an offline player; isOnline is checked as well before messaging
        // the owner.
        if (targetOnline != null && targetOnline.isOnline()) {
            MessageUtils.send(targetOnline, "home-deleted", "%home%", homeName);
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  /ha deleteall <player> [confirm]
    // ═══════════════════════════════════════════════════════════════════

    private void handleDeleteAll(CommandSender sender, String[] args) {
        // Two-step bulk deletion: the first call records a pending request and asks for
        // confirmation, and only a later call ending in confirm, for the same target within 30
        // seconds, deletes.
        if (!sender.hasPermission("donuthomes.admin.deleteall")) {
            MessageUtils.send(sender, "admin-no-permission");
            return;
        }

        if (args.length < 2) {
            MessageUtils.send(sender, "admin-usage", "%usage%", "/ha deleteall <player> [confirm]");
            return;
        }

        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            MessageUtils.send(sender, "admin-player-not-found", "%player%", args[1]);
            return;
        }

        String playerName = target.getName() != null ? target.getName() : args[1];
        HomeManager hm = plugin.getHomeManager();
        // Counting first lets a player with no homes be answered at once, without creating any
        // pending request.
        int count = hm.getHomeCount(target.getUniqueId());

        if (count == 0) {
            MessageUtils.send(sender, "admin-deleteall-none", "%player%", playerName);
            return;
        }

        // Console and other non-player senders all share one fixed key, so they hold a single
        // pending slot between them, while each player sender gets a slot of their own.
        UUID senderUUID = (sender instanceof Player) ? ((Player) sender).getUniqueId()
                : UUID.fromString("00000000-0000-0000-0000-000000000000");

        // Check if this is a confirmation
        if (args.length >= 3 && args[2].equalsIgnoreCase("confirm")) {
            // Worked example: /ha deleteall Steve at t=0 stores a request; /ha deleteall Steve
            // confirm at t=20s deletes; the same confirm at t=40s, or one naming Alex instead,
            // only stores a fresh request and prompts again. Typing confirm on the first call
            // never deletes at once.
            PendingDeleteAll pending = pendingDeleteAlls.get(senderUUID);
            if (pending == null || pending.isExpired() || !pending.targetUUID.equals(target.getUniqueId())) {
                // Pending expired or different target — treat as new request
                pendingDeleteAlls.put(senderUUID, new PendingDeleteAll(target.getUniqueId(), playerName));
                MessageUtils.send(sender, "admin-deleteall-confirm",
                        "%count%", String.valueOf(count), "%player%", playerName);
                return;
            }

            // Confirmed — delete all homes
            pendingDeleteAlls.remove(senderUUID);
            // The entry is removed before deleting, so a repeated confirm has to start over; the
            // reply uses the count returned here, which can differ from the count shown in the
            // prompt if homes changed in between.
            int deleted = hm.deleteAllHomes(target.getUniqueId());
            MessageUtils.send(sender, "admin-deleteall-done",
                    "%count%", String.valueOf(deleted), "%player%", playerName);

            // Notify the player if they're online
            Player targetOnline = target.getPlayer();
            // The owner's notice is a fixed colored string after the configured prefix, not a
            // message key.
            if (targetOnline != null && targetOnline.isOnline()) {
                targetOnline.sendMessage(MessageUtils.colorize(
                        MessageUtils.getMessageRaw("prefix") +
                                "&#E74C3CAn admin has deleted all your homes."));
            }
            return;
        }

        // First use — ask for confirmation
        pendingDeleteAlls.put(senderUUID, new PendingDeleteAll(target.getUniqueId(), playerName));
        // The request just stored replaces any earlier one from this sender, even for another
        // target, so each sender has at most one delete-all waiting; the prompt shows the current
        // home count.
        MessageUtils.send(sender, "admin-deleteall-confirm",
                "%count%", String.valueOf(count), "%player%", playerName);
    }

    // ═══════════════════════════════════════════════════════════════════
    //  /ha set <player> <name>
    // ═══════════════════════════════════════════════════════════════════

    private void handleSet(CommandSender sender, String[] args) {
        // Creates or overwrites a home for the target at the admin's current location; the
        // target's limit only produces a warning, never a refusal.
        if (!sender.hasPermission("donuthomes.admin.set")) {
            MessageUtils.send(sender, "admin-no-permission");
            return;
        }

        if (!(sender instanceof Player)) {
            MessageUtils.send(sender, "player-only");
            return;
        }

        if (args.length < 3) {
            MessageUtils.send(sender, "admin-usage", "%usage%", "/ha set <player> <homename>");
            return;
        }

        Player admin = (Player) sender;
        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            MessageUtils.send(sender, "admin-player-not-found", "%player%", args[1]);
            return;
        }

        // Lowercased before validation, so the [a-zA-Z0-9_-]+ check only ever sees lowercase
        // letters; my-base_2 passes while my base fails on the space.
        String homeName = args[2].toLowerCase();

        // Validate home name
        if (!homeName.matches("[a-zA-Z0-9_-]+")) {
            MessageUtils.send(sender, "invalid-home-name");
            return;
        }
        // Length is checked after the pattern, so a long name with bad characters gets the
        // invalid-name message; 33 or more characters are refused.
        if (homeName.length() > 32) {
            MessageUtils.send(sender, "home-name-too-long");
            return;
        }

        HomeManager hm = plugin.getHomeManager();
        String playerName = target.getName() != null ? target.getName() : args[1];

        // Check if this would exceed the target player's limit
        int max = hm.getMaxHomesOffline(target.getUniqueId());
        int count = hm.getHomeCount(target.getUniqueId());
        // Computed before setHome, since afterwards the name exists and the count may have grown.
        // Example: max 3, count 3 and a new name base give true; overwriting an existing name, or
        // a MAX_VALUE limit, gives false.
        boolean overLimit = !hm.homeExists(target.getUniqueId(), homeName)
                && max != Integer.MAX_VALUE && count >= max;

        // The home is saved whether or not overLimit is set, so an admin can take a player past
        // their limit.
        hm.setHome(homeName, target.getUniqueId(), admin.getLocation());

        MessageUtils.send(sender, "admin-set",
                "%home%", homeName, "%player%", playerName);

        // The warning follows the success reply and names the limit that was exceeded.
        if (overLimit) {
            MessageUtils.send(sender, "admin-set-limit",
                    "%player%", playerName, "%max%", String.valueOf(max));
        }

        // Notify the player if they're online
        Player targetOnline = target.getPlayer();
        if (targetOnline != null && targetOnline.isOnline()) {
            MessageUtils.send(targetOnline, "home-set", "%home%", homeName);
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  /ha info <player> <home>
    // ═══════════════════════════════════════════════════════════════════

    private void handleInfo(CommandSender sender, String[] args) {
        // Prints every stored field of one home, coordinates to two decimals and yaw and pitch to
        // one, plus whether its world is loaded right now.
        if (!sender.hasPermission("donuthomes.admin.info")) {
            MessageUtils.send(sender, "admin-no-permission");
            return;
        }

        if (args.length < 3) {
            MessageUtils.send(sender, "admin-usage", "%usage%", "/ha info <player> <home>");
            return;
        }

        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            MessageUtils.send(sender, "admin-player-not-found", "%player%", args[1]);
            return;
        }

        String homeName = args[2].toLowerCase();
        HomeManager hm = plugin.getHomeManager();
        Home home = hm.getHome(target.getUniqueId(), homeName);
        if (home == null) {
            String playerName = target.getName() != null ? target.getName() : args[1];
            MessageUtils.send(sender, "admin-home-not-found",
                    "%home%", homeName, "%player%", playerName);
            return;
        }

        // Here an unnamed owner shows as Unknown rather than the typed name; the UUID on the same
        // line still identifies them.
        String playerName = target.getName() != null ? target.getName() : "Unknown";
        // Bukkit.getWorld returns null for a world that is not loaded, so a home in an unloaded or
        // removed world shows No.
        boolean worldLoaded = Bukkit.getWorld(home.getWorldName()) != null;
        String loadedStr = worldLoaded
                ? MessageUtils.colorize("&#2ECC71✔ Yes")
                : MessageUtils.colorize("&#E74C3C✘ No");

        sender.sendMessage(MessageUtils.getMessageRaw("admin-info-header"));
        sender.sendMessage(MessageUtils.formatRaw("admin-info-name", "%home%", home.getName()));
        sender.sendMessage(MessageUtils.formatRaw("admin-info-owner",
                "%player%", playerName, "%uuid%", target.getUniqueId().toString()));
        sender.sendMessage(MessageUtils.formatRaw("admin-info-world", "%world%", home.getWorldName()));
        sender.sendMessage(MessageUtils.formatRaw("admin-info-location",
                "%x%", String.format("%.2f", home.getX()),
                "%y%", String.format("%.2f", home.getY()),
                "%z%", String.format("%.2f", home.getZ())));
        sender.sendMessage(MessageUtils.formatRaw("admin-info-yaw-pitch",
                "%yaw%", String.format("%.1f", home.getYaw()),
                "%pitch%", String.format("%.1f", home.getPitch())));
        sender.sendMessage(MessageUtils.formatRaw("admin-info-created",
                "%date%", DATE_FORMAT.format(new Date(home.getCreatedAt()))));
        sender.sendMessage(MessageUtils.formatRaw("admin-info-order", "%order%", String.valueOf(home.getOrder())));
        sender.sendMessage(MessageUtils.formatRaw("admin-info-world-loaded", "%loaded%", loadedStr));
    }

    // ═══════════════════════════════════════════════════════════════════
    //  /ha search <radius>
    // ═══════════════════════════════════════════════════════════════════

    private void handleSearch(CommandSender sender, String[] args) {
        // Finds the homes of all players within a radius of the admin through
        // HomeManager.searchNearby and lists owner, home name and whole-block distance.
        if (!sender.hasPermission("donuthomes.admin.search")) {
            MessageUtils.send(sender, "admin-no-permission");
            return;
        }

        if (!(sender instanceof Player)) {
            MessageUtils.send(sender, "player-only");
            return;
        }

        if (args.length < 2) {
            MessageUtils.send(sender, "admin-usage", "%usage%", "/ha search <radius>");
            return;
        }

        int radius;
        try {
            // A non-numeric radius gets the usage line, the same reply as a missing one.
            radius = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            MessageUtils.send(sender, "admin-usage", "%usage%", "/ha search <radius>");
            return;
        }

        // Checked before the lower clamp: 600 is refused outright, while 0 or -5 pass here and
        // become 1 below.
        if (radius > MAX_SEARCH_RADIUS) {
            MessageUtils.send(sender, "admin-search-too-large",
                    "%maxradius%", String.valueOf(MAX_SEARCH_RADIUS));
            return;
        }

        if (radius < 1) radius = 1;

        Player admin = (Player) sender;
        HomeManager hm = plugin.getHomeManager();
        // Results are printed in the order searchNearby returns them; nothing is sorted here.
        List<HomeManager.HomeSearchResult> results = hm.searchNearby(admin.getLocation(), radius);

        if (results.isEmpty()) {
            MessageUtils.send(sender, "admin-search-none", "%radius%", String.valueOf(radius));
            return;
        }

        sender.sendMessage(MessageUtils.formatRaw("admin-search-header", "%radius%", String.valueOf(radius)));

        for (HomeManager.HomeSearchResult result : results) {
            // Owners are named by UUID lookup, with a shortened UUID when no name is known; the
            // distance below is truncated to an int, so 12.9 blocks shows as 12.
            String ownerName = getPlayerName(result.home.getOwnerUUID());
            sender.sendMessage(MessageUtils.formatRaw("admin-search-entry",
                    "%player%", ownerName,
                    "%home%", result.home.getName(),
                    "%distance%", String.valueOf((int) result.distance)));
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  /ha count [player]
    // ═══════════════════════════════════════════════════════════════════

    private void handleCount(CommandSender sender, String[] args) {
        // With a player argument, shows that player's count against their offline limit; without
        // one, shows server totals and the ten players with the most homes.
        if (!sender.hasPermission("donuthomes.admin.count")) {
            MessageUtils.send(sender, "admin-no-permission");
            return;
        }

        HomeManager hm = plugin.getHomeManager();

        if (args.length >= 2) {
            // Per-player count
            OfflinePlayer target = resolvePlayer(args[1]);
            if (target == null) {
                MessageUtils.send(sender, "admin-player-not-found", "%player%", args[1]);
                return;
            }

            String playerName = target.getName() != null ? target.getName() : args[1];
            int count = hm.getHomeCount(target.getUniqueId());
            int max = hm.getMaxHomesOffline(target.getUniqueId());
            String maxStr = (max == Integer.MAX_VALUE) ? "∞" : String.valueOf(max);

            sender.sendMessage(MessageUtils.formatRaw("admin-count-player",
                    "%player%", playerName,
                    "%count%", String.valueOf(count),
                    "%max%", maxStr));
        } else {
            // Server-wide count
            List<UUID> players = hm.getAllPlayersWithHomes();
            // The total home count is taken from HomeManager directly rather than summed from the
            // per-player counts below.
            int totalHomes = hm.getTotalHomeCount();

            sender.sendMessage(MessageUtils.getMessageRaw("admin-count-header"));
            sender.sendMessage(MessageUtils.formatRaw("admin-count-total-players",
                    "%players%", String.valueOf(players.size())));
            sender.sendMessage(MessageUtils.formatRaw("admin-count-total-homes",
                    "%homes%", String.valueOf(totalHomes)));

            // The top list is skipped when nobody has homes, leaving just the two total lines.
            if (!players.isEmpty()) {
                sender.sendMessage(MessageUtils.colorize(" &7"));
                sender.sendMessage(MessageUtils.colorize(" &#55CDFC&lTop Players:"));

                // Sort players by home count (descending)
                List<Map.Entry<UUID, Integer>> sorted = new ArrayList<>();
                // Each player's count is fetched once into an entry, so the sort compares stored
                // numbers instead of calling HomeManager again per comparison.
                for (UUID uuid : players) {
                    sorted.add(new AbstractMap.SimpleEntry<>(uuid, hm.getHomeCount(uuid)));
                }
                // b minus a sorts descending: counts 2, 7, 4 come out as 7, 4, 2; ties keep their
                // order from getAllPlayersWithHomes because List.sort is stable.
                sorted.sort((a, b) -> b.getValue() - a.getValue());

                // Show top 10
                int shown = 0;
                for (Map.Entry<UUID, Integer> entry : sorted) {
                    // Stops after ten lines; with ten players or fewer, all are shown.
                    if (shown >= 10) break;
                    String name = getPlayerName(entry.getKey());
                    int max = hm.getMaxHomesOffline(entry.getKey());
                    String maxStr = (max == Integer.MAX_VALUE) ? "∞" : String.valueOf(max);
                    sender.sendMessage(MessageUtils.formatRaw("admin-count-player",
                            "%player%", name, "%count%", String.valueOf(entry.getValue()), "%max%", maxStr));
                    shown++;
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  /ha limit <player>
    // ═══════════════════════════════════════════════════════════════════

    private void handleLimit(CommandSender sender, String[] args) {
        // Reports a player's home count and limit, choosing how the limit is worked out by whether
        // the target is online.
        if (!sender.hasPermission("donuthomes.admin.limit")) {
            MessageUtils.send(sender, "admin-no-permission");
            return;
        }

        if (args.length < 2) {
            MessageUtils.send(sender, "admin-usage", "%usage%", "/ha limit <player>");
            return;
        }

        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            MessageUtils.send(sender, "admin-player-not-found", "%player%", args[1]);
            return;
        }

        String playerName = target.getName() != null ? target.getName() : args[1];
        HomeManager hm = plugin.getHomeManager();
        int count = hm.getHomeCount(target.getUniqueId());

        // If player is online, use their actual limit
        Player onlineTarget = target.getPlayer();
        // Online targets go through getMaxHomes with the live Player; an unlimited result gets its
        // own message key instead of a symbol.
        if (onlineTarget != null) {
            int max = hm.getMaxHomes(onlineTarget);
            if (max == Integer.MAX_VALUE) {
                MessageUtils.send(sender, "admin-limit-unlimited",
                        "%player%", playerName, "%count%", String.valueOf(count));
            } else {
                MessageUtils.send(sender, "admin-limit-info",
                        "%player%", playerName,
                        "%max%", String.valueOf(max),
                        "%count%", String.valueOf(count));
            }
        } else {
            // Player is offline — use the offline limit
            int max = hm.getMaxHomesOffline(target.getUniqueId());
            // Offline targets use getMaxHomesOffline, and a note that the player is offline is
            // appended inside the max placeholder itself, so the same admin-limit-info line
            // carries it.
            sender.sendMessage(MessageUtils.formatRaw("admin-limit-info",
                    "%player%", playerName,
                    "%max%", (max == Integer.MAX_VALUE ? "∞" : String.valueOf(max)) + " &7(default — player is offline)",
                    "%count%", String.valueOf(count)));
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  /ha reload
    // ═══════════════════════════════════════════════════════════════════

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("donuthomes.admin.reload")) {
            MessageUtils.send(sender, "admin-no-permission");
            return;
        }

        // Any exception from the reload is caught, so the sender gets the error message and the
        // console gets a severe log line and the stack trace; a successful reload is logged with
        // the sender's name.
        try {
            plugin.reloadPluginConfig();
            MessageUtils.send(sender, "admin-reload");
            plugin.getLogger().info("Config reloaded by " + sender.getName());
        } catch (Exception e) {
            MessageUtils.send(sender, "admin-reload-error");
            plugin.getLogger().severe("Failed to reload config: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Helpers
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Resolve an OfflinePlayer by name, using online-first, then cache/offline lookup.
     */
    private OfflinePlayer resolvePlayer(String name) {
        // Online players are matched by exact name before any offline lookup is tried.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;

        // Bukkit.getOfflinePlayer(String) returns an object even for names that never joined, so
        // the hasPlayedBefore check is what turns an unknown name into null, which callers report
        // as player-not-found.
        OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
        if (offline.hasPlayedBefore() || offline.isOnline()) {
            return offline;
        }
        return null;
    }

    /**
     * Get a display name for a player UUID.
     */
    private String getPlayerName(UUID uuid) {
        // The online name is tried first, then the name the server has stored for the UUID.
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) return online.getName();

        OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
        if (offline.getName() != null) return offline.getName();

        // With no known name, shows the first eight characters of the UUID string followed by
        // three dots.
        return uuid.toString().substring(0, 8) + "...";
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Tab Completion
    // ═══════════════════════════════════════════════════════════════════

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Without the base admin node nothing is suggested, matching the first check in onCommand.
        if (!sender.hasPermission("donuthomes.admin")) {
            return new ArrayList<>();
        }

        if (args.length == 1) {
            // First argument: subcommands starting with the typed prefix, so de offers delete and
            // deleteall; aliases are not offered.
            String partial = args[0].toLowerCase();
            return Arrays.stream(SUBCOMMANDS)
                    .filter(s -> s.startsWith(partial))
                    .collect(Collectors.toList());
        }

        // Second argument: online player names for subcommands that take a player, or preset radii
        // for search; player names match ignoring case.
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            String partial = args[1].toLowerCase();

            switch (sub) {
                case "list":
                case "tp":
                case "teleport":
                case "delete":
                case "del":
                case "remove":
                case "deleteall":
                case "delall":
                case "removeall":
                case "purge":
                case "set":
                case "info":
                case "count":
                case "stats":
                case "limit":
                    // Only online players are suggested, although the commands themselves accept
                    // offline players who have joined before.
                    return Bukkit.getOnlinePlayers().stream()
                            .map(Player::getName)
                            .filter(n -> n.toLowerCase().startsWith(partial))
                            .collect(Collectors.toList());

                case "search":
                case "near":
                case "nearby":
                    // The preset radii stop at 500, the same value as MAX_SEARCH_RADIUS.
                    return Arrays.asList("10", "25", "50", "100", "200", "500").stream()
                            .filter(s -> s.startsWith(partial))
                            .collect(Collectors.toList());

                default:
                    return new ArrayList<>();
            }
        }

        // Third argument depends on the subcommand: the target's own home names, the confirm
        // keyword, or sample names for set.
        if (args.length == 3) {
            String sub = args[0].toLowerCase();
            String playerName = args[1];
            String partial = args[2].toLowerCase();

            switch (sub) {
                case "tp":
                case "teleport":
                case "delete":
                case "del":
                case "remove":
                case "info": {
                    // Try to tab-complete with target player's homes
                    OfflinePlayer target = resolvePlayer(playerName);
                    // resolvePlayer lets homes of offline players who have joined before be
                    // completed too; an unknown name yields no suggestions.
                    if (target != null) {
                        HomeManager hm = plugin.getHomeManager();
                        return hm.getHomeNames(target.getUniqueId()).stream()
                                .filter(n -> n.toLowerCase().startsWith(partial))
                                .collect(Collectors.toList());
                    }
                    return new ArrayList<>();
                }

                case "deleteall":
                case "delall":
                case "removeall":
                case "purge":
                    // Only confirm is offered, and only while the typed text is a prefix of it.
                    return Collections.singletonList("confirm").stream()
                            .filter(s -> s.startsWith(partial))
                            .collect(Collectors.toList());

                // Sample names are only suggestions and go through the same validation in
                // handleSet as typed names.
                case "set":
                    // Suggest common home names
                    return Arrays.asList("home1", "home2", "home3", "home4", "home5",
                            "base", "spawn").stream()
                            .filter(s -> s.startsWith(partial))
                            .collect(Collectors.toList());

                default:
                    return new ArrayList<>();
            }
        }

        // Four or more arguments get no suggestions.
        return new ArrayList<>();
    }
}
