package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

/**
 * Stand-in for Bukkit's PluginManager: the loaded plugins, their event handlers and permissions.
 */
public class PluginManager {
	
	private Map<String, Plugin> plugins = new LinkedHashMap<>();
	private List<Handler> handlers = new ArrayList<>();
	private Set<String> permissions = new HashSet<>();
	
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}
	
	public List<Plugin> getPlugins() {
		return new ArrayList<>(plugins.values());
	}
	
	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getDescription().getName(), plugin);
	}
	
	public void addPermission(Permission permission) {
		if(!permissions.add(permission.getName())) throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined!");
	}
	
	/**
	 * Finds the @EventHandler methods that take one event.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		// Unlike Bukkit, a disabled plugin may register here, only public methods are scanned, and
		// a method with the wrong parameters is skipped silently.
		for(Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if(annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				method.setAccessible(true);
				handlers.add(new Handler(plugin, listener, method, annotation.priority().ordinal()));
			}
		}
	}
	
	/**
	 * Calls the enabled plugins' handlers whose parameter fits the event, LOWEST first and MONITOR
	 * last. A handler that throws is reported and the others still run.
	 */
	public void callEvent(Event event) {
		List<Handler> called = new ArrayList<>();
		for(Handler handler : handlers) {
			if(handler.plugin.isEnabled() && handler.method.getParameterTypes()[0].isInstance(event)) called.add(handler);
		}
		called.sort(Comparator.comparingInt(handler -> handler.priority));
		for(Handler handler : called) {
			try {
				handler.method.invoke(handler.listener, event);
			}catch(InvocationTargetException | IllegalAccessException e) {
				System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin.getDescription().getName());
				(e.getCause() != null ? e.getCause() : e).printStackTrace();
			}
		}
	}
	
	private static class Handler {
		
		private Plugin plugin;
		private Listener listener;
		private Method method;
		private int priority;
		
		private Handler(Plugin plugin, Listener listener, Method method, int priority) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.priority = priority;
		}
	}
}
