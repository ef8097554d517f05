/*
 * Runs file encryption with sign check off, flat output, hashed decrypted names and encrypted
 * names, under KeyChange with key u_seq 2 added before login, so files and names are made with key
 * 2. Both tests share one logged-in static instance and one temp directory, each test working in
 * its own subdirectory.
 */
package com.lordara.safedb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Files with no sign check (autoDupCheck N), flat output trees with hashed decrypted names, name
 * encryption, and KeyChange Y with the current file key at u_seq 2.
 */
class FileOptionsTest {

	static final String U = "sdkuser", T = "SCH.FILE", C = "DOC";

	@TempDir
	static Path dir;
	static SdkFixture fx;
	static SimpleSafeDB db;

	@BeforeAll
	static void login() throws Exception {
		// The KeyXor element is replaced by itself plus the KeyChange and FileEncryption elements,
		// which is how those options get into the settings file.
		fx = new SdkFixture(dir, 1, "<KeyXor mode=\"Y\"/>", "<KeyXor mode=\"Y\"/>\n\t<KeyChange mode=\"Y\" viewSeq=\"Y\"/>"
				+ "\n\t<FileEncryption autoDupCheck=\"N\" encNameEnc=\"Y\" decDirStructure=\"N\" decNameHash=\"Y\" reuseDecFile=\"N\"/>");
		// Field 11 of the '|'-separated policy line is the JSON key array; key 2 is appended
		// before getInstance so that the login already receives it.
		String keys = fx.agentSetting("policy.POL_FILE").split("\\|")[11];
		fx.editAgent(keys, new JSONArray(keys).put(KeyChangeTest.key(2, "20200101", "20991231", "Y")).toString());
		db = SimpleSafeDB.getInstance(fx.config);
		assertTrue(db.login());
	}

	@AfterAll
	static void stop() throws Exception {
		fx.agent.stop();
	}

	@Test
	void flatTreesHashedNamesAndTheCurrentKey() throws Exception {
		File src = dir.resolve("src").toFile(), enc = dir.resolve("enc").toFile(), dec = dir.resolve("dec").toFile();
		byte[] plain = FileJobsTest.write(new File(src, "sub/g.bin"), 5000);
		assertEquals("SUCC", db.encryptFile(U, T, C, new File(src, "sub/g.bin").getPath(), src.getPath(), enc.getPath() + "/"));
		File encrypted = new File(enc, "g.bin");
		// 4 * 1024 + 912 is 5008 bytes, 8 more than the 5000-byte plaintext, and the file lands
		// directly in enc/, without sub/.
		assertEquals(4 * 1024 + 912, encrypted.length());
		db.decryptFile(U, T, C, encrypted.getPath(), enc.getPath(), dec.getPath() + "/");
		File[] out = dec.listFiles();
		assertEquals(1, out.length);
		// A hashed name keeps the .bin extension but is not g.bin; the actual name is the failure
		// message.
		assertTrue(out[0].getName().endsWith(".bin") && !out[0].getName().equals("g.bin"), out[0].getName());
		assertArrayEquals(plain, FileJobsTest.read(out[0]));
	}

	@Test
	void namesAreEncryptedInPlace() throws Exception {
		File tree = dir.resolve("names").toFile();
		byte[] plain = FileJobsTest.write(new File(tree, "n.txt"), 3000);
		db.encryptFiles(U, T, C, tree.getPath());
		// Encryption is deterministic, so encrypting the old name gives the expected new name; '/'
		// becomes '-' because a file name cannot hold it, and the 0002 prefix shows key 2 made it.
		String name = new String(db.encrypt(U, T, C, "n.txt".getBytes())).replaceAll("/", "-");
		assertTrue(name.startsWith("0002"), name);
		File renamed = new File(tree, name);
		assertTrue(renamed.exists(), java.util.Arrays.toString(tree.list()));
		File dec = dir.resolve("names-dec").toFile();
		db.decryptFiles(U, T, C, tree.getPath(), dec.getPath() + "/");
		// The output directory holds only the one decrypted file.
		assertArrayEquals(plain, Files.readAllBytes(dec.listFiles()[0].toPath()));
	}
}
