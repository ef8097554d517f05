/*
 * Runs the older client API against an agent that LegacyFixture starts once in a temporary
 * directory. That API covers SafeDBAccess, its connectors, SafeDBMap and the loggers. Each test
 * builds a SafeDBConfigManager with fx.config, giving a properties file name, a port and extra
 * key=value settings, and usually logs in first. Ciphertext must come out identical whether it
 * travels over a plain socket, a NET socket, the scheduler, local crypto, the socket pool or the
 * reuse connector. copyPolicy appends extra policies to the agent's settings file so time windows
 * can be tested.
 */
package com.lordara.safedb.legacy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.safedb.CrypticInfo;
import com.lordara.safedb.RequestMsgContext;
import com.lordara.safedb.SafeDBAccess;
import com.lordara.safedb.SafeDBConfigManager;
import com.lordara.safedb.client.dbmap.SafeDBMap;
import com.lordara.safedb.client.dbmap.SafeDBMapWithCrypto;
import com.lordara.safedb.client.dbmap.SafeDBMapWithDaemon;
import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.connect.SafeDBReuseConnector;
import com.lordara.safedb.connect.SocketPoolConnector;
import com.lordara.safedb.logger.LordaraLogger;
import com.lordara.safedb.util.Util;

/** The older client API against the stand-in agent. */
class LegacyClientTest {

	@TempDir
	static Path dir;
	/**
	 * Holds the running agent, its ports and the path of its settings file.
	 */
	static LegacyFixture fx;

	@BeforeAll
	static void agent() throws Exception {
		fx = new LegacyFixture(dir);
	}

	@AfterAll
	static void stop() throws Exception {
		fx.agent.stop();
	}

	/**
	 * Host, port and SID identify the database for the access; a login that returns false fails
	 * the test here.
	 */
	static SafeDBAccess login(SafeDBConfigManager scm) throws SafeDBException {
		SafeDBAccess access = new SafeDBAccess("127.0.0.1", "1521", "ORCL");
		access.setSafeDBConfigManager(scm);
		assertTrue(access.login(null, "sdkuser", "sdkpass", "token"));
		return access;
	}

	@Test
	void agentDoesTheCryptoOnPlainAndNetSocketsAndRefusesAWrongPassword() throws Exception {
		SafeDBAccess plain = login(fx.config("plain.properties", fx.plainPort));
		// "SCH.EMP" and "SSN", table and column, select the policy the agent applies.
		byte[] enc = plain.encrypt("SCH.EMP", "SSN", "900101-1234567".getBytes());
		assertFalse(new String(enc).contains("900101"));
		assertEquals("900101-1234567", new String(plain.decrypt("SCH.EMP", "SSN", enc)));
		assertNull(plain.decrypt("SCH.EMP", "SSN", "bm90LWNpcGhlcg==".getBytes()));   // the agent's error reply, no result

		// With socket type NET the ciphertext must equal the plain socket's, so encryption under a
		// policy gives the same bytes every time.
		SafeDBAccess net = login(fx.config("net.properties", fx.netPort, "safedb.socket.type=NET", "safedb.inisafenet.cnf.path=none"));
		assertArrayEquals(enc, net.encrypt("SCH.EMP", "SSN", "900101-1234567".getBytes()));
		assertEquals("900101-1234567", new String(net.decrypt("SCH.EMP", "SSN", enc)));

		// With the scheduler setting on, the ciphertext is again the same.
		SafeDBAccess scheduled = login(fx.config("scheduler.properties", fx.plainPort, "safedb.use.scheduler=Y"));
		assertArrayEquals(enc, scheduled.encrypt("SCH.EMP", "SSN", "900101-1234567".getBytes()));

		SafeDBAccess wrong = new SafeDBAccess("127.0.0.1", "1521", "ORCL");
		wrong.setSafeDBConfigManager(fx.config("plain.properties", fx.plainPort));
		// A wrong password throws instead of returning false.
		assertThrows(SafeDBException.class, () -> wrong.login(null, "sdkuser", "wrong", "token"));
		assertThrows(SafeDBException.class, () -> plain.login(null, "sdkuser", "wrong", "token"));
		assertFalse(plain.isLogin());   // the failed login ends the session of the earlier one
	}

	@Test
	void cryptoConnectorWorksLocallyWithTheKeysOfTheLogin() throws Exception {
		// Adds a policy for column ALLDAY with POL_ARIA's settings and a window open at every
		// minute.
		copyPolicy("POL_ARIA", "NAME", "ALLDAY", "-00:01|24:00");
		SafeDBAccess agentSide = login(fx.config("plain.properties", fx.plainPort));
		// With safedb.use.crypto=Y the access encrypts locally, and its output must equal what the
		// agent gives for the same column.
		SafeDBAccess local = login(fx.config("crypto.properties", fx.plainPort, "safedb.use.crypto=Y"));
		byte[] enc = local.encrypt("SCH.EMP", "ALLDAY", "Hong".getBytes());
		assertArrayEquals(agentSide.encrypt("SCH.EMP", "ALLDAY", "Hong".getBytes()), enc);
		assertEquals("Hong", new String(local.decrypt("SCH.EMP", "ALLDAY", enc)));

		// a batch: each item its own result
		Vector<RequestMsgContext> batch = new Vector<RequestMsgContext>();
		// Each RequestMsgContext pairs the access with a CrypticInfo for table, column and data,
		// and results come back in input order.
		for (String value : new String[] { "first", "second" }) {
			CrypticInfo info = new CrypticInfo("SCH.EMP", "ALLDAY");
			info.setData(value.getBytes());
			batch.add(new RequestMsgContext(local, info));
		}
		CrypticInfo[] results = local.getSafeDBConnectorIF().encrypt(batch);
		assertArrayEquals(agentSide.encrypt("SCH.EMP", "ALLDAY", "first".getBytes()), results[0].getData());
		assertArrayEquals(agentSide.encrypt("SCH.EMP", "ALLDAY", "second".getBytes()), results[1].getData());
	}

	@Test
	void aPolicysTimeWindowIsHonoured() throws Exception {
		// the client compares HHmm numbers strictly: -00:01 to 24:00 holds every minute, 24:00 to 24:01 none
		copyPolicy("POL_MEMBER", "SSN", "NOW", "-00:01|24:00");
		// No minute opens this window: at 13:05 the value 1305 lies between -1 and 2400 for NOW,
		// but it is not above 2400 for CLOSED.
		copyPolicy("POL_MEMBER", "SSN", "CLOSED", "24:00|24:01");
		SafeDBAccess local = login(fx.config("crypto.properties", fx.plainPort, "safedb.use.crypto=Y"));
		assertNotNull(local.encrypt("SCH.MEMBER", "NOW", "in time".getBytes()));
		// Encrypting outside the window throws.
		assertThrows(SafeDBException.class, () -> local.encrypt("SCH.MEMBER", "CLOSED", "too late".getBytes()));
	}

	/** Gives the agent a copy of a policy for another column, open in the window from|to. */
	static void copyPolicy(String policy, String column, String newColumn, String window) throws Exception {
		// Takes the named policy's line from the agent's settings, replaces its window
		// |00:00|23:59| and its pipe-delimited column. It then appends the line under policy.POL_
		// plus the new column, so NOW becomes policy.POL_NOW.
		String line = fx.agent.settings().getProperty("policy." + policy)
				.replace("|00:00|23:59|", "|" + window + "|").replace("|" + column + "|", "|" + newColumn + "|");
		Files.write(fx.agentSettings.toPath(), ("policy.POL_" + newColumn + "=" + line + "\n").getBytes(), java.nio.file.StandardOpenOption.APPEND);
	}

	@Test
	void reuseAndSocketPoolConnectors() throws Exception {
		SafeDBAccess access = login(fx.config("plain.properties", fx.plainPort));
		byte[] expected = access.encrypt("SCH.EMP", "SSN", "pooled".getBytes());

		// The pool connector is configured only through its config manager, with the pool setting
		// on.
		SocketPoolConnector pool = new SocketPoolConnector();
		pool.setSafeDBConfigManager(fx.config("pool.properties", fx.plainPort, "safedb.use.socket.pool=Y"));
		// Three calls in a row must each return the same ciphertext the access produced.
		for (int i = 0; i < 3; i++) {
			CrypticInfo info = new CrypticInfo("SCH.EMP", "SSN");
			info.setData("pooled".getBytes());
			// With 6 the result equals the access's encryption of the data; with 7 below, the
			// ciphertext comes back as plain text.
			assertArrayEquals(expected, pool.encDecrypt(new SafeDBAccess[] { access }, new CrypticInfo[] { info }, 6)[0].getData());
		}

		SafeDBReuseConnector reuse = new SafeDBReuseConnector();
		// The reuse connector talks over a NET socket to the fixture's separate reusePort.
		reuse.setSafeDBConfigManager(fx.config("reuse.properties", fx.reusePort, "safedb.socket.type=NET", "safedb.inisafenet.cnf.path=none"));
		CrypticInfo info = new CrypticInfo("SCH.EMP", "SSN");
		info.setData(expected);
		assertEquals("pooled", new String(reuse.encDecrypt(new SafeDBAccess[] { access }, new CrypticInfo[] { info }, 7)[0].getData()));
	}

	@Test
	void mapsEncryptBeansMapsAndListsAsTheMapFileSays() throws Exception {
		// getSafeDBMap(null) gives SafeDBMapWithDaemon when local crypto is off and
		// SafeDBMapWithCrypto when it is on; neither is logged in by the test.
		SafeDBMap daemon = fx.config("plain.properties", fx.plainPort).getSafeDBMap(null);
		SafeDBMap crypto = fx.config("crypto.properties", fx.plainPort, "safedb.use.crypto=Y").getSafeDBMap(null);
		assertTrue(daemon instanceof SafeDBMapWithDaemon && crypto instanceof SafeDBMapWithCrypto);
		String expected = null;
		for (SafeDBMap map : new SafeDBMap[] { daemon, crypto }) {
			assertTrue(map.isLogin());
			Member m = new Member();
			m.setSsn("900101-1234567");
			m.setName("Hong");
			// For "insertMember" the ssn field is encrypted and name is left as it was.
			map.encrypt("insertMember", m);
			assertEquals("Hong", m.getName());
			assertNotEquals("900101-1234567", m.getSsn());
			// The first map's ciphertext is kept, and the second must produce the same bytes.
			if (expected == null) {
				expected = m.getSsn();
			}
			assertEquals(expected, m.getSsn());
			map.decrypt("selectMember", m);
			assertEquals("900101-1234567", m.getSsn());

			Map<String, String> row = new HashMap<String, String>();
			row.put("ssn", "800101-2345678");
			// The Map form names its mapping "Member_enc" and changes the "ssn" entry in place.
			map.encrypt("insertMember", row, "Member_enc");
			assertNotEquals("800101-2345678", row.get("ssn"));
			map.decrypt("selectMember", row, "Member_enc");
			assertEquals("800101-2345678", row.get("ssn"));

			List<Member> list = new ArrayList<Member>();
			for (String ssn : new String[] { "1", "2" }) {
				Member each = new Member();
				each.setSsn(ssn);
				list.add(each);
			}
			// encrypt on a list returns the list, which decrypt restores; the second element shows
			// every item was handled.
			map.decrypt("selectMember", map.encrypt("insertMember", list));
			assertEquals("2", list.get(1).getSsn());
		}
	}

	@Test
	void loggersWriteToTheLogPathAndUtilMainPrintsA24HourTime() throws Exception {
		// The log4j file sends INFO and above to logs/lordara.log with a message-only layout.
		File log4j = dir.resolve("inilog4j.properties").toFile();
		File lordaraLog = dir.resolve("logs/lordara.log").toFile();
		Files.write(log4j.toPath(), ("log4j.rootLogger=INFO, F\nlog4j.appender.F=org.apache.log4j.FileAppender\nlog4j.appender.F.File=" + lordaraLog
				+ "\nlog4j.appender.F.layout=org.apache.log4j.PatternLayout\nlog4j.appender.F.layout.ConversionPattern=%m%n\n").getBytes());
		// safedb.set.log=YES and the log4j path make the login set up logging from that file.
		login(fx.config("logged.properties", fx.plainPort, "safedb.set.log=YES", "safedb.inilog4j.properties.file.path=" + log4j));
		LordaraLogger.getLogger(LegacyClientTest.class).info("a line of the application");
		assertTrue(new String(Files.readAllBytes(lordaraLog.toPath())).contains("a line of the application"));

		// The audit file is named API_ plus today's yyyyMMdd; it is polled up to 50 times at 100
		// ms, about 5 seconds, since it may appear after login returns.
		File audit = dir.resolve("logs/API_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log").toFile();
		for (int i = 0; i < 50 && !(audit.exists() && new String(Files.readAllBytes(audit.toPath())).contains("[NOTE.][LOGIN]")); i++) {
			Thread.sleep(100);
		}
		assertTrue(new String(Files.readAllBytes(audit.toPath())).contains("[JAVASDK][NOTE.][LOGIN]"));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The minute is read before and after main, so a minute change during the call still
		// passes.
		SimpleDateFormat at = new SimpleDateFormat("yyyyMMdd HHmm");
		String before = at.format(new Date());
		System.setOut(new PrintStream(printed));
		try {
			Util.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String after = at.format(new Date());
		String[] lines = printed.toString().trim().split("\\s+");
		// The second printed token is read as a number and padded to four digits, so "905" becomes
		// "0905" before it is compared in yyyyMMdd HHmm form.
		String when = lines[0] + " " + String.format("%04d", Integer.parseInt(lines[1]));
		assertTrue(when.equals(before) || when.equals(after), when + " between " + before + " and " + after);
	}
}
