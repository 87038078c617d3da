package com.sk89q.worldguard;

import org.bukkit.entity.Player;

/**
 * Stand-in for WorldGuard's LocalPlayer: a player as a region query's subject.
 */
public class LocalPlayer {
	
	private Player player;
	
	public LocalPlayer(Player player) {
		this.player = player;
	}
}
