package com.selnebex.punchstaff.others;

import org.bukkit.entity.Player;

/**
 * A player's row in memory. Every setter marks it modified, so only changed rows are written back.
 */
public class PlayerData {
	
	/**
	 * Kept so that a save can read the uuid and recheck the toggle permission.
	 */
	private Player player;
	private boolean punchStatus;
	private long lastPunch;
	private long lastPunched;
	/**
	 * Starts false, so a freshly loaded or registered row is written back on quit only after some
	 * setter has run.
	 */
	private boolean modified = false;
	
	public PlayerData(Player player, boolean punchStatus, long lastPunch, long lastPunched) {
		this.player = player;
		this.punchStatus = punchStatus;
		this.lastPunch = lastPunch;
		this.lastPunched = lastPunched;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public boolean getPunchStatus() {
		return punchStatus;
	}
	
	/**
	 * Marks the data modified even when the new value equals the old one.
	 */
	public void setPunchStatus(boolean punchStatus) {
		this.punchStatus = punchStatus;
		this.modified = true;
	}
	
	/**
	 * When this player, as a donor, last punched someone, in milliseconds.
	 */
	public long getLastPunch() {
		return lastPunch;
	}
	
	public void setLastPunch(long lastPunch) {
		this.lastPunch = lastPunch;
		this.modified = true;
	}
	
	/**
	 * When this player, as a staff member, was last punched, in milliseconds.
	 */
	public long getLastPunched() {
		return lastPunched;
	}
	
	public void setLastPunched(long lastPunched) {
		this.lastPunched = lastPunched;
		this.modified = true;
	}
	
	public boolean isModified() {
		return modified;
	}
	
	/**
	 * Called once the row has been written.
	 */
	public void markUpdated() {
		this.modified = false;
	}
}
