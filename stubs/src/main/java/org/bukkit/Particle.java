// Stand-in for the Bukkit/Paper server API: particles.
package org.bukkit;

public enum Particle {
    PORTAL, END_ROD
}
