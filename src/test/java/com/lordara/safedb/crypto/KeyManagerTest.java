/*
 * Runs KEKeyManager and KekKeyManager over files in a fresh temporary directory. Each manager
 * encrypts a small settings XML with a key file, then decrypts it both to bytes and to a file. It
 * then generates an integrity key and checks it after files change. Every call returns a Map whose
 * "result" entry is a Boolean, and the byte decryption also puts the plain text under "decrypted".
 */
package com.lordara.safedb.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.safedb.crypto.security.KEKeyManager;
import com.lordara.safedb.crypto.security.KekKeyManager;
import com.lordara.safedb.crypto.util.FileUtil;

class KeyManagerTest {

	/**
	 * Contains the word Agent, so the test can confirm the encrypted file no longer shows it.
	 */
	static final String SETTINGS = "<SafeDB><Agent ip=\"127.0.0.1\" port=\"9001\"/></SafeDB>\n";

	/**
	 * An instance field, so each test gets its own directory and file names do not clash between
	 * tests.
	 */
	@TempDir
	Path dir;

	String path(String name) {
		return dir.resolve(name).toString();
	}

	@Test
	void kEKeyManagerEncryptsSettingsAndChecksIntegrity() throws Exception {
		FileUtil.saveToFile(path("settings.xml"), SETTINGS.getBytes("UTF-8"));
		KEKeyManager manager = new KEKeyManager();
		assertEquals(true, manager.encryptConfigration(path("settings.xml"), path("settings.enc"), path("settings.kek")).get("result"));
		// ISO-8859-1 maps each byte to one char, so the contains check scans the raw encrypted
		// bytes.
		assertFalse(new String(FileUtil.loadFromFile(path("settings.enc")), "ISO-8859-1").contains("Agent"));
		// The key file must be exactly 112 bytes long.
		assertEquals(32 + 80, new File(path("settings.kek")).length());
		// a second key file is not written over the first
		assertEquals(false, manager.encryptConfigration(path("settings.xml"), path("other.enc"), path("settings.kek")).get("result"));

		Map<String, Object> bytes = manager.decryptConfigrationByte(path("settings.enc"), path("settings.kek"));
		assertEquals(SETTINGS, new String((byte[]) bytes.get("decrypted"), "UTF-8"));
		assertEquals(true, manager.decryptConfigration(path("settings.enc"), path("plain.xml"), path("settings.kek")).get("result"));
		assertEquals(SETTINGS, new String(FileUtil.loadFromFile(path("plain.xml")), "UTF-8"));
		// decryptConfigrationByte left the key file in place, since the next call still used it;
		// decryptConfigration removes it after writing plain.xml.
		assertFalse(new File(path("settings.kek")).exists());

		Files.createDirectory(dir.resolve("lib"));
		FileUtil.saveToFile(path("lib/a.jar"), "jar a".getBytes());
		FileUtil.saveToFile(path("lib/b.xml"), "xml b".getBytes());
		// The ".jar" suffix means only a.jar is covered, so rewriting b.xml still passes while
		// rewriting a.jar fails.
		assertEquals(true, manager.generateIntegrity(path("lib"), path("integ.key"), ".jar").get("result"));
		assertEquals(true, manager.checkIntegrity(path("lib"), path("integ.key"), ".jar").get("result"));
		FileUtil.saveToFile(path("lib/b.xml"), "not checked".getBytes());
		assertEquals(true, manager.checkIntegrity(path("lib"), path("integ.key"), ".jar").get("result"));
		FileUtil.saveToFile(path("lib/a.jar"), "jar A".getBytes());
		assertEquals(false, manager.checkIntegrity(path("lib"), path("integ.key"), ".jar").get("result"));
	}

	@Test
	void kekKeyManagerEncryptsSettingsAndChecksIntegrity() throws Exception {
		FileUtil.saveToFile(path("settings.xml"), SETTINGS.getBytes("UTF-8"));
		KekKeyManager manager = new KekKeyManager();
		assertEquals(true, manager.encryptConfigration(path("settings.xml"), path("settings.enc"), path("settings.kek")).get("result"));
		assertEquals(SETTINGS, new String((byte[]) manager.decryptConfigrationByte(path("settings.enc"), path("settings.kek")).get("decrypted"), "UTF-8"));
		assertEquals(true, manager.decryptConfigration(path("settings.enc"), path("plain.xml"), path("settings.kek")).get("result"));
		assertEquals(SETTINGS, new String(FileUtil.loadFromFile(path("plain.xml")), "UTF-8"));

		List<File> files = new ArrayList<File>();
		files.add(new File(path("plain.xml")));
		// KekKeyManager takes an explicit list of files instead of a directory and a suffix.
		assertEquals(true, manager.generateIntegrity(files, path("integ.key")).get("result"));
		assertEquals(true, manager.checkIntegrity(files, path("integ.key")).get("result"));
		// Appending a single space is enough to make the check fail.
		FileUtil.saveToFile(path("plain.xml"), (SETTINGS + " ").getBytes("UTF-8"));
		assertEquals(false, manager.checkIntegrity(files, path("integ.key")).get("result"));
	}
}
