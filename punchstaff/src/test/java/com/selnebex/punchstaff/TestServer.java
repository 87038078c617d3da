package com.selnebex.punchstaff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import standin.Console;

/**
 * A stand-in server in a new folder, with plugins/PunchStaff.jar made from the compiled plugin and
 * a config.yml from the shipped one (data loaded at once on join), driven by console lines.
 */
public class TestServer implements AutoCloseable {
	
	public final File folder;
	public final Server server;
	private final Console console;
	private boolean stopped = false;
	
	public TestServer(Consumer<YamlConfiguration> settings, String... standIns) throws Exception {
		folder = Files.createTempDirectory("punchstaff").toFile();
		File plugins = new File(folder, "plugins");
		new File(plugins, "bStats").mkdirs();
		Files.writeString(new File(plugins, "bStats/config.yml").toPath(), "enabled: false\n");
		Path classes = Path.of(PunchStaff.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try(ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(plugins, "PunchStaff.jar")));
				Stream<Path> files = Files.walk(classes)) {
			for(Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
				// Zip entry names need '/' separators, so on Windows
				// com\selnebex\punchstaff\PunchStaff.class becomes
				// com/selnebex/punchstaff/PunchStaff.class.
				jar.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				jar.write(Files.readAllBytes(file));
			}
		}
		YamlConfiguration config = new YamlConfiguration();
		config.loadFromString(Files.readString(classes.resolve("config.yml")));
		config.set("Options.Data-delay", 0);
		// The test's settings run after Data-delay is forced to 0, so a test can still override
		// it.
		settings.accept(config);
		config.save(new File(plugins, "PunchStaff/config.yml"));
		// The Server constructor makes itself Bukkit's static server, so a later TestServer
		// replaces this one there.
		server = new Server(folder);
		for(String name : standIns) {
			Console.install(server, name);
		}
		console = new Console(server);
	}
	
	public static TestServer started(Consumer<YamlConfiguration> settings, String... standIns) throws Exception {
		TestServer test = new TestServer(settings, standIns);
		test.start();
		return test;
	}
	
	/**
	 * Starts the server; returns what it printed.
	 */
	public String start() throws Exception {
		return capture(() -> {
			try {
				server.start();
			}catch(Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
	
	/**
	 * Runs console lines; returns what the server printed meanwhile.
	 */
	public String run(String... lines) {
		return capture(() -> {
			for(String line : lines) {
				console.run(line);
			}
		});
	}
	
	public String stop() {
		// Set before stopping so close never stops a second time, even if stop throws.
		stopped = true;
		return capture(server::stop);
	}
	
	public Player player(String name) {
		return server.getPlayer(name);
	}
	
	/**
	 * Lines of the output that a player received.
	 */
	public static List<String> received(String output, String name) {
		// The prefix is the name plus " <- ", four characters more: "Bob <- velocity 0.0,1.5,0.0"
		// yields "velocity 0.0,1.5,0.0".
		return output.lines().filter(line -> line.startsWith(name + " <- ")).map(line -> line.substring(name.length() + 4)).collect(Collectors.toList());
	}
	
	/**
	 * Runs code as the server would; returns what the server printed meanwhile.
	 */
	public static String capture(Runnable runnable) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			runnable.run();
		}finally {
			// If the runnable throws, System.out is still restored, but the exception propagates
			// and the captured text is neither echoed nor returned.
			System.setOut(out);
		}
		String output = bytes.toString(StandardCharsets.UTF_8);
		// Echoed to the real output so the test log still shows it.
		out.print(output);
		return output;
	}
	
	@Override
	public void close() {
		if(!stopped) stop();
	}
}
