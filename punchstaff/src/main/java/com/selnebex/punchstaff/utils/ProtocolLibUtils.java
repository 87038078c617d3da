package com.selnebex.punchstaff.utils;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Packets sent through ProtocolLib. Only called when ProtocolLib is installed.
 */
public class ProtocolLibUtils {
	
	/**
	 * Shows an explosion of that size at the location to the players of its world.
	 */
	public static void playExplosion(Location location, int size) {
		PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.EXPLOSION);
		// Doubles 0 to 2 carry x, y and z. One packet object is built and sent to every player.
		packet.getDoubles().write(0, location.getX()).write(1, location.getY()).write(2, location.getZ());
		packet.getFloat().write(0, (float) size);
		// Only players in the location's world receive it, so a player in another world sees
		// nothing.
		for(Player player : location.getWorld().getPlayers()) {
			ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet);
		}
	}
	
	/**
	 * Which packet carries an action bar on this server: 1 for the action bar packet (1.17+), 0 for
	 * the chat packet, -1 when none does.
	 */
	public static int getProtocolActionBarMethod() {
		// This is checked first, so a server that supports both packets uses the action bar one.
		if(PacketType.Play.Server.SET_ACTION_BAR_TEXT.isSupported()) return 1;
		if(PacketType.Play.Server.CHAT.isSupported()) return 0;
		return -1;
	}
}
