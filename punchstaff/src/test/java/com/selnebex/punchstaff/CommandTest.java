package com.selnebex.punchstaff;

import static com.selnebex.punchstaff.TestServer.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class CommandTest {
	
	@Test
	public void toggleFlipsStatusAndAnswersEachRefusal() throws Exception {
		// The delay makes the first toggle run before Bob's row is loaded.
		try(TestServer test = TestServer.started(config -> config.set("Options.Data-delay", 20))) {
			test.run(PunchTest.DONOR_AND_STAFF);
			// Data not loaded yet: the synchronous retry finds no row, so the player is told to reconnect.
			assertEquals(List.of("Your data is not loaded yet. Please reconnect!"), received(test.run("as Bob punchstaff toggle"), "Bob"));
			// Roles are granted again after rejoining, because the rejoined player starts without
			// them.
			test.run("wait 20", "quit Bob", "join Bob", "perm Bob devname.punchstaff.staff", "perm Bob devname.punchstaff.toggle");
			// Rejoined, with a row: the retry loads it at once.
			assertEquals(List.of("Donors can no longer punch you."), received(test.run("as Bob punchstaff toggle"), "Bob"));
			assertEquals(List.of("Donors can punch you again."), received(test.run("as Bob punchstaff toggle"), "Bob"));
			test.run("join Carol", "perm Carol devname.punchstaff.staff");
			// Carol has the staff role but not the toggle one.
			assertEquals(List.of("You do not have permission to toggle your punch status!"), received(test.run("as Carol punchstaff toggle"), "Carol"));
			assertTrue(test.run("punchstaff toggle").contains("Console cannot be punched.."));
		}
	}
	
	@Test
	public void reloadUsesChangedMessagesAndPowerAtOnce() throws Exception {
		try(TestServer test = TestServer.started(PunchTest::oneBroadcast)) {
			test.run(PunchTest.DONOR_AND_STAFF);
			Path config = new File(test.folder, "plugins/PunchStaff/config.yml").toPath();
			// The replaced texts must match the generated config exactly, or nothing changes and
			// the assertions below fail.
			Files.writeString(config, Files.readString(config).replace("Power: 1.5", "Power: 3.0").replace("{PUNCHER} punched {PUNCHED}!", "{PUNCHER} launched {PUNCHED}!"));
			test.run("join Ann", "perm Ann devname.punchstaff.admin");
			assertEquals(List.of("PunchStaff configuration reloaded!"), received(test.run("as Ann punchstaff reload"), "Ann"));
			// A velocity of 3.0 and the new wording show that reload applied both changes without
			// a restart.
			assertEquals(List.of("velocity 0.0,3.0,0.0", "sound ENTITY_GENERIC_EXPLODE 1.0 1.0", "Alice launched Bob!"), received(test.run("hit Alice Bob"), "Bob"));
		}
	}
	
	@Test
	public void helpFitsTheSenderRoleAndTabCompletesOnlyForAdmins() throws Exception {
		try(TestServer test = TestServer.started(config -> {
			config.set("Messages.Help.Admin", List.of("&4 /punchstaff toggle &f- &7Toggle punch status", "&4 /punchstaff reload &f- &7Reload it all"));
			config.set("Messages.Help.User", List.of("&7Ask a staff member"));
		})) {
			test.run(PunchTest.DONOR_AND_STAFF);
			test.run("join Ann", "perm Ann devname.punchstaff.admin", "join Dan");
			List<String> header = List.of(" ", "PunchStaff by ExampleAuthor Version 1.0.0");
			String toggle = " /punchstaff toggle - Toggle punch status", reload = " /punchstaff reload - Reload it all", pickup = "sound ENTITY_ITEM_PICKUP 1.0 1.0";
			// An admin gets every Admin help line.
			assertEquals(concat(header, toggle, reload, " ", pickup), received(test.run("as Ann punchstaff"), "Ann"));
			// A staff member gets only the toggle line, and an unknown subcommand also shows help.
			assertEquals(concat(header, toggle, " ", pickup), received(test.run("as Bob punchstaff foo"), "Bob"));
			// Dan lacks the admin role, so "reload" only shows him the User help.
			assertEquals(concat(header, "Ask a staff member", " ", pickup), received(test.run("as Dan punchstaff reload"), "Dan"));
			// Only admins get completions. Bob gets an empty list even for a prefix matching
			// "toggle".
			assertTrue(test.run("tab Ann punchstaff ").contains("Tab completions: [toggle, reload]"));
			assertTrue(test.run("tab Bob punchstaff t").contains("Tab completions: []"));
		}
	}
	
	static List<String> concat(List<String> first, String... rest) {
		List<String> lines = new ArrayList<>(first);
		lines.addAll(List.of(rest));
		return lines;
	}
}
