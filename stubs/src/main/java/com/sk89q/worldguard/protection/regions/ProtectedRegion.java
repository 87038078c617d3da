package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;

/**
 * Stand-in for WorldGuard's ProtectedRegion: an id, an area and the flags set on it.
 */
public abstract class ProtectedRegion {
	
	private String id;
	private Map<Flag<?>, Object> flags = new HashMap<>();
	
	/**
	 * WorldGuard rejects invalid ids and lowercases them; this stub keeps any id as given.
	 */
	protected ProtectedRegion(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public Map<Flag<?>, Object> getFlags() {
		return flags;
	}
	
	@SuppressWarnings("unchecked")
	public <V> V getFlag(Flag<V> flag) {
		return (V) flags.get(flag);
	}
	
	public <V> void setFlag(Flag<V> flag, V value) {
		if(value == null) {
			flags.remove(flag);
		}else {
			flags.put(flag, value);
		}
	}
	
	public abstract boolean contains(BlockVector3 position);
}
