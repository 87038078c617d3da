package com.comphenix.protocol;

import org.bukkit.entity.Player;

import com.comphenix.protocol.events.PacketContainer;

/**
 * Stand-in for ProtocolLib's ProtocolManager: a packet sent to a player is printed as what that
 * player receives.
 */
public class ProtocolManager {
	
	public PacketContainer createPacket(PacketType type) {
		return new PacketContainer(type);
	}
	
	public void sendServerPacket(Player receiver, PacketContainer packet) {
		receiver.receive("packet " + packet);
	}
}
