/*
 * Serves each player's homes from an in-memory cache keyed by UUID, filling it from the storage
 * handler on first access. A player's entry is reloaded after every write, so the cache follows
 * storage. Limits come from permissions matched against the keys of the max-homes config section,
 * and page counts for listings are derived from that limit. Server-wide queries such as nearby
 * search and totals go straight to storage rather than through the cache.
 */
package CalnoVel.donutHomes.managers;

import CalnoVel.donutHomes.DonutHomes;
import CalnoVel.donutHomes.models.Home;
import CalnoVel.donutHomes.storage.IStorageHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class HomeManager {

    private final DonutHomes plugin;
    private IStorageHandler storageHandler;
    private final Map<UUID, List<Home>> cache;

    public HomeManager(DonutHomes plugin, IStorageHandler storageHandler) {
        this.plugin = plugin;
        this.storageHandler = storageHandler;
        this.cache = new HashMap<>();
    }

    /**
     * Hands on the handler that a reload opened, so the closed one is no longer used.
     */
    public void setStorageHandler(IStorageHandler storageHandler) {
        this.storageHandler = storageHandler;
    }

    public void loadPlayerHomes(UUID uuid) {
        List<Home> homes = storageHandler.getHomes(uuid);
        cache.put(uuid, homes);
    }

    public void unloadPlayerHomes(UUID uuid) {
        cache.remove(uuid);
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * Loads on a miss and returns the cached list itself, not a copy; public readers get a copy
     * through getHomes or single elements.
     */
    private List<Home> getPlayerHomes(UUID uuid) {
        if (!cache.containsKey(uuid)) {
            loadPlayerHomes(uuid);
        }
        return cache.getOrDefault(uuid, new ArrayList<>());
    }

    public List<Home> getHomes(UUID uuid) {
        return new ArrayList<>(getPlayerHomes(uuid));
    }

    /**
     * Names match case-insensitively, and the first match in list order wins.
     */
    public Home getHome(UUID uuid, String name) {
        List<Home> homes = getPlayerHomes(uuid);
        for (Home home : homes) {
            if (home.getName().equalsIgnoreCase(name)) {
                return home;
            }
        }
        return null;
    }

    public Home getHomeByIndex(UUID uuid, int index) {
        List<Home> homes = getPlayerHomes(uuid);
        if (index >= 0 && index < homes.size()) {
            return homes.get(index);
        }
        return null;
    }

    public int getHomeCount(UUID uuid) {
        return getPlayerHomes(uuid).size();
    }

    public boolean homeExists(UUID uuid, String name) {
        return getHome(uuid, name) != null;
    }

    /**
     * Overwriting an existing name keeps its order slot, so its place in listings stays the same,
     * while a new name takes the next order from storage. The cache is reloaded afterward so later
     * reads agree with what was saved.
     */
    public Home setHome(String name, UUID uuid, Location location) {
        Home existing = getHome(uuid, name);
        int order;
        if (existing != null) {
            order = existing.getOrder();
        } else {
            order = storageHandler.getNextOrder(uuid);
        }

        Home home = new Home(name, uuid, location, order);
        storageHandler.saveHome(home);

        loadPlayerHomes(uuid);
        return home;
    }

    public void deleteHome(UUID uuid, String name) {
        // The name is lowercased before it goes to storage, while lookups in this class ignore
        // case.
        storageHandler.deleteHome(uuid, name.toLowerCase());
        loadPlayerHomes(uuid);
    }

    public int deleteAllHomes(UUID uuid) {
        // The count is taken before deleting because it is the return value. The cache entry is
        // then dropped rather than reloaded, so the next read loads afresh.
        int count = getHomeCount(uuid);
        storageHandler.deleteAllHomes(uuid);
        cache.remove(uuid);
        return count;
    }

    /**
     * The unlimited permission wins outright. Otherwise the result is the largest value among
     * default and every section key for which the player holds donuthomes.homes.<key>. Example:
     * with default 5, vip 10 and mvp 20, holding only vip gives 10. A tier below default never
     * lowers the limit, and a missing section gives 5.
     */
    public int getMaxHomes(Player player) {
        if (player.hasPermission("donuthomes.homes.unlimited")) {
            return Integer.MAX_VALUE;
        }

        ConfigurationSection section = plugin.getConfig().getConfigurationSection("max-homes");
        if (section == null) return 5;

        int max = section.getInt("default", 5);

        for (String key : section.getKeys(false)) {
            if (key.equals("default")) continue;
            if (player.hasPermission("donuthomes.homes." + key)) {
                int value = section.getInt(key);
                if (value > max) {
                    max = value;
                }
            }
        }

        return max;
    }

    /**
     * An online player gets the full permission check; an offline one gets only the default limit,
     * whatever tiers they hold.
     */
    public int getMaxHomesOffline(UUID uuid) {
        Player player = plugin.getServer().getPlayer(uuid);
        if (player != null) {
            return getMaxHomes(player);
        }
        return plugin.getConfig().getInt("max-homes.default", 5);
    }

    public boolean canSetHome(Player player) {
        int max = getMaxHomes(player);
        // A player already at exactly the limit is refused.
        if (max == Integer.MAX_VALUE) return true;
        return getHomeCount(player.getUniqueId()) < max;
    }

    public List<String> getHomeNames(UUID uuid) {
        List<String> names = new ArrayList<>();
        for (Home home : getHomes(uuid)) {
            names.add(home.getName());
        }
        return names;
    }

    public int getHomesPerPage() {
        return plugin.getConfig().getInt("homes-per-page", 5);
    }

    public int getTotalPages(Player player) {
        int max = getMaxHomes(player);
        if (max == Integer.MAX_VALUE) {
            // Unlimited: pages cover the existing homes plus room for one more page
            int count = getHomeCount(player.getUniqueId());
            int perPage = getHomesPerPage();
            // Example: 7 homes at 5 per page gives ceil(12 / 5) = 3 pages, the last one empty for
            // new homes.
            return Math.max(1, (int) Math.ceil((double) (count + perPage) / perPage));
        }
        int perPage = getHomesPerPage();
        // Limited players get enough pages for their cap: a max of 12 at 5 per page is ceil(2.4) =
        // 3 pages.
        return Math.max(1, (int) Math.ceil((double) max / perPage));
    }

    public Map<UUID, List<Home>> getAllHomes() {
        return storageHandler.getAllHomes();
    }

    public List<UUID> getAllPlayersWithHomes() {
        return storageHandler.getAllPlayersWithHomes();
    }

    public int getTotalHomeCount() {
        return storageHandler.getTotalHomeCount();
    }

    /**
     * Scans every stored home, not only cached ones, and keeps those in the center's world within
     * the radius. Distances are compared squared so only hits need a square root. Example: radius
     * 10 gives 100, and a home offset by 6, 0, 8 scores 100, so it is kept at distance 10. Results
     * come back nearest first.
     */
    public List<HomeSearchResult> searchNearby(Location center, double radius) {
        List<HomeSearchResult> results = new ArrayList<>();
        Map<UUID, List<Home>> allHomes = getAllHomes();

        double radiusSq = radius * radius;

        for (Map.Entry<UUID, List<Home>> entry : allHomes.entrySet()) {
            for (Home home : entry.getValue()) {
                if (!home.getWorldName().equals(center.getWorld().getName())) continue;
                double distSq = distanceSquared(center, home);
                if (distSq <= radiusSq) {
                    results.add(new HomeSearchResult(home, Math.sqrt(distSq)));
                }
            }
        }

        results.sort(Comparator.comparingDouble(r -> r.distance));
        return results;
    }

    private double distanceSquared(Location loc, Home home) {
        double dx = loc.getX() - home.getX();
        double dy = loc.getY() - home.getY();
        double dz = loc.getZ() - home.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Pairs a home with its straight-line distance from the search center.
     */
    public static class HomeSearchResult {
        public final Home home;
        public final double distance;

        public HomeSearchResult(Home home, double distance) {
            this.home = home;
            this.distance = distance;
        }
    }

}
