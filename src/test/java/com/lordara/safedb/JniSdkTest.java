/*
 * Switches the Crypto element's type from JAVA to C and turns on the file log. It then checks that
 * AES and SEED ciphertexts still equal those computed from the agent's keys apart from the SDK,
 * and that every file log line carries a valid HMAC under the agent's logKey.
 */
package com.lordara.safedb;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SDK with <Crypto type="C">: the native backend does its crypto. */
class JniSdkTest {

	@TempDir
	Path dir;

	@Test
	void logsInAndRoundTripsValues() throws Exception {
		SdkFixture fx = new SdkFixture(dir, 1, "<Crypto type=\"JAVA\"", "<Crypto type=\"C\"",
				"<KeyXor mode=\"Y\"/>", "<KeyXor mode=\"Y\"/>\n\t<FileLog mode=\"Y\" splitDate=\"N\" countLog=\"N\" normalLog=\"Y\"/>");
		SimpleSafeDB db = SimpleSafeDB.getInstance(fx.config);
		assertTrue(db.login());
		String enc = db.encryptString("sdkuser", "SCH.EMP", "SSN", "900101-1234567");
		assertEquals(fx.expectedBase64("POL_AES", "900101-1234567"), enc);
		assertEquals("900101-1234567", db.decryptString("sdkuser", "SCH.EMP", "SSN", enc));
		String seed = db.encryptString("sdkuser", "POL_SEED", "Seoul");
		assertEquals(fx.expectedBase64("POL_SEED", "Seoul"), seed);
		assertEquals("Seoul", db.decryptString("sdkuser", "POL_SEED", seed));
		// logFlush writes pending log lines to disk before the files are read.
		db.logFlush();
		// the file log's HMAC, by the native backend too
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
		mac.init(new javax.crypto.spec.SecretKeySpec(java.util.Base64.getDecoder().decode(fx.agentSetting("logKey")), "HmacSHA256"));
		int lines = 0;
		for (java.io.File f : dir.resolve("logs").toFile().listFiles()) {
			for (String line : java.nio.file.Files.readAllLines(f.toPath())) {
				// Each line ends with a comma and the Base64 HMAC of everything before that last
				// comma; doFinal resets the Mac, so one instance serves every line.
				int comma = line.lastIndexOf(',');
				assertEquals(java.util.Base64.getEncoder().encodeToString(mac.doFinal(line.substring(0, comma).getBytes())), line.substring(comma + 1));
				lines++;
			}
		}
		// Without this, an empty log directory would pass unnoticed.
		assertTrue(lines > 0);
		fx.agent.stop();
	}
}
