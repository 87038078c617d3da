package com.comphenix.protocol;

/**
 * Stand-in for ProtocolLib's PacketType, with the packets of a 1.20 server that the plugin asks
 * for.
 */
public class PacketType {
	
	private String name;
	private boolean supported;
	
	private PacketType(String name, boolean supported) {
		this.name = name;
		this.supported = supported;
	}
	
	/**
	 * Fixed here; ProtocolLib checks the running server.
	 */
	public boolean isSupported() {
		return supported;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public static class Play {
		
		public static class Server {
			
			public static final PacketType EXPLOSION = new PacketType("EXPLOSION", true);
			public static final PacketType SET_ACTION_BAR_TEXT = new PacketType("SET_ACTION_BAR_TEXT", true);
			/**
			 * The chat packet of older servers; 1.19 replaced it.
			 */
			public static final PacketType CHAT = new PacketType("CHAT", false);
		}
	}
}
