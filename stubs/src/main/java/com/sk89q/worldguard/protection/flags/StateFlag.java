package com.sk89q.worldguard.protection.flags;

/**
 * Stand-in for WorldGuard's StateFlag: allow or deny, and ALLOW by default when made with true.
 */
public class StateFlag extends Flag<StateFlag.State> {
	
	private boolean def;
	
	public StateFlag(String name, boolean def) {
		super(name);
		this.def = def;
	}
	
	@Override
	public State getDefault() {
		return def ? State.ALLOW : null;
	}
	
	@Override
	public State parseInput(String input) {
		return State.valueOf(input.toUpperCase());
	}
	
	public enum State {
		ALLOW, DENY
	}
}
