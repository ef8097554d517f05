/*
 * Checks local crypto in SDK mode against ciphertexts computed from the agent's keys. Cases:
 * lookups by table and column or by policy name, masking, empty values, raw output, random and
 * duplicate-checked columns, a future start date, typed decrypts and streams. All tests share one
 * instance, logged in once after the agent gains an extra policy.
 */
package com.lordara.safedb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.safedb.sdk.exception.SafeDBSDKException;

/** SDK mode, KeyXor Y, plain sockets: the SDK gets the keys at login and works locally. */
class SdkModeTest {

	static final String U = "sdkuser";

	@TempDir
	static Path dir;
	static SdkFixture fx;
	static SimpleSafeDB db;

	@BeforeAll
	static void login() throws Exception {
		// encOver 20 is what makes the long ADDR value in columnOptionsAndAutoPartEnc use
		// POL_PART.
		fx = new SdkFixture(dir, 1, "<KeyXor mode=\"Y\"/>", "<KeyXor mode=\"Y\"/>\n\t<autoPartEnc use=\"Y\" encOver=\"20\" decOver=\"40\"/>");
		String part = fx.agentSetting("policy.POL_PART");
		// Clones POL_PART as POL_LATER with start 2099.01.01 and column LATERCOL, inserted just
		// before the POL_PART line by rewriting that line's key prefix.
		fx.editAgent("policy.POL_PART=", "policy.POL_LATER=" + part.replace("1900.01.01", "2099.01.01").replace("|ADDR_PART|", "|LATERCOL|") + "\npolicy.POL_PART=");
		db = SimpleSafeDB.getInstance(fx.config);
		assertTrue(db.login());
	}

	@AfterAll
	static void stop() throws Exception {
		fx.agent.stop();
	}

	@Test
	void valuesByTableColumnAndPolicyName() throws Exception {
		String enc = db.encryptString(U, "SCH.EMP", "SSN", "900101-1234567");
		assertEquals(fx.expectedBase64("POL_AES", "900101-1234567"), enc);
		assertEquals("900101-1234567", db.decryptString(U, "SCH.EMP", "SSN", enc));
		// SCH.EMP.SSN maps to POL_AES, so naming the policy directly gives the same ciphertext.
		assertEquals(enc, db.encryptString(U, "POL_AES", "900101-1234567"));
		assertEquals("900101-1234567", db.decryptString(U, "POL_AES", enc));

		byte[] aria = db.encrypt(U, "SCH.EMP", "NAME", "홍길동".getBytes("UTF-8"));
		assertEquals(fx.expectedBase64("POL_ARIA", "홍길동"), new String(aria));
		assertEquals("홍길동", new String(db.decrypt(U, "POL_ARIA", aria), "UTF-8"));

		// SEED in CFB mode, which the cipher cache does not serve
		String seed = db.encryptString(U, "SCH.EMP", "ADDR", "Seoul");
		assertEquals(fx.expectedBase64("POL_SEED", "Seoul"), seed);
		assertEquals("Seoul", db.decryptString(U, "SCH.EMP", "ADDR", seed));
	}

	@Test
	void columnOptionsAndAutoPartEnc() throws Exception {
		// PHONE decrypts to a masked form that keeps the first three and last four digits.
		assertEquals("010****5678", db.decryptString(U, "SCH.EMP", "PHONE", db.encryptString(U, "SCH.EMP", "PHONE", "01012345678")));
		// An empty string encrypts to the text EMPTY for this column.
		assertEquals("EMPTY", db.encryptString(U, "SCH.OPT", "NULLCOL", ""));

		byte[] raw = db.encrypt(U, "SCH.OPT", "RAWCOL", "not encoded".getBytes());
		// RAWCOL returns the cipher bytes themselves, not Base64 text.
		assertArrayEquals(fx.expected("POL_RAW", 1, "not encoded".getBytes()), raw);
		assertEquals("not encoded", new String(db.decrypt(U, "SCH.OPT", "RAWCOL", raw)));

		String r1 = db.encryptString(U, "SCH.OPT", "RANDCOL", "same value");
		// Two encryptions of one value differ, yet each decrypts.
		assertNotEquals(r1, db.encryptString(U, "SCH.OPT", "RANDCOL", "same value"));
		assertEquals("same value", db.decryptString(U, "SCH.OPT", "RANDCOL", r1));

		String dup = db.encryptString(U, "SCH.OPT", "DUPCOL", "twice");
		// Encrypting a value that already is a ciphertext returns it unchanged.
		assertEquals(dup, db.encryptString(U, "SCH.OPT", "DUPCOL", dup));
		assertEquals("twice", db.decryptString(U, "SCH.OPT", "DUPCOL", dup));

		String longAddr = "a value longer than twenty characters";
		// The 37-character value exceeds encOver 20, so ADDR uses POL_PART here, while the
		// 5-character Seoul above used POL_SEED.
		byte[] part = db.encrypt(U, "SCH.EMP", "ADDR", longAddr);
		assertEquals(fx.expectedBase64("POL_PART", longAddr), new String(part));
		assertEquals(longAddr, new String(db.decrypt(U, "SCH.EMP", "ADDR", part)));
	}

	@Test
	void noWorkBeforeThePolicysStartDate() throws Exception {
		SafeDBSDKException e = assertThrows(SafeDBSDKException.class, () -> db.encrypt(U, "SCH.EMP", "LATERCOL", "too early".getBytes()));
		// POL_LATER's start date 2099.01.01 has not come, so encryption throws.
		assertTrue(e.getMessage().contains("Auth Date Error"), e.getMessage());
	}

	@Test
	void typedDecrypts() throws Exception {
		assertEquals(42, db.decryptNumberTypeInt(U, "SCH.NUM", "INTCOL", db.encrypt(U, "SCH.NUM", "INTCOL", "42")));
		assertEquals(9000000000L, db.decryptNumberTypeLong(U, "SCH.NUM", "LONGCOL", db.encrypt(U, "SCH.NUM", "LONGCOL", "9000000000")));
		assertEquals(12.5, db.decryptNumberTypeDouble(U, "SCH.NUM", "DBLCOL", db.encrypt(U, "SCH.NUM", "DBLCOL", "12.5")), 0.0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-17 08:30"),
				db.decryptDateType(U, "SCH.NUM", "DATECOL", db.encrypt(U, "SCH.NUM", "DATECOL", "2026-12-17 08:30")));
	}

	@Test
	void streamsFirstThenValuesOnTheSameColumn() throws Exception {
		byte[] plain = "a stream of some length, longer than one block".getBytes();
		InputStream enc = db.encryptStream(U, "SCH.FILE", "DOC", new ByteArrayInputStream(plain));
		byte[] encBytes = IOUtils.toByteArray(enc);
		// The stream output equals a one-shot encryption of the whole plaintext with key 1.
		assertArrayEquals(fx.expected("POL_FILE", 1, plain), encBytes);
		assertArrayEquals(plain, IOUtils.toByteArray(db.decryptStream(U, "SCH.FILE", "DOC", new ByteArrayInputStream(encBytes))));
		assertEquals(fx.expectedBase64("POL_FILE", "value"), db.encryptString(U, "SCH.FILE", "DOC", "value"));
		assertEquals("value", db.decryptString(U, "SCH.FILE", "DOC", fx.expectedBase64("POL_FILE", "value")));
		// a stream that fails part way is no shorter stream
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream(plain), new InputStream() {
			public int read() throws IOException {
				throw new IOException("read failed");
			}
		});
		// The failure surfaces from the encryptStream call itself as SafeDBSDKException, not later
		// while the returned stream is read.
		assertThrows(SafeDBSDKException.class, () -> db.encryptStream(U, "SCH.FILE", "DOC", broken));
	}
}
