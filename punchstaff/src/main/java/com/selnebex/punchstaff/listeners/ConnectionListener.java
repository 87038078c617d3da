/*
 * Keeps the plugin's per-player data map in step with the database table: a join loads the
 * player's row, and a quit saves modified data and drops the map entry. Loading runs off the main
 * thread, either at once or after joinDelay ticks. Pending delayed loads are tracked per UUID so
 * that a rejoin or a quit can cancel them. A missing row leads to an insert and a default entry.
 * Every database method has two branches. When hikariEnabled is set, each call opens and closes
 * its own Connection. Otherwise it prepares on the connection returned by getConnection(true) and
 * closes only the statement.
 */
package com.selnebex.punchstaff.listeners;

import com.selnebex.punchstaff.PunchStaff;
import com.selnebex.punchstaff.others.PlayerData;
import com.selnebex.punchstaff.utils.LocalUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public class ConnectionListener implements Listener{
	private PunchStaff plugin;
	/**
	 * Pending delayed load tasks keyed by player UUID. An entry is removed when its task finishes,
	 * when the player rejoins or when the player quits. It is a concurrent map because the async
	 * task removes entries while main-thread handlers read and add them.
	 */
	private ConcurrentHashMap<UUID, BukkitTask> loadingProcess = new ConcurrentHashMap<>();
	
	public ConnectionListener(PunchStaff plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this,plugin);
		reloadMessages();
	}
	
	public void reloadMessages() {
	
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		// A zero delay loads through an immediate async task. Any other value delays the load by
		// that many server ticks, so 40 means about two seconds at 20 ticks per second.
		if(plugin.joinDelay == 0) {
			if(e.getPlayer().isOnline()) loadPlayer(e.getPlayer());
		}else {
			if(loadingProcess.containsKey(e.getPlayer().getUniqueId())) loadingProcess.remove(e.getPlayer().getUniqueId()).cancel(); // cancel a load still pending from an earlier join
			loadingProcess.put(e.getPlayer().getUniqueId(),Bukkit.getScheduler().runTaskLaterAsynchronously(plugin,()->{
				if(e.getPlayer().isOnline()) loadPlayerSync(e.getPlayer());
				loadingProcess.remove(e.getPlayer().getUniqueId());
			},plugin.joinDelay));
		}
	}
	
	@EventHandler (priority = EventPriority.LOWEST) // has to be lowest to be processed first
	public void onQuit(PlayerQuitEvent e) {
		// Dropping the pending load stops a task from loading a player who has already left.
		if(loadingProcess.containsKey(e.getPlayer().getUniqueId())) loadingProcess.remove(e.getPlayer().getUniqueId()).cancel();
		// A player whose load never finished or failed has no entry, so nothing is saved for them.
		if(plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
			PlayerData playerData = plugin.getDataMap().get(e.getPlayer().getUniqueId());
			// Only data flagged as modified is written. The save runs asynchronously on the
			// captured PlayerData object, so the later map removal does not affect it.
			if(playerData.isModified()) {
				savePlayer(playerData);
			}
		}
	}
	
	/**
	 * MONITOR runs after LOWEST for the same event, so the entry is removed only after onQuit has
	 * read it and scheduled the save.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onQuitRemove(PlayerQuitEvent e) {
		plugin.getDataMap().remove(e.getPlayer().getUniqueId());
	}

	public void loadPlayerSync(Player player){
		if(plugin.hikariEnabled) {
			try(Connection connection = plugin.getDatabase().getConnection(true)) {
				PreparedStatement preparedStatement =
						connection.prepareStatement("SELECT * FROM " + plugin.getDatabase().getTable() + " WHERE uuid=?");
				preparedStatement.setString(1, player.getUniqueId().toString());
				ResultSet resultSet = preparedStatement.executeQuery();
				if(resultSet.next()) {
					// The status is true if the stored value is 1, or if a toggle permission is
					// configured and the player lacks it. For example, a stored 0 with
					// togglePermission set and not held still gives true.
					boolean punchStatus = resultSet.getInt("punch_status") == 1 || (plugin.permissions.togglePermission != null && !player.hasPermission(plugin.permissions.togglePermission));
					plugin.getDataMap().put(player.getUniqueId(), new PlayerData(player, punchStatus, resultSet.getLong("last_punch"), resultSet.getLong("last_punched")));
				}else {
					// With no row, registration schedules a further async task, so the map entry
					// appears only after the insert completes.
					registerPlayer(player);
				}
			}catch(SQLException e) {
				LocalUtils.logp("&cCouldn't load player '" + player.getName() + "' from database!");
				e.printStackTrace();
			}
		}else {
			// Closing the statement closes its result set; the shared connection stays open.
			try(PreparedStatement preparedStatement = plugin.getDatabase().getConnection(true).prepareStatement("SELECT * FROM " + plugin.getDatabase().getTable() + " WHERE uuid=?")) {
				preparedStatement.setString(1, player.getUniqueId().toString());
				ResultSet resultSet = preparedStatement.executeQuery();
				if(resultSet.next()) {
					boolean punchStatus = resultSet.getInt("punch_status") == 1 || (plugin.permissions.togglePermission != null && !player.hasPermission(plugin.permissions.togglePermission));
					plugin.getDataMap().put(player.getUniqueId(), new PlayerData(player, punchStatus, resultSet.getLong("last_punch"), resultSet.getLong("last_punched")));
				}else {
					registerPlayer(player);
				}
			}catch(SQLException | NullPointerException e) {
				LocalUtils.logp("&cCouldn't load player '" + player.getName() + "' from database!");
				e.printStackTrace();
			}
		}
	}
	
	public void loadPlayer(Player player) {
		Bukkit.getScheduler().runTaskAsynchronously(plugin, ()-> {
			// As with a delayed load, a player who left before the task ran is not loaded.
			if(player.isOnline()) loadPlayerSync(player);
		});
	}
	
	public void savePlayer(PlayerData playerData) {
		Bukkit.getScheduler().runTaskAsynchronously(plugin, ()-> {
			savePlayerSync(playerData);
		});
	}
	
	/**
	 * Runs on the calling thread. savePlayer wraps it in an async task.
	 */
	public void savePlayerSync(PlayerData playerData) {
		if(plugin.hikariEnabled) {
			try (Connection connection = plugin.getDatabase().getConnection(true)) {
				PreparedStatement preparedStatement = connection.prepareStatement("UPDATE " + plugin.getDatabase().getTable() + " SET punch_status=?,last_punch=?,last_punched=? WHERE uuid=?");
				// The same status rule as in loading applies, so a player without a configured
				// toggle permission is stored as 1.
				boolean punchStatus = playerData.getPunchStatus() || (plugin.permissions.togglePermission != null && !playerData.getPlayer().hasPermission(plugin.permissions.togglePermission));
				preparedStatement.setInt(1, punchStatus ? 1 : 0);
				preparedStatement.setLong(2, playerData.getLastPunch());
				preparedStatement.setLong(3, playerData.getLastPunched());
				preparedStatement.setString(4, playerData.getPlayer().getUniqueId().toString());
				preparedStatement.executeUpdate();
				// This is reached only after the update succeeds. On a failure the data stays
				// flagged as modified.
				playerData.markUpdated();
			} catch (SQLException e) {
				LocalUtils.logp("&cCouldn't save player '" + playerData.getPlayer().getName() + "' in database!");
				e.printStackTrace();
			}
		}else {
			try(PreparedStatement preparedStatement = plugin.getDatabase().getConnection(true).prepareStatement("UPDATE " + plugin.getDatabase().getTable() + " SET punch_status=?,last_punch=?,last_punched=? WHERE uuid=?")) {
				boolean punchStatus = playerData.getPunchStatus() || (plugin.permissions.togglePermission != null && !playerData.getPlayer().hasPermission(plugin.permissions.togglePermission));
				preparedStatement.setInt(1, punchStatus ? 1 : 0);
				preparedStatement.setLong(2, playerData.getLastPunch());
				preparedStatement.setLong(3, playerData.getLastPunched());
				preparedStatement.setString(4, playerData.getPlayer().getUniqueId().toString());
				preparedStatement.executeUpdate();
				playerData.markUpdated();
			} catch (SQLException | NullPointerException e) {
				LocalUtils.logp("&cCouldn't save player '" + playerData.getPlayer().getName() + "' in database!");
				e.printStackTrace();
			}
		}
	}
	
	private void registerPlayer(Player player) { // called Async
		Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
			registerPlayerSync(player);
		});
	}
	
	/**
	 * Runs on the calling thread. Only the uuid column is inserted, so the table supplies the
	 * other column values.
	 */
	private void registerPlayerSync(Player player) {
		if(plugin.hikariEnabled) {
			try (Connection connection = plugin.getDatabase().getConnection(true)) {
				PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO " + plugin.getDatabase().getTable() + " (uuid) VALUES (?)");
				preparedStatement.setString(1, player.getUniqueId().toString());
				preparedStatement.execute();
				// The entry is added only after the insert succeeds. It starts with punch status
				// true and zero timestamps, so no cooldown applies at first. If the insert fails,
				// DamageListener treats the player as unloaded and sends the new-donor or
				// new-staff message.
				plugin.getDataMap().put(player.getUniqueId(),new PlayerData(player, true, 0L, 0L));
			} catch (SQLException e) {
				LocalUtils.logp("&cCouldn't register player '" + player.getName() + "' in database!");
				e.printStackTrace();
			}
		}else {
			try(PreparedStatement preparedStatement = plugin.getDatabase().getConnection(true).prepareStatement("INSERT INTO " + plugin.getDatabase().getTable() + " (uuid) VALUES (?)")) {
				preparedStatement.setString(1, player.getUniqueId().toString());
				preparedStatement.execute();
				plugin.getDataMap().put(player.getUniqueId(),new PlayerData(player, true, 0L, 0L));
			} catch (SQLException | NullPointerException e) {
				LocalUtils.logp("&cCouldn't register player '" + player.getName() + "' in database!");
				e.printStackTrace();
			}
		}
	}
}
