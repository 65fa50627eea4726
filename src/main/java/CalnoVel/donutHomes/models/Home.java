package CalnoVel.donutHomes.models;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A named home: where it is, who owns it, when it was set and its place in the owner's list. The
 * world is kept by name, so a home outlives the world being unloaded.
 */
public class Home {

    private final String name;
    private final UUID ownerUUID;
    private final String worldName;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final long createdAt;
    private final int order;

    public Home(String name, UUID ownerUUID, Location location, int order) {
        this(name, ownerUUID, location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch(), System.currentTimeMillis(), order);
    }

    /**
     * Rebuilds a home from its stored fields.
     */
    public Home(String name, UUID ownerUUID, String worldName, double x, double y, double z,
                float yaw, float pitch, long createdAt, int order) {
        this.name = name;
        this.ownerUUID = ownerUUID;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.createdAt = createdAt;
        this.order = order;
    }

    /**
     * Returns null when the home's world is not loaded.
     */
    public Location getLocation() {
        World world = Bukkit.getWorld(worldName);
        if (world == null) return null;
        return new Location(world, x, y, z, yaw, pitch);
    }

    public String getName() {
        return name;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public String getWorldName() {
        return worldName;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getOrder() {
        return order;
    }
}
