/*
 * Supplies secure random bytes, a 2048-bit key pair and password-derived keys, all as static
 * helpers with no shared state. Each random helper goes through INISecureRandom.doSecureRandom
 * with "SHA256" and turns any failure into a printed stack trace and a null result. The four
 * derive methods share one pipeline. They wrap salt and iteration count in a PBEParameterSpec,
 * turn the password into a "PKCS5" SecretKey and rewrap its encoded bytes as a PBEKey. They then
 * run PBKDF2 over an HMAC, or PBKDF1 over a digest. The key-pair and derive methods first check
 * for the Lordara provider but only print a warning when it is missing.
 */
package com.lordara.safedb.crypto.sphere;

import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INISecureRandom;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF1;
import com.lordara.provider.pkcs.pkcs5.PBKDF2;
import com.lordara.safedb.crypto.util.SafeDBEncodingUtil;

import java.io.IOException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEParameterSpec;

/**
 * KeyGenerator Class
 *
 * @ClassName SafeDBKeyGenerator
 */

public class SafeDBKeyGenerator {
	/*
	 * generate Secure Random Byte
	 */

	/**
	 * Generate 32 random bytes using INISecureRandom class
	 */
	public static byte[] generateRandomByte() {
		// Same steps and result as generateSecureRandomByte(): a fixed 32 bytes.
		int length = 32;
		byte[] rbyte = null;
		// The array returned is the one doSecureRandom produces, not this preallocated one; on
		// failure null is returned instead.
		byte[] tbyte = new byte[length];

		INISecureRandom iniSR1 = new INISecureRandom();
		try {
			tbyte = iniSR1.doSecureRandom(length, "SHA256");
		} catch(Exception e) {			
			tbyte = null;
			e.printStackTrace();
		}
		rbyte = tbyte;
		tbyte = null;
		return rbyte;
	}

	/**
	 * Generate random bytes of the given length using INISecureRandom class
	 */
	public static byte[] generateRandomByte(int length) {
		// A negative length makes this allocation throw NegativeArraySizeException before the try
		// block, so that case is not turned into null.
		byte[] secureRandom = new byte[length];

		INISecureRandom iniSecureRandom = new INISecureRandom();
		try {
			secureRandom = iniSecureRandom.doSecureRandom(length, "SHA256");
		} catch(Exception e) {
			secureRandom = null;
			e.printStackTrace();
		}

		return secureRandom;
	}

	/**
	 * Generate Random Byte and Encoding to String.
	 * 
	 * @throws IOException
	 */
	public static String generateEncodeRandomStr(int nonceSize)
			throws IOException {
		String returnValue = null;
		byte[] tbyte = new byte[nonceSize];

		INISecureRandom iniSR1 = new INISecureRandom();
		try {
			tbyte = iniSR1.doSecureRandom(nonceSize, "SHA256");
		} catch(Exception e) {
			tbyte = null;
			e.printStackTrace();
		}

		// If generation failed, tbyte is null and is still passed to Base64Encoding, so the
		// outcome then rests on that encoder.
		returnValue = new String(SafeDBEncodingUtil.Base64Encoding(tbyte));
		tbyte = null;

		return returnValue;
	}

	/**
	 * Generate 32 random bytes using INISecureRandom class
	 */
	public static byte[] generateSecureRandomByte() {
		int length = 32;
		byte[] rbyte = null;
		byte[] tbyte = new byte[length];

		INISecureRandom iniSR1 = new INISecureRandom();
		try {
			tbyte = iniSR1.doSecureRandom(length, "SHA256");
		} catch(Exception e) {
			tbyte = null;
			e.printStackTrace();
		}
		rbyte = tbyte;
		tbyte = null;
		return rbyte;
	}

	/**
	 * Generate random bytes of the given length using INISecureRandom class
	 */
	public static byte[] generateSecureRandomByte(int length) {
		// Same steps as generateRandomByte(int); the result only passes through rbyte on its way
		// out.
		byte[] rbyte = null;
		byte[] tbyte = new byte[length];

		INISecureRandom iniSR1 = new INISecureRandom();
		try {
			tbyte = iniSR1.doSecureRandom(length, "SHA256");
		} catch(Exception e) {
			tbyte = null;
			e.printStackTrace();
		}
		rbyte = tbyte;
		tbyte = null;
		return rbyte;
	}

	/**
	 * Always returns null.
	 */
	public static byte[] generateSecureRandomByteWithSeed(byte[] seed) {
		return null;
	}

	/**
	 * Always returns null.
	 */
	public static byte[] generateSecureRandomByteWithSeed(String seed) {
		return null;
	}

	/**
	 * Always returns null.
	 */
	public static byte[] generateSecureRandomByteWithSeed(byte[] seed,
			int length) {
		return null;
	}

	/**
	 * Always returns null.
	 */
	public static byte[] generateSecureRandomByteWithSeed(String seed,
			int length) {
		return null;
	}

	/*
	 * generate KeyPair
	 */

	/**
	 * Generate a 2048-bit key pair using INIHandlerKeyPair class;
	 * returns null if generation fails.
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public static KeyPair generateKeyPair() throws NoSuchAlgorithmException{
		// Only a console warning: key generation proceeds whether or not the provider is
		// registered.
		if( Security.getProvider(LordaraProvider.NAME) == null) {
			System.out.println("###############  generateKeyPair LordaraProvider is null !!");
		}
		PublicKey publickKey = null;
		PrivateKey privateKey = null;
		Object[] key = null;
		try {
			// The result is read by position, so element 0 must be the public key and element 1
			// the private key; any other order or type throws ClassCastException, which is not
			// caught.
			key = INIHandlerKeyPair.generate(2048);
			publickKey = (PublicKey) key[0];
			privateKey = (PrivateKey) key[1];
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		KeyPair keypair = null;
		if (publickKey != null && privateKey != null) {
			keypair = new KeyPair(publickKey, privateKey);
		}
		return keypair;
	}

	/**
	 * Derive a key with PBKDF2
	 * using HMACSHA1 
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchProviderException 
	 */
	public static byte[] createDerivedKeyWithHMACSHA1(byte[] salt,
			String iterpswd, int count, int createlength)
			throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException	{
		// The lookups below name no provider, so they resolve through the JCA provider list.
		// "HMACwithSHA1" and "PKCS5" must be offered by some registered provider, or getInstance
		// throws NoSuchAlgorithmException.
		if( Security.getProvider(LordaraProvider.NAME) == null) {
			System.out.println("############### createDerivedKeyWithHMACSHA1 LordaraProvider is null !!");
		}
		String hmac = "HMACwithSHA1";
		Mac kdMac;
		kdMac = Mac.getInstance(hmac);
		// Salt and iteration count travel together to PBKDF2 through this spec.
		PBEParameterSpec pbeParam = new PBEParameterSpec(salt, count);
		// PBEKeySpec here is the com.lordara.cryptox class, not the javax.crypto.spec one; a null
		// password throws NullPointerException at toCharArray.
		PBEKeySpec pbeKeySpec = new PBEKeySpec(iterpswd.toCharArray());
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PKCS5");
		SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
		// The factory's SecretKey is reduced to its encoded bytes and rewrapped as the PBEKey type
		// that PBKDF2 takes.
		PBEKey pk = new PBEKey(pbeKey.getEncoded());
		// createlength is handed to PBKDF2 unchanged; no range check is made here.
		PBKDF2 p1 = new PBKDF2(pk, pbeParam, kdMac, createlength);
		return p1.process();
	}

	/**
	 * Derive a key with PBKDF2
	 * using HMACSHA256
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchProviderException 
	 */
	public static byte[] createDerivedKeyWithHMACSHA256(byte[] salt,
			String iterpswd, int count, int createlength)
			throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
		if( Security.getProvider(LordaraProvider.NAME) == null) {
			System.out.println("############### createDerivedKeyWithHMACSHA256 LordaraProvider is null !!");
		}
		// Same pipeline as createDerivedKeyWithHMACSHA1; only the MAC name differs.
		String hmac = "HMACwithSHA256";
		Mac kdMac = Mac.getInstance(hmac);
		PBEParameterSpec pbeParam = new PBEParameterSpec(salt, count);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(iterpswd.toCharArray());
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PKCS5");
		SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
		PBEKey pk = new PBEKey(pbeKey.getEncoded());
		PBKDF2 p1 = new PBKDF2(pk, pbeParam, kdMac, createlength);
		return p1.process();
	}
	

	/**
	 * Derive a key with PBKDF1
	 * using SHA1
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException 
	 */
	public static byte[] createDerivedKeyWithSHA1(byte[] salt,
			String iterpswd, int count, int createlength)	throws NoSuchAlgorithmException, InvalidKeySpecException {
		if( Security.getProvider(LordaraProvider.NAME) == null) {
			System.out.println("############### createDerivedKeyWithSHA1 LordaraProvider is null !!");
		}
		// PBKDF1 takes a MessageDigest instead of a Mac; the rest matches the PBKDF2 methods,
		// except that NoSuchProviderException is not declared.
		String hash = "SHA1";
		MessageDigest kdHash = MessageDigest.getInstance(hash);
		PBEParameterSpec pbeParam = new PBEParameterSpec(salt, count);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(iterpswd.toCharArray());
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PKCS5");
		SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
		PBEKey pk = new PBEKey(pbeKey.getEncoded());
		PBKDF1 p1 = new PBKDF1(pk, pbeParam, kdHash, createlength);
		return p1.process();
	}

	/**
	 * Derive a key with PBKDF1
	 * using SHA256 
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException 
	 */
	public static byte[] createDerivedKeyWithSHA256(byte[] salt,
			String iterpswd, int count, int createlength)
	throws NoSuchAlgorithmException, InvalidKeySpecException {
		if( Security.getProvider(LordaraProvider.NAME) == null) {
			System.out.println("############### createDerivedKeyWithSHA256 LordaraProvider is null !!");
		}
		// Differs from createDerivedKeyWithSHA1 only in the digest name passed to
		// MessageDigest.getInstance.
		String hash = "SHA256";
		MessageDigest kdHash = MessageDigest.getInstance(hash);
		PBEParameterSpec pbeParam = new PBEParameterSpec(salt,
				count);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(iterpswd.toCharArray());
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PKCS5");
		SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
		PBEKey pk = new PBEKey(pbeKey.getEncoded());
		PBKDF1 p1 = new PBKDF1(pk, pbeParam, kdHash, createlength);
		return p1.process();
	}
}
