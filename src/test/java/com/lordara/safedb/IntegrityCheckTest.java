/*
 * Checks the startup integrity check. HMAC files for the SDK jar and for the settings file are
 * written beside them, and with both in place login works and no mail is sent. After the settings
 * file changes, getInstance sends one failure mail and login throws.
 */
package com.lordara.safedb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.pki.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.safedb.crypto.SafeDBCrypto;
import com.lordara.safedb.crypto.SafeDBPolicyConstants;
import com.lordara.safedb.crypto.util.FileUtil;

/** The integrity check at start: the SDK jar and the settings against 31-bincon and 32-bincon. */
class IntegrityCheckTest {

	@TempDir
	Path dir;

	/** As an installation makes a bincon file (README). */
	static void bincon(File target, File bincon) throws Exception {
		// Registers the provider, then writes HMAC-SHA256 of the whole target file, keyed with the
		// hex-decoded SafeDB_DRV constant, to the bincon path.
		LordaraProvider.addAsProvider();
		byte[] key = Hex.parseHexaString(SafeDBPolicyConstants.SafeDB_DRV);
		FileUtil.saveToFile(bincon.getPath(), new SafeDBCrypto(1).hmac("HMACwithSHA256", key, FileUtil.loadFromFile(target.getPath())));
	}

	@Test
	void passesWithTheBinconFilesAndFailsAfterTheSettingsChange() throws Exception {
		File bin = dir.resolve("bin").toFile();
		bin.mkdirs();
		File jar = new File(bin, "SafeDBSDK_v1.0.jar");
		Files.write(jar.toPath(), "the SDK jar".getBytes());
		// The checkType element points binDirPath at bin/, where 31-bincon goes, and conDirPath at
		// the temp dir, where 32-bincon goes.
		SdkFixture fx = new SdkFixture(dir, 1, "<KeyXor mode=\"Y\"/>",
				"<KeyXor mode=\"Y\"/>\n\t<checkType value=\"I\" binDirPath=\"" + bin + "\" conDirPath=\"" + dir + "\" period=\"60\"/>");
		bincon(jar, new File(bin, "31-bincon"));
		// The settings HMAC is taken after SdkFixture has written the file with the checkType
		// element in it, so the first check passes.
		bincon(new File(fx.config), dir.resolve("32-bincon").toFile());

		SimpleSafeDB db = SimpleSafeDB.getInstance(fx.config);
		assertTrue(db.login());
		assertEquals("value", db.decryptString("sdkuser", "SCH.EMP", "SSN", db.encryptString("sdkuser", "SCH.EMP", "SSN", "value")));
		db.logout();
		assertTrue(fx.agent.getMails().isEmpty());

		// Appending a comment changes the file's bytes, so its HMAC no longer matches 32-bincon.
		Files.write(new File(fx.config).toPath(), "<!-- changed -->\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		final SimpleSafeDB refused = SimpleSafeDB.getInstance(fx.config);
		assertEquals(1, fx.agent.getMails().size());
		assertTrue(fx.agent.getMails().get(0).contains("Integrity Check of Configuration File Fail"), fx.agent.getMails().get(0));
		assertThrows(Exception.class, () -> refused.login());
		fx.agent.stop();
	}
}
