// Stand-in for the Bukkit/Paper server API: a world.
package org.bukkit;

public interface World {
    String getName();

    void spawnParticle(Particle particle, Location location, int count, double offX, double offY, double offZ, double extra);
}
