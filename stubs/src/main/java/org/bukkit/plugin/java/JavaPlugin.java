package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for Bukkit's JavaPlugin. The server fills it in with init before onLoad.
 */
public abstract class JavaPlugin implements Plugin {
	
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private URLClassLoader loader;
	private Logger logger;
	private boolean enabled = false;
	
	public void onLoad() {
	}
	
	public void onEnable() {
	}
	
	public void onDisable() {
	}
	
	/**
	 * The host's part: a plugin loaded from a jar gets that jar's class loader, a stand-in plugin
	 * none.
	 */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader loader) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.loader = loader;
		this.logger = Logger.getLogger(description.getName());
	}
	
	/**
	 * As on the real server, isEnabled() is true from just before onEnable and false from just
	 * before onDisable.
	 */
	public final void setEnabled(boolean enabled) {
		if(this.enabled == enabled) return;
		this.enabled = enabled;
		if(enabled) {
			onEnable();
		}else {
			onDisable();
		}
	}
	
	@Override
	public final boolean isEnabled() {
		return enabled;
	}
	
	public Server getServer() {
		return server;
	}
	
	@Override
	public File getDataFolder() {
		return dataFolder;
	}
	
	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}
	
	@Override
	public Logger getLogger() {
		return logger;
	}
	
	public PluginCommand getCommand(String name) {
		// Any plugin's command is returned; Bukkit gives null for a command another plugin owns.
		return server.getPluginCommand(name);
	}
	
	/**
	 * Copies a file of the plugin's jar into the data folder, keeping one that is there unless told
	 * to replace it.
	 */
	public void saveResource(String name, boolean replace) {
		URL url = loader == null ? null : loader.findResource(name);
		if(url == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
		File file = new File(dataFolder, name);
		// Bukkit logs a warning when it keeps an existing file; this returns silently.
		if(file.exists() && !replace) return;
		try(InputStream in = url.openStream()) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), in.readAllBytes());
		}catch(IOException e) {
			logger.severe("Could not save " + name + " to " + file + ": " + e);
		}
	}
}
