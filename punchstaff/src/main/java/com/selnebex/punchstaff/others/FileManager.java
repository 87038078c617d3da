package com.selnebex.punchstaff.others;

import com.selnebex.punchstaff.utils.LocalUtils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds the plugin's files. Each one is copied from the jar into the data folder when it is not
 * there yet.
 */
public class FileManager {
	
	private YamlFile config;
	
	public FileManager(JavaPlugin plugin) {
		// Only config.yml is managed. The YamlFile constructor loads it right away.
		this.config = new YamlFile(plugin, "config.yml");
	}
	
	public YamlFile getConfig() {
		return config;
	}
	
	public static class YamlFile {
		
		private JavaPlugin plugin;
		private String name;
		private File file;
		private FileConfiguration configuration;
		
		public YamlFile(JavaPlugin plugin, String name) {
			this.plugin = plugin;
			this.name = name;
			this.file = new File(plugin.getDataFolder(), name);
			reload();
		}
		
		public FileConfiguration get() {
			return configuration;
		}
		
		/**
		 * Reads the file again, writing the shipped one first if it was deleted.
		 */
		public void reload() {
			// The shipped file must exist in the jar under the same name. Because of the exists
			// check, an edited file on disk is never overwritten.
			if(!file.exists()) plugin.saveResource(name, false);
			configuration = YamlConfiguration.loadConfiguration(file);
		}
		
		public void save() {
			try {
				// Writes the in-memory values. A reload() before this call discards unsaved
				// changes.
				configuration.save(file);
			}catch(IOException e) {
				LocalUtils.loge("Couldn't save '" + name + "'!");
				e.printStackTrace();
			}
		}
	}
}
