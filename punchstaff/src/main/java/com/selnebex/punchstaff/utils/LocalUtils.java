package com.selnebex.punchstaff.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Logging, colour and text helpers used across the plugin.
 */
public class LocalUtils {
	
	public static void log(String text) {
		Bukkit.getConsoleSender().sendMessage(colorize(text));
	}
	
	/**
	 * Logs with the plugin's prefix.
	 */
	public static void logp(String text) {
		log(AlonsoUtils.PREFIX + text);
	}
	
	public static void loge(String text) {
		log(AlonsoUtils.PREFIX + "&c" + text);
	}
	
	/**
	 * Turns '&' colour codes into the server's '§' ones. Null stays null.
	 */
	public static String colorize(String text) {
		// Only '&' followed by a valid code letter or digit is converted, so "&cHi" becomes "§cHi"
		// while "&z" and a lone "&" stay as written.
		return text == null ? null : text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
	}
	
	public static List<String> colorize(List<String> texts) {
		if(texts == null) return null;
		List<String> colorized = new ArrayList<>();
		for(String text : texts) {
			colorized.add(colorize(text));
		}
		return colorized;
	}
	
	public static void send(CommandSender sender, String text) {
		sender.sendMessage(colorize(text));
	}
	
	public static String random(List<String> list) {
		// An empty list throws, because nextInt(0) rejects a bound of zero.
		return list.get(ThreadLocalRandom.current().nextInt(list.size()));
	}
	
	/**
	 * "PAPER" becomes "Paper".
	 */
	public static String firstCase(String text) {
		// The text must have at least one character, or substring(0, 1) throws.
		return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
	}
	
	/**
	 * A time left as hours, minutes and seconds, leaving out the parts that are zero, such as
	 * "4m 59s". With roundUp a started second counts whole, so no wait shows as "0s".
	 */
	public static String getDuration(long millis, boolean roundUp) {
		// With roundUp, 1 ms gives 1 s and 299001 ms gives 300 s. Without it, 999 ms gives 0 s.
		long seconds = roundUp ? (millis + 999) / 1000 : millis / 1000;
		// Seconds show only when they are not zero or the total is zero. So 3600 gives "1h", 3661
		// gives "1h 1m 1s", and 0 gives "0s".
		String duration = (seconds >= 3600 ? seconds / 3600 + "h " : "") + (seconds % 3600 >= 60 ? seconds % 3600 / 60 + "m " : "") + (seconds % 60 != 0 || seconds == 0 ? seconds % 60 + "s" : "");
		return duration.trim();
	}
	
	/**
	 * Returns as soon as one of the classes exists, and throws when none does.
	 */
	public static void findClasses(String... names) throws ClassNotFoundException {
		for(String name : names) {
			try {
				Class.forName(name);
				return;
			}catch(ClassNotFoundException ignored) {
			}
		}
		// The message lists every name tried.
		throw new ClassNotFoundException(String.join(", ", names));
	}
}
