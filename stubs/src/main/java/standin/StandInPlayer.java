// Stand-in for the Bukkit/Paper server API: an online player, who records everything they see and hear.
package standin;

import java.util.*;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class StandInPlayer extends StandInSender implements Player {
    private final UUID uuid;
    private final boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location;
    private Inventory openMenu;

    public StandInPlayer(StandInServer server, String name, boolean op, Location location) {
        super(server, name);
        this.uuid = StandInServer.offlineUuid(name);
        this.op = op;
        this.location = location;
    }

    /** Sets a permission for this player, overriding its plugin.yml default. */
    public void setPermission(String node, boolean value) {
        permissions.put(node.toLowerCase(), value);
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean explicit = permissions.get(node.toLowerCase());
        return explicit != null ? explicit : server.defaultPermission(node, op);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPlayedBefore() {
        return server.hasPlayed(getName());
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uuid) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        record("teleport", String.format(Locale.ROOT, "%s %.1f %.1f %.1f", to.getWorld().getName(), to.getX(), to.getY(), to.getZ()));
        // Always succeeds and calls no PlayerTeleportEvent, unlike a real server, where a
        // cancelled teleport returns false.
        return true;
    }

    @Override
    public void sendActionBar(String message) {
        record("actionbar", message);
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored; only the sound's name is recorded.
        record("sound", sound.name());
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    public Inventory getOpenMenu() {
        return openMenu;
    }

    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        // No InventoryOpenEvent is called, so listeners cannot cancel the opening as they can in
        // Bukkit.
        openMenu = inventory;
        record("menu", inventory instanceof StandInInventory s ? s.getTitle() : "");
    }

    @Override
    public void closeInventory() {
        Inventory closed = openMenu;
        if (closed != null) {
            openMenu = null;
            server.callEvent(new InventoryCloseEvent(this, closed));
        }
    }
}
