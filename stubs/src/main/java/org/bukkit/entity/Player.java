package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

/**
 * Stand-in for a Bukkit player. What the player receives (chat, sounds, velocity, packets) is
 * printed on the console as "NAME <- ...".
 */
public class Player implements Entity, CommandSender {
	
	private String name;
	private UUID uuid;
	private Location location;
	private boolean online = true;
	private Set<String> permissions = new HashSet<>();
	private Set<String> metadata = new HashSet<>();
	private Set<Player> hidden = new HashSet<>();
	
	/**
	 * Offline mode: the UUID comes from the name, so a player who comes back keeps it.
	 */
	public Player(String name, Location location) {
		this.name = name;
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		this.location = location;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public UUID getUniqueId() {
		return uuid;
	}
	
	public boolean isOnline() {
		return online;
	}
	
	public boolean isOp() {
		return false;
	}
	
	@Override
	public boolean hasPermission(String name) {
		// Only granted nodes count; Bukkit also applies a registered permission's default, such as
		// TRUE.
		return permissions.contains(name);
	}
	
	public boolean hasMetadata(String key) {
		return metadata.contains(key);
	}
	
	public boolean canSee(Player player) {
		return !hidden.contains(player);
	}
	
	public void hidePlayer(Player player) {
		hidden.add(player);
	}
	
	@Override
	public World getWorld() {
		return location.getWorld();
	}
	
	@Override
	public Location getLocation() {
		return location;
	}
	
	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}
	
	/**
	 * Does nothing; Bukkit throws when flying is turned on while flight is not allowed.
	 */
	public void setFlying(boolean flying) {
	}
	
	public void setVelocity(Vector velocity) {
		receive("velocity " + velocity);
	}
	
	@Override
	public void sendMessage(String message) {
		receive(message);
	}
	
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		receive("sound " + sound + " " + volume + " " + pitch);
	}
	
	// The host's part: what the console's lines do to a player.
	
	public void receive(String what) {
		Bukkit.getServer().print(name + " <- " + what);
	}
	
	public void grant(String node) {
		permissions.add(node);
	}
	
	public void addMetadata(String key) {
		metadata.add(key);
	}
	
	public void setOnline(boolean online) {
		this.online = online;
	}
	
	/**
	 * Probed by name for the BungeeCord chat API, which this server does not have.
	 */
	public static class Spigot {
	}
}
