/*
 * Starts the homes plugin. On enable it saves the default config, builds the storage backend named
 * in config, and creates the cooldown, home and teleport managers and the two GUIs. It then binds
 * five commands to their executors and registers the teleport manager and both GUIs as event
 * listeners. The order matters: HomeManager takes the storage handler in its constructor, and
 * registerCommands reads homeManager for the shared tab completer. Other classes reach these
 * objects through the static instance and the getters.
 */
package CalnoVel.donutHomes;

import CalnoVel.donutHomes.commands.DelHomeCommand;
import CalnoVel.donutHomes.commands.HomeAdminCommand;
import CalnoVel.donutHomes.commands.HomeCommand;
import CalnoVel.donutHomes.commands.HomeTabCompleter;
import CalnoVel.donutHomes.commands.HomesListCommand;
import CalnoVel.donutHomes.commands.SetHomeCommand;
import CalnoVel.donutHomes.gui.ConfirmGUI;
import CalnoVel.donutHomes.gui.HomeGUI;
import CalnoVel.donutHomes.managers.CooldownManager;
import CalnoVel.donutHomes.managers.HomeManager;
import CalnoVel.donutHomes.managers.TeleportManager;
import CalnoVel.donutHomes.storage.IStorageHandler;
import CalnoVel.donutHomes.storage.SQLiteStorageHandler;
import CalnoVel.donutHomes.storage.StorageType;
import CalnoVel.donutHomes.storage.YamlStorageHandler;
import CalnoVel.donutHomes.utils.VersionUtils;

import org.bukkit.plugin.java.JavaPlugin;

public class DonutHomes extends JavaPlugin {

    /**
     * Set first in onEnable, before any manager or GUI is built, so getInstance() returns this
     * plugin from then on.
     */
    private static DonutHomes instance;
    private HomeManager homeManager;
    private CooldownManager cooldownManager;
    private TeleportManager teleportManager;
    private IStorageHandler storageHandler;
    private HomeGUI homeGUI;
    private ConfirmGUI confirmGUI;

    @Override
    public void onEnable() {
        // Set instance
        instance = this;

        // Save default config
        saveDefaultConfig();

        // Detect server version
        VersionUtils.detectVersion();
        getLogger().info("Detected server version: " + VersionUtils.getVersionString());

        // Initialize storage
        initStorage();

        // Initialize managers
        this.cooldownManager = new CooldownManager(this);
        // storageHandler must already exist from initStorage; reloadPluginConfig later swaps it
        // through setStorageHandler.
        this.homeManager = new HomeManager(this, storageHandler);
        this.teleportManager = new TeleportManager(this);

        // Initialize GUIs
        this.homeGUI = new HomeGUI(this);
        this.confirmGUI = new ConfirmGUI(this);

        // Register commands
        registerCommands();

        // Register listeners
        getServer().getPluginManager().registerEvents(teleportManager, this);
        getServer().getPluginManager().registerEvents(homeGUI, this);
        getServer().getPluginManager().registerEvents(confirmGUI, this);

        getLogger().info("DonutHomes has been enabled! (v" + getDescription().getVersion() + ")");
    }

    @Override
    public void onDisable() {
        // Cancel all pending teleports
        if (teleportManager != null) {
            // The null checks cover a disable after an enable that threw partway, when these
            // fields may never have been assigned.
            teleportManager.cancelAll();
        }

        // Close storage
        if (storageHandler != null) {
            storageHandler.close();
        }

        getLogger().info("DonutHomes has been disabled!");
    }

    private void initStorage() {
        // Matching ignores case, so 'sqlite' becomes SQLITE; a missing key falls back to YAML, and
        // an unknown name such as 'MYSQL' is logged and also falls back to YAML.
        String storageTypeStr = getConfig().getString("storage-type", "YAML").toUpperCase();
        StorageType storageType;

        try {
            storageType = StorageType.valueOf(storageTypeStr);
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid storage type: " + storageTypeStr + ". Defaulting to YAML.");
            storageType = StorageType.YAML;
        }

        switch (storageType) {
            case SQLITE:
                storageHandler = new SQLiteStorageHandler(this);
                break;
            case YAML:
            default:
                storageHandler = new YamlStorageHandler(this);
                break;
        }

        // Also runs on every reload, against a fresh handler created after the old one was closed.
        storageHandler.init();
        getLogger().info("Using storage: " + storageType.name());
    }

    private void registerCommands() {
        // One completer is shared by /home, /sethome and /delhome; /homes gets none, and
        // /homeadmin completes for itself.
        HomeTabCompleter tabCompleter = new HomeTabCompleter(homeManager);

        // /home command
        HomeCommand homeCommand = new HomeCommand(this);
        // getCommand returns null for a name not declared in the plugin's command list, so each
        // name here must be declared there or enable fails with a NullPointerException.
        getCommand("home").setExecutor(homeCommand);
        getCommand("home").setTabCompleter(tabCompleter);

        // /sethome command
        SetHomeCommand setHomeCommand = new SetHomeCommand(this);
        getCommand("sethome").setExecutor(setHomeCommand);
        getCommand("sethome").setTabCompleter(tabCompleter);

        // /delhome command
        DelHomeCommand delHomeCommand = new DelHomeCommand(this);
        getCommand("delhome").setExecutor(delHomeCommand);
        getCommand("delhome").setTabCompleter(tabCompleter);

        // /homes command
        HomesListCommand homesListCommand = new HomesListCommand(this);
        getCommand("homes").setExecutor(homesListCommand);

        // /homeadmin command
        HomeAdminCommand homeAdminCommand = new HomeAdminCommand(this);
        getCommand("homeadmin").setExecutor(homeAdminCommand);
        getCommand("homeadmin").setTabCompleter(homeAdminCommand);
    }

    /**
     * Config is reread first so initStorage sees the new storage-type. The old handler is closed
     * before the new one is built. homeManager is then pointed at the new handler and its cache is
     * dropped, so homes are reread from the new backend. All cooldowns are reset as well.
     */
    public void reloadPluginConfig() {
        reloadConfig();
        if (storageHandler != null) {
            storageHandler.close();
        }
        initStorage();
        homeManager.setStorageHandler(storageHandler);
        homeManager.clearCache();
        cooldownManager.clearAll();
    }

    // Getters
    public static DonutHomes getInstance() {
        return instance;
    }

    public HomeManager getHomeManager() {
        return homeManager;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public TeleportManager getTeleportManager() {
        return teleportManager;
    }

    public IStorageHandler getStorageHandler() {
        return storageHandler;
    }

    public HomeGUI getHomeGUI() {
        return homeGUI;
    }

    public ConfirmGUI getConfirmGUI() {
        return confirmGUI;
    }
}
