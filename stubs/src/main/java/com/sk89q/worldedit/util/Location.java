package com.sk89q.worldedit.util;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

/**
 * Stand-in for WorldEdit's Location: a world and a position in it.
 */
public class Location {
	
	private World extent;
	private double x, y, z;
	
	public Location(World extent, double x, double y, double z) {
		this.extent = extent;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public World getExtent() {
		return extent;
	}
	
	public BlockVector3 toBlockPoint() {
		return BlockVector3.at((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}
}
