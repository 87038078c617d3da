package com.sk89q.worldguard.protection.regions;

import java.util.LinkedHashSet;
import java.util.Set;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;

/**
 * Stand-in for WorldGuard's RegionQuery: finds the regions that hold a location.
 */
public class RegionQuery {
	
	private RegionContainer container;
	
	RegionQuery(RegionContainer container) {
		this.container = container;
	}
	
	/**
	 * WorldGuard also passes the world's global region to the result; this stub does not.
	 */
	public ApplicableRegionSet getApplicableRegions(Location location) {
		Set<ProtectedRegion> regions = new LinkedHashSet<>();
		for(ProtectedRegion region : container.get(location.getExtent()).getRegions()) {
			if(region.contains(location.toBlockPoint())) regions.add(region);
		}
		return new ApplicableRegionSet(regions);
	}
}
