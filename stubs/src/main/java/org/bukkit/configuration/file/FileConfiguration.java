package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Stand-in for Bukkit's FileConfiguration: a configuration that is saved to a file.
 */
public abstract class FileConfiguration extends ConfigurationSection {
	
	protected YamlConfigurationOptions options = new YamlConfigurationOptions();
	
	protected FileConfiguration() {
		super(new LinkedHashMap<>());
	}
	
	public YamlConfigurationOptions options() {
		return options;
	}
	
	public abstract String saveToString();
	
	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}
}
