package com.selnebex.punchstaff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import com.selnebex.punchstaff.utils.AlonsoUtils;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

public class StartTest {
	
	/**
	 * The punch status stored for a player, null without a row.
	 */
	static Integer storedStatus(TestServer test, UUID uuid) throws Exception {
		try(Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(test.folder, "plugins/PunchStaff/database.db"));
				PreparedStatement statement = connection.prepareStatement("SELECT punch_status FROM punchstaff_players WHERE uuid=?")) {
			statement.setString(1, uuid.toString());
			ResultSet row = statement.executeQuery();
			return row.next() ? row.getInt(1) : null;
		}
	}
	
	@Test
	public void startWritesConfigAndDatabaseRegistersCommandAndLoadsOnlinePlayers() throws Exception {
		// Removing Warning from the config makes the plugin add its default back, both in the log
		// and in the file.
		try(TestServer test = new TestServer(config -> config.set("Options.WorldGuard.Warning", null))) {
			UUID alice = test.server.join("Alice").getUniqueId();
			String output = test.start();
			assertTrue(output.contains("Adding default configuration in path: Options.WorldGuard.Warning"));
			String config = Files.readString(new File(test.folder, "plugins/PunchStaff/config.yml").toPath());
			assertTrue(config.startsWith("#              ___"));
			assertTrue(config.contains("Warning:"));
			// Players online at start are stored one tick later.
			test.run("wait 1");
			assertEquals(1, storedStatus(test, alice));
			assertTrue(test.run("punchstaff").contains("/punchstaff reload - Reload configuration"));
		}
	}
	
	@Test
	public void joinRegistersAfterDelayToggleSurvivesRejoinAndStopSaves() throws Exception {
		try(TestServer test = TestServer.started(config -> config.set("Options.Data-delay", 20))) {
			// With Data-delay 20 there is still no row after 16 ticks, and there is one after 17.
			test.run("join Bob", "perm Bob devname.punchstaff.staff", "perm Bob devname.punchstaff.toggle", "wait 16");
			UUID bob = test.player("Bob").getUniqueId();
			assertNull(storedStatus(test, bob));
			test.run("wait 1");
			assertEquals(1, storedStatus(test, bob));
			test.run("as Bob punchstaff toggle", "quit Bob");
			// Quitting writes the toggled status at once.
			assertEquals(0, storedStatus(test, bob));
			test.run("join Bob", "perm Bob devname.punchstaff.staff", "perm Bob devname.punchstaff.toggle", "wait 20");
			// The rejoin loads status 0, so the toggle turns punches back on, and stop writes that
			// 1.
			assertTrue(test.run("as Bob punchstaff toggle").contains("Bob <- Donors can punch you again."));
			test.stop();
			assertEquals(1, storedStatus(test, bob));
		}
	}
	
	/**
	 * A newer server whose patch number holds an older short version ("1.10") is still the newest.
	 */
	@Test
	public void serverVersionIsReadFromTheStartOfBukkitsVersion() throws Exception {
		new Server(Files.createTempDirectory("punchstaff").toFile()) {
			@Override
			public String getBukkitVersion() {
				return "1.21.10-R0.1-SNAPSHOT";
			}
		};
		assertEquals(AlonsoUtils.ServerVersion.v2_0, AlonsoUtils.getServerVersion());
	}
}
