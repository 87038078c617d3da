package com.sk89q.worldguard.protection.flags.registry;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.flags.Flag;

/**
 * Stand-in for WorldGuard's FlagRegistry: the flags known by name.
 */
public class FlagRegistry {
	
	private Map<String, Flag<?>> flags = new HashMap<>();
	
	/**
	 * Unlike WorldGuard, this accepts new flags at any time, even after loading.
	 */
	public void register(Flag<?> flag) {
		if(flags.containsKey(flag.getName().toLowerCase())) throw new IllegalStateException("A flag already exists by the name " + flag.getName());
		flags.put(flag.getName().toLowerCase(), flag);
	}
	
	public Flag<?> get(String name) {
		return flags.get(name.toLowerCase());
	}
}
