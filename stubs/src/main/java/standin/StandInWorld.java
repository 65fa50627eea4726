// Stand-in for the Bukkit/Paper server API: a world with nothing in it but players.
package standin;

import org.bukkit.*;

public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;

    public StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Recorded as "particle: NAME" by every online player in this world. */
    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offX, double offY, double offZ, double extra) {
        for (StandInPlayer p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) {
                p.record("particle", particle.name());
            }
        }
    }
}
