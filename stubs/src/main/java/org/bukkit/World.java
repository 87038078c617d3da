package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Stand-in for a Bukkit world: a name, and the online players who stand in it.
 */
public class World {
	
	private String name;
	
	public World(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public List<Player> getPlayers() {
		List<Player> players = new ArrayList<>();
		for(Player player : Bukkit.getServer().getOnlinePlayers()) {
			if(player.getWorld() == this) players.add(player);
		}
		return players;
	}
}
