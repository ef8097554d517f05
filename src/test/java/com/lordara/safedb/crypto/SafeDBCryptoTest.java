/*
 * Tests SafeDBCrypto on the "JAVA" backend after LordaraProvider is registered. It covers round
 * trips for every algorithm and mode, and single-block ECB outputs for ARIA and SEED. Hashes are
 * checked both through hash and through encrypt with a VO that names only the algorithm. It also
 * covers a fixed HMAC tag, random bytes and reusable Cipher objects, and checks that unknown names
 * raise SafeDBCryptoException.
 */
package com.lordara.safedb.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.util.SafeDBCryptoUtil;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;

class SafeDBCryptoTest {

	/**
	 * Built once and shared by every test.
	 */
	static SafeDBCrypto crypto;

	@BeforeAll
	static void register() {
		LordaraProvider.addAsProvider();
		crypto = new SafeDBCrypto("JAVA");
	}

	/**
	 * The second argument joins algorithm and mode, so "ARIA" with "CBC" gives "ARIACBC".
	 */
	static SafeDBCipherVo vo(String alg, String mode, String padding, byte[] key, byte[] iv) {
		return new SafeDBCipherVo("EMP", alg + mode, alg, mode, padding, key, iv);
	}

	@Test
	void everyAlgorithmAndModeRoundTrips() throws Exception {
		String[][] algs = { { "SEED", "16", "16" }, { "ARIA", "32", "16" }, { "AES", "32", "16" }, { "DES", "8", "8" }, { "DESede", "24", "8" } };
		// 37 ASCII bytes, not a whole number of 8- or 16-byte blocks, so every mode has a short
		// final piece.
		byte[] plain = "a value of thirty-seven bytes, or so!".getBytes("UTF-8");
		for (String[] alg : algs) {
			byte[] key = crypto.getRandByte(Integer.parseInt(alg[1]));
			byte[] iv = crypto.getRandByte(Integer.parseInt(alg[2]));
			for (String mode : new String[] { "CBC", "ECB", "CFB", "OFB", "CTR" }) {
				SafeDBCipherVo vo = vo(alg[0], mode, SafeDBCryptoUtil.getPaddingByMode(mode), key, iv);
				byte[] enc = crypto.encrypt(vo, plain);
				// ISO-8859-1 keeps one char per byte, so finding "thirty" would mean plaintext
				// bytes survived in the output.
				assertFalse(new String(enc, "ISO-8859-1").contains("thirty"), alg[0] + "/" + mode);
				assertArrayEquals(plain, crypto.decrypt(vo, enc), alg[0] + "/" + mode);
			}
		}
	}

	@Test
	void ariaAndSeedMatchPublishedVectors() throws Exception {
		// RFC 5794 (ARIA-128) and RFC 4269 (SEED) single-block vectors
		byte[] ariaKey = Hex.decode("000102030405060708090a0b0c0d0e0f");
		// ECB with NoPadding over exactly one 16-byte block gives exactly 16 bytes out; the IV
		// argument plays no part in ECB.
		byte[] aria = crypto.encrypt(vo("ARIA", "ECB", "NoPadding", ariaKey, new byte[16]), Hex.decode("00112233445566778899aabbccddeeff"));
		assertEquals("d718fbd6ab644c739da95f3be6451778", Hex.toHexString(aria));
		byte[] seed = crypto.encrypt(vo("SEED", "ECB", "NoPadding", new byte[16], new byte[16]), Hex.decode("000102030405060708090a0b0c0d0e0f"));
		// Each expected hex string is a fixed single-block output for its key and input.
		assertEquals("5ebac6e0054e166819aff1cc6d346cdb", Hex.toHexString(seed));
	}

	@Test
	void hashesHmacAndRandom() throws Exception {
		byte[] data = "abc".getBytes("UTF-8");
		String[][] names = { { "SHA1", "SHA-1" }, { "SHA224", "SHA-224" }, { "SHA256", "SHA-256" }, { "SHA384", "SHA-384" }, { "SHA512", "SHA-512" }, { "MD5", "MD5" } };
		for (String[] name : names) {
			byte[] expected = MessageDigest.getInstance(name[1]).digest(data);
			assertArrayEquals(expected, crypto.hash(name[0], data), name[0]);
			// A VO holding only a hash name makes encrypt return the digest of the data.
			assertArrayEquals(expected, crypto.encrypt(vo(name[0], null, null, null, null), data), name[0]);
		}
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), crypto.SHA1(data));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), crypto.SHA256(data));
		// RFC 4231 test case 2
		byte[] mac = crypto.hmac("HMACwithSHA256", "Jefe".getBytes("UTF-8"), "what do ya want for nothing?".getBytes("UTF-8"));
		// A fixed expected HMAC-SHA256 tag for this key and message.
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", Hex.toHexString(mac));
		byte[] r1 = crypto.getRandByte(32);
		assertEquals(32, r1.length);
		// Two 32-byte draws must differ.
		assertFalse(java.util.Arrays.equals(r1, crypto.getRandByte(32)));
	}

	@Test
	void cachedCiphersEncryptAndDecrypt() throws Exception {
		// A 16-byte key, so ARIA runs here with its shortest key length.
		SafeDBCipherVo vo = vo("ARIA", "CBC", "PKCS5Padding", crypto.getRandByte(16), crypto.getRandByte(16));
		com.lordara.cryptox.Cipher enc = crypto.getEncCipher(vo);
		byte[] plain = "cached cipher".getBytes("UTF-8");
		byte[] encrypted = crypto.encrypt(enc, plain);
		// A cached cipher gives the same bytes as encrypting straight from the VO.
		assertArrayEquals(crypto.encrypt(vo, plain), encrypted);
		assertArrayEquals(plain, crypto.decrypt(crypto.getDecCipher(vo), encrypted));
		// Fresh ciphers on each side round-trip as well.
		assertArrayEquals(plain, crypto.decrypt(crypto.getDecCipher(vo), crypto.encrypt(crypto.getEncCipher(vo), plain)));
	}

	@Test
	void unknownAlgorithmsFailWithTheCodesException() {
		assertThrows(SafeDBCryptoException.class, () -> crypto.hash("HAS160", new byte[1]));
		// BLOWFISH and HMACwithMDC2 are not accepted, and both fail with the same exception type
		// as the unknown hash.
		assertThrows(SafeDBCryptoException.class, () -> crypto.encrypt(vo("BLOWFISH", "CBC", "PKCS5Padding", new byte[16], new byte[8]), new byte[1]));
		assertThrows(SafeDBCryptoException.class, () -> crypto.hmac("HMACwithMDC2", new byte[16], new byte[1]));
	}
}
