package com.sk89q.worldguard.protection;

import java.util.Set;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * Stand-in for WorldGuard's ApplicableRegionSet: the regions at one place.
 */
public class ApplicableRegionSet {
	
	private Set<ProtectedRegion> regions;
	
	public ApplicableRegionSet(Set<ProtectedRegion> regions) {
		this.regions = regions;
	}
	
	public Set<ProtectedRegion> getRegions() {
		return regions;
	}
	
	/**
	 * The value that the regions here set for the flag, null when none sets it; where they
	 * disagree on a state, DENY wins.
	 */
	public <V> V queryValue(LocalPlayer subject, Flag<V> flag) {
		// Unlike WorldGuard, ignores region priority and the subject.
		V result = null;
		for(ProtectedRegion region : regions) {
			V value = region.getFlag(flag);
			if(value != null && (result == null || value == StateFlag.State.DENY)) result = value;
		}
		return result;
	}
}
