/*
 * Compares SafeDBCrypto built with "C" and with the number 2 against one built with "JAVA", after
 * LordaraProvider is registered. For every algorithm and mode pair, the "C" instance must encrypt
 * to the same bytes as the Java one, and the instance built with 2 must decrypt them back. Hashes
 * must match the JDK's MessageDigest, and HMAC must match the Java instance. An unknown hash name
 * must raise SafeDBCryptoException.
 */
package com.lordara.safedb.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.util.SafeDBCryptoUtil;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;

/** The JNI backend on the stand-in native library gives what the Java backend gives. */
class JniCryptoTest {

	/**
	 * java is the reference instance; c is chosen by name and two by number.
	 */
	static SafeDBCrypto java, c, two;

	@BeforeAll
	static void backends() {
		// The provider is registered before any instance is built.
		LordaraProvider.addAsProvider();
		java = new SafeDBCrypto("JAVA");
		c = new SafeDBCrypto("C");
		two = new SafeDBCrypto(2);
	}

	@Test
	void ciphersMatchTheJavaBackend() throws Exception {
		// Each row gives the algorithm, its key length and its IV length in bytes; the 8-byte IVs
		// go with the two DES variants.
		String[][] algs = { { "SEED", "16", "16" }, { "ARIA", "24", "16" }, { "AES", "32", "16" }, { "DES", "8", "8" }, { "DESede", "24", "8" } };
		// 37 bytes is not a multiple of 8 or 16, so padded modes must pad and the other modes must
		// handle a short final block.
		byte[] plain = "thirty-seven bytes of plain text, ok!".getBytes();
		for (String[] alg : algs) {
			// One key and IV per algorithm, shared by all five modes.
			byte[] key = java.getRandByte(Integer.parseInt(alg[1])), iv = java.getRandByte(Integer.parseInt(alg[2]));
			for (String mode : new String[] { "CBC", "ECB", "CFB", "OFB", "CTR" }) {
				SafeDBCipherVo vo = new SafeDBCipherVo("T", alg[0] + mode, alg[0], mode, SafeDBCryptoUtil.getPaddingByMode(mode), key, iv);
				byte[] enc = c.encrypt(vo, plain);
				assertArrayEquals(java.encrypt(vo, plain), enc, alg[0] + "/" + mode);
				// Ciphertext from one instance is decrypted by another, so the two must agree on
				// the whole format.
				assertArrayEquals(plain, two.decrypt(vo, enc), alg[0] + "/" + mode);
			}
		}
	}

	@Test
	void hashesAndHmac() throws Exception {
		byte[] data = "abc".getBytes();
		for (String[] name : new String[][] { { "MD5", "MD5" }, { "SHA1", "SHA-1" }, { "SHA256", "SHA-256" }, { "SHA512", "SHA-512" } }) {
			assertArrayEquals(MessageDigest.getInstance(name[1]).digest(data), c.hash(name[0], data), name[0]);
		}
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), c.SHA1(data));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), two.SHA256(data));
		byte[] key = new byte[32];
		assertArrayEquals(java.hmac("HMACwithSHA256", key, data), c.hmac("HMACwithSHA256", key, data));
		// A fixed expected HMAC-SHA256 tag, the same one SafeDBCryptoTest checks on the Java
		// instance.
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
				Hex.toHexString(c.hmac("HMACwithSHA256", "Jefe".getBytes(), "what do ya want for nothing?".getBytes())));
		// HAS160 is not accepted, and the failure surfaces as SafeDBCryptoException.
		assertThrows(SafeDBCryptoException.class, () -> c.hash("HAS160", data));
	}
}
