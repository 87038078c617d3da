package com.comphenix.protocol;

/**
 * Stand-in for ProtocolLib's entry point, installed by the stand-in server when started with
 * "ProtocolLib".
 */
public class ProtocolLibrary {
	
	private static ProtocolManager manager = new ProtocolManager();
	
	public static ProtocolManager getProtocolManager() {
		return manager;
	}
}
