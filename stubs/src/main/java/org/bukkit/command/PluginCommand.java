package org.bukkit.command;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Bukkit's PluginCommand: a command from a plugin's plugin.yml, run by its executor.
 */
public class PluginCommand extends Command {
	
	private CommandExecutor executor;
	
	public PluginCommand(String name) {
		super(name);
	}
	
	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
	
	public boolean execute(CommandSender sender, String label, String[] args) {
		// With no executor this is false; Bukkit falls back to the owning plugin's onCommand.
		return executor != null && executor.onCommand(sender, this, label, args);
	}
	
	/**
	 * No completer can be set here, so, as on the real server then, the executor completes when it
	 * is a TabCompleter.
	 */
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		List<String> completions = executor instanceof TabCompleter ? ((TabCompleter) executor).onTabComplete(sender, this, alias, args) : null;
		return completions == null ? Collections.emptyList() : completions;
	}
}
