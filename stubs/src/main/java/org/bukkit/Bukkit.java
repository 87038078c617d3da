package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for Bukkit's static access to the running server.
 */
public final class Bukkit {
	
	private static Server server;
	
	public static Server getServer() {
		return server;
	}
	
	/**
	 * The host sets the server at start; a later server (one per test) replaces it.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}
	
	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
	
	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}
	
	public static String getName() {
		return server.getName();
	}
	
	public static String getVersion() {
		return server.getVersion();
	}
	
	public static String getBukkitVersion() {
		return server.getBukkitVersion();
	}
	
	public static boolean getOnlineMode() {
		// Always false here; Bukkit reports the server's online-mode setting.
		return false;
	}
	
	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}
	
	public static int broadcastMessage(String message) {
		return server.broadcastMessage(message);
	}
}
