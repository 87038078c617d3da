package com.selnebex.punchstaff;

import static com.selnebex.punchstaff.TestServer.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

public class WorldGuardTest {
	
	static final String REFUSED = "You cannot punch staffs in this region!";
	
	static TestServer withRegion(boolean defaultFlag) throws Exception {
		TestServer test = new TestServer(config -> {
			PunchTest.noCooldowns(config);
			config.set("Options.WorldGuard.Default-flag", defaultFlag);
		}, "WorldGuard");
		assertTrue(test.start().contains("[WorldGuard] Successfully registered 'punchstaff-can-punch' flag!"));
		test.run(PunchTest.DONOR_AND_STAFF);
		// Server.join places players at 0 64 0, inside this box (x and z from -5 to 5, y from 0 to
		// 100).
		test.run("region spawn world -5 0 -5 5 100 5");
		return test;
	}
	
	@Test
	public void denyRefusesWithMessageAndAllowPunches() throws Exception {
		try(TestServer test = withRegion(true)) {
			assertEquals(List.of(REFUSED), received(test.run("flag spawn punchstaff-can-punch deny", "hit Alice Bob"), "Alice"));
			assertTrue(received(test.run("flag spawn punchstaff-can-punch allow", "hit Alice Bob"), "Bob").contains("velocity 0.0,1.5,0.0"));
		}
	}
	
	@Test
	public void regionWithoutFlagFollowsDefaultAndNoRegionPunches() throws Exception {
		try(TestServer test = withRegion(true)) {
			assertTrue(received(test.run("hit Alice Bob"), "Bob").contains("velocity 0.0,1.5,0.0"));
		}
		try(TestServer test = withRegion(false)) {
			assertEquals(List.of(REFUSED), received(test.run("hit Alice Bob"), "Alice"));
			// 50 64 50 lies outside the box, whose x and z only reach 5, so no region applies and
			// the hit goes through despite the false default.
			assertTrue(received(test.run("tp Bob world 50 64 50", "hit Alice Bob"), "Bob").contains("velocity 0.0,1.5,0.0"));
		}
	}
}
