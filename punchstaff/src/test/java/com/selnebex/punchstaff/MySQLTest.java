package com.selnebex.punchstaff;

import static com.selnebex.punchstaff.TestServer.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Needs the MariaDB server that .ci/run sets up: database and user punchstaff on 127.0.0.1:3306.
 */
public class MySQLTest {
	
	static String mysql(YamlConfiguration config, String type) {
		// A fresh table per run keeps runs from reading each other's rows.
		String table = "players_" + System.nanoTime();
		config.set("Database.Type", type);
		config.set("Database.Table", table);
		// No toggle role, so a status loaded before the player's roles are granted is not forced on.
		config.set("Permissions.Toggle", "none");
		return table;
	}
	
	static Integer storedStatus(String table, TestServer test) throws SQLException {
		try(Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/punchstaff", "punchstaff", "punchstaff");
				PreparedStatement statement = connection.prepareStatement("SELECT punch_status FROM " + table + " WHERE uuid=?")) {
			statement.setString(1, test.player("Bob").getUniqueId().toString());
			ResultSet row = statement.executeQuery();
			// Returns null when Bob has no row.
			return row.next() ? row.getInt(1) : null;
		}
	}
	
	/**
	 * A row on join, the toggle written on quit and read back on rejoin.
	 */
	static void roundTrip(String table, TestServer test) throws SQLException {
		test.run(PunchTest.DONOR_AND_STAFF);
		// Joining stores status 1.
		assertEquals(1, storedStatus(table, test));
		test.run("as Bob punchstaff toggle", "quit Bob", "join Bob", "perm Bob devname.punchstaff.staff");
		// Status 0 is written on quit and read back on rejoin, since the next toggle turns it on
		// again.
		assertEquals(0, storedStatus(table, test));
		assertEquals(List.of("Donors can punch you again."), received(test.run("as Bob punchstaff toggle"), "Bob"));
		// Stopping writes the current status, so the 1 from the last toggle reaches the table.
		test.stop();
		assertEquals(1, storedStatus(table, test));
	}
	
	@Test
	public void iWantMySQLKeepsRowsAndOneKeepAliveTask() throws Exception {
		// This is an array so the config lambda can hand the table name out.
		String[] table = new String[1];
		try(TestServer test = TestServer.started(config -> {
			table[0] = mysql(config, "IWantMySQL");
			config.set("Options.Debug-mode", true);
			config.set("Database.Keep-connection-interval", 1);
		})) {
			// Two reloads must still leave a single keep-alive task.
			test.run("punchstaff reload", "punchstaff reload");
			assertTrue(test.run("wait 5998").isEmpty());
			// Counting by split works only while text follows the last match, since split drops
			// trailing empty strings.
			assertEquals(1, test.run("wait 1").split("Keeping connection alive").length - 1);
			roundTrip(table[0], test);
		}
	}
	
	@Test
	public void pooledMySQLKeepsRowsAndClosesThePool() throws Exception {
		String[] table = new String[1];
		try(TestServer test = TestServer.started(config -> {
			table[0] = mysql(config, "MySQL");
			// A pool of one: the table creation at start has to give its connection back.
			config.set("Database.HikariCP.Max-pool-size", 1);
		})) {
			roundTrip(table[0], test);
			// After stop the pool is closed, so asking for a connection throws.
			assertThrows(SQLException.class, () -> PunchStaff.getInstance().getDatabase().getConnection(false));
		}
	}
	
	@Test
	public void unknownTypeFallsBackToSQLiteAndOldMySQLConfigBecomesIWantMySQL() throws Exception {
		// An unknown type falls back to SQLite, which creates database.db.
		try(TestServer test = TestServer.started(config -> mysql(config, "Postgres"))) {
			assertTrue(new File(test.folder, "plugins/PunchStaff/database.db").exists());
		}
		try(TestServer test = TestServer.started(config -> {
			mysql(config, "MySQL");
			// Without the HikariCP section, the MySQL config is rewritten as IWantMySQL and MySQL
			// stays enabled.
			config.set("Database.HikariCP", null);
		})) {
			assertTrue(PunchStaff.getInstance().mysqlEnabled);
			assertTrue(Files.readString(new File(test.folder, "plugins/PunchStaff/config.yml").toPath()).contains("Type: IWantMySQL"));
		}
	}
}
