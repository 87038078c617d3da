package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Stand-in for Bukkit's EntityDamageByEntityEvent: one entity damages another.
 */
public class EntityDamageByEntityEvent extends Event {
	
	private static final HandlerList HANDLERS = new HandlerList();
	private Entity damager;
	private Entity entity;
	
	/**
	 * No damage cause or amount and not Cancellable, unlike Bukkit.
	 */
	public EntityDamageByEntityEvent(Entity damager, Entity entity) {
		this.damager = damager;
		this.entity = entity;
	}
	
	public Entity getDamager() {
		return damager;
	}
	
	public Entity getEntity() {
		return entity;
	}
	
	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}
}
