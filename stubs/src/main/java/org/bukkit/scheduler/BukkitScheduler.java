// Stand-in (替身) for Paper's BukkitScheduler: tasks wait for the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Runnable> queued = new ArrayList<>();

    /**
     * The plugin is ignored here; Bukkit rejects a null or disabled plugin.
     */
    public void runTask(Plugin plugin, Runnable task) { queued.add(task); }

    public void tick() {
        List<Runnable> now = new ArrayList<>(queued);
        queued.clear();
        now.forEach(Runnable::run);
    }
}
