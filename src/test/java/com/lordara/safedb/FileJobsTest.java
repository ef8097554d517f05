/*
 * Runs SDK-mode file encryption end to end: single files in place and between mirrored trees, a
 * policy switched to ECB, and tree jobs with excludes, includes, dated name patterns, a file range
 * and the sign check. One fixture, agent and logged-in SimpleSafeDB are created once in login and
 * shared by every test, so each test writes under its own subfolder of the shared temp directory.
 * Each test writes seeded random bytes, runs the SDK calls and compares what it reads back with
 * what it wrote.
 */
package com.lordara.safedb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.safedb.core.CodeConstants;

/** Files and trees in SDK mode with the default file settings (sign check, mirrored trees). */
class FileJobsTest {

	static final String U = "sdkuser", T = "SCH.FILE", C = "DOC";

	/**
	 * Static so one temp directory lasts for the whole class, matching the static fixture.
	 */
	@TempDir
	static Path dir;
	static SdkFixture fx;
	static SimpleSafeDB db;

	@BeforeAll
	static void login() throws Exception {
		fx = new SdkFixture(dir, 1);
		String file = fx.agentSetting("policy.POL_FILE");
		// Appends a policy.POL_ECB entry copied from POL_FILE, with |CBC| replaced by |ECB| and
		// |DOC| by |ECBDOC|. It is written before getInstance and login run.
		Files.write(fx.agentSettings.toPath(), ("policy.POL_ECB=" + file.replace("|CBC|", "|ECB|").replace("|DOC|", "|ECBDOC|") + "\n").getBytes(),
				java.nio.file.StandardOpenOption.APPEND);
		db = SimpleSafeDB.getInstance(fx.config);
		assertTrue(db.login());
	}

	@AfterAll
	static void stop() throws Exception {
		fx.agent.stop();
	}

	static byte[] write(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		byte[] data = new byte[size];
		// Seeding Random with the size makes the content repeatable, so two files of the same size
		// get the same bytes; size 0 gives an empty array.
		new Random(size).nextBytes(data);
		Files.write(f.toPath(), data);
		return data;
	}

	static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	void singleFilesInPlaceAndBetweenTrees() throws Exception {
		File root = dir.resolve("single").toFile();
		// The 0-byte file must not read as encrypted afterwards, while the 10- and 3000-byte files
		// must, and their bytes must differ from the plain ones.
		for (int size : new int[] { 0, 10, 3000 }) {
			File f = new File(root, "in/f" + size);
			byte[] plain = write(f, size);
			assertEquals("SUCC", db.encryptFile(U, T, C, f.getPath()));
			assertEquals(size > 0, db.is_encrypt_file(f.getPath()));
			if (size > 0) {
				assertFalse(Arrays.equals(plain, read(f)));
			}
			String in = new File(root, "in").getPath();
			// With the source and target roots both set to the file's own folder, decryption works
			// in place and returns the file's own path.
			assertEquals(f.getPath(), db.decryptFile(U, T, C, f.getPath(), in, in));
			assertArrayEquals(plain, read(f), "size " + size);
		}

		String src = new File(root, "src").getPath(), enc = new File(root, "enc").getPath(), dec = new File(root, "dec").getPath();
		byte[] plain = write(new File(src, "sub/g.bin"), 2500);
		// Between trees, the relative path sub/g.bin is mirrored under enc and the source file is
		// left unchanged, as the next two asserts check.
		assertEquals("SUCC", db.encryptFile(U, T, C, src + "/sub/g.bin", src, enc));
		assertTrue(db.is_encrypt_file(enc + "/sub/g.bin"));
		assertArrayEquals(plain, read(new File(src, "sub/g.bin")));
		String out = db.decryptFile(U, T, C, enc + "/sub/g.bin", enc, dec);
		assertEquals(new File(dec, "sub/g.bin").getPath(), new File(out).getPath());
		assertArrayEquals(plain, read(new File(out)));
		// reuseDecFile: the decrypted copy is handed out again
		assertEquals(out, db.decryptFile(U, T, C, enc + "/sub/g.bin", enc, dec));

		File unit = new File(root, "unit.txt");
		byte[] unitPlain = write(unit, 1500);
		// The unit encrypt works in place, while the unit decrypt writes the plain bytes to the
		// separate path unit.dec.
		db.file_unit_encrypt(U, T, C, unit.getPath());
		assertTrue(db.is_encrypt_file(unit.getPath()));
		File unitDec = new File(root, "unit.dec");
		db.file_unit_decrypt(U, T, C, unit.getPath(), unitDec.getPath());
		assertArrayEquals(unitPlain, read(unitDec));
	}

	@Test
	void ecbPolicyFilesRoundTrip() throws Exception {
		File f = dir.resolve("ecb/e.bin").toFile();
		byte[] plain = write(f, 5000);
		// ECBDOC is the column name substituted into POL_ECB in login.
		assertEquals("SUCC", db.encryptFile(U, T, "ECBDOC", f.getPath()));
		db.decryptFile(U, T, "ECBDOC", f.getPath(), f.getParent(), f.getParent());
		assertArrayEquals(plain, read(f));
	}

	@Test
	void treesWithExcludesIncludesARangeAndTheSignCheck() throws Exception {
		// TODAY[yyyyMMdd] in the exclude pattern must match today's date in this format, so
		// old_<today>.txt is dropped while log_<today>.txt, matched only by *.txt, is kept.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File src = dir.resolve("tree/src").toFile(), enc = dir.resolve("tree/enc").toFile(), dec = dir.resolve("tree/dec").toFile();
		String[] wanted = { "a.txt", "b.csv", "log_" + today + ".txt", "deep/d.txt", "ten.txt" };
		byte[][] plain = new byte[wanted.length][];
		for (int i = 0; i < wanted.length; i++) {
			// ten.txt gets 10 bytes and the rest get 2000 + i, so the sign check below also covers
			// a very small file.
			plain[i] = write(new File(src, wanted[i]), wanted[i].equals("ten.txt") ? 10 : 2000 + i);
		}
		write(new File(src, "c.bak"), 100);
		write(new File(src, "old_" + today + ".txt"), 100);
		write(new File(src, "skip/x.txt"), 100);

		Map<?, ?> result = db.encryptFiles(U, T, C, src.getPath(), enc.getPath(), new File(src, "skip").getPath() + "*", "*.txt;*.csv",
				"*.bak;old_TODAY[yyyyMMdd]*", "job1", 0, 0);
		assertNotNull(result);
		for (String name : wanted) {
			assertTrue(new File(enc, name).exists(), name);
		}
		assertFalse(new File(enc, "c.bak").exists());
		assertFalse(new File(enc, "old_" + today + ".txt").exists());
		assertFalse(new File(enc, "skip/x.txt").exists());
		assertTrue(db.is_encrypt_file(new File(enc, "deep/d.txt").getPath()));

		// already encrypted: the sign check passes them by
		Map<?, ?> again = db.encryptFiles(U, T, C, enc.getPath(), enc.getPath(), "", "", "", "job2", 0, 0);
		// With enc as both source and target, files that already carry the sign come back as PASS
		// in the result map, keyed by path, instead of being encrypted again.
		assertEquals("PASS", again.get(new File(enc, "deep/d.txt").getPath()));
		assertEquals("PASS", again.get(new File(enc, "ten.txt").getPath()));

		db.decryptFiles(U, T, C, enc.getPath(), dec.getPath());
		for (int i = 0; i < wanted.length; i++) {
			assertArrayEquals(plain[i], read(new File(dec, wanted[i])), wanted[i]);
		}
		// the include and exclude names pick the files to decrypt as well
		File some = dir.resolve("tree/some").toFile();
		// Only a.txt must come through: b.csv fails the *.txt include and ten.txt hits the ten*
		// exclude.
		db.decryptFiles(U, T, C, enc.getPath(), some.getPath(), "", "*.txt", "ten*");
		assertArrayEquals(plain[0], read(new File(some, "a.txt")));
		assertFalse(new File(some, "b.csv").exists());
		assertFalse(new File(some, "ten.txt").exists());

		// in place: empty, 10-byte and multi-chunk files
		File inPlace = dir.resolve("inplace").toFile();
		// 1023 and 1024 fall on either side of a 1024-byte boundary, and 4000 spans several such
		// lengths.
		int[] sizes = { 0, 10, 1023, 1024, 4000 };
		byte[][] data = new byte[sizes.length][];
		for (int i = 0; i < sizes.length; i++) {
			data[i] = write(new File(inPlace, "sub/p" + i), sizes[i]);
		}
		db.encryptFiles(U, T, C, inPlace.getPath());
		assertTrue(db.is_encrypt_file(new File(inPlace, "sub/p4").getPath()));
		db.decryptFiles(U, T, C, inPlace.getPath(), inPlace.getPath());
		for (int i = 0; i < sizes.length; i++) {
			assertArrayEquals(data[i], read(new File(inPlace, "sub/p" + i)), "size " + sizes[i]);
		}

		File range = dir.resolve("range").toFile();
		for (int i = 0; i < 5; i++) {
			write(new File(range, "r" + i + ".txt"), 50);
		}
		// With the arguments 1 and 2, exactly two of the five 50-byte files must end up encrypted.
		// The count checks every file instead of naming the two, because the order of listFiles is
		// unspecified.
		db.encryptFiles(U, T, C, range.getPath(), "", "", "", "job3", 1, 2);
		int encrypted = 0;
		for (File f : range.listFiles()) {
			encrypted += db.is_encrypt_file(f.getPath()) ? 1 : 0;
		}
		assertEquals(2, encrypted);
	}
}
