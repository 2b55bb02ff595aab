// Stand-in for the Paper server's scheduler: tasks wait for their tick, which the server advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(long tick, Runnable runnable) {}

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(currentTick + Math.max(1, delay), task));
    }

    /** Moves to the next tick and runs the tasks that are due by then, in the order they came. */
    public void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        tasks.removeIf(task -> task.tick() <= currentTick && due.add(task));
        due.forEach(task -> task.runnable().run());
    }
}
