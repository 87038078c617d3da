package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Bukkit's ConfigurationSection: values under dotted paths, a nested map being a
 * section.
 */
public class ConfigurationSection {
	
	protected Map<String, Object> map;
	
	public ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}
	
	/**
	 * The deep flag is ignored, so only top-level keys come back, where Bukkit with deep true also
	 * lists nested paths.
	 */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<>(map.keySet());
	}
	
	@SuppressWarnings("unchecked")
	public Object get(String path) {
		Object value = map;
		for(String key : path.split("\\.")) {
			if(!(value instanceof Map)) return null;
			value = ((Map<String, Object>) value).get(key);
		}
		return value;
	}
	
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = map;
		for(int i = 0; i < keys.length - 1; i++) {
			Object child = section.get(keys[i]);
			if(!(child instanceof Map)) {
				child = new LinkedHashMap<String, Object>();
				section.put(keys[i], child);
			}
			section = (Map<String, Object>) child;
		}
		if(value == null) {
			section.remove(keys[keys.length - 1]);
		}else {
			section.put(keys[keys.length - 1], value);
		}
	}
	
	public boolean contains(String path) {
		return get(path) != null;
	}
	
	public boolean isSet(String path) {
		return get(path) != null;
	}
	
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}
	
	public String getString(String path) {
		return getString(path, null);
	}
	
	public String getString(String path, String def) {
		Object value = get(path);
		return value != null ? value.toString() : def;
	}
	
	public boolean getBoolean(String path) {
		return getBoolean(path, false);
	}
	
	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}
	
	public int getInt(String path) {
		return getInt(path, 0);
	}
	
	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}
	
	public double getDouble(String path, double def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : def;
	}
	
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if(get(path) instanceof List) {
			for(Object value : (List<?>) get(path)) {
				// Any non-null element is kept as its text, where Bukkit keeps only strings and
				// primitive wrappers.
				if(value != null) list.add(value.toString());
			}
		}
		return list;
	}
}
