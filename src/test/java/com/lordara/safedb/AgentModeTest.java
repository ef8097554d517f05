package com.lordara.safedb;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AGENT mode over INISAFENet sockets: the agent encrypts and decrypts each value. */
class AgentModeTest {

	static final String U = "sdkuser";

	@TempDir
	Path dir;

	@Test
	void loginValuesAndLogout() throws Exception {
		SdkFixture fx = new SdkFixture(dir, 2, "accessType=\"SDK\"", "accessType=\"AGENT\"");
		SimpleSafeDB db = SimpleSafeDB.getInstance(fx.config);
		assertTrue(db.login());

		String enc = db.encryptString(U, "SCH.EMP", "SSN", "900101-1234567");
		assertEquals(fx.expectedBase64("POL_AES", "900101-1234567"), enc);
		assertEquals("900101-1234567", db.decryptString(U, "SCH.EMP", "SSN", enc));
		String aria = db.encryptString(U, "POL_ARIA", "홍길동");
		assertEquals(fx.expectedBase64("POL_ARIA", "홍길동"), aria);
		assertEquals("홍길동", db.decryptString(U, "POL_ARIA", aria));
		assertTrue(db.decryptString(U, "SCH.EMP", "SSN", "bm90LWNpcGhlcg==").startsWith("-40|"));   // the agent's error reply

		// in AGENT mode the manager keeps the agent's session; the SDK object itself is let go
		db.logout();
		assertNotSame(db, SimpleSafeDB.getInstance(fx.config));
		fx.agent.stop();
	}
}
