/*
 * Serves as the plugin's main class: it wires up configuration, storage, listeners and metrics,
 * keeps per-player state, and carries out a punch that launches a staff member upward. onEnable
 * runs in a fixed order: files, then the optional config auto-update, then database selection,
 * then the option fields, then the command and listener objects, and finally the players already
 * online. punchPlayer builds the broadcast text and fires a cancellable StaffPunchEvent. If the
 * event is not cancelled, it stamps cooldowns and launches the target either at once or after a
 * short countdown. onDisable saves modified player data before closing the database.
 */
package com.selnebex.punchstaff;

import com.selnebex.punchstaff.api.events.StaffPunchEvent;
import com.selnebex.punchstaff.api.events.StaffPunchEvent.Reason;
import com.selnebex.punchstaff.commands.MainCommand;
import com.selnebex.punchstaff.listeners.ConnectionListener;
import com.selnebex.punchstaff.listeners.DamageListener;
import com.selnebex.punchstaff.metrics.Metrics;
import com.selnebex.punchstaff.metrics.Metrics.SimplePie;
import com.selnebex.punchstaff.others.Database;
import com.selnebex.punchstaff.others.Database.Data;
import com.selnebex.punchstaff.others.FileManager;
import com.selnebex.punchstaff.others.Messages;
import com.selnebex.punchstaff.others.Permissions;
import com.selnebex.punchstaff.others.PlayerData;
import com.selnebex.punchstaff.others.Sounds;
import com.selnebex.punchstaff.utils.AlonsoUtils;
import com.selnebex.punchstaff.utils.AlonsoUtils.AlonsoPlugin;
import com.selnebex.punchstaff.utils.AlonsoUtils.PluginUtils;
import com.selnebex.punchstaff.utils.AlonsoUtils.Updater;
import com.selnebex.punchstaff.utils.LocalUtils;
import com.selnebex.punchstaff.utils.ProtocolLibUtils;

import static com.selnebex.punchstaff.utils.AlonsoUtils.first;
import static com.selnebex.punchstaff.utils.AlonsoUtils.getServerType;
import static com.selnebex.punchstaff.utils.AlonsoUtils.second;
import static com.selnebex.punchstaff.utils.AlonsoUtils.sendDisableText;
import static com.selnebex.punchstaff.utils.LocalUtils.colorize;
import static com.selnebex.punchstaff.utils.LocalUtils.firstCase;
import static com.selnebex.punchstaff.utils.LocalUtils.log;
import static com.selnebex.punchstaff.utils.LocalUtils.logp;

import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PunchStaff extends JavaPlugin implements AlonsoPlugin {
	
	/**
	 * Assigned in onEnable, so getInstance and the static API return null until the plugin has
	 * been enabled.
	 */
	private static PunchStaff instance;
	
	private AlonsoUtils.PluginUtils pluginUtils;
	private FileManager fileManager;
	/**
	 * Stays null unless Updates.Check-updates is true.
	 */
	private Updater updater = null;
	
	// Commands
	public MainCommand mainCommand;
	
	// Others
	public Messages messages;
	public Permissions permissions;
	
	public DamageListener damageListener;
	public ConnectionListener connectionListener;
	/**
	 * A value of 0 skips the whole metrics setup in onEnable.
	 */
	private int bStatsID = 8758;
	private String resourceID = "83573";
	
	// Database
	public Data database;

	public List<String> enabledWorlds;
	public boolean checkInvisibility;
	public boolean checkNpcTag;
	public boolean checkVanishTag;
	public boolean instantPunch;
	public boolean globalBroadcast;
	public double punchPower;
	public int staffCooldown;
	public int donorCooldown;
	public List<String> availableMessages;
	
	/**
	 * Keyed by player UUID and shared with the listeners; canBePunched returns false for anyone
	 * without an entry, and onDisable saves only entries flagged as modified.
	 */
	public HashMap<UUID,PlayerData> dataMap;
	
	public void onEnable() {
		// Start initialization of resources
		AlonsoUtils.sendEnableText(this);
		AlonsoUtils.isSupported();
		instance = this;
		
		dataMap = new HashMap<UUID,PlayerData>();
		pluginUtils = new AlonsoUtils.PluginUtils(this);
		fileManager = new FileManager(this);
		// Runs once the file manager exists, because it reads and may save the config through
		// getFiles().
		updateConfiguration();
		// Any Database.Type other than "mysql" (case-insensitive) selects SQLite, including when
		// the key is absent.
		if(getFiles().getConfig().get().getString("Database.Type", "sqlite").equalsIgnoreCase("mysql")) {
			database = new Database().new MySQL(this);
		} else {
			database = new Database().new SQLite(this);
		}
		// Reads only config values into fields, so it can run before the Messages and Permissions
		// objects are built.
		reloadMessages();
		mainCommand = new MainCommand(this);
		messages = new Messages(this);
		permissions = new Permissions(this);
		damageListener = new DamageListener(this);
		connectionListener = new ConnectionListener(this);
		if(bStatsID!=0) {
			//Metrics initialization
			Metrics metrics = new Metrics(this, bStatsID);
			metrics.addCustomChart(new SimplePie("server_type",()->{return firstCase(getServerType().toString());}));
			metrics.addCustomChart(new SimplePie("protocollib_hooked",()->{return pluginUtils.isProtocolLibSupported()?"Yes":"No";}));
			metrics.addCustomChart(new SimplePie("placeholderapi_hooked",()->{return pluginUtils.isPlaceholderApiSupported()?"Yes":"No";}));
			metrics.addCustomChart(new SimplePie("nbtapi_hooked",()->{return pluginUtils.isNbtApiSupported()?"Yes":"No";}));
		}
		if(getFiles().getConfig().get().getBoolean("Updates.Check-updates", true)) {
			updater = new Updater(this, resourceID, getFiles().getConfig().get().getBoolean("Updates.Notify-updates", true), getFiles().getConfig().get().getString("Updates.Permission",null), getFiles().getConfig().get().getString("Updates.Message",null));
		}
		
		// Start loading resources for online players
		loadPlayers();
	}
	
	private void loadPlayers() {
		for(Player player : getServer().getOnlinePlayers()) {
			connectionListener.loadPlayer(player);
		}
	}
	
	public void onDisable() {
		// Entries that are not modified are skipped, so unchanged data is not written back.
		for(Entry<UUID, PlayerData> entry : getDataMap().entrySet()) {
			if(entry.getValue().isModified()) {
				connectionListener.savePlayer(entry.getValue());
			}
		}
		sendDisableText();
		if(database!=null) database.closeConnection();
	}
	
	public HashMap<UUID, PlayerData> getDataMap() {
		return dataMap;
	}
	
	@Override
	public PunchStaff getMain() {
		return this;
	}
	
	public Data getDatabase() {
		return database;
	}
	
	/**
	 * Copies the option values into public fields that punchPlayer and canBePunched read, falling
	 * back to the defaults given here. Cooldowns are clamped to zero or more: a configured -5
	 * becomes 0, which makes canBePunched skip the time check.
	 */
	public void reloadMessages() {
		// Load configurations
		enabledWorlds = getFiles().getConfig().get().getStringList("Options.Enabled-worlds");
		checkInvisibility = getFiles().getConfig().get().getBoolean("Options.Checks.Invisibility", true);
		checkVanishTag = getFiles().getConfig().get().getBoolean("Options.Checks.Vanish-tag", true);
		checkNpcTag = getFiles().getConfig().get().getBoolean("Options.Checks.Npc-tag", true);
		instantPunch = getFiles().getConfig().get().getBoolean("Options.Instant", true);
		globalBroadcast = getFiles().getConfig().get().getBoolean("Options.Global-broadcast", true);
		punchPower = getFiles().getConfig().get().getDouble("Options.Power", 1.5);
		availableMessages = getFiles().getConfig().get().getStringList("Messages.Punched.Broadcast");
		staffCooldown = Math.max(0, getFiles().getConfig().get().getInt("Options.Cooldown-staff", 300));
		donorCooldown = Math.max(0, getFiles().getConfig().get().getInt("Options.Cooldown-donor", 600));
	}
	
	public static PunchStaff getInstance() {
		return instance;
	}
	
	private void updateConfiguration() {
        if(getFiles().getConfig().get().getBoolean("Updates.Auto-update-configuration", false)) {
        	boolean updated = false;
        	
		    // Putting updated on the right of || makes addConfig run even when an earlier step
		    // already set the flag.
		    updated = addConfig(getFiles().getConfig().get(),"Updates.Auto-update-configuration",true) || updated;
        	
        	//Save file if updated
			if(updated) getFiles().getConfig().save();
			
			//Send end log to console
			log(second+"[Auto-update] §7Configuration is up-to-date!");
        } else logp("Configuration auto-update is not enabled!");
	}
	
    /**
     * Add config if not exists
     * @param configuration
     * @param path
     * @param object
     * @return true if added.
     */
	private boolean addConfig(FileConfiguration configuration,String path, Object object) {
		// Existing values are left untouched; only a missing path gets the default, and only then
		// does the caller save.
		if(!configuration.contains(path)) {
			configuration.set(path, object);
			log(second+"[Auto-update] Adding default configuration in path: "+first+path);
			return true;
		}
		return false;
	}

	@Override
	public PluginUtils getPluginUtils() {
		return pluginUtils;
	}

	@Override
	public FileManager getFiles() {
		return fileManager;
	}
	
	@Override
	public JavaPlugin getPlugin() {
		return this;
	}
	
	/**
	 * Returns true only when all of these hold: the staff member has a data entry, has the staff
	 * permission (a null permission lets everyone pass), and has punch status enabled. When
	 * checkCooldown is set, enough time must also have passed since their last punch. Example:
	 * staffCooldown 300 and lastPunched 1,000,000 ms gives true only once the clock passes
	 * 1,300,000 ms.
	 */
	public boolean canBePunched(Player staff, boolean checkCooldown) {
		if(dataMap.containsKey(staff.getUniqueId())) {
			PlayerData data = dataMap.get(staff.getUniqueId());
			if(permissions.staffPermission==null || staff.hasPermission(permissions.staffPermission)) {
				if(data.getPunchStatus()) {
					if(checkCooldown) {
						if(staffCooldown!=0) {
							return data.getLastPunched() + (staffCooldown*1000) < System.currentTimeMillis();
						} else return true;
					} else return true;
				}
			}
		}
		return false;
	}
	
	public boolean punchPlayer(Player player, Player staff, boolean addCooldownIfPossible) {
		// Picks one of the Messages.Punched.Broadcast lines; {PUNCHER} and {PUNCHED} in it are
		// filled from the per-role placeholder templates.
		String message = LocalUtils.random(availableMessages);
		if(getPluginUtils().isPlaceholderApiSupported()) {
			// {PLAYER} is replaced first, then PlaceholderAPI resolves the rest against that
			// specific player, so each name part is resolved for its own player.
			String playerString = PlaceholderAPI.setPlaceholders(player,messages.punchedPlaceholderPuncher.replace("{PLAYER}", player.getName()));
			String staffString = PlaceholderAPI.setPlaceholders(staff,messages.punchedPlaceholderPunched.replace("{PLAYER}", staff.getName()));
			message = colorize(message.replace("{PUNCHER}", playerString).replace("{PUNCHED}", staffString));
		} else {
			String playerString = messages.punchedPlaceholderPuncher.replace("{PLAYER}", player.getName());
			String staffString = messages.punchedPlaceholderPunched.replace("{PLAYER}", staff.getName());
			message = colorize(message.replace("{PUNCHER}", playerString).replace("{PUNCHED}", staffString));
		}
		// Listeners of this event may cancel it or change the power and instant flag; the values
		// read back from the event are the ones used below.
		StaffPunchEvent event = new StaffPunchEvent(player, staff, punchPower, instantPunch, player.getWorld(),globalBroadcast, message, Reason.API);
		getServer().getPluginManager().callEvent(event);
		// On cancellation nothing is stamped or launched, and the caller gets false.
		if(event.isCancelled()) return false;
		if(addCooldownIfPossible) {
			// Stamps are set only for players with data entries: the puncher gets lastPunch and
			// the target gets lastPunched, which canBePunched compares against staffCooldown.
			if(dataMap.containsKey(player.getUniqueId())) dataMap.get(player.getUniqueId()).setLastPunch(System.currentTimeMillis());
			if(dataMap.containsKey(staff.getUniqueId())) dataMap.get(staff.getUniqueId()).setLastPunched(System.currentTimeMillis());
		}
		if(event.isInstantPunch()) {
			if(getPluginUtils().isProtocolLibSupported()) ProtocolLibUtils.playExplosion(staff.getLocation(), 5);
			staff.setFlying(false);
			staff.setVelocity(new Vector(0, event.getPunchPower(), 0));
			damageListener.broadcastMessage(event);
		} else {
			// The timer first runs immediately and then every 5 ticks. It counts times down from 8
			// with a small explosion and sounds on each run, and launches on the ninth run, about
			// 40 ticks later. If the target logs off, the message is still broadcast and the task
			// stops.
			new BukkitRunnable() {
				
				int times = 8;
				@Override
				public void run() {
					if(!staff.isOnline()) {
						damageListener.broadcastMessage(event);
						cancel();
						return;
					}
					if(times<=0) {
						if(getPluginUtils().isProtocolLibSupported()) ProtocolLibUtils.playExplosion(staff.getLocation(), 5);
						staff.setFlying(false);
						staff.setVelocity(new Vector(0, event.getPunchPower(), 0));
						damageListener.broadcastMessage(event);
						cancel();
					} else {
						if(getPluginUtils().isProtocolLibSupported()) ProtocolLibUtils.playExplosion(staff.getLocation(), 2);
						// Sounds go only to players still online, since the puncher may have left
						// during the countdown.
						if(player.isOnline()) player.playSound(player.getLocation(), Sounds.EXPLODE.getSound(), 0.5F, 0.5F);
						if(staff.isOnline()) staff.playSound(staff.getLocation(), Sounds.EXPLODE.getSound(), 0.5F, 0.5F);
						times--;
					}
				}
			}.runTaskTimer(this, 0L, 5L);
		}
		// True means only that the event was not cancelled; a delayed launch is still pending when
		// this returns.
		return true;
	}
}
