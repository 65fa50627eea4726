// Stand-in for the Bukkit/Paper server API: the server: plugins, players, commands, events, permissions and ticks.
package standin;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Consumer;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager {
    private final File root;
    private final File playedFile;
    private final Set<String> played = new LinkedHashSet<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInConsole console = new StandInConsole(this);
    private final List<String> log = new ArrayList<>();
    private Consumer<String> output = line -> { };

    private record Registered(Listener listener, Method method, EventHandler handler, Plugin plugin) {
    }

    public record Offline(UUID getUniqueId, String getName, boolean hasPlayedBefore) implements OfflinePlayer {
        @Override
        public boolean isOnline() {
            return getPlayer() != null;
        }

        @Override
        public Player getPlayer() {
            return Bukkit.getPlayer(getUniqueId);
        }
    }

    public StandInServer(File root) {
        this.root = root;
        this.playedFile = new File(root, "standin-players.txt");
        try {
            if (playedFile.exists()) {
                played.addAll(Files.readAllLines(playedFile.toPath()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String world : List.of("world", "world_nether")) {
            worlds.put(world, new StandInWorld(this, world));
        }
        Bukkit.setServer(this);
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static String trace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString().trim();
    }

    public JavaPlugin loadPlugin(File jar) {
        try {
            return loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()) {
                @Override
                public URL getResource(String name) {
                    URL own = findResource(name);
                    return own != null ? own : super.getResource(name);
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Loads a plugin whose plugin.yml, classes and config.yml come from this loader, and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) {
        JavaPlugin plugin;
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
            plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load plugin", e);
        }
        String name = description.getName();
        plugin.init(this, description, new File(root, "plugins/" + name), loader, createLogger(name));
        description.getCommands().forEach((command, settings) -> {
            Map<String, Object> s = settings == null ? Map.of() : settings;
            Object a = s.get("aliases");
            List<String> aliases = a instanceof List<?> l ? l.stream().map(String::valueOf).toList() : a == null ? List.of() : List.of(a.toString());
            PluginCommand c = new PluginCommand(command, plugin, (String) s.get("usage"));
            aliases.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), c));
            // Only plain labels and aliases are registered, so a "plugin:command" line is unknown
            // here, unlike Bukkit, which also registers each command under its plugin-name prefix.
            commands.put(command.toLowerCase(), c);
        });
        description.getPermissions().forEach((node, settings) -> permissionDefaults.put(node.toLowerCase(),
            settings == null || settings.get("default") == null ? "op" : settings.get("default").toString().toLowerCase()));
        try {
            plugin.onLoad();
            plugin.onEnable();
        } catch (Throwable e) {
            log(Level.SEVERE, "Error occurred while enabling " + name + ": " + trace(e));
            commands.values().removeIf(c -> c.getPlugin() == plugin);
            handlers.removeIf(h -> h.plugin() == plugin);
            throw new IllegalStateException("Cannot enable " + name, e);
        }
        plugins.add(plugin);
        return plugin;
    }

    private Logger createLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String msg = new SimpleFormatter().formatMessage(r);
                log(r.getLevel(), "[" + name + "] " + msg + (r.getThrown() == null ? "" : "\n" + trace(r.getThrown())));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            try {
                plugins.get(i).onDisable();
            } catch (Throwable e) {
                log(Level.SEVERE, "Error occurred while disabling " + plugins.get(i).getName() + ": " + trace(e));
            }
        }
        plugins.clear();
        scheduler.cancelAll();
    }

    public void log(Level level, String message) {
        String line = "[" + level.getName() + "] " + message;
        log.add(line);
        output.accept(line);
    }

    public List<String> getLog() {
        return new ArrayList<>(log);
    }

    /** Where every log line and every line a player or the console receives goes as it happens. */
    public void setOutput(Consumer<String> output) {
        this.output = output;
    }

    void output(String line) {
        output.accept(line);
    }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, op, new Location(worlds.get("world"), 0.5, 64, 0.5));
        online.put(name.toLowerCase(), player);
        if (played.add(name)) {
            try {
                root.mkdirs();
                Files.write(playedFile.toPath(), played);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return player;
    }

    /** A player leaves: their menu closes, then PlayerQuitEvent. */
    public void quit(String name) {
        StandInPlayer player = online.get(name.toLowerCase());
        if (player != null) {
            player.closeInventory();
            callEvent(new PlayerQuitEvent(player));
            online.remove(name.toLowerCase());
        }
    }

    boolean hasPlayed(String name) {
        return played.contains(name);
    }

    public StandInConsole getConsole() {
        return console;
    }

    /** Per plugin.yml: true, false, op, not op (absent: op); an undeclared node: whether op. */
    boolean defaultPermission(String node, boolean op) {
        String d = permissionDefaults.get(node.toLowerCase());
        if (d == null) {
            return op;
        }
        return switch (d) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op", "not_op" -> !op;
            // Any other value falls back to op here, including spellings Bukkit also accepts such
            // as "notoperator" or "!admin"; Bukkit throws on a truly unknown default value while
            // loading the permissions.
            default -> op;
        };
    }

    /** Runs a command line (with or without '/') as the sender; returns whether the command exists. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            log(Level.SEVERE, "Unhandled exception executing '" + line + "': " + trace(e));
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** Completions for a partly typed line; a trailing space starts an empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null || parts.length < 2) {
            return List.of();
        }
        try {
            return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            log(Level.SEVERE, "Unhandled exception completing '" + line + "': " + trace(e));
            return List.of();
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned and the plugin's enabled state is not checked, unlike
        // Bukkit, which also registers non-public handler methods declared by the listener class
        // and throws if the plugin is disabled.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler handler = m.getAnnotation(EventHandler.class);
            if (handler != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Registered(listener, m, handler, plugin));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers match by parameter type, so one taking a supertype such as Event receives every
        // event, whereas Bukkit refuses to register a handler for an event class with no handler
        // list.
        List<Registered> matching = handlers.stream().filter(h -> h.method().getParameterTypes()[0].isInstance(event))
            .sorted(Comparator.comparing((Registered h) -> h.handler().priority())).toList();
        for (Registered h : matching) {
            if (h.handler().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException e) {
                Throwable cause = e instanceof InvocationTargetException i ? i.getCause() : e;
                log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin().getName() + ": " + trace(cause));
            }
        }
    }

    public boolean move(StandInPlayer player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to.clone());
        callEvent(event);
        if (!event.isCancelled()) {
            player.setLocation(event.getTo());
        }
        return event.isCancelled();
    }

    public boolean damage(StandInPlayer player) {
        return fire(new EntityDamageEvent(player));
    }

    /** A click on a slot of the player's open menu; false (and nothing happens) when none is open. */
    public boolean click(StandInPlayer player, int rawSlot) {
        return player.getOpenMenu() != null && fire(new InventoryClickEvent(player, player.getOpenMenu(), rawSlot));
    }

    public boolean drag(StandInPlayer player, int rawSlot) {
        return player.getOpenMenu() != null && fire(new InventoryDragEvent(player, player.getOpenMenu(), rawSlot));
    }

    private <E extends Event & Cancellable> boolean fire(E event) {
        callEvent(event);
        return event.isCancelled();
    }

    public void close(StandInPlayer player) {
        player.closeInventory();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        // The holder argument is ignored, unlike Bukkit, where the inventory's getHolder returns
        // it.
        return new StandInInventory(size, title);
    }

    @Override
    public StandInPlayer getPlayerExact(String name) {
        return online.get(name.toLowerCase());
    }

    @Override
    public StandInPlayer getPlayer(UUID id) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = getPlayerExact(name);
        // A name that is not online always gets the offline-mode UUID, whereas Bukkit in online
        // mode looks up the account's UUID.
        return player != null ? player : new Offline(offlineUuid(name), name, hasPlayed(name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer player = getPlayer(id);
        if (player != null) {
            return player;
        }
        String name = played.stream().filter(n -> offlineUuid(n).equals(id)).findFirst().orElse(null);
        return new Offline(id, name, name != null);
    }

    @Override
    public List<StandInPlayer> getOnlinePlayers() {
        // A copy taken now, unlike Bukkit, whose collection is a read-only view that follows later
        // joins and quits.
        return Collections.unmodifiableList(new ArrayList<>(online.values()));
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public String getBukkitVersion() {
        // Always this fixed string, where Bukkit reports the running server's version.
        return "1.21.4-R0.1-SNAPSHOT";
    }
}
