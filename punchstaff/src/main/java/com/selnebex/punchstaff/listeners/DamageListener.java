/*
 * Turns a player hitting another player into a staff punch. The damager is the donor and the
 * victim is the staff member. The hit must pass world, permission and loaded-data checks.
 * Visibility, vanish, NPC, region, cooldown and punch-status checks follow. It then builds a
 * broadcast line and fires a cancellable StaffPunchEvent. Unless the event is cancelled, it
 * records both timestamps and launches the staff member upward, either at once or after a short
 * countdown of effects, then plays sounds and sends the broadcast. It depends on map entries that
 * ConnectionListener creates.
 */
package com.selnebex.punchstaff.listeners;

import com.selnebex.punchstaff.PunchStaff;
import com.selnebex.punchstaff.api.events.StaffPunchEvent;
import com.selnebex.punchstaff.others.PlayerData;
import com.selnebex.punchstaff.others.Sounds;
import com.selnebex.punchstaff.utils.LocalUtils;
import com.selnebex.punchstaff.utils.ProtocolLibUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DamageListener implements Listener{
	
	private PunchStaff plugin;
	
	public DamageListener(PunchStaff plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this,plugin);
		reloadMessages();
	}
	
	public void reloadMessages() {
	
	}
	
	
	@EventHandler
	public void onEntityDamagedByEntity(EntityDamageByEntityEvent e) {
		// An empty enabledWorlds list allows every world.
		if(e.getEntity() instanceof Player && e.getDamager() instanceof Player && (plugin.enabledWorlds.isEmpty() || plugin.enabledWorlds.contains(e.getEntity().getWorld().getName())) ) {
			final Player donor = (Player) e.getDamager();
			// A null permission means no permission is required, here and for staffPermission.
			if(plugin.permissions.donorPermission == null || donor.hasPermission(plugin.permissions.donorPermission)) {
				final Player staff = (Player) e.getEntity();
				if(plugin.permissions.staffPermission == null || staff.hasPermission(plugin.permissions.staffPermission)) {
					// Entries exist only once ConnectionListener has loaded or registered the
					// player. The else branches tell the donor which side is not ready yet.
					if(plugin.getDataMap().containsKey(donor.getUniqueId())) {
						if(plugin.getDataMap().containsKey(staff.getUniqueId())) {

							if(plugin.checkInvisibility) {
								if(!donor.canSee(staff)) return;
							}
							if(plugin.checkVanishTag) {
								if(staff.hasMetadata("vanished") || staff.hasMetadata("vanish")) return;
							}
							if(plugin.checkNpcTag) {
								if(staff.hasMetadata("NPC")) return;
							}

							// The refusal message is sent only when it is non-empty, but the punch
							// is blocked either way.
							if(!plugin.canPunch(donor,staff.getLocation())) {
								if(!plugin.messages.worldGuardDisabledRegion.isEmpty()) donor.sendMessage(plugin.messages.worldGuardDisabledRegion);
								return;
							}

							
							PlayerData donorData = plugin.getDataMap().get(donor.getUniqueId());
							// The cooldown is in seconds and is scaled to milliseconds, and zero
							// disables the check. For example, lastPunch 10000 with a cooldown of
							// 30 blocks until 40000, so at 25000 the remaining 15000 ms is
							// formatted into {TIME}.
							if(plugin.donorCooldown != 0 && donorData.getLastPunch()+(plugin.donorCooldown*1000) > System.currentTimeMillis()) {
								donor.playSound(donor.getLocation(), Sounds.ANVIL_LAND.getSound(), 1f, 1f);
								donor.sendMessage(plugin.messages.punchDonorCooldown.replace("{TIME}",
										LocalUtils.getDuration(donorData.getLastPunch()+(plugin.donorCooldown*1000) - System.currentTimeMillis(), true)));
								return;
							}
							
							PlayerData staffData = plugin.getDataMap().get(staff.getUniqueId());
							// The same check uses the staff member's lastPunched time and
							// staffCooldown.
							if(plugin.staffCooldown != 0 && staffData.getLastPunched()+(plugin.staffCooldown*1000) > System.currentTimeMillis()) {
								donor.playSound(donor.getLocation(), Sounds.ANVIL_LAND.getSound(), 1f, 1f);
								donor.sendMessage(plugin.messages.punchStaffCooldown.replace("{TIME}",
										LocalUtils.getDuration(staffData.getLastPunched()+(plugin.staffCooldown*1000) - System.currentTimeMillis(), true)));
								return;
							}
							
							if(!staffData.getPunchStatus()) {
								donor.playSound(donor.getLocation(), Sounds.ANVIL_LAND.getSound(), 1f, 1f);
								donor.sendMessage(plugin.messages.punchStaffDisabled);
								return;
							}
							
							// {PLAYER} is filled into each template first, PlaceholderAPI is
							// applied for the matching player when supported, and the results
							// replace {PUNCHER} and {PUNCHED} before colorizing.
							String randomMessage=LocalUtils.random(plugin.availableMessages);
							if(plugin.getPluginUtils().isPlaceholderApiSupported()) {
								String puncher = PlaceholderAPI.setPlaceholders(donor, plugin.messages.punchedPlaceholderPuncher.replace("{PLAYER}",donor.getName()));
								String punched = PlaceholderAPI.setPlaceholders(staff, plugin.messages.punchedPlaceholderPunched.replace("{PLAYER}",staff.getName()));
								randomMessage=LocalUtils.colorize(randomMessage.replace("{PUNCHER}", puncher).replace("{PUNCHED}", punched));
							}else {
								String puncher = plugin.messages.punchedPlaceholderPuncher.replace("{PLAYER}",donor.getName());
								String punched = plugin.messages.punchedPlaceholderPunched.replace("{PLAYER}",staff.getName());
								randomMessage=LocalUtils.colorize(randomMessage.replace("{PUNCHER}", puncher).replace("{PUNCHED}", punched));
							}

							// From here on, punch power, instant mode, world, global flag and
							// message are read from the event, so event listeners can change them.
							StaffPunchEvent staffPunchEvent = new StaffPunchEvent(donor, staff, plugin.punchPower, plugin.instantPunch, donor.getWorld(), plugin.globalBroadcast, randomMessage, StaffPunchEvent.Reason.INTERACT);
							plugin.getServer().getPluginManager().callEvent(staffPunchEvent);
							if(staffPunchEvent.isCancelled()) return;

							// Timestamps are set only for uncancelled punches, and before any
							// countdown, so a repeat hit during the countdown already meets the
							// cooldown.
							donorData.setLastPunch(System.currentTimeMillis());
							staffData.setLastPunched(System.currentTimeMillis());

							if(staffPunchEvent.isInstantPunch()) {
								if(plugin.getPluginUtils().isProtocolLibSupported()) {
									ProtocolLibUtils.playExplosion(staff.getLocation(), 5);
								}
								staff.setFlying(false);
								staff.setVelocity(new Vector(0, staffPunchEvent.getPunchPower(), 0));
								broadcastMessage(staffPunchEvent);
							}else {
								new BukkitRunnable() {
									// The task runs every 5 ticks starting immediately. The first
									// 8 runs, with times from 8 down to 1, play small effects, and
									// the ninth run, at tick 40, performs the launch.
									int times = 8;
									
									@Override
									public void run() {
										// If the staff member logs out during the countdown, the
										// broadcast is still sent but no launch happens.
										if(!staff.isOnline()) {
											broadcastMessage(staffPunchEvent);
											this.cancel();
											return;
										}
										if(times <= 0) {
											if(plugin.getPluginUtils().isProtocolLibSupported()) {
												ProtocolLibUtils.playExplosion(staff.getLocation(), 5);
											}
											staff.setFlying(false);
											staff.setVelocity(new Vector(0, staffPunchEvent.getPunchPower(), 0));
											broadcastMessage(staffPunchEvent);
											this.cancel();
											return;
										}
										if(plugin.getPluginUtils().isProtocolLibSupported()) {
											ProtocolLibUtils.playExplosion(staff.getLocation(), 2);
										}
										if(donor.isOnline()) donor.playSound(donor.getLocation(), Sounds.EXPLODE.getSound(), 0.2f, 0.2f);
										if(staff.isOnline()) staff.playSound(staff.getLocation(), Sounds.EXPLODE.getSound(), 0.2f, 0.2f);
										times-=1;
									}
								}.runTaskTimer(plugin, 0L, 5L);
							}
						}else {
							donor.sendMessage(plugin.messages.punchNewStaff);
							staff.sendMessage(plugin.messages.punchSomeoneTried);
							donor.playSound(donor.getLocation(), Sounds.ANVIL_LAND.getSound(), 0.5f, 0.5f);
						}
					}else {
						donor.sendMessage(plugin.messages.punchNewDonor);
						donor.playSound(donor.getLocation(), Sounds.ANVIL_LAND.getSound(), 0.5f, 0.5f);
					}
				}
			}
		}
	}

	/**
	 * Sounds go only to online participants, and a null message skips the broadcast. A global
	 * broadcast reaches every online player. Otherwise it reaches players of the event's world, or
	 * nobody if the server no longer has that world.
	 */
	public void broadcastMessage(final StaffPunchEvent staffPunchEvent) {
		if(staffPunchEvent.getDonor().isOnline()) staffPunchEvent.getDonor().playSound(staffPunchEvent.getDonor().getLocation(), Sounds.EXPLODE.getSound(), 1f, 1f);
		if(staffPunchEvent.getStaff().isOnline()) staffPunchEvent.getStaff().playSound(staffPunchEvent.getStaff().getLocation(), Sounds.EXPLODE.getSound(), 1f, 1f);
		if(staffPunchEvent.getBroadcastMessage() != null) {
			List<Player> players = staffPunchEvent.isGlobalBroadcast()
					? new ArrayList<>(plugin.getServer().getOnlinePlayers())
					: plugin.getServer().getWorlds().contains(staffPunchEvent.getWorld())
					? staffPunchEvent.getWorld().getPlayers()
					: Collections.emptyList();
			if(!players.isEmpty()) {
				for(Player player:players) {
					player.sendMessage(staffPunchEvent.getBroadcastMessage());
				}
			}
		}
	}


}
