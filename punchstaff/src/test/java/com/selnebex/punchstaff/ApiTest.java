package com.selnebex.punchstaff;

import static com.selnebex.punchstaff.TestServer.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.punchstaff.api.PunchStaffAPI;
import com.selnebex.punchstaff.api.events.StaffPunchEvent;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

public class ApiTest {
	
	@Test
	public void canBePunchedNeedsLoadedToggledOnStaffAndCooldownOnlyWhenAsked() throws Exception {
		// Data-delay 20 holds back loading, so Bob cannot be punched until after "wait 20".
		try(TestServer test = TestServer.started(config -> config.set("Options.Data-delay", 20))) {
			test.run(PunchTest.DONOR_AND_STAFF);
			Player bob = test.player("Bob");
			assertFalse(PunchStaffAPI.canBePunched(bob));
			test.run("wait 20", "join Carol", "wait 20");
			assertTrue(PunchStaffAPI.canBePunched(bob));
			assertFalse(PunchStaffAPI.canBePunched(null));
			// Carol never got the staff role, so she cannot be punched.
			assertFalse(PunchStaffAPI.canBePunched(test.player("Carol")));
			// With true, the punch starts Bob's cooldown. The two-argument call below leaves
			// canBePunched true afterwards.
			assertTrue(PunchStaffAPI.punchPlayer(test.player("Alice"), bob, true));
			assertFalse(PunchStaffAPI.canBePunched(bob));
			// Passing false skips the cooldown check, so only the other conditions decide.
			assertTrue(PunchStaffAPI.canBePunched(bob, false));
			test.run("as Bob punchstaff toggle");
			assertFalse(PunchStaffAPI.canBePunched(bob, false));
			test.run("quit Bob");
			// Once Bob has quit, he is refused even with the cooldown ignored.
			assertFalse(PunchStaffAPI.canBePunched(bob, false));
		}
	}
	
	@Test
	public void punchPlayerFiresApiEventAndDoesWhatTheListenerChanged() throws Exception {
		try(TestServer test = new TestServer(PunchTest::oneBroadcast)) {
			PunchTest.EventListener listener = PunchTest.EventListener.register(test);
			test.run(PunchTest.DONOR_AND_STAFF);
			test.run("join Carol", "tp Carol nether 0 64 0");
			Player alice = test.player("Alice"), bob = test.player("Bob");
			// A null puncher and a puncher who has quit are refused and return false.
			assertFalse(PunchStaffAPI.punchPlayer(null, bob));
			test.run("join Dan");
			Player dan = test.player("Dan");
			test.run("quit Dan");
			assertFalse(PunchStaffAPI.punchPlayer(alice, dan));
			listener.change = event -> event.setCancelled(true);
			assertFalse(PunchStaffAPI.punchPlayer(alice, bob, true));
			// A cancelled punch starts no cooldown.
			assertTrue(PunchStaffAPI.canBePunched(bob));
			listener.change = event -> {
				event.setPunchPower(4.0);
				event.setInstantPunch(false);
				event.setGlobalBroadcast(false);
				event.setBroadcastMessage("Custom broadcast");
			};
			// The "wait 41" lets the punch, which the listener made not instant, run to its end.
			String output = TestServer.capture(() -> assertTrue(PunchStaffAPI.punchPlayer(alice, bob))) + test.run("wait 41");
			// Index 1 is used because the cancelled punch fired event 0.
			assertEquals(StaffPunchEvent.Reason.API, listener.events.get(1).getReason());
			assertTrue(PunchStaffAPI.canBePunched(bob));
			List<String> staff = received(output, "Bob");
			// Only the last three lines are compared. Velocity 4.0 comes from setPunchPower.
			assertEquals(List.of("velocity 0.0,4.0,0.0", "sound ENTITY_GENERIC_EXPLODE 1.0 1.0", "Custom broadcast"), staff.subList(8, staff.size()));
			assertTrue(received(output, "Alice").contains("Custom broadcast"));
			// Carol is in the nether and the broadcast is not global, so she receives nothing.
			assertTrue(received(output, "Carol").isEmpty());
		}
	}
}
