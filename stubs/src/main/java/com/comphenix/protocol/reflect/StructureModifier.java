package com.comphenix.protocol.reflect;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for ProtocolLib's StructureModifier: the fields of one type in a packet, by index.
 */
public class StructureModifier<T> {
	
	private Map<Integer, T> values = new TreeMap<>();
	
	public StructureModifier<T> write(int fieldIndex, T value) {
		values.put(fieldIndex, value);
		return this;
	}
	
	@Override
	public String toString() {
		return values.values().toString();
	}
}
