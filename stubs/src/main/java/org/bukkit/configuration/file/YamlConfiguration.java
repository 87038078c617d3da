package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration, reading and writing through SnakeYAML.
 */
public class YamlConfiguration extends FileConfiguration {
	
	private Map<String, Object> defaults = new LinkedHashMap<>();
	
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if(file.exists()) config.loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}catch(IOException e) {
			System.err.println("Cannot load " + file + ": " + e);
		}
		return config;
	}
	
	public void loadFromString(String contents) {
		Object loaded = new Yaml().load(contents);
		map.clear();
		if(loaded instanceof Map) map.putAll(section((Map<?, ?>) loaded));
	}
	
	/**
	 * YAML keys such as 1 or yes are read as numbers or booleans; paths use their text.
	 */
	private static Map<String, Object> section(Map<?, ?> loaded) {
		Map<String, Object> section = new LinkedHashMap<>();
		loaded.forEach((key, value) -> section.put(String.valueOf(key), value instanceof Map ? section((Map<?, ?>) value) : value));
		return section;
	}
	
	/**
	 * Unlike Bukkit, where get falls back to defaults, get never returns a default here; it enters
	 * the map only on save with copyDefaults on.
	 */
	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}
	
	/**
	 * The header comes first as "# " lines.
	 */
	@Override
	public String saveToString() {
		if(options.copyDefaults) {
			defaults.forEach((path, value) -> {
				if(!contains(path)) set(path, value);
			});
		}
		StringBuilder builder = new StringBuilder();
		if(options.header != null) {
			for(String line : options.header.split("\n")) {
				builder.append(line.isEmpty() ? "#" : "# " + line).append('\n');
			}
		}
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		if(!map.isEmpty()) builder.append(new Yaml(dumperOptions).dump(map));
		return builder.toString();
	}
}
