package com.sk89q.worldguard.protection.managers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * Stand-in for WorldGuard's RegionManager: the regions of one world, by id.
 */
public class RegionManager {
	
	private Map<String, ProtectedRegion> regions = new LinkedHashMap<>();
	
	public void addRegion(ProtectedRegion region) {
		regions.put(region.getId().toLowerCase(), region);
	}
	
	public ProtectedRegion getRegion(String id) {
		return regions.get(id.toLowerCase());
	}
	
	/**
	 * WorldGuard's getRegions returns a map by id; this stub returns only the regions.
	 */
	public Collection<ProtectedRegion> getRegions() {
		return regions.values();
	}
}
