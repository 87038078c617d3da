package org.bukkit.event;

/**
 * Stand-in for Bukkit's HandlerList. The stand-in's PluginManager keeps the handlers itself.
 */
public class HandlerList {
}
