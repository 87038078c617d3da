package com.sk89q.worldedit.world;

/**
 * Stand-in for WorldEdit's World, known by the name of the Bukkit world it adapts.
 */
public class World {
	
	private String name;
	
	public World(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
