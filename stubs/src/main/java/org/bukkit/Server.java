package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Stand-in for the Minecraft server (Bukkit's Server and the host behind it): it loads the plugins
 * of plugins/, keeps the players and worlds, runs commands and ticks the scheduler by call.
 */
public class Server {
	
	private File folder;
	private PluginManager pluginManager = new PluginManager();
	private Scheduler scheduler = new Scheduler();
	private Map<String, Player> players = new LinkedHashMap<>();
	private Map<String, World> worlds = new LinkedHashMap<>();
	private Map<String, PluginCommand> commands = new LinkedHashMap<>();
	private CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print(message);
		}
		
		@Override
		public boolean hasPermission(String name) {
			return true;
		}
		
		@Override
		public String getName() {
			return "CONSOLE";
		}
	};
	
	public Server(File folder) {
		this.folder = folder;
		Bukkit.setServer(this);
		getWorld("world");
	}
	
	public String getName() {
		return "StandIn";
	}
	
	public String getVersion() {
		return "StandIn (MC: 1.20.4)";
	}
	
	public String getBukkitVersion() {
		return "1.20.4-R0.1-SNAPSHOT";
	}
	
	public PluginManager getPluginManager() {
		return pluginManager;
	}
	
	public BukkitScheduler getScheduler() {
		return scheduler;
	}
	
	public CommandSender getConsoleSender() {
		return console;
	}
	
	public Collection<Player> getOnlinePlayers() {
		// A copy here; Bukkit gives an unmodifiable live view of the online players.
		return new ArrayList<>(players.values());
	}
	
	public Player getPlayer(String name) {
		return players.get(name);
	}
	
	public List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}
	
	/**
	 * A world comes into being the first time it is asked for.
	 */
	public World getWorld(String name) {
		// Unlike Bukkit, where an unknown name gives null, this creates the world.
		return worlds.computeIfAbsent(name, World::new);
	}
	
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}
	
	public int broadcastMessage(String message) {
		print(message);
		for(Player player : getOnlinePlayers()) {
			player.sendMessage(message);
		}
		return players.size() + 1;
	}
	
	/**
	 * Prints a line on the console, without colour codes.
	 */
	public void print(String text) {
		System.out.println(text.replaceAll("§[0-9a-fk-orA-FK-OR]", ""));
	}
	
	// The host's part: starting and stopping, players, commands and ticks.
	
	/**
	 * Adds a plugin that the server provides itself, such as a stand-in, before start.
	 */
	public void install(String name, JavaPlugin plugin) {
		plugin.init(this, new PluginDescriptionFile(name, "stand-in"), new File(folder, "plugins/" + name), null);
		pluginManager.addPlugin(plugin);
	}
	
	/**
	 * Loads each plugins/*.jar from its plugin.yml, then calls every onLoad before any onEnable.
	 */
	public void start() throws IOException, ReflectiveOperationException {
		File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if(jars != null) {
			// Plugins load in file-name order; Bukkit orders them by their depend and softdepend
			// entries.
			Arrays.sort(jars);
			// As on the real server, the plugins find one another's classes: each jar's own loader,
			// which holds its resources, asks one loader of all the jars first.
			URL[] urls = new URL[jars.length];
			for(int i = 0; i < jars.length; i++) {
				urls[i] = jars[i].toURI().toURL();
			}
			URLClassLoader shared = new URLClassLoader(urls, getClass().getClassLoader());
			for(File jar : jars) {
				load(jar, shared);
			}
		}
		for(Plugin plugin : pluginManager.getPlugins()) {
			((JavaPlugin) plugin).onLoad();
		}
		for(Plugin plugin : pluginManager.getPlugins()) {
			print("[" + plugin.getDescription().getName() + "] Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
			((JavaPlugin) plugin).setEnabled(true);
		}
	}
	
	private void load(File jar, ClassLoader shared) throws IOException, ReflectiveOperationException {
		YamlConfiguration description = new YamlConfiguration();
		try(JarFile jarFile = new JarFile(jar); InputStream in = jarFile.getInputStream(jarFile.getEntry("plugin.yml"))) {
			description.loadFromString(new String(in.readAllBytes(), "UTF-8"));
		}
		String name = description.getString("name");
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, shared);
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new PluginDescriptionFile(name, description.getString("version")), new File(folder, "plugins/" + name), loader);
		ConfigurationSection section = description.getConfigurationSection("commands");
		if(section != null) {
			for(String command : section.getKeys(false)) {
				// Commands are registered at load and without aliases. Bukkit registers them on
				// enable, and on a clash it keeps the first and reaches the other only as
				// plugin:command.
				commands.put(command.toLowerCase(), new PluginCommand(command));
			}
		}
		pluginManager.addPlugin(plugin);
	}
	
	/**
	 * Disables the plugins, last loaded first; each one's pending tasks are cancelled after its
	 * onDisable.
	 */
	public void stop() {
		List<Plugin> plugins = pluginManager.getPlugins();
		for(int i = plugins.size() - 1; i >= 0; i--) {
			try {
				((JavaPlugin) plugins.get(i)).setEnabled(false);
			}catch(Throwable t) {
				t.printStackTrace();
			}
			scheduler.cancelTasks(plugins.get(i));
		}
	}
	
	public Player join(String name) {
		Player player = new Player(name, new Location(getWorld("world"), 0, 64, 0));
		players.put(name, player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}
	
	public void quit(String name) {
		Player player = players.get(name);
		pluginManager.callEvent(new PlayerQuitEvent(player));
		player.setOnline(false);
		players.remove(name);
	}
	
	public void hit(String attacker, String victim) {
		pluginManager.callEvent(new EntityDamageByEntityEvent(players.get(attacker), players.get(victim)));
	}
	
	/**
	 * Runs a command line for a player or the console, as typed without the slash.
	 */
	public void dispatch(CommandSender sender, String line) {
		String[] parts = line.split(" ");
		PluginCommand command = getPluginCommand(parts[0]);
		if(command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		}else {
			// The result is dropped; Bukkit sends the command's usage text when the executor
			// returns false.
			command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		}
	}
	
	/**
	 * The completions for a partly typed command line; a trailing space starts an empty argument.
	 */
	public List<String> tabComplete(CommandSender sender, String line) {
		String[] parts = line.split(" ", -1);
		PluginCommand command = getPluginCommand(parts[0]);
		return command == null ? new ArrayList<>() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
	}
	
	/**
	 * One server tick: every task that is due runs, async ones on this thread too.
	 */
	public void tick() {
		scheduler.tick();
	}
	
	private class Scheduler implements BukkitScheduler {
		
		private long ticks = 0;
		private List<Task> tasks = new ArrayList<>();
		
		private void tick() {
			ticks++;
			Task due;
			// An async task scheduled with no delay while ticking runs within this same tick.
			while((due = tasks.stream().filter(task -> task.next <= ticks).findFirst().orElse(null)) != null) {
				if(due.period > 0) {
					due.next += due.period;
				}else {
					tasks.remove(due);
				}
				try {
					due.runnable.run();
				}catch(Throwable t) {
					System.err.println("Task of " + due.plugin.getDescription().getName() + " generated an exception");
					t.printStackTrace();
				}
			}
		}
		
		private void cancelTasks(Plugin plugin) {
			tasks.removeIf(task -> task.plugin == plugin);
		}
		
		/**
		 * As on the real server, a plugin that is not enabled can't schedule.
		 */
		private Task schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
			// Bukkit throws IllegalPluginAccessException here, not an IllegalStateException.
			if(!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
			Task task = new Task(plugin, runnable, async && delay <= 0 ? ticks : ticks + Math.max(1, delay), period);
			tasks.add(task);
			return task;
		}
		
		@Override
		public BukkitTask runTask(Plugin plugin, Runnable task) {
			return schedule(plugin, task, 0, 0, false);
		}
		
		@Override
		public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
			return schedule(plugin, task, 0, 0, true);
		}
		
		@Override
		public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
			return schedule(plugin, task, delay, 0, true);
		}
		
		@Override
		public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
			// A negative period repeats every tick here; Bukkit runs such a task once.
			return schedule(plugin, task, delay, Math.max(1, period), false);
		}
		
		@Override
		public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
			return schedule(plugin, task, delay, Math.max(1, period), true);
		}
		
		private class Task implements BukkitTask {
			
			private Plugin plugin;
			private Runnable runnable;
			private long next;
			private long period;
			
			private Task(Plugin plugin, Runnable runnable, long next, long period) {
				this.plugin = plugin;
				this.runnable = runnable;
				this.next = next;
				this.period = period;
			}
			
			@Override
			public void cancel() {
				tasks.remove(this);
			}
		}
	}
}
