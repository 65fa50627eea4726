/*
 * Runs the teleport-to-home flow and listens for the events that interrupt it. teleportToHome
 * checks the cooldown unless the player bypasses it, then either teleports at once or starts a
 * per-player warmup task that ticks once a second. Pending tasks and the position each warmup
 * started from are kept in two UUID-keyed maps that change together: cancelPending clears both,
 * and the move, damage and quit handlers call it to abort a warmup. A finished teleport starts the
 * cooldown through CooldownManager.
 */
package CalnoVel.donutHomes.managers;

import CalnoVel.donutHomes.DonutHomes;
import CalnoVel.donutHomes.models.Home;
import CalnoVel.donutHomes.utils.MessageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TeleportManager implements Listener {

    private final DonutHomes plugin;
    /**
     * Holds at most one warmup task per player, because teleportToHome cancels any earlier one
     * before adding a new one.
     */
    private final Map<UUID, BukkitTask> pendingTeleports;
    /**
     * Where each warmup began, compared block by block against move targets.
     */
    private final Map<UUID, Location> startLocations;

    public TeleportManager(DonutHomes plugin) {
        this.plugin = plugin;
        this.pendingTeleports = new HashMap<>();
        this.startLocations = new HashMap<>();
    }

    public void teleportToHome(Player player, Home home) {
        // The cooldown is checked before the world check, so a player on cooldown only hears about
        // the cooldown.
        if (!player.hasPermission("donuthomes.bypass.cooldown")) {
            CooldownManager cm = plugin.getCooldownManager();
            if (cm.isOnCooldown(player.getUniqueId())) {
                MessageUtils.send(player, "cooldown-active", "%seconds%", String.valueOf(cm.getRemainingCooldown(player.getUniqueId())));
                return;
            }
        }

        Location location = home.getLocation();
        // A null location is treated as the home's world being gone, and nothing further runs.
        if (location == null) {
            player.sendMessage(MessageUtils.colorize(MessageUtils.getMessageRaw("prefix") + "&cThe world for this home no longer exists!"));
            return;
        }

        int warmup = plugin.getConfig().getInt("teleport-warmup", 3);

        if (warmup > 0 && !player.hasPermission("donuthomes.bypass.warmup")) {
            // Cancelling any earlier warmup keeps one task per player. The position is cloned so
            // it stays fixed while the player moves.
            cancelPending(player.getUniqueId());
            startLocations.put(player.getUniqueId(), player.getLocation().clone());

            MessageUtils.send(player, "warmup-start", "%seconds%", String.valueOf(warmup));
            playSound(player, "warmup-start");

            // Counts down once per second and teleports when it reaches zero
            BukkitTask task = new BukkitRunnable() {
                int countdown = warmup;

                @Override
                public void run() {
                    // A player who has left makes the task clear their entries and stop itself.
                    if (!player.isOnline()) {
                        cancelPending(player.getUniqueId());
                        cancel();
                        return;
                    }

                    // The first run comes 20 ticks after scheduling and then every 20 ticks. With
                    // a warmup of 3 the counter reads 2, 1, 0, and the teleport happens on the
                    // third run, about three seconds in.
                    countdown--;

                    if (plugin.getConfig().getBoolean("particles.enabled", true)) {
                        spawnWarmupParticles(player);
                    }

                    String actionBar = plugin.getConfig().getString("messages.actionbar-warmup", "&#55CDFC⌂ &fTeleporting in &b%seconds%s &f...");
                    player.sendActionBar(MessageUtils.colorize(actionBar.replace("%seconds%", String.valueOf(countdown))));

                    if (countdown <= 0) {
                        performTeleport(player, home, location);
                        pendingTeleports.remove(player.getUniqueId());
                        startLocations.remove(player.getUniqueId());
                        cancel();
                    }
                }
            }.runTaskTimer(plugin, 20L, 20L);

            pendingTeleports.put(player.getUniqueId(), task);
        } else {
            performTeleport(player, home, location);
        }
    }

    private void performTeleport(Player player, Home home, Location location) {
        // Loads the destination chunk before teleporting. The cooldown starts only after arrival,
        // and players who bypass the cooldown check still get one set.
        location.getChunk().load();
        player.teleport(location);

        playSound(player, "teleport");

        if (plugin.getConfig().getBoolean("particles.enabled", true)) {
            spawnTeleportParticles(location);
        }

        plugin.getCooldownManager().setCooldown(player.getUniqueId());
        MessageUtils.send(player, "home-teleported", "%home%", home.getName());
    }

    private void spawnWarmupParticles(Player player) {
        try {
            String particleStr = plugin.getConfig().getString("particles.type", "PORTAL");
            // Particle.valueOf throws on an unknown name; the catch turns a bad config value into
            // no particles rather than a failed tick.
            Particle particle = Particle.valueOf(particleStr);
            Location loc = player.getLocation().add(0, 1, 0);
            player.getWorld().spawnParticle(particle, loc, 30, 0.5, 1.0, 0.5, 0.01);
        } catch (Exception ignored) {}
    }

    private void spawnTeleportParticles(Location location) {
        try {
            location.getWorld().spawnParticle(Particle.PORTAL, location.clone().add(0, 1, 0), 50, 0.5, 1.0, 0.5, 0.5);
            location.getWorld().spawnParticle(Particle.END_ROD, location.clone().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.05);
        } catch (Exception ignored) {}
    }

    public void playSound(Player player, String soundKey) {
        try {
            String soundStr = plugin.getConfig().getString("sounds." + soundKey);
            // An absent or empty sounds.<key> entry means no sound, and an unknown sound name is
            // swallowed by the catch.
            if (soundStr == null || soundStr.isEmpty()) return;
            Sound sound = Sound.valueOf(soundStr);
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (Exception ignored) {}
    }

    public void cancelPending(UUID uuid) {
        BukkitTask task = pendingTeleports.remove(uuid);
        if (task != null) {
            task.cancel();
        }
        startLocations.remove(uuid);
    }

    public void cancelAll() {
        // Every task is cancelled before the maps are cleared, so no task keeps firing after its
        // entry is gone.
        for (BukkitTask task : pendingTeleports.values()) {
            task.cancel();
        }
        pendingTeleports.clear();
        startLocations.clear();
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerMove(PlayerMoveEvent event) {
        // Runs at MONITOR priority and does not skip move events that other handlers cancelled.
        if (!plugin.getConfig().getBoolean("cancel-on-move", true)) return;

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (!pendingTeleports.containsKey(uuid)) return;

        Location from = startLocations.get(uuid);
        Location to = event.getTo();

        if (from == null || to == null) return;

        // Only block coordinates count, so turning the head or moving within the starting block
        // keeps the warmup going. Any change of block cancels it.
        if (from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ()) {
            cancelPending(uuid);
            MessageUtils.send(player, "warmup-cancelled-move");
            playSound(player, "cancel");
            String cancelBar = plugin.getConfig().getString("messages.actionbar-cancel", "&#E74C3C✘ Teleport cancelled");
            player.sendActionBar(MessageUtils.colorize(cancelBar));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!plugin.getConfig().getBoolean("cancel-on-damage", true)) return;
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        UUID uuid = player.getUniqueId();

        // Any damage to a player with a pending warmup cancels it; damage another handler cancelled
        // never reaches here.
        if (!pendingTeleports.containsKey(uuid)) return;

        cancelPending(uuid);
        MessageUtils.send(player, "warmup-cancelled-damage");
        playSound(player, "cancel");
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Clears all per-player state on quit: the pending warmup, the cached homes and the
        // cooldown, so a cooldown does not carry over a rejoin.
        UUID uuid = event.getPlayer().getUniqueId();
        cancelPending(uuid);
        plugin.getHomeManager().unloadPlayerHomes(uuid);
        plugin.getCooldownManager().removeCooldown(uuid);
    }

}
