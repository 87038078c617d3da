package org.bukkit.plugin;

/**
 * Stand-in for Bukkit's PluginDescriptionFile: the name and version from plugin.yml.
 */
public class PluginDescriptionFile {
	
	private String name;
	private String version;
	
	public PluginDescriptionFile(String name, String version) {
		this.name = name;
		this.version = version;
	}
	
	public String getName() {
		return name;
	}
	
	public String getVersion() {
		return version;
	}
}
