/*
 * Stores homes in one YamlConfiguration that init loads and then keeps in memory. Each write sets
 * fields under the home's path and rewrites the whole file. Reads rebuild Home objects from the
 * in-memory sections: getHome reads one section, getHomes gathers a player's names and sorts them
 * by order, and getAllHomes and getTotalHomeCount build on getAllPlayersWithHomes and getHomes.
 * init must run first, because file and data stay null until it does.
 */
package CalnoVel.donutHomes.storage;

import CalnoVel.donutHomes.DonutHomes;
import CalnoVel.donutHomes.models.Home;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps every home in homes.yml in the data folder, as homes.<owner uuid>.<name>.<field>, and
 * saves the file after every change.
 */
public class YamlStorageHandler implements IStorageHandler {

    private final DonutHomes plugin;
    private File file;
    private YamlConfiguration data;

    public YamlStorageHandler(DonutHomes plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() {
        file = new File(plugin.getDataFolder(), "homes.yml");
        // loadConfiguration gives an empty configuration when the file is missing, and the save
        // that follows creates the file at once.
        data = YamlConfiguration.loadConfiguration(file);
        save();
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save homes.yml: " + e.getMessage());
        }
    }

    /**
     * The name is used as given as the last key, so "Base" and "base" are different paths. For
     * example, it gives homes.<uuid>.base.
     */
    private String path(UUID playerId, String name) {
        return "homes." + playerId + "." + name;
    }

    @Override
    public void saveHome(Home home) {
        String path = path(home.getOwnerUUID(), home.getName());
        data.set(path + ".world", home.getWorldName());
        data.set(path + ".x", home.getX());
        data.set(path + ".y", home.getY());
        data.set(path + ".z", home.getZ());
        data.set(path + ".yaw", home.getYaw());
        data.set(path + ".pitch", home.getPitch());
        // The keys "created" and "order" differ from the field names; getHome reads the same keys
        // back.
        data.set(path + ".created", home.getCreatedAt());
        data.set(path + ".order", home.getOrder());
        save();
    }

    @Override
    public void deleteHome(UUID playerId, String name) {
        // Setting null removes the home's whole section, which can leave an empty owner section
        // behind.
        data.set(path(playerId, name), null);
        save();
    }

    @Override
    public void deleteAllHomes(UUID playerId) {
        data.set("homes." + playerId, null);
        save();
    }

    @Override
    public Home getHome(UUID playerId, String name) {
        ConfigurationSection section = data.getConfigurationSection(path(playerId, name));
        if (section == null) return null;
        // yaw and pitch are read back with getDouble and narrowed to float. Missing numbers read
        // as 0.
        return new Home(name, playerId, section.getString("world"),
                section.getDouble("x"), section.getDouble("y"), section.getDouble("z"),
                (float) section.getDouble("yaw"), (float) section.getDouble("pitch"),
                section.getLong("created"), section.getInt("order"));
    }

    @Override
    public List<Home> getHomes(UUID playerId) {
        List<Home> homes = new ArrayList<>();
        ConfigurationSection section = data.getConfigurationSection("homes." + playerId);
        if (section == null) return homes;
        for (String name : section.getKeys(false)) {
            homes.add(getHome(playerId, name));
        }
        // Keys come back in file order; sorting by order gives the same order as SQLite's ORDER BY
        // home_order.
        homes.sort(Comparator.comparingInt(Home::getOrder));
        return homes;
    }

    @Override
    public Map<UUID, List<Home>> getAllHomes() {
        Map<UUID, List<Home>> all = new LinkedHashMap<>();
        // Owners are visited in the order of their keys in the file.
        for (UUID playerId : getAllPlayersWithHomes()) {
            all.put(playerId, getHomes(playerId));
        }
        return all;
    }

    @Override
    public List<UUID> getAllPlayersWithHomes() {
        List<UUID> players = new ArrayList<>();
        ConfigurationSection section = data.getConfigurationSection("homes");
        if (section == null) return players;
        for (String key : section.getKeys(false)) {
            // A player whose last home was deleted may leave an empty section behind.
            ConfigurationSection homes = section.getConfigurationSection(key);
            if (homes != null && !homes.getKeys(false).isEmpty()) {
                players.add(UUID.fromString(key));
            }
        }
        return players;
    }

    @Override
    public int getTotalHomeCount() {
        int total = 0;
        // Counts by rebuilding every Home from the configuration.
        for (List<Home> homes : getAllHomes().values()) {
            total += homes.size();
        }
        return total;
    }

    @Override
    public void close() {
        // Nothing is held open, so closing just writes the file once more.
        save();
    }
}
