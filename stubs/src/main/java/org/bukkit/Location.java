package org.bukkit;

/**
 * Stand-in for Bukkit's Location: a world and a position in it.
 */
public class Location {
	
	private World world;
	private double x, y, z;
	
	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public World getWorld() {
		return world;
	}
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
	public double getZ() {
		return z;
	}
}
