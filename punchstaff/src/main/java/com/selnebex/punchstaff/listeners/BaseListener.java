/*
 * Registers itself as an event listener when constructed, then runs its reload hook; the hook and
 * its one handler method have empty bodies.
 */
package com.selnebex.punchstaff.listeners;

import com.selnebex.punchstaff.PunchStaff;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class BaseListener implements Listener {
	
	private PunchStaff plugin;
	
	public BaseListener(PunchStaff plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		reloadMessages();
	}
	
	public void reloadMessages() {
		
	}
	
	@EventHandler
	public void on() {
		
	}
}
