package com.selnebex.punchstaff.others;

import org.bukkit.Sound;

/**
 * The sounds the plugin plays, under their 1.9+ name and their legacy one; the server's own is
 * used.
 */
public enum Sounds {
	
	EXPLODE("ENTITY_GENERIC_EXPLODE", "EXPLODE"),
	ANVIL_LAND("BLOCK_ANVIL_LAND", "ANVIL_LAND"),
	PICKUP("ENTITY_ITEM_PICKUP", "ITEM_PICKUP");
	
	private String modern;
	private String legacy;
	
	Sounds(String modern, String legacy) {
		this.modern = modern;
		this.legacy = legacy;
	}
	
	public Sound getSound() {
		try {
			// The modern name is tried first. valueOf throws IllegalArgumentException for a name
			// the server lacks.
			return Sound.valueOf(modern);
		}catch(IllegalArgumentException e) {
			// If the legacy name is missing too, this IllegalArgumentException reaches the caller.
			return Sound.valueOf(legacy);
		}
	}
}
