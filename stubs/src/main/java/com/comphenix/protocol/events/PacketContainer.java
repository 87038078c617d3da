/*
 * Unlike ProtocolLib's class, which wraps a real game packet, this only stores written values.
 */
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

/**
 * Stand-in for ProtocolLib's PacketContainer: a packet of one type and its fields.
 */
public class PacketContainer {
	
	private PacketType type;
	private StructureModifier<Double> doubles = new StructureModifier<>();
	private StructureModifier<Float> floats = new StructureModifier<>();
	
	public PacketContainer(PacketType type) {
		this.type = type;
	}
	
	public StructureModifier<Double> getDoubles() {
		return doubles;
	}
	
	public StructureModifier<Float> getFloat() {
		return floats;
	}
	
	@Override
	public String toString() {
		return type + " doubles=" + doubles + " floats=" + floats;
	}
}
