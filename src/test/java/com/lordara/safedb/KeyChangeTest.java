/*
 * Tests key rotation. After keys 2, 3 and 4 are added to POL_AES and the SDK logs in again, new
 * ciphertexts carry prefix 0002 while the 0001 data still decrypts. Once key 1's expiry is moved
 * into the past, chkDecKeyDate makes its data fail.
 */
package com.lordara.safedb;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.safedb.sdk.exception.SafeDBSDKException;

/** KeyChange Y: the current key is the highest u_seq in use today; older data keeps decrypting. */
class KeyChangeTest {

	static final String U = "sdkuser";

	@TempDir
	Path dir;

	/**
	 * Builds one key entry with a random 32-byte key and 16-byte IV, both Base64; u_seq is a
	 * string, dates are yyyyMMdd and key_status is Y or N.
	 */
	static JSONObject key(int seq, String start, String expiry, String status) {
		byte[] k = new byte[32], iv = new byte[16];
		new java.security.SecureRandom().nextBytes(k);
		new java.security.SecureRandom().nextBytes(iv);
		return new JSONObject().put("u_seq", "" + seq).put("key", Base64.getEncoder().encodeToString(k))
				.put("iv", Base64.getEncoder().encodeToString(iv)).put("start_dt", start).put("expiry_dt", expiry).put("key_status", status);
	}

	/**
	 * Logs out and takes a new instance so that the next login fetches the edited key list.
	 */
	SimpleSafeDB relogin(SimpleSafeDB db, SdkFixture fx) {
		db.logout();
		db = SimpleSafeDB.getInstance(fx.config);
		assertTrue(db.login());
		return db;
	}

	@Test
	void currentKeyOlderDataAndAnExpiredKey() throws Exception {
		SdkFixture fx = new SdkFixture(dir, 1, "accessType=\"SDK\"", "accessType=\"SDK\" chkDecKeyDate=\"Y\"",
				"<KeyXor mode=\"Y\"/>", "<KeyXor mode=\"Y\"/>\n\t<KeyChange mode=\"Y\" viewSeq=\"Y\"/>");
		SimpleSafeDB db = SimpleSafeDB.getInstance(fx.config);
		assertTrue(db.login());
		String old = db.encryptString(U, "SCH.EMP", "SSN", "value");
		// viewSeq Y puts the four-digit u_seq in front of the Base64 ciphertext.
		assertEquals("0001" + fx.expectedBase64("POL_AES", "value"), old);

		// u_seq 2 in use, 3 withdrawn, 4 not yet started: 2 is the current key
		String policy = fx.agentSetting("policy.POL_AES");
		String keys = policy.split("\\|")[11];
		JSONArray more = new JSONArray(keys).put(key(2, "20200101", "20991231", "Y")).put(key(3, "20200101", "20991231", "N"))
				.put(key(4, "20990101", "20991231", "Y"));
		String moreText = more.toString();
		fx.editAgent(keys, moreText);
		db = relogin(db, fx);
		String now = db.encryptString(U, "SCH.EMP", "SSN", "value");
		// Key 3 is left out by status N and key 4 by a start date not yet reached, so key 2 is the
		// highest usable u_seq.
		assertEquals("0002" + Base64.getEncoder().encodeToString(fx.expected("POL_AES", 2, "value".getBytes())), now);
		assertEquals("value", db.decryptString(U, "SCH.EMP", "SSN", old));
		assertEquals("value", db.decryptString(U, "SCH.EMP", "SSN", now));

		// u_seq 1 expired: with chkDecKeyDate Y its data is refused
		fx.editAgent(moreText, moreText.replaceFirst("20991231", "20210101"));
		db = relogin(db, fx);
		final SimpleSafeDB sdk = db;
		assertThrows(SafeDBSDKException.class, () -> sdk.decryptString(U, "SCH.EMP", "SSN", old));
		assertEquals("value", db.decryptString(U, "SCH.EMP", "SSN", now));
		fx.agent.stop();
	}
}
