package me.clip.placeholderapi;

import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI, installed by the stand-in server when started with
 * "PlaceholderAPI": it fills the player placeholders from the player.
 */
public class PlaceholderAPI {
	
	public static String setPlaceholders(Player player, String text) {
		// Only these two placeholders are filled; PlaceholderAPI resolves every registered
		// expansion.
		return text.replace("%player_name%", player.getName()).replace("%player_world%", player.getWorld().getName());
	}
}
