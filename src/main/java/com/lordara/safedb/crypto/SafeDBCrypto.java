/*
 * Wraps one crypto backend, chosen when the object is built, and passes every call on to it. Types
 * 2, "JNI/C" and "C" select the native SafeDBJNICrypto; everything else selects SafeDBJAVACrypto.
 * Both backends come from getInstance, so all SafeDBCrypto objects of one kind share one backend
 * object. The string-algorithm encrypt and decrypt overloads turn their arguments into a
 * SafeDBCipherVo before delegating.
 */
package com.lordara.safedb.crypto;

import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.util.SafeDBCryptoUtil;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;

import java.security.Security;
import java.util.Map;

public class SafeDBCrypto {
	
	/**
	 * Backend singleton, assigned once by a constructor and used by every method below.
	 */
	private SafeDBCryptoIF crypto = null;
	/**
	 * Records 2 for the native backend and 1 for the Java backend, including when an unknown type
	 * falls back to Java.
	 */
	private int cryptoType;

	/**
	 * Any value other than 2 gives the Java backend, so 0 or 3 behaves like 1.
	 */
	public SafeDBCrypto(int type) {
		// A missing provider is only printed; construction still goes ahead.
		if (Security.getProvider(LordaraProvider.NAME) == null) {
			System.out.println("############### SafeDBCrypto1 LordaraProvider is null !!");
		}
		if (type == 2) {
			cryptoType = 2;
			crypto = SafeDBJNICrypto.getInstance();
		} else if (type == 1) {
			cryptoType = 1;
			crypto = SafeDBJAVACrypto.getInstance();
		} else {
			cryptoType = 1;
			crypto = SafeDBJAVACrypto.getInstance();
		}
	}

	/**
	 * Matching ignores case, so "jni/c" picks the native backend. An unrecognised string such as
	 * "JNI" falls back to Java, and a null type throws NullPointerException.
	 */
	public SafeDBCrypto(String type) {
		if (Security.getProvider(LordaraProvider.NAME) == null) {
			System.out.println("############### SafeDBCrypto2 LordaraProvider is null !!");
		}
		if (type.equalsIgnoreCase("JNI/C")) {
			cryptoType = 2;
			crypto = SafeDBJNICrypto.getInstance();
		} else if (type.equalsIgnoreCase("C")) {
			cryptoType = 2;
			crypto = SafeDBJNICrypto.getInstance();
		} else if (type.equalsIgnoreCase("JAVA")) {
			cryptoType = 1;
			crypto = SafeDBJAVACrypto.getInstance();
		} else {
			cryptoType = 1;
			crypto = SafeDBJAVACrypto.getInstance();
		}
		
	}

	public byte[] SHA1(byte[] data) throws SafeDBCryptoException {

		return crypto.SHA1(data);
	}

	public byte[] SHA256(byte[] data) throws SafeDBCryptoException {

		return crypto.SHA256(data);
	}

	public byte[] getRandByte(int len) throws SafeDBCryptoException {

		return crypto.getRandByte(len);
	}

	public byte[] decrypt(SafeDBCipherVo cipherInfo, byte[] decData) throws SafeDBCryptoException {

		return crypto.decrypt(cipherInfo, decData);
	}

	public byte[] encrypt(SafeDBCipherVo cipherInfo, byte[] encData) throws SafeDBCryptoException {

		return crypto.encrypt(cipherInfo, encData);
	}

	/**
	 * The older client's form: a policy's algorithm as "NAME[/MODE[/PADDING]]", CBC by default.
	 */
	public byte[] encrypt(String algorithm, byte[] data, byte[] key, byte[] iv) throws SafeDBCryptoException {
		return encrypt(cipherVo(algorithm, key, iv), data);
	}

	/**
	 * Decrypting counterpart of the overload above, with the same parsing of the algorithm string.
	 */
	public byte[] decrypt(String algorithm, byte[] data, byte[] key, byte[] iv) throws SafeDBCryptoException {
		return decrypt(cipherVo(algorithm, key, iv), data);
	}

	/**
	 * Splits on "/". "AES" gives mode CBC with the padding from getPaddingByMode("CBC"). "AES/ECB"
	 * takes its padding from getPaddingByMode("ECB"). "AES/CBC/NoPadding" keeps NoPadding as
	 * written. Because split drops trailing empty parts, "AES/" parses like "AES". The first two
	 * value-object fields are left null.
	 */
	private static SafeDBCipherVo cipherVo(String algorithm, byte[] key, byte[] iv) {
		String[] parts = algorithm.split("/");
		String mode = parts.length > 1 ? parts[1] : "CBC";
		return new SafeDBCipherVo(null, null, parts[0], mode, parts.length > 2 ? parts[2] : SafeDBCryptoUtil.getPaddingByMode(mode), key, iv);
	}

	public byte[] hash(String hashAlgorithm, byte[] data) throws SafeDBCryptoException {

		return crypto.hash(hashAlgorithm, data);
	}

	public byte[] hmac(String hmacAlgorithm, byte[] key, byte[] data) throws SafeDBCryptoException {

		return crypto.hmac(hmacAlgorithm, key, data);
	}

	public int getProvenMode() throws SafeDBCryptoException {

		return crypto.getProvenMode();
	}

	public void changeNonProvenMode() throws SafeDBCryptoException {

		crypto.changeNonProvenMode();
	}

	/**
	 * This method and the Cipher-based ones below do nothing or return null on the native backend,
	 * so they are only useful with the Java one.
	 */
	public void setCipherInit() {

		crypto.setCipherInit();
	}

	public void setEncCipher(SafeDBCipherVo cipherInfo, Cipher cipher) throws SafeDBCryptoException {

		crypto.setEncCipher(cipherInfo, cipher);
	}

	public void setDecCipher(SafeDBCipherVo cipherInfo, Cipher cipher) throws SafeDBCryptoException {

		crypto.setDecCipher(cipherInfo, cipher);
	}

	public Map makeKeyIVAlgo(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {

		return crypto.makeKeyIVAlgo(cipherInfo);
	}

	public Map makeKeyIV(String algo_name, byte[] algorithm_key, byte[] algorithm_iv) throws SafeDBCryptoException {

		return crypto.makeKeyIV(algo_name, algorithm_key, algorithm_iv);
	}

	public String makeAlgo(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {

		return crypto.makeAlgo(cipherInfo);
	}

	public Cipher getEncCipher(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {

		return crypto.getEncCipher(cipherInfo);
	}

	public Cipher getDecCipher(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {

		return crypto.getDecCipher(cipherInfo);
	}

	public byte[] encrypt(Cipher cipher, byte[] data) throws SafeDBCryptoException {

		return crypto.encrypt(cipher, data);
	}

	public byte[] decrypt(Cipher cipher, byte[] data) throws SafeDBCryptoException {

		return crypto.decrypt(cipher, data);
	}

}
