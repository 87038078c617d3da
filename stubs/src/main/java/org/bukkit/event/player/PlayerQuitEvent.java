package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Stand-in for Bukkit's PlayerQuitEvent.
 */
public class PlayerQuitEvent extends Event {
	
	private static final HandlerList HANDLERS = new HandlerList();
	private Player player;
	
	public PlayerQuitEvent(Player player) {
		this.player = player;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}
}
