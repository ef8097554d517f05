/*
 * Runs five ordered tests against one logged-in instance with the file log, usage batch and
 * decrypted-file cleanup on. Earlier tests leave state that later ones see: test 2 sets the usage
 * limit to 0, so test 1 must read the log before that. The agent settings edit comes last, in test
 * 5. logLines() and run() are shared helpers for reading log files and for waiting on the
 * multi-thread manager.
 */
package com.lordara.safedb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.safedb.sdk.manager.CryptoMultiThreadManager;

/** SDK mode with the file log, the usage batch and the decrypted-file cleanup on. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SdkChecksTest {

	static final String U = "sdkuser";

	@TempDir
	static Path dir;
	static SdkFixture fx;
	static SimpleSafeDB db;
	static File logs, decrypted;

	@BeforeAll
	static void login() throws Exception {
		decrypted = dir.resolve("dec").toFile();
		// Both AutoUsageCheck and AutoRemDecFile get period 1, and decryptedPath points at dec/
		// under the temp dir.
		fx = new SdkFixture(dir, 1, "<KeyXor mode=\"Y\"/>", "<KeyXor mode=\"Y\"/>\n\t<FileLog mode=\"Y\" splitDate=\"N\" countLog=\"N\" normalLog=\"Y\"/>"
				+ "\n\t<AutoUsageCheck use=\"Y\" period=\"1\"/>\n\t<AutoRemDecFile use=\"Y\" decryptedPath=\"" + decrypted + "\" period=\"1\"/>");
		logs = dir.resolve("logs").toFile();
		db = SimpleSafeDB.getInstance(fx.config);
		assertTrue(db.login());
	}

	@AfterAll
	static void stop() throws Exception {
		fx.agent.stop();
	}

	static List<String> logLines() throws Exception {
		List<String> lines = new ArrayList<String>();
		// listFiles returns null when the log directory does not exist, which counts as no files;
		// threshold.info, written by the usage batch, holds no log lines.
		File[] files = logs.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isFile() && !f.getName().equals("threshold.info")) {
				lines.addAll(Files.readAllLines(f.toPath()));
			}
		}
		return lines;
	}

	@Test
	@Order(1)
	void fileLogLinesCarryTheHmacOfTheAgentsLogKey() throws Exception {
		db.encryptString(U, "SCH.EMP", "SSN", "logged value");
		db.logFlush();
		List<String> lines = logLines();
		assertFalse(lines.isEmpty());
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(Base64.getDecoder().decode(fx.agentSetting("logKey")), "HmacSHA256"));
		for (String line : lines) {
			// Same line format as the native backend's log: the Base64 HMAC-SHA256 of the text
			// before the last comma follows that comma.
			int comma = line.lastIndexOf(',');
			assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(line.substring(0, comma).getBytes())), line.substring(comma + 1), line);
		}
	}

	@Test
	@Order(2)
	void usageBatchReportsAndOverTheLimitTheLogStops() throws Exception {
		File threshold = new File(logs, "threshold.info");
		// Waits at most 50 times 100 ms, five seconds, for the usage batch to write its first
		// report.
		for (int i = 0; i < 50 && !threshold.exists(); i++) {
			Thread.sleep(100);
		}
		// The file holds the usage URL and the over-limit flag, one per line.
		assertEquals("http://127.0.0.1:9200\nfalse", new String(Files.readAllBytes(threshold.toPath())));
		// A limit of 0 puts usage over the limit at the next usageCheck, which sets isOver and
		// rewrites the flag as true.
		fx.editAgent("usage.limit=100000", "usage.limit=0");
		assertTrue(db.usageCheck());
		assertTrue(db.getSafeDBConfigMgr().getConfigInfo().isOver());
		assertEquals("http://127.0.0.1:9200\ntrue", new String(Files.readAllBytes(threshold.toPath())));
		int before = logLines().size();
		db.encryptString(U, "SCH.EMP", "SSN", "not logged");
		db.logFlush();
		// Once over the limit, an encryption adds no log line.
		assertEquals(before, logLines().size());
	}

	@Test
	@Order(3)
	void decryptedFilesOlderThanThePeriodAreDeleted() throws Exception {
		File old = new File(decrypted, "sub/old.txt");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), "old".getBytes());
		// The old file is one hour old; fileCheck removes it from the subdirectory and keeps the
		// file just written.
		old.setLastModified(System.currentTimeMillis() - 3600 * 1000);
		File recent = new File(decrypted, "recent.txt");
		Files.write(recent.toPath(), "recent".getBytes());
		assertTrue(db.fileCheck());
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	@Test
	@Order(4)
	void multiThreadManagerOverSeveralRanges() throws Exception {
		ArrayList<String> plain = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			plain.add("value " + i);
		}
		// Start and end arrays split the 10 values into 0-4, 4-7 and 7-10, ends exclusive; each
		// range's result list goes into getCryptValueMap under its index as a string.
		CryptoMultiThreadManager enc = new CryptoMultiThreadManager(U, "SCH.EMP", "SSN", new int[] { 0, 4, 7 }, new int[] { 4, 7, 10 }, plain,
				db.getSafeDBConfigMgr().getSafedbAccess(), "ENC");
		Hashtable<?, ?> encrypted = run(enc, 3);
		ArrayList<Object> all = new ArrayList<Object>();
		for (int i = 0; i < 3; i++) {
			for (Object value : (List<?>) encrypted.get("" + i)) {
				// The ciphertext strings become bytes for the DEC input.
				all.add(((String) value).getBytes());
			}
		}
		assertEquals(10, all.size());
		// Flattened in range order, index 5 holds the ciphertext of value 5.
		assertEquals(fx.expectedBase64("POL_AES", "value 5"), new String((byte[]) all.get(5)));
		// Decryption uses a different split, 0-5 and 5-10, and joining both lists gives back the
		// plaintexts in order.
		CryptoMultiThreadManager dec = new CryptoMultiThreadManager(U, "SCH.EMP", "SSN", new int[] { 0, 5 }, new int[] { 5, 10 }, all,
				db.getSafeDBConfigMgr().getSafedbAccess(), "DEC");
		Hashtable<?, ?> decrypted = run(dec, 2);
		ArrayList<Object> back = new ArrayList<Object>((List<?>) decrypted.get("0"));
		back.addAll((List<?>) decrypted.get("1"));
		assertEquals(plain, back);
		// rows: a cell that does not decrypt comes back empty, not as its ciphertext
		ArrayList<Object> rows = new ArrayList<Object>();
		rows.add(new String[] { "a", new String((byte[]) all.get(5)) });
		rows.add(new String[] { "b", "not a ciphertext" });
		// The arrays name SSN, its cell at index 1 of each row, and the row range 0 to 2; row a's
		// cell decrypts to value 5.
		List<?> got = (List<?>) run(new CryptoMultiThreadManager(U, "SCH.EMP", new String[] { "SSN" }, new int[] { 1 }, new int[] { 0 }, new int[] { 2 }, rows,
				db.getSafeDBConfigMgr().getSafedbAccess(), "DEC_METRIX"), 1).get("0");
		assertEquals("value 5", ((String[]) got.get(0))[1]);
		assertNull(((String[]) got.get(1))[1]);
	}

	/**
	 * Starts the workers and polls up to 100 times 50 ms for one map entry per range; the map is
	 * returned as it stands even if the wait runs out.
	 */
	static Hashtable<?, ?> run(CryptoMultiThreadManager manager, int ranges) throws InterruptedException {
		manager.start();
		for (int i = 0; i < 100 && manager.getCryptValueMap().size() < ranges; i++) {
			Thread.sleep(50);
		}
		return manager.getCryptValueMap();
	}

	@Test
	@Order(5)
	void policyCheckLogsOutOnlyAfterTheAgentsSettingsChange() throws Exception {
		// After the esUrl change, agentCheck logs the instance out, so getInstance hands out a new
		// one; after that login, an agentCheck with no change keeps the instance.
		fx.editAgent("usage.esUrl=http://127.0.0.1:9200", "usage.esUrl=http://127.0.0.1:9201");
		assertTrue(db.agentCheck());
		SimpleSafeDB again = SimpleSafeDB.getInstance(fx.config);
		assertNotSame(db, again);
		assertTrue(again.login());
		assertTrue(again.agentCheck());
		assertSame(again, SimpleSafeDB.getInstance(fx.config));
	}
}
