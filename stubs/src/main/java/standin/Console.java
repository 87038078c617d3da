package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * The stand-in server's console (the host's part): "java -jar standin-server.jar [WorldGuard]
 * [PlaceholderAPI] [ProtocolLib]" in a folder holding plugins/, then one line a step. The server
 * ticks once after each line.
 */
public class Console {
	
	private Server server;
	
	public Console(Server server) {
		this.server = server;
	}
	
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		for(String name : args) {
			install(server, name);
		}
		server.start();
		Console console = new Console(server);
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = reader.readLine()) != null) {
			try {
				if(!console.run(line)) break;
			}catch(RuntimeException e) {
				System.err.println("Cannot run '" + line + "': " + e);
			}
		}
		server.stop();
		System.exit(0);
	}
	
	/**
	 * Installs the stand-in of WorldGuard, PlaceholderAPI or ProtocolLib.
	 */
	public static void install(Server server, String name) {
		server.install(name, name.equals("WorldGuard") ? new WorldGuardPlugin() : new JavaPlugin() {});
	}
	
	/**
	 * Runs one line; false for "stop", which the caller ends with.
	 */
	public boolean run(String line) {
		String[] words = line.split(" ");
		String rest = words.length > 2 ? line.substring(line.indexOf(' ', words[0].length() + 1) + 1) : "";
		switch(words[0]) {
		case "":
			return true;
		case "stop":
			return false;
		case "join":
			server.join(words[1]);
			break;
		case "quit":
			server.quit(words[1]);
			break;
		case "perm":
			server.getPlayer(words[1]).grant(words[2]);
			break;
		case "hit":
			server.hit(words[1], words[2]);
			break;
		case "as":
			server.dispatch(server.getPlayer(words[1]), rest);
			break;
		case "tab":
			server.print("Tab completions: " + server.tabComplete(server.getPlayer(words[1]), rest));
			break;
		case "hide":
			server.getPlayer(words[1]).hidePlayer(server.getPlayer(words[2]));
			break;
		case "meta":
			server.getPlayer(words[1]).addMetadata(words[2]);
			break;
		case "tp":
			server.getPlayer(words[1]).teleport(new Location(server.getWorld(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
			break;
		case "region":
			int[] corners = Arrays.stream(words, 3, 9).mapToInt(Integer::parseInt).toArray();
			regions(server.getWorld(words[2])).addRegion(new ProtectedCuboidRegion(words[1], BlockVector3.at(corners[0], corners[1], corners[2]), BlockVector3.at(corners[3], corners[4], corners[5])));
			break;
		case "flag":
			setFlag(words[1], WorldGuard.getInstance().getFlagRegistry().get(words[2]), words[3]);
			break;
		case "wait":
			for(int i = 1; i < Integer.parseInt(words[1]); i++) {
				server.tick();
			}
			break;
		default:
			server.dispatch(server.getConsoleSender(), line);
		}
		server.tick();
		return true;
	}
	
	/**
	 * Sets the flag on the region of that id, in whichever world holds it.
	 */
	private <V> void setFlag(String id, Flag<V> flag, String value) {
		for(org.bukkit.World world : server.getWorlds()) {
			ProtectedRegion region = regions(world).getRegion(id);
			if(region != null) region.setFlag(flag, flag.parseInput(value));
		}
	}
	
	private static RegionManager regions(org.bukkit.World world) {
		return WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
	}
}
