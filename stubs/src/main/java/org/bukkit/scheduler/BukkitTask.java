// Stand-in for the Bukkit/Paper server API: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();

    boolean isCancelled();
}
