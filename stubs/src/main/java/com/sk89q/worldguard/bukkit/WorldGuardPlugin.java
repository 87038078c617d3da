package com.sk89q.worldguard.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

/**
 * Stand-in for the WorldGuard plugin, installed by the stand-in server when started with
 * "WorldGuard".
 */
public class WorldGuardPlugin extends JavaPlugin {
	
	private static WorldGuardPlugin inst;
	
	public WorldGuardPlugin() {
		inst = this;
		WorldGuard.reset();
	}
	
	public static WorldGuardPlugin inst() {
		return inst;
	}
	
	public LocalPlayer wrapPlayer(Player player) {
		return new LocalPlayer(player);
	}
	
	/**
	 * The 6.x way to reach the flag registry.
	 */
	public FlagRegistry getFlagRegistry() {
		return WorldGuard.getInstance().getFlagRegistry();
	}
}
