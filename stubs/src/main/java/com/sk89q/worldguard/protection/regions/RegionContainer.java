package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

/**
 * Stand-in for WorldGuard's RegionContainer: one RegionManager a world.
 */
public class RegionContainer {
	
	private Map<String, RegionManager> managers = new HashMap<>();
	
	/**
	 * Never null here; WorldGuard's can return null for a world.
	 */
	public RegionManager get(World world) {
		return managers.computeIfAbsent(world.getName(), name -> new RegionManager());
	}
	
	public RegionQuery createQuery() {
		return new RegionQuery(this);
	}
}
