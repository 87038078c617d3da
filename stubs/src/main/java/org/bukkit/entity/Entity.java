package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Stand-in for Bukkit's Entity.
 */
public interface Entity {
	
	World getWorld();
	
	Location getLocation();
}
