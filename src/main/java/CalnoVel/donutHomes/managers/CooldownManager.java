/*
 * Tracks per-player teleport cooldowns as absolute end times in milliseconds, set from the
 * teleport-cooldown config value and reported as whole seconds left. Expired entries are dropped
 * lazily when isOnCooldown finds them.
 */
package CalnoVel.donutHomes.managers;

import CalnoVel.donutHomes.DonutHomes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CooldownManager {

    private final DonutHomes plugin;
    private final Map<UUID, Long> cooldowns;

    public CooldownManager(DonutHomes plugin) {
        this.plugin = plugin;
        this.cooldowns = new HashMap<>();
    }

    public boolean isOnCooldown(UUID uuid) {
        if (!cooldowns.containsKey(uuid)) return false;

        long remaining = getRemainingCooldown(uuid);
        if (remaining <= 0) {
            cooldowns.remove(uuid);
            return false;
        }
        return true;
    }

    public long getRemainingCooldown(UUID uuid) {
        if (!cooldowns.containsKey(uuid)) return 0;

        long end = cooldowns.get(uuid);
        // Integer division truncates, so 1900 ms left reports 1 second and 900 ms reports 0.
        // isOnCooldown therefore already treats the last partial second as expired.
        long remaining = (end - System.currentTimeMillis()) / 1000;
        return Math.max(0, remaining);
    }

    public void setCooldown(UUID uuid) {
        int seconds = plugin.getConfig().getInt("teleport-cooldown", 5);
        // A zero or negative setting stores nothing, so the player stays off cooldown.
        if (seconds <= 0) return;
        cooldowns.put(uuid, System.currentTimeMillis() + (seconds * 1000L));
    }

    public void removeCooldown(UUID uuid) {
        cooldowns.remove(uuid);
    }

    public void clearAll() {
        cooldowns.clear();
    }

}
