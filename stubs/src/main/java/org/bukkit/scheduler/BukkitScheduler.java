package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's BukkitScheduler. Delays and periods are in ticks, 20 a second.
 */
public interface BukkitScheduler {
	
	BukkitTask runTask(Plugin plugin, Runnable task);
	
	BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
	
	BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);
	
	BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
	
	BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
