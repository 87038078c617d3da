package com.selnebex.punchstaff;

import static com.selnebex.punchstaff.TestServer.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

public class HooksTest {
	
	/**
	 * Both templates use the player's world, so the output shows which player each one was filled
	 * for.
	 */
	static void worldTemplates(YamlConfiguration config) {
		PunchTest.oneBroadcast(config);
		config.set("Messages.Punched.Placeholder.Puncher", "{PLAYER}@%player_world%");
		config.set("Messages.Punched.Placeholder.Punched", "{PLAYER}@%player_world%");
	}
	
	@Test
	public void placeholdersAreFilledForEachPlayer() throws Exception {
		try(TestServer test = TestServer.started(HooksTest::worldTemplates, "PlaceholderAPI")) {
			test.run(PunchTest.DONOR_AND_STAFF);
			test.run("tp Bob nether 0 64 0");
			// With PlaceholderAPI, each template is filled for its own player: Alice in world, Bob
			// in nether.
			assertTrue(received(test.run("hit Alice Bob"), "Alice").contains("Alice@world punched Bob@nether!"));
		}
		try(TestServer test = TestServer.started(HooksTest::worldTemplates)) {
			test.run(PunchTest.DONOR_AND_STAFF);
			// Without PlaceholderAPI, %player_world% stays as written, while {PLAYER} is still
			// replaced.
			assertTrue(received(test.run("hit Alice Bob"), "Alice").contains("Alice@%player_world% punched Bob@%player_world%!"));
		}
	}
	
	@Test
	public void explosionsAreSentToTheStaffWorld() throws Exception {
		// Size 5.0 is the final explosion and 2.0 the build-up ones. Both happen at Bob's
		// position.
		String big = "packet EXPLOSION doubles=[0.0, 64.0, 0.0] floats=[5.0]", small = "packet EXPLOSION doubles=[0.0, 64.0, 0.0] floats=[2.0]";
		try(TestServer test = TestServer.started(PunchTest::noCooldowns, "ProtocolLib")) {
			test.run(PunchTest.DONOR_AND_STAFF);
			test.run("join Carol", "tp Carol nether 0 64 0");
			String output = test.run("hit Alice Bob");
			// The explosion is the first line each player in Bob's world receives.
			assertEquals(List.of(big), received(output, "Alice").subList(0, 1));
			assertEquals(List.of(big), received(output, "Bob").subList(0, 1));
			assertTrue(received(output, "Carol").stream().noneMatch(line -> line.startsWith("packet")));
		}
		try(TestServer test = TestServer.started(config -> {
			PunchTest.noCooldowns(config);
			config.set("Options.Instant", false);
		}, "ProtocolLib")) {
			test.run(PunchTest.DONOR_AND_STAFF);
			// "wait 40" lets the non-instant punch finish before the packets are collected.
			List<String> packets = received(test.run("hit Alice Bob", "wait 40"), "Bob").stream().filter(line -> line.startsWith("packet")).toList();
			// Eight build-up explosions come first, then the final one.
			List<String> expected = new ArrayList<>(Collections.nCopies(8, small));
			expected.add(big);
			assertEquals(expected, packets);
		}
	}
}
