/*
 * Offers static wrappers that return false unless every given player is non-null and online, and
 * otherwise delegate to the running plugin instance.
 */
package com.selnebex.punchstaff.api;

import com.selnebex.punchstaff.PunchStaff;

import org.bukkit.entity.Player;

public class PunchStaffAPI {
	
	public static boolean canBePunched(Player staff) {
		if(staff!=null && staff.isOnline()) {
			return PunchStaff.getInstance().canBePunched(staff, true);
		}
		return false;
	}
	
	public static boolean canBePunched(Player staff, boolean checkCooldown) {
		if(staff!=null && staff.isOnline()) {
			return PunchStaff.getInstance().canBePunched(staff, checkCooldown);
		}
		return false;
	}
	
	/**
	 * This variant passes false, so no cooldown stamps are recorded, whereas the single-argument
	 * canBePunched does check the cooldown.
	 */
	public static boolean punchPlayer(Player player, Player staff) {
		if(player!=null && player.isOnline()) {
			if(staff!=null && staff.isOnline()) {
				return PunchStaff.getInstance().punchPlayer(player, staff, false);
			}
		}
		return false;
	}

	public static boolean punchPlayer(Player player, Player staff, boolean addCooldownIfPossible) {
		if(player!=null && player.isOnline()) {
			if(staff!=null && staff.isOnline()) {
				return PunchStaff.getInstance().punchPlayer(player, staff, addCooldownIfPossible);
			}
		}
		return false;
	}
}
