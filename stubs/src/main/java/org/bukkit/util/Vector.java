package org.bukkit.util;

/**
 * Stand-in for Bukkit's Vector: a velocity or a direction.
 */
public class Vector {
	
	/**
	 * Unlike Bukkit's Vector, equality is identity.
	 */
	private double x, y, z;
	
	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
