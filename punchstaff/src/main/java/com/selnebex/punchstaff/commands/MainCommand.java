/*
 * Backs the punchstaff command. Toggle flips the caller's punch opt-in flag, and reload re-reads
 * the config and asks each message holder to refresh. Anything else, including a subcommand the
 * sender lacks permission for, falls through to a help screen chosen by permission level.
 */
package com.selnebex.punchstaff.commands;

import com.selnebex.punchstaff.PunchStaff;
import com.selnebex.punchstaff.others.PlayerData;
import com.selnebex.punchstaff.others.Sounds;
import com.selnebex.punchstaff.utils.LocalUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MainCommand implements CommandExecutor, TabCompleter {
	
	private PunchStaff plugin;
	
	private List<String> adminList = Arrays.asList("toggle","reload");
	private List<String> emptyList = Collections.emptyList();
	
	public MainCommand(PunchStaff plugin) {
		this.plugin = plugin;
		// Only the executor is set; Bukkit also uses an executor that implements TabCompleter for
		// completion.
		this.plugin.getMain().getCommand("punchstaff").setExecutor(this);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Toggle is open to admins or staff, and to everyone when no staff permission is set.
		// Console senders are turned away next, and a separate toggle permission is checked after
		// that.
		if (args.length >= 1) {
			// punchstaff toggle
			if (args[0].equalsIgnoreCase("toggle") && (sender.hasPermission(plugin.permissions.adminPermission) || (plugin.permissions.staffPermission == null || sender.hasPermission(plugin.permissions.staffPermission)))) {
				if(!(sender instanceof Player)) {
					LocalUtils.send(sender,"&cConsole cannot be punched..");
					return true;
				}
				if (!(plugin.permissions.togglePermission == null || sender.hasPermission(plugin.permissions.togglePermission) || sender.hasPermission(plugin.permissions.adminPermission))) {
					sender.sendMessage(plugin.messages.noPermissionToggle);
					return true;
				}
				Player player = (Player) sender;
				// If the map has no entry yet, one synchronous load is tried before the player is
				// asked to reconnect.
				if (!plugin.getDataMap().containsKey(player.getUniqueId())) {
					// Try to load the data on demand, on this thread, before asking to reconnect
					plugin.connectionListener.loadPlayerSync(player);
					if (!plugin.getDataMap().containsKey(player.getUniqueId())) {
						player.sendMessage(plugin.messages.pleaseReconnect);
						return true;
					}
				}
				PlayerData staffData = plugin.getDataMap().get(player.getUniqueId());
				// The damage listener reads this flag, so turning it off makes punches against
				// this player be refused with a message to the donor.
				if (staffData.getPunchStatus()) {
					staffData.setPunchStatus(false);
					player.sendMessage(plugin.messages.toggleDisabled);
				} else {
					staffData.setPunchStatus(true);
					player.sendMessage(plugin.messages.toggleEnabled);
				}
				return true;
			// punchstaff reload
			} else if (args[0].equalsIgnoreCase("reload") && sender.hasPermission(plugin.permissions.adminPermission)) {
				// Reload is admin-only. The config is re-read first, then every holder's
				// reloadMessages runs, including both listeners.
				plugin.getFiles().getConfig().reload();
				plugin.permissions.reloadMessages();
				plugin.messages.reloadMessages();
				plugin.damageListener.reloadMessages();
				plugin.connectionListener.reloadMessages();
				plugin.reloadMessages();
				sender.sendMessage(plugin.messages.reloaded);
				return true;
			}
		}
		// The help header is followed by one list: admins get admin help, staff (or everyone when
		// no staff permission is set) get staff help, and others get user help.
		LocalUtils.send(sender," ");
		LocalUtils.send(sender,"&c&lPunchStaff &7by &c&lExampleAuthor &7Version &6"+plugin.getDescription().getVersion());
		if (sender.hasPermission(plugin.permissions.adminPermission)) {
			plugin.messages.helpAdmin.forEach(sender::sendMessage);
		} else if (plugin.permissions.staffPermission == null || sender.hasPermission(plugin.permissions.staffPermission)) {
			plugin.messages.helpStaff.forEach(sender::sendMessage);
		} else {
			plugin.messages.helpUser.forEach(sender::sendMessage);
		}
		LocalUtils.send(sender," ");
		if (sender instanceof Player) {
			Player player = (Player) sender;
			player.playSound(player.getLocation(), Sounds.PICKUP.getSound(), 1.0f, 1.0f);
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length >= 1) {
			// Every argument position gets the same list, so admins also see toggle and reload for
			// later arguments.
			return sender.hasPermission(plugin.permissions.adminPermission) ? adminList : emptyList;
		}
		// Returning null lets Bukkit fall back to completing online player names.
		return null;
	}
}
