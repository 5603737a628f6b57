// Stand-in of the Paper API: runs tasks once server time has moved on by their delay in ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(Map.entry(currentTick + delay, task));
    }

    /**
     * Moves server time on and runs the tasks that have fallen due, earliest first.
     */
    public void tick(long ticks) {
        currentTick += ticks;
        List<Map.Entry<Long, Runnable>> due = tasks.stream()
                .filter(task -> task.getKey() <= currentTick)
                .sorted(Map.Entry.comparingByKey())
                .toList();
        tasks.removeAll(due);
        due.forEach(task -> task.getValue().run());
    }
}
