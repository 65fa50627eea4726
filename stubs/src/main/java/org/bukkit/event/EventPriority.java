// Stand-in for the Bukkit/Paper server API: the order handlers run in (LOWEST first).
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
