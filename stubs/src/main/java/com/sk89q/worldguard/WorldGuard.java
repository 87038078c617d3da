package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

/**
 * Stand-in for WorldGuard's entry point (7.x API): the flag registry and the platform.
 */
public class WorldGuard {
	
	private static WorldGuard instance;
	private FlagRegistry flagRegistry = new FlagRegistry();
	private WorldGuardPlatform platform = new WorldGuardPlatform();
	
	public static WorldGuard getInstance() {
		return instance;
	}
	
	/**
	 * The host's part: each start of the WorldGuard stand-in begins with no flags and regions.
	 */
	public static void reset() {
		instance = new WorldGuard();
	}
	
	public FlagRegistry getFlagRegistry() {
		return flagRegistry;
	}
	
	public WorldGuardPlatform getPlatform() {
		return platform;
	}
}
