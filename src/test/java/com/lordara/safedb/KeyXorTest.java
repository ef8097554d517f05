/*
 * Runs one scenario for KeyXor N and P, one subclass each. Values round-trip against POL_ARIA, an
 * expired key makes encryptString throw under chkEncKeyDate, and a changed user password makes
 * login return false.
 */
package com.lordara.safedb;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.safedb.sdk.exception.SafeDBSDKException;

/** SDK mode with the keys kept under the master key (N) or as they came (P); one JVM each. */
abstract class KeyXorTest {

	static final String U = "sdkuser";

	@TempDir
	Path dir;

	abstract String mode();

	@Test
	void valuesLogoutExpiredKeyAndAWrongPassword() throws Exception {
		// Replacement pairs apply in order: the KeyXor element takes the subclass's mode, and
		// accessType gains chkEncKeyDate.
		SdkFixture fx = new SdkFixture(dir, 1, "<KeyXor mode=\"Y\"/>", "<KeyXor mode=\"" + mode() + "\"/>",
				"accessType=\"SDK\"", "accessType=\"SDK\" chkEncKeyDate=\"Y\"");
		SimpleSafeDB db = SimpleSafeDB.getInstance(fx.config);
		assertTrue(db.login());
		String enc = db.encryptString(U, "SCH.EMP", "NAME", "value");
		assertEquals(fx.expectedBase64("POL_ARIA", "value"), enc);
		assertEquals("value", db.decryptString(U, "POL_ARIA", enc));
		db.logout();

		// the key of POL_ARIA expired yesterday: encryption is refused
		String policy = fx.agentSetting("policy.POL_ARIA");
		// Every 20991231 in the policy line becomes 20210101, which puts the key's expiry in the
		// past.
		fx.editAgent(policy, policy.replace("20991231", "20210101"));
		db = SimpleSafeDB.getInstance(fx.config);
		assertTrue(db.login());
		final SimpleSafeDB expired = db;
		assertTrue(assertThrows(SafeDBSDKException.class, () -> expired.encryptString(U, "SCH.EMP", "NAME", "value"))
				.getMessage().contains("Key Status or Date"));
		db.logout();

		// The agent's stored password no longer matches the one in the SDK settings, so login
		// fails without throwing.
		fx.editAgent("user.sdkuser=sdkpass", "user.sdkuser=changed");
		assertFalse(SimpleSafeDB.getInstance(fx.config).login());
		fx.agent.stop();
	}
}

class KeyXorNTest extends KeyXorTest {
	String mode() {
		return "N";
	}
}

class KeyXorPTest extends KeyXorTest {
	String mode() {
		return "P";
	}
}
