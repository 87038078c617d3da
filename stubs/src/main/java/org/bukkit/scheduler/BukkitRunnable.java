package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's BukkitRunnable: a task that can schedule and cancel itself.
 */
public abstract class BukkitRunnable implements Runnable {
	
	private BukkitTask task;
	
	/**
	 * Unlike Bukkit, a second scheduling is not refused; it replaces the task.
	 */
	public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
		return task;
	}
	
	public synchronized BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
		task = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period);
		return task;
	}
	
	public synchronized void cancel() {
		if(task == null) throw new IllegalStateException("Not scheduled yet");
		task.cancel();
	}
}
