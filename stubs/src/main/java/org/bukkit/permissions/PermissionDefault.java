package org.bukkit.permissions;

/**
 * Stand-in for Bukkit's PermissionDefault.
 */
public enum PermissionDefault {
	TRUE, FALSE, OP, NOT_OP
}
