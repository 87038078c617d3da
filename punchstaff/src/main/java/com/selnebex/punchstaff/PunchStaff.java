/*
 * Main plugin class that wires the rest together. On load it registers WorldGuard flags when
 * WorldGuard is installed. On enable it fills in missing config keys, picks a database backend
 * from Database.Type and reads the options into public fields. It then builds the command,
 * message, permission and listener objects, and loads the players already online into the shared
 * dataMap. canBePunched and canPunch decide whether a punch is allowed, by player state and by
 * WorldGuard region. punchPlayer fires a cancellable StaffPunchEvent and then launches the staff
 * member straight away or after a short countdown. On disable, modified entries are saved before
 * the database connection closes.
 */
package com.selnebex.punchstaff;

import com.selnebex.punchstaff.api.events.StaffPunchEvent;
import com.selnebex.punchstaff.commands.MainCommand;
import com.selnebex.punchstaff.libraries.worldguardwrapper.WorldGuardWrapper;
import com.selnebex.punchstaff.libraries.worldguardwrapper.flag.IWrappedFlag;
import com.selnebex.punchstaff.libraries.worldguardwrapper.flag.WrappedState;
import com.selnebex.punchstaff.libraries.worldguardwrapper.region.IWrappedRegion;
import com.selnebex.punchstaff.listeners.ConnectionListener;
import com.selnebex.punchstaff.listeners.DamageListener;
import com.selnebex.punchstaff.others.Database;
import com.selnebex.punchstaff.others.FileManager;
import com.selnebex.punchstaff.others.Messages;
import com.selnebex.punchstaff.others.Permissions;
import com.selnebex.punchstaff.others.PlayerData;
import com.selnebex.punchstaff.others.Sounds;
import com.selnebex.punchstaff.utils.AlonsoUtils;
import com.selnebex.punchstaff.utils.LocalUtils;
import com.selnebex.punchstaff.utils.ProtocolLibUtils;
import com.selnebex.punchstaff.utils.WorldGuardUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class PunchStaff extends JavaPlugin implements AlonsoUtils.AlonsoPlugin {
	
	/**
	 * Set in onEnable, so getInstance returns null until the plugin has enabled.
	 */
	private static PunchStaff instance;
	private AlonsoUtils.PluginUtils pluginUtils;
	private FileManager fileManager;
	/**
	 * Stays null unless Updates.Check-updates is true in onEnable.
	 */
	private AlonsoUtils.Updater updater = null;
	
	public MainCommand mainCommand;
	public Messages messages;
	public Permissions permissions;
	
	public DamageListener damageListener;
	public ConnectionListener connectionListener;
	
	/**
	 * Metrics and its charts are only created when this is nonzero.
	 */
	private int bStatsID = 8758;
	private String resourceID = "83573";
	
	//Database
	public Database.Data database;
	
	/**
	 * The option fields below are overwritten by reloadMessages; the initial values of
	 * keepAliveInterval and joinDelay only matter before its first call.
	 */
	public List<String> enabledWorlds;
	public boolean checkInvisibility, checkNpcTag, checkVanishTag, instantPunch, globalBroadcast;
	public boolean hikariEnabled = false, mysqlEnabled = false, defaultFlagIfNotSelected = false;
	public boolean worldGuardSupport = false, debugMode = false;
	public double punchPower;
	/**
	 * keepAliveInterval is in server ticks, and the cooldowns are in seconds.
	 */
	public int staffCooldown, donorCooldown, keepAliveInterval = 600*20, joinDelay = 20;
	public List<String> availableMessages;
	/**
	 * Holds the repeating keep-alive job so a later reloadMessages call can cancel it before
	 * scheduling another.
	 */
	public BukkitTask keepAliveTask = null;
	
	/**
	 * Keyed by player UUID. Both punch checks only consider players with an entry here, and
	 * onDisable walks it to save modified entries.
	 */
	public ConcurrentHashMap<UUID,PlayerData> dataMap;
	
	@Override
	public void onLoad() {
		// Runs in onLoad, before any plugin's onEnable, so the custom region flag exists before
		// regions are queried.
		worldGuardSupport = getServer().getPluginManager().getPlugin("WorldGuard") != null;
		if(worldGuardSupport) {
			LocalUtils.logp("WorldGuard found! Registering custom flag(s)..");
			WorldGuardUtils.registerFlags(this);
		}
	}
	
	@Override
	public void onEnable() {
		AlonsoUtils.sendEnableText(this);
		AlonsoUtils.isSupported();
		PunchStaff.instance = this;
		dataMap = new ConcurrentHashMap<>();
		this.pluginUtils = new AlonsoUtils.PluginUtils(this);
		this.fileManager = new FileManager(this);
		// Must run before Database.Type is read below, because it may rewrite a "MySQL" value to
		// "IWantMySQL".
		updateConfiguration();
		String dbString = this.getFiles().getConfig().get().getString("Database.Type","sqlite");
		// Mapping, case-insensitive: "mysql" or "hikaricp" gives the HikariCP backend,
		// "iwantmysql" the plain MySQL one, and anything else SQLite. For example, "MySQL" in a
		// config with no Database.HikariCP section was already changed to IWantMySQL, so it lands
		// in the plain MySQL branch.
		if(dbString.equalsIgnoreCase("mysql") || dbString.equalsIgnoreCase("hikaricp")) {
			this.database = new Database().new HikariCP(this);
			hikariEnabled = true;
			mysqlEnabled = false;
		}else if(dbString.equalsIgnoreCase("iwantmysql")) {
			this.database = new Database().new MySQL(this);
			hikariEnabled = false;
			mysqlEnabled = true;
		}else {
			// An exact "sqlite" falls back silently; any other unknown value logs the valid
			// choices first.
			if(!dbString.equalsIgnoreCase("sqlite")) {
				LocalUtils.logp("Database type in config.yml can only be:");
				LocalUtils.logp("SQLite => Uses SQLite to save data locally.");
				LocalUtils.logp("MySQL or HikariCP => Uses an external database (RECOMMENDED FOR SERVERS)");
				LocalUtils.logp("IWantMySQL => Uses MySQL ignoring if HikariCP is available.");
				LocalUtils.logp("If using IWantMySQL you accept that connection might be SLOWER than HikariCP.");
				LocalUtils.logp("You entered '" + dbString + "', as it's not valid plugin will use SQLite by default..");
			}
			this.database = new Database().new SQLite(this);
			hikariEnabled = false;
			mysqlEnabled = false;
		}
		// Called after the backend flags are set, because the keep-alive task it may schedule
		// depends on mysqlEnabled and uses the database field.
		reloadMessages();
		this.mainCommand = new MainCommand(this);
		this.messages = new Messages(this);
		this.permissions = new Permissions(this);
		this.damageListener = new DamageListener(this);
		// The connection listener must exist before loadPlayers uses it at the end of this method.
		this.connectionListener = new ConnectionListener(this);
		if(bStatsID != 0) {
			Metrics metrics = new Metrics(this, bStatsID);
			// Each chart supplier is evaluated by the metrics library whenever it collects data,
			// not once here.
			metrics.addCustomChart(new SimplePie("server_type", () -> LocalUtils.firstCase(AlonsoUtils.serverType.name())));
			metrics.addCustomChart(new SimplePie("protocollib_hooked", () -> pluginUtils.isProtocolLibSupported() ? "Yes" : "No"));
			metrics.addCustomChart(new SimplePie("placeholderapi_hooked", () -> pluginUtils.isPlaceholderApiSupported() ? "Yes" : "No"));
			metrics.addCustomChart(new SimplePie("nbtapi_hooked", () -> pluginUtils.isNbtApiSupported() ? "Yes" : "No"));
		}
		if(this.getFiles().getConfig().get().getBoolean("Updates.Check-updates",true)) {
			// A missing permission or message path is passed to the updater as null.
			updater = new AlonsoUtils.Updater(this, resourceID, this.getFiles().getConfig().get().getBoolean("Updates.Notify-updates",true), this.getFiles().getConfig().get().getString("Updates.Permission",null), this.getFiles().getConfig().get().getString("Updates.Message",null));
		}
		// Covers players who are already online when the plugin enables, such as after a server
		// reload, since no join event fires for them.
		loadPlayers();
	}
	
	private void loadPlayers() {
		for(Player player : this.getServer().getOnlinePlayers()) {
			this.connectionListener.loadPlayer(player);
		}
	}

	@Override
	public void onDisable() {
		// Only entries flagged as modified are written, synchronously, since a disabled plugin can't
		// schedule, and this happens before the connection is closed below.
		for(Map.Entry<UUID,PlayerData> entry : getDataMap().entrySet()) {
			if(entry.getValue().isModified()) this.connectionListener.savePlayerSync(entry.getValue());
		}
		AlonsoUtils.sendDisableText();
		// Closed last, after the synchronous saves above have used it.
		if(database != null) this.database.closeConnection(true);
	}
	
	public ConcurrentHashMap<UUID,PlayerData> getDataMap(){
		return this.dataMap;
	}
	
	@Override
	public PunchStaff getMain() {
		return this;
	}
	
	public Database.Data getDatabase(){
		return this.database;
	}
	
	/**
	 * Reads every option from config.yml, clamping the numeric ones. Keep-connection-interval is
	 * in minutes with a floor of 5. A value of 2 becomes max(5,2)=5, so 5*60*20=6000 ticks, and
	 * the default of 30 gives 36000 ticks. Negative cooldowns or Data-delay become 0.
	 */
	public void reloadMessages() {
		
		//OPTIONS
		debugMode = this.getFiles().getConfig().get().getBoolean("Options.Debug-mode");
		keepAliveInterval = Math.max(5,this.getFiles().getConfig().get().getInt("Database.Keep-connection-interval",30))*60*20;
		joinDelay = Math.max(0,this.getFiles().getConfig().get().getInt("Options.Data-delay",20));
		enabledWorlds = this.getFiles().getConfig().get().getStringList("Options.Enabled-worlds");
		checkInvisibility = this.getFiles().getConfig().get().getBoolean("Options.Checks.Invisibility",true);
		checkVanishTag = this.getFiles().getConfig().get().getBoolean("Options.Checks.Vanish-tag",true);
		checkNpcTag = this.getFiles().getConfig().get().getBoolean("Options.Checks.Npc-tag",true);
		instantPunch = this.getFiles().getConfig().get().getBoolean("Options.Instant",true);
		globalBroadcast = this.getFiles().getConfig().get().getBoolean("Options.Global-broadcast",true);
		punchPower = this.getFiles().getConfig().get().getDouble("Options.Power",1.5);
		availableMessages = this.getFiles().getConfig().get().getStringList("Messages.Punched.Broadcast");
		staffCooldown = Math.max(0,this.getFiles().getConfig().get().getInt("Options.Cooldown-staff",300));
		donorCooldown = Math.max(0,this.getFiles().getConfig().get().getInt("Options.Cooldown-donor",600));
		defaultFlagIfNotSelected = this.getFiles().getConfig().get().getBoolean("Options.WorldGuard.Default-flag",true);
		
		// Cancelling the old task first keeps repeated calls from stacking several keep-alive
		// timers.
		if(keepAliveTask != null) keepAliveTask.cancel();
		// After the clamp above the interval is at least 6000, so only mysqlEnabled decides this.
		// The HikariCP and SQLite backends get no keep-alive.
		if(keepAliveInterval != 0 && mysqlEnabled) {
			keepAliveTask = new BukkitRunnable() {
				@Override
				public void run() {
					if(debugMode) LocalUtils.logp("[DATABASE] Keeping connection alive..");
					// Runs off the main thread. A trivial query keeps the connection from being
					// dropped while idle; closing the statement closes its result set.
					try(PreparedStatement statement = database.getConnection(true).prepareStatement("SELECT 1")) {
						statement.executeQuery();
					}catch(SQLException | NullPointerException e) {
						if(debugMode) LocalUtils.loge("[DATABASE] Issue keeping connection alive..");
						e.printStackTrace();
					}
				}
			}.runTaskTimerAsynchronously(this,keepAliveInterval,keepAliveInterval);
		}
	}
	
	public static PunchStaff getInstance() {
		return instance;
	}
	
	/**
	 * Written as the config.yml header whenever updateConfiguration adds a key and saves.
	 */
	public final String HEADER = ""
			+ "             ___              _       _         __  __               Our plugins: https://devsite.example/plugins\n"
			+ "            | _ \\_  _ _ _  __| |_  __| |_ __ _ / _|/ _|              Support server: https://devsite.example/discord\n"
			+ "            |  _/ || | ' \\/ _| ' \\(_-<  _/ _` |  _|  _|              Youtube: https://devsite.example/play\n"
			+ "            |_|  \\_,_|_||_\\__|_||_/__/\\__\\__,_|_| |_|                Test server: plugins.devsite.example\n"
			+ "                          by PluginAuthor                            Twitch: https://devsite.example/twitch\n"
			+ "       Considering donating? https://devsite.example/donate         Thanks for downloading my plugin <3.\n"
			+ " ======================================================================================================================================\n"
			+ " |              Downloaded this jar in a server setup? Tell the author he is NOT allowed to upload someone else work!                 |\n"
			+ " |   Update to latest version as soon as possible. Support WON'T be given when using old versions. Specially from downloaded setups.  |\n"
			+ " | Remember: Support is only provided for .jar files downloaded DIRECTLY from spigotmc.org! Other files will be considered as invalid |\n"
			+ " |        as they are NOT the same .jar file the developer (me) uploaded and I cannot guarantee that the file is safe or not.         |\n"
			+ " |                   If you have issues with setup configs. Tell the setup author to update his config file.                          |\n"
			+ " ======================================================================================================================================";
	
	/**
	 * Adds any missing keys with their defaults, then saves once if anything was added. Each line
	 * puts addConfig before "|| previouslyAdded". If the order were reversed, short-circuiting
	 * would skip every key after the first addition.
	 */
	private void updateConfiguration() {
		if(getFiles().getConfig().get().getBoolean("Updates.Auto-update-configuration",true)) {
			boolean previouslyAdded = false;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Updates.Auto-update-configuration",true) || previouslyAdded;
			// This check runs before Database.HikariCP.Warning is added below, so it sees the file
			// as loaded. An older config with Type MySQL keeps the plain MySQL connection instead
			// of being moved to HikariCP.
			if(!this.getFiles().getConfig().get().contains("Database.HikariCP") && this.getFiles().getConfig().get().getString("Database.Type","SQLite").equalsIgnoreCase("MySQL")) {
				this.getFiles().getConfig().get().set("Database.Type","IWantMySQL");
				previouslyAdded = true;
			}
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Options.Debug-mode",false) || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Options.WorldGuard.Warning",Arrays.asList(
					"Default flag:",
					" This is the default behavior if the flag is not specified BUT you are inside in a WorldGuard region.",
					"  true - Players can punch staffs.",
					"  false - Players cannot punch staffs."
			)) || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Options.WorldGuard.Default-flag",true) || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Messages.WorldGuard.Disabled-region","&cYou cannot punch staffs in this region!") || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Database.Keep-connection-interval",30) || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Database.HikariCP.Warning",Arrays.asList(
					"========================================================================================",
					"You don't need to edit this text, it's ONLY displayed in config so you can read it.",
					"========================================================================================",
					"HikariCP is experimental. Remember that only modify the following IF YOU KNOW HOW IT WORKS.",
					"If you don't want to use HikariCP and want the usually MySQL set Type to \"IWantMySQL\"",
					"You will not get support for HikariCP configurations as 1) I'm not a HikariCP advanced user",
					"and 2) Customization depends on the owner and his knowledge level.",
					"Related to Source-properties, if you KNOW and want to add custom properties follow the format:",
					"Source-properties:",
					"  thePropertySelected1: 'theValue1'",
					"  thePropertySelected2: 'theValue2'",
					"[!] Remember to modify data only if you know what you are doing.",
					"Available source properties can be found here: https://devsite.example/HikariCP-sp",
					"Available source class names can be found here: https://devsite.example/HikariCP-cn"
						)) || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Database.HikariCP.Custom-source-class-name","default") || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Database.HikariCP.Source-properties",new ArrayList<String>()) || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Database.HikariCP.Max-pool-size",15) || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Options.Data-delay",20) || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Messages.Help.Admin",Arrays.asList(
					"&4 /punchstaff toggle &f- &7Toggle punch status",
					"&4 /punchstaff reload &f- &7Reload configuration")) || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Messages.Help.Staff",Arrays.asList(
					"&4 /punchstaff toggle &f- &7Toggle punch status")) || previouslyAdded;
			previouslyAdded = addConfig(this.getFiles().getConfig().get(),"Messages.Help.User",new ArrayList<String>()) || previouslyAdded;
			// Only saves when a key was added or Type was rewritten, so an up-to-date file is not
			// rewritten.
			if(previouslyAdded) {
				this.getFiles().getConfig().get().options().header(this.HEADER);
				this.getFiles().getConfig().save();
			}
			LocalUtils.log(AlonsoUtils.second + "[Auto-update] §7Configuration config.yml is up-to-date!");
		}else {
			LocalUtils.logp("&cConfiguration auto-update is not enabled! Ignoring config.yml changes..");
			LocalUtils.logp("&cYou might get a lot of errors as you don't allow plugin to generate the new config");
			LocalUtils.logp("&cadded in new updates! Make sure you enable it and restart if you have errors.");
		}
	}
	
	/**
	 * Never overwrites an existing value, even one of a different type. It returns true only when
	 * it inserted the default.
	 */
	private boolean addConfig(FileConfiguration config, String path, Object object) {
		if(!config.contains(path)) {
			config.set(path,object);
			LocalUtils.log(AlonsoUtils.second + "[Auto-update] Adding default configuration in path: " + AlonsoUtils.first + path);
			return true;
		}
		return false;
	}
	
	@Override
	public AlonsoUtils.PluginUtils getPluginUtils() {
		return this.pluginUtils;
	}
	
	@Override
	public FileManager getFiles() {
		return this.fileManager;
	}
	
	@Override
	public JavaPlugin getPlugin() {
		return this;
	}

	/**
	 * A player qualifies only when loaded into dataMap, holding the staff permission (any player
	 * if none is configured), and with punch status on. With checkCooldown, staffCooldown seconds
	 * must have passed since lastPunched. For example, with 300 and lastPunched at T ms, the
	 * result is true once the current time passes T+300000; a cooldown of 0 skips the check.
	 */
	public boolean canBePunched(Player player, boolean checkCooldown) {
		if(dataMap.containsKey(player.getUniqueId())) {
			PlayerData playerData = dataMap.get(player.getUniqueId());
			if((permissions.staffPermission == null || player.hasPermission(permissions.staffPermission)) && playerData.getPunchStatus()) {
				if(checkCooldown) {
					if(this.staffCooldown == 0) return true;
					return (playerData.getLastPunched()+this.staffCooldown*1000)<System.currentTimeMillis();
				}else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when a listener cancels the event and true once the punch has been started.
	 * Listeners may change the power and the instant flag before they are read below.
	 */
	public boolean punchPlayer(Player donor, Player staff, boolean addCooldownIfPossible){
		String randomMessage = LocalUtils.random(availableMessages);
		// Placeholders are resolved separately for each side: the puncher text against the donor
		// and the punched text against the staff member.
		if(getPluginUtils().isPlaceholderApiSupported()) {
			String puncher = PlaceholderAPI.setPlaceholders(donor, messages.punchedPlaceholderPuncher.replace("{PLAYER}", donor.getName()));
			String punched = PlaceholderAPI.setPlaceholders(staff, messages.punchedPlaceholderPunched.replace("{PLAYER}", staff.getName()));
			randomMessage = LocalUtils.colorize(randomMessage.replace("{PUNCHER}", puncher).replace("{PUNCHED}", punched));
		}else {
			String puncher = messages.punchedPlaceholderPuncher.replace("{PLAYER}", donor.getName());
			String punched = messages.punchedPlaceholderPunched.replace("{PLAYER}", staff.getName());
			randomMessage = LocalUtils.colorize(randomMessage.replace("{PUNCHER}", puncher).replace("{PUNCHED}", punched));
		}
		// Reason.API marks this path. The event carries the resolved message, which
		// broadcastMessage later receives through the event.
		StaffPunchEvent staffPunchEvent = new StaffPunchEvent(donor, staff, punchPower, instantPunch, donor.getWorld(), globalBroadcast, randomMessage, StaffPunchEvent.Reason.API);
		this.getServer().getPluginManager().callEvent(staffPunchEvent);
		if(!staffPunchEvent.isCancelled()) {
			// Stamps the donor's last punch and the staff member's last-punched time, but only for
			// players present in dataMap.
			if(addCooldownIfPossible) {
				if(dataMap.containsKey(donor.getUniqueId())) dataMap.get(donor.getUniqueId()).setLastPunch(System.currentTimeMillis());
				if(dataMap.containsKey(staff.getUniqueId())) dataMap.get(staff.getUniqueId()).setLastPunched(System.currentTimeMillis());
			}
			if(staffPunchEvent.isInstantPunch()) {
				if(getPluginUtils().isProtocolLibSupported()) ProtocolLibUtils.playExplosion(staff.getLocation(),5);
				// Flight is turned off so the upward velocity actually lifts the player.
				staff.setFlying(false);
				// Only the Y component is set, so any horizontal motion is replaced by a straight
				// upward launch.
				staff.setVelocity(new Vector(0,staffPunchEvent.getPunchPower(),0));
				damageListener.broadcastMessage(staffPunchEvent);
			}else {
				// Runs every 5 ticks starting at once. With times at 8, the runs at ticks 0 to 35
				// play 8 small explosions, and the ninth run at tick 40 (about 2 seconds) performs
				// the launch.
				new BukkitRunnable() {
					int times = 8;
					@Override
					public void run() {
						// If the staff member leaves mid-countdown, the message is still broadcast
						// but no launch happens, and the timer stops.
						if(!staff.isOnline()) {
							damageListener.broadcastMessage(staffPunchEvent);
							cancel();
							return;
						}
						if(times <= 0) {
							if(getPluginUtils().isProtocolLibSupported()) ProtocolLibUtils.playExplosion(staff.getLocation(),5);
							staff.setFlying(false);
							staff.setVelocity(new Vector(0,staffPunchEvent.getPunchPower(),0));
							damageListener.broadcastMessage(staffPunchEvent);
							cancel();
						}else {
							if(getPluginUtils().isProtocolLibSupported()) ProtocolLibUtils.playExplosion(staff.getLocation(),2);
							// The donor may have left while the staff member is still online, so
							// each sound is guarded separately.
							if(donor.isOnline()) donor.playSound(donor.getLocation(),Sounds.EXPLODE.getSound(),0.5f,0.5f);
							if(staff.isOnline()) staff.playSound(staff.getLocation(),Sounds.EXPLODE.getSound(),0.5f,0.5f);
							times--;
						}
					}
				}.runTaskTimer(this,0l,5l);
			}
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Result when WorldGuard is missing, or there is no region at the location: true. When regions
	 * exist but no flags apply, or punchstaff-can-punch is absent or holds a non-state value:
	 * defaultFlagIfNotSelected. Otherwise the result is true only for ALLOW. For example, a region
	 * with the flag set to deny gives false.
	 */
	public boolean canPunch(Player player, Location location) {
		if(worldGuardSupport) {
			IWrappedFlag<?> selectedFlag = null;
			WrappedState selectedState = null;
			Set<IWrappedRegion> regions = WorldGuardWrapper.getInstance().getRegions(location);
			if(!regions.isEmpty()) {
				Map<IWrappedFlag<?>, Object> flags = WorldGuardWrapper.getInstance().queryApplicableFlags(player, location);
				if(!flags.isEmpty()) {
					for(Map.Entry<IWrappedFlag<?>,Object> entry : flags.entrySet()) {
						// Debug output goes to every online player, not only the one being
						// checked.
						if(debugMode) Bukkit.broadcastMessage("§c[" + player.getName() + "] §bChecking flag '" + entry.getKey().getName() + "' with value: §6" + entry.getValue().toString());
						if(entry.getKey().getName().equals("punchstaff-can-punch")) {
							selectedFlag = entry.getKey();
							if(entry.getValue() instanceof WrappedState) {
								selectedState = (WrappedState) entry.getValue();
							}else {
								//not instance of wrapped state
								return defaultFlagIfNotSelected;
							}
							// Stops at the first matching flag, so only one value of the flag is
							// ever considered.
							break;
						}
					}
					if(selectedState == null) {
						if(debugMode) Bukkit.broadcastMessage("§c[" + player.getName() + "] §eValue of '" + "punchstaff-can-punch" + "' flag is: §a" + selectedState);
						return defaultFlagIfNotSelected;
					}else {
						if(debugMode) Bukkit.broadcastMessage("§c[" + player.getName() + "] §eValue of '" + "punchstaff-can-punch" + "' flag is: §a" + selectedState + " §eName: " + "§a" + selectedFlag.getName()
							+ " §etoString: " + "§a" + selectedFlag.toString() + " §2Class name: §b" + selectedState.getClass().getName());
						// Any state other than ALLOW, such as DENY, refuses the punch.
						return selectedState == WrappedState.ALLOW;
					}
				}else {
					//No flags for this region -> use default
					if(debugMode) Bukkit.broadcastMessage("§c[" + player.getName() + "] §eValue of '" + "punchstaff-can-punch" + "' flag is: §a" + selectedState + " §cNo flags selected specified for the regions.");
					return defaultFlagIfNotSelected;
				}
			}else {
				//no regions, so unprotected.
				return true;
			}
		}
		return true;
	}

}
