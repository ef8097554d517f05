/*
 * Checks SafeDBKeyGenerator's derived keys against the SunJCE PBKDF2 and against a hand-computed
 * PBKDF1 chain, and checks the lengths of its random bytes. It round-trips data through
 * CryptoSymmetricFactory, both with a key and IV set on it and with explicit ones. It does the
 * same through CryptoAsymmetricFactory after generateKey, and through CryptoDerivenFactory and
 * DerivenCipher. LordaraProvider is registered once before any test.
 */
package com.lordara.safedb.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.safedb.crypto.security.CryptoAsymmetricFactory;
import com.lordara.safedb.crypto.security.CryptoDerivenFactory;
import com.lordara.safedb.crypto.security.CryptoSymmetricFactory;
import com.lordara.safedb.crypto.security.DerivenCipher;
import com.lordara.safedb.crypto.sphere.SafeDBKeyGenerator;

class KeyAndFactoryTest {

	/**
	 * The 16-byte salt shared by every derivation check.
	 */
	static final byte[] SALT = "a salt of 16 b..".getBytes();

	@BeforeAll
	static void register() {
		LordaraProvider.addAsProvider();
	}

	/**
	 * The reference PBKDF2-HMAC-SHA256; length is in bytes and PBEKeySpec wants bits, so 48
	 * becomes 384.
	 */
	static byte[] pbkdf2(String password, int count, int length) throws Exception {
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", "SunJCE")
				.generateSecret(new PBEKeySpec(password.toCharArray(), SALT, count, length * 8)).getEncoded();
	}

	@Test
	void keyDerivationAndRandomBytes() throws Exception {
		assertArrayEquals(pbkdf2("secret", 10, 48), SafeDBKeyGenerator.createDerivedKeyWithHMACSHA256(SALT, "secret", 10, 48));
		byte[] sha1 = SafeDBKeyGenerator.createDerivedKeyWithHMACSHA1(SALT, "secret", 5, 20);
		// For the SHA-1 variant, 20 bytes is 160 bits, and the iteration count is 5.
		assertArrayEquals(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", "SunJCE")
				.generateSecret(new PBEKeySpec("secret".toCharArray(), SALT, 5, 160)).getEncoded(), sha1);
		// PBKDF1: T1 = H(P || S), Ti = H(Ti-1)
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// md.update feeds the password, and digest(SALT) adds the salt and returns T1, resetting
		// md. Two more digests give T2 and then T3, matching the count of 3. The first 24 of T3's
		// 32 bytes must equal the generator's output.
		md.update("secret".getBytes());
		byte[] t = md.digest(SALT);
		t = md.digest(md.digest(t));
		assertArrayEquals(Arrays.copyOf(t, 24), SafeDBKeyGenerator.createDerivedKeyWithSHA256(SALT, "secret", 3, 24));

		// With no argument, 32 bytes are returned.
		assertEquals(32, SafeDBKeyGenerator.generateRandomByte().length);
		assertEquals(7, SafeDBKeyGenerator.generateRandomByte(7).length);
		// Two 16-byte draws must differ.
		assertFalse(Arrays.equals(SafeDBKeyGenerator.generateSecureRandomByte(16), SafeDBKeyGenerator.generateSecureRandomByte(16)));
	}

	@Test
	void symmetricFactoryWithSetKeyAndIv() throws Exception {
		CryptoSymmetricFactory factory = new CryptoSymmetricFactory();
		factory.setKey(SafeDBKeyGenerator.generateRandomByte(32));
		factory.setIv(SafeDBKeyGenerator.generateRandomByte(16));
		byte[] plain = "master key material".getBytes();
		byte[] enc = factory.encrypt(plain);
		assertArrayEquals(plain, factory.decrypt(enc));
		// Encrypting through the factory's own cipher gives the same bytes as encrypt(plain), so
		// the set key and IV fully decide the output.
		assertArrayEquals(enc, factory.encrypt(factory.getEncCipher(), plain));
		assertArrayEquals(plain, factory.decrypt(factory.getDecCipher(), enc));
		// The String overloads round-trip text as well.
		assertEquals("text", factory.decrypt(factory.encrypt("text")));
		// the IV longer than the block, as the key managers pass it: its first block is used
		byte[] key = SafeDBKeyGenerator.generateRandomByte();
		byte[] iv = SafeDBKeyGenerator.generateRandomByte();
		byte[] enc32 = factory.encrypt(key, iv, plain);
		// With a 32-byte IV, the output equals that of its first 16 bytes, and decrypt accepts the
		// long IV too.
		assertArrayEquals(enc32, factory.encrypt(key, Arrays.copyOf(iv, 16), plain));
		assertArrayEquals(plain, factory.decrypt(key, iv, enc32));
	}

	@Test
	void asymmetricFactoryRoundTrip() throws Exception {
		CryptoAsymmetricFactory rsa = new CryptoAsymmetricFactory();
		// generateKey reports success with true and keeps the key pair in the factory for encrypt
		// and decrypt.
		assertTrue(rsa.generateKey());
		byte[] plain = "a 32-byte data encryption key...".getBytes();
		byte[] enc = rsa.encrypt(plain);
		// The 32-byte input comes out as 256 bytes.
		assertEquals(256, enc.length);
		assertArrayEquals(plain, rsa.decrypt(enc));
	}

	@Test
	void derivedKeysAndCipher() throws Exception {
		// The hex constant is the salt that CryptoDerivenFactory must use with 10 iterations for
		// the SunJCE comparison below to hold.
		byte[] salt = org.bouncycastle.util.encoders.Hex.decode("536166654442506F6C696379536572766572");
		byte[] derived = CryptoDerivenFactory.deriveKey("password", 32);
		assertArrayEquals(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", "SunJCE")
				.generateSecret(new PBEKeySpec("password".toCharArray(), salt, 10, 256)).getEncoded(), derived);
		// An empty password is refused with an exception.
		assertThrows(Exception.class, () -> CryptoDerivenFactory.deriveKey("", 32));

		DerivenCipher cipher = new DerivenCipher();
		assertTrue(cipher.deriveKey("password"));
		// deriveKey on an instance stores the same 32 bytes the static deriveKey("password", 32)
		// returns.
		assertArrayEquals(derived, cipher.getKey());
		byte[] enc = cipher.encrypt("derived".getBytes());
		DerivenCipher other = new DerivenCipher();
		other.deriveKey("password");
		// A separate instance given the same password decrypts the first one's output.
		assertEquals("derived", new String(other.decrypt(enc)));
	}
}
