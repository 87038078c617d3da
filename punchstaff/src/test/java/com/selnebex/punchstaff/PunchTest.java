package com.selnebex.punchstaff;

import static com.selnebex.punchstaff.TestServer.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.punchstaff.api.events.StaffPunchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

public class PunchTest {
	
	/**
	 * Alice may punch as a donor; Bob may be punched and, with the toggle permission, can turn
	 * punches off later in a test.
	 */
	static final String[] DONOR_AND_STAFF = {"join Alice", "perm Alice devname.punchstaff.donor", "join Bob", "perm Bob devname.punchstaff.staff", "perm Bob devname.punchstaff.toggle"};
	
	/**
	 * A single broadcast line makes the punch message one exact line to compare.
	 */
	static void oneBroadcast(YamlConfiguration config) {
		config.set("Messages.Punched.Broadcast", Collections.singletonList("{PUNCHER} punched {PUNCHED}!"));
	}
	
	/**
	 * Zero cooldowns let one test punch the same staff member again and again.
	 */
	static void noCooldowns(YamlConfiguration config) {
		oneBroadcast(config);
		config.set("Options.Cooldown-donor", 0);
		config.set("Options.Cooldown-staff", 0);
	}
	
	/**
	 * A listener of another plugin: it keeps the events it gets and applies a change to each.
	 */
	public static class EventListener implements Listener {
		
		public List<StaffPunchEvent> events = new ArrayList<>();
		public Consumer<StaffPunchEvent> change = event -> {};
		
		/**
		 * Takes a server not yet started: the other plugin has to be installed before start, and
		 * this method starts the server itself, so it pairs with the constructor, not with
		 * started().
		 */
		public static EventListener register(TestServer test) throws Exception {
			JavaPlugin other = new JavaPlugin() {};
			test.server.install("Other", other);
			test.start();
			EventListener listener = new EventListener();
			test.server.getPluginManager().registerEvents(listener, other);
			return listener;
		}
		
		@EventHandler
		public void onPunch(StaffPunchEvent event) {
			events.add(event);
			change.accept(event);
		}
	}
	
	@Test
	public void instantPunchLaunchesBroadcastsAndStartsBothCooldowns() throws Exception {
		try(TestServer test = new TestServer(PunchTest::oneBroadcast)) {
			EventListener listener = EventListener.register(test);
			test.run(DONOR_AND_STAFF);
			// Bob is launched first, then both hear the explosion, then both get the broadcast.
			String output = test.run("hit Alice Bob");
			assertEquals(List.of("velocity 0.0,1.5,0.0", "sound ENTITY_GENERIC_EXPLODE 1.0 1.0", "Alice punched Bob!"), received(output, "Bob"));
			assertEquals(List.of("sound ENTITY_GENERIC_EXPLODE 1.0 1.0", "Alice punched Bob!"), received(output, "Alice"));
			assertEquals(StaffPunchEvent.Reason.INTERACT, listener.events.get(0).getReason());
			// Cooldowns come before the disabled status.
			test.run("as Bob punchstaff toggle");
			assertEquals(List.of("sound BLOCK_ANVIL_LAND 1.0 1.0", "You can punch again in 10m."), received(test.run("hit Alice Bob"), "Alice"));
			// Carol has no cooldown of her own, so her refusal comes from Bob's staff cooldown,
			// which also ranks ahead of his disabled status.
			test.run("join Carol", "perm Carol devname.punchstaff.donor");
			assertEquals(List.of("sound BLOCK_ANVIL_LAND 1.0 1.0", "This staff member can be punched again in 5m."), received(test.run("hit Carol Bob"), "Carol"));
		}
	}
	
	@Test
	public void countdownLaunchesAfterEightStepsAndNotWhenStaffLeft() throws Exception {
		try(TestServer test = TestServer.started(config -> {
			noCooldowns(config);
			config.set("Options.Instant", false);
		})) {
			test.run(DONOR_AND_STAFF);
			// Eight quiet countdown sounds come within 39 ticks; the launch comes on the 40th.
			String countdown = test.run("hit Alice Bob", "wait 39");
			assertEquals(Collections.nCopies(8, "sound ENTITY_GENERIC_EXPLODE 0.2 0.2"), received(countdown, "Bob"));
			assertEquals(List.of("velocity 0.0,1.5,0.0", "sound ENTITY_GENERIC_EXPLODE 1.0 1.0", "Alice punched Bob!"), received(test.run("wait 1"), "Bob"));
			// Bob quits right after the first countdown sound: his launch is dropped, yet Alice
			// still gets the closing sound and broadcast.
			String left = test.run("hit Alice Bob", "quit Bob", "wait 40");
			assertTrue(received(left, "Bob").stream().noneMatch(line -> line.startsWith("velocity")));
			assertEquals(List.of("sound ENTITY_GENERIC_EXPLODE 0.2 0.2", "sound ENTITY_GENERIC_EXPLODE 1.0 1.0", "Alice punched Bob!"), received(left, "Alice"));
		}
	}
	
	@Test
	public void worldBroadcastReachesOnlyThePunchWorld() throws Exception {
		try(TestServer test = TestServer.started(config -> {
			oneBroadcast(config);
			config.set("Options.Global-broadcast", false);
		})) {
			test.run(DONOR_AND_STAFF);
			// Carol is moved to another world, where a world-only broadcast must not reach her.
			test.run("join Carol", "tp Carol nether 0 64 0");
			String output = test.run("hit Alice Bob");
			assertTrue(received(output, "Alice").contains("Alice punched Bob!"));
			assertTrue(received(output, "Carol").isEmpty());
		}
	}
	
	@Test
	public void unloadedDataAndDisabledStaffAreRefusedWithMessage() throws Exception {
		// With a 20-tick data delay Bob waits until he is loaded, while Alice and then Carol take
		// part before their data has loaded.
		try(TestServer test = TestServer.started(config -> config.set("Options.Data-delay", 20))) {
			test.run("join Bob", "perm Bob devname.punchstaff.staff", "perm Bob devname.punchstaff.toggle", "wait 20");
			test.run("join Alice", "perm Alice devname.punchstaff.donor");
			// For loading refusals the message comes before the sound, the reverse of cooldown and
			// disabled refusals.
			assertEquals(List.of("Your data is still loading, try again in a moment.", "sound BLOCK_ANVIL_LAND 0.5 0.5"), received(test.run("hit Alice Bob"), "Alice"));
			test.run("wait 20", "join Carol", "perm Carol devname.punchstaff.staff");
			String newStaff = test.run("hit Alice Carol");
			assertEquals(List.of("This staff member's data is still loading, try again in a moment.", "sound BLOCK_ANVIL_LAND 0.5 0.5"), received(newStaff, "Alice"));
			assertEquals(List.of("Someone tried to punch you, but your data is still loading."), received(newStaff, "Carol"));
			test.run("as Bob punchstaff toggle");
			assertEquals(List.of("sound BLOCK_ANVIL_LAND 1.0 1.0", "This staff member has disabled punches."), received(test.run("hit Alice Bob"), "Alice"));
		}
	}
	
	static final String[] HIDDEN_VANISHED_NPC = {"join Alice", "perm Alice devname.punchstaff.donor", "join Hid", "join Van", "join Npc",
			"perm Hid devname.punchstaff.staff", "perm Van devname.punchstaff.staff", "perm Npc devname.punchstaff.staff",
			"hide Alice Hid", "meta Van vanished", "meta Npc NPC"};
	
	@Test
	public void silentRefusalsLeaveBothPlayersUntouched() throws Exception {
		try(TestServer test = TestServer.started(config -> {
			noCooldowns(config);
			config.set("Options.Enabled-worlds", List.of("world"));
		})) {
			test.run(HIDDEN_VANISHED_NPC);
			// Far is outside the enabled worlds, Dan has neither permission, and Va2 carries the
			// metadata "vanish" rather than "vanished".
			test.run("join Dan", "join Eve", "perm Eve devname.punchstaff.staff", "join Far", "perm Far devname.punchstaff.staff", "tp Far nether 0 64 0", "join Va2", "perm Va2 devname.punchstaff.staff", "meta Va2 vanish");
			// Each of these refusals prints nothing at all, to either player or the console.
			assertEquals("", test.run("hit Alice Far", "hit Dan Eve", "hit Alice Dan", "hit Alice Hid", "hit Alice Van", "hit Alice Va2", "hit Alice Npc"));
			// Eve shows that a plain staff member in the enabled world is still launched under
			// these settings.
			assertTrue(received(test.run("hit Alice Eve"), "Eve").contains("velocity 0.0,1.5,0.0"));
		}
		// With the three checks off, the same hidden, vanished and NPC players are launched.
		try(TestServer test = TestServer.started(config -> {
			noCooldowns(config);
			config.set("Options.Checks.Invisibility", false);
			config.set("Options.Checks.Vanish-tag", false);
			config.set("Options.Checks.Npc-tag", false);
		})) {
			test.run(HIDDEN_VANISHED_NPC);
			String output = test.run("hit Alice Hid", "hit Alice Van", "hit Alice Npc");
			for(String staff : List.of("Hid", "Van", "Npc")) {
				assertTrue(received(output, staff).contains("velocity 0.0,1.5,0.0"), staff);
			}
		}
	}
	
	@Test
	public void cancelledEventStopsLaunchBroadcastAndCooldowns() throws Exception {
		try(TestServer test = new TestServer(PunchTest::oneBroadcast)) {
			EventListener listener = EventListener.register(test);
			test.run(DONOR_AND_STAFF);
			listener.change = event -> event.setCancelled(true);
			// A cancelled punch prints nothing, even after 40 ticks.
			assertEquals("", test.run("hit Alice Bob", "wait 40"));
			listener.change = event -> {};
			// The next punch goes through at once, so the cancelled one started no cooldown.
			assertFalse(received(test.run("hit Alice Bob"), "Bob").isEmpty());
		}
	}
}
