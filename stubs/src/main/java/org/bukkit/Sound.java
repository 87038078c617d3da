package org.bukkit;

/**
 * Stand-in for Bukkit's Sound enum, as a modern server names the sounds the plugin plays.
 */
public enum Sound {
	ENTITY_GENERIC_EXPLODE, BLOCK_ANVIL_LAND, ENTITY_ITEM_PICKUP
}
