/*
 * Reads permission node names from the config, falling back to built-in defaults. Setting a node
 * to "none" stores null, which callers must check for. addPermission registers a node with Bukkit
 * and ignores the IllegalArgumentException that Bukkit throws for a node that is already defined,
 * so calling it again is harmless.
 */
package com.selnebex.punchstaff.others;

import com.selnebex.punchstaff.utils.AlonsoUtils;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class Permissions {
	
	private AlonsoUtils.AlonsoPlugin plugin;
	
	public Permissions(AlonsoUtils.AlonsoPlugin plugin) {
		this.plugin = plugin;
		this.reloadMessages();
	}
	
	public String adminPermission;
	public String donorPermission;
	public String staffPermission;
	public String togglePermission;
	
	public void reloadMessages() {
		FileConfiguration config = plugin.getFiles().getConfig().get();
		// Unlike the other three, admin has no "none" check, so it always keeps a node name.
		this.adminPermission = config.getString("Permissions.Admin","devname.punchstaff.admin");
		this.donorPermission = config.getString("Permissions.Donor","devname.punchstaff.donor");
		// The check ignores case, so "None" and "NONE" also turn the node off.
		if(donorPermission.equalsIgnoreCase("none")) donorPermission = null;
		this.staffPermission = config.getString("Permissions.Staff","devname.punchstaff.staff");
		if(staffPermission.equalsIgnoreCase("none")) staffPermission = null;
		this.togglePermission = config.getString("Permissions.Toggle","devname.punchstaff.toggle");
		if(togglePermission.equalsIgnoreCase("none")) togglePermission = null;
	}
	
	public void addPermission(String permission, PermissionDefault permissionDefault) {
		try {
			Bukkit.getServer().getPluginManager().addPermission(new Permission(permission,permissionDefault));
		}catch(IllegalArgumentException ignored) {
		}
	}
	
}
