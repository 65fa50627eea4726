// Stand-in for the Bukkit/Paper server API: runs tasks by server ticks.
package standin;

import java.util.*;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public StandInScheduler(StandInServer server) {
        this.server = server;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    /**
     * Unlike Bukkit, the plugin is not checked for being enabled, so no
     * IllegalPluginAccessException is thrown.
     */
    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task t = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** Advances one tick and runs the tasks due, earliest first, then in the order scheduled. */
    public void tick() {
        currentTick++;
        List<Task> due = tasks.stream().filter(t -> t.next <= currentTick).sorted(Comparator.comparingLong(t -> t.next)).toList();
        for (Task t : due) {
            if (t.cancelled) {
                continue;
            }
            try {
                t.runnable.run();
            } catch (Throwable e) {
                server.log(Level.SEVERE, "Task of " + t.plugin.getName() + " failed: " + StandInServer.trace(e));
            }
            if (t.period > 0) {
                t.next += t.period;
            } else {
                t.cancelled = true;
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }

    public void cancelAll() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
    }

    private static class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long next;
        boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
