package com.sk89q.worldguard.protection.flags;

/**
 * Stand-in for WorldGuard's Flag: a named region setting with a default value.
 */
public abstract class Flag<T> {
	
	private String name;
	
	protected Flag(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public T getDefault() {
		return null;
	}
	
	/**
	 * Reads a value as the console's flag line gives it.
	 */
	public abstract T parseInput(String input);
}
