/*
 * Loads each player-facing message from the plugin config, runs it through colorize, and stores it
 * in a public field that other code reads directly. The constructor fills the fields once, and
 * later config changes show up only after reloadMessages runs again.
 */
package com.selnebex.punchstaff.others;

import com.selnebex.punchstaff.utils.AlonsoUtils;
import com.selnebex.punchstaff.utils.LocalUtils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class Messages {
	
	/**
	 * Source of the config that each reload reads from.
	 */
	private AlonsoUtils.AlonsoPlugin plugin;
	
	public Messages(AlonsoUtils.AlonsoPlugin plugin) {
		this.plugin = plugin;
		this.reloadMessages();
	}
	
	public String noPermission;
	public String noPermissionToggle;
	public String invalidTarget;
	public String pleaseReconnect;
	public String reloaded;
	public String punchedPlaceholderPuncher;
	public String punchedPlaceholderPunched;
	public String toggleEnabled;
	public String toggleDisabled;
	public String punchStaffDisabled;
	public String punchNewStaff;
	public String punchNewDonor;
	public String punchSomeoneTried;
	public String punchDonorCooldown;
	public String punchStaffCooldown;
	public String connectedDisabled;
	public String worldGuardDisabledRegion;
	public List<String> helpAdmin;
	public List<String> helpStaff;
	public List<String> helpUser;
	
	public void reloadMessages() {
		// Reads the config loaded at this moment, so a reload of the file has to come before this
		// call.
		FileConfiguration config = plugin.getFiles().getConfig().get();
		this.noPermission = LocalUtils.colorize(config.getString("Messages.No-permission"));
		this.noPermissionToggle = LocalUtils.colorize(config.getString("Messages.Toggle.No-permission"));
		this.invalidTarget = LocalUtils.colorize(config.getString("Messages.Invalid-player"));
		this.pleaseReconnect = LocalUtils.colorize(config.getString("Messages.Please-reconnect"));
		this.reloaded = LocalUtils.colorize(config.getString("Messages.Reloaded"));
		this.punchedPlaceholderPuncher = LocalUtils.colorize(config.getString("Messages.Punched.Placeholder.Puncher"));
		this.punchedPlaceholderPunched = LocalUtils.colorize(config.getString("Messages.Punched.Placeholder.Punched"));
		this.toggleEnabled = LocalUtils.colorize(config.getString("Messages.Toggle.Enabled"));
		this.toggleDisabled = LocalUtils.colorize(config.getString("Messages.Toggle.Disabled"));
		this.punchStaffDisabled = LocalUtils.colorize(config.getString("Messages.Punch.Staff-disabled"));
		this.punchNewStaff = LocalUtils.colorize(config.getString("Messages.Punch.New-staff"));
		this.punchNewDonor = LocalUtils.colorize(config.getString("Messages.Punch.New-donor"));
		this.punchSomeoneTried = LocalUtils.colorize(config.getString("Messages.Punch.Someone-tried-to-punch"));
		this.punchDonorCooldown = LocalUtils.colorize(config.getString("Messages.Punch.Donor-cooldown"));
		this.punchStaffCooldown = LocalUtils.colorize(config.getString("Messages.Punch.Staff-cooldown"));
		this.connectedDisabled = LocalUtils.colorize(config.getString("Messages.Connected-disabled"));
		// The only single message that has a default: a missing key leaves an empty string.
		this.worldGuardDisabledRegion = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.WorldGuard.Disabled-region", ""));
		// Bukkit returns an empty list for a missing path, so a help section without entries
		// produces no lines.
		this.helpAdmin = LocalUtils.colorize(plugin.getFiles().getConfig().get().getStringList("Messages.Help.Admin"));
		this.helpStaff = LocalUtils.colorize(plugin.getFiles().getConfig().get().getStringList("Messages.Help.Staff"));
		this.helpUser = LocalUtils.colorize(plugin.getFiles().getConfig().get().getStringList("Messages.Help.User"));
	}
	
}
