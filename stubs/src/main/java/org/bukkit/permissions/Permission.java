package org.bukkit.permissions;

/**
 * Stand-in for Bukkit's Permission: a node name and who has it by default.
 */
public class Permission {
	
	private String name;
	
	public Permission(String name, PermissionDefault permissionDefault) {
		// The default is dropped, unlike Bukkit.
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
