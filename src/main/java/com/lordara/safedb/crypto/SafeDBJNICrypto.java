/*
 * Loads the INICryptoJNIWrapper native library once, while the class is being initialised, and
 * serves as a singleton backend for hashing, HMAC and symmetric encryption. Each operation turns
 * algorithm names into integer codes through SafeDBCryptoUtil and calls a native method. The reply
 * always has the same layout: a 4-byte return code, then a 4-byte size, then either the result or
 * an error text. Random bytes come from the Java security provider, not from the native code. The
 * Cipher-based members of the base type do nothing here.
 */
package com.lordara.safedb.crypto;

import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.exception.SafeDBJNICryptoException;
import com.lordara.safedb.crypto.util.ByteUtil;
import com.lordara.safedb.crypto.util.SafeDBCryptoUtil;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;

import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Map;
import java.util.Vector;

public class SafeDBJNICrypto extends SafeDBCryptoIF {
	private final static String MODULE_NAME = "INICryptoJNIWrapper";
	/**
	 * Must stay declared before _instance. Static initialisers run in text order, so if _instance
	 * came first, the "= false" initialiser would run after the constructor and clear the flag it
	 * had set.
	 */
	private static boolean libraryLoaded = false;
	private native byte[] jni_crypto(int algorithmName, int algorithmMode, int algorithmPadding, int encMode, byte[] data, byte[] key, byte[] iv) ;
	private native byte[] jni_hash(int algotithm, byte[] data);
	private native byte[] jni_hmac(int algotithm, byte[] data, byte[] key);
	private native String jni_getVersion();
	private native int jni_initialize();
	private native void jni_changeNonProvenMode();
	private native int jni_getProvenMode();

	/**
	 * Reads the private ClassLoader.loadedLibraryNames field by reflection. A reflection failure
	 * is printed and gives false. A name matches only when MODULE_NAME appears after its first
	 * character, as it does inside a full path. A ClassCastException, raised when the field is not
	 * a Vector, is not caught here.
	 */
	private boolean checkLoadedLibrary() throws SecurityException {
		String libraryNames[];
		boolean returnValue = false;

		try {
			// ClassLoader.loadedLibraryNames
			Field fieldLoadedLibraryNames = ClassLoader.class.getDeclaredField("loadedLibraryNames");
			fieldLoadedLibraryNames.setAccessible(true);
			Vector vectorlibraryNames = (Vector)fieldLoadedLibraryNames.get(null);

			// getter
			libraryNames = (String[])vectorlibraryNames.toArray(new String[0]);

			// check
			for (int i = 0; i < libraryNames.length; i++) {
				if (libraryNames[i].indexOf(MODULE_NAME) > 0) {
					// already loaded
					returnValue = true;
				}
			}
		} catch (NoSuchFieldException e) {
			System.out.println("SafeDB JNI Crypto error : " + e);
		} catch (IllegalArgumentException e) {
			System.out.println("SafeDB JNI Crypto error : " + e);
		} catch (IllegalAccessException e) {
			System.out.println("SafeDB JNI Crypto error : " + e);
		}
		return returnValue;
	}

	/**
	 * Runs the same scan as checkLoadedLibrary but returns the last matching name, or null. It is
	 * used only in log and error messages.
	 */
	private String getLoadedLibrary() {
		String returnValue = null;
		String libraryNames[];

		try {
			// ClassLoader.loadedLibraryNames
			Field fieldLoadedLibraryNames = ClassLoader.class.getDeclaredField("loadedLibraryNames");
			fieldLoadedLibraryNames.setAccessible(true);
			Vector vectorlibraryNames = (Vector)fieldLoadedLibraryNames.get(null);

			// getter
			libraryNames = (String[])vectorlibraryNames.toArray(new String[0]);

			// check
			for (int i = 0; i < libraryNames.length; i++) {
				if (libraryNames[i].indexOf(MODULE_NAME) > 0) {
					// already loaded
					returnValue = libraryNames[i];
				}
			}
		} catch (NoSuchFieldException e) {
			System.out.println("SafeDB JNI Crypto error : " + e);
		} catch (IllegalArgumentException e) {
			System.out.println("SafeDB JNI Crypto error : " + e);
		} catch (IllegalAccessException e) {
			System.out.println("SafeDB JNI Crypto error : " + e);
		}
		return returnValue;
	}

	/**
	 * Runs once, through the static _instance initialiser. If the library already appears in the
	 * loaded list, for example because another class loader loaded it, a RuntimeException is
	 * thrown, and during static initialisation this makes the class unusable. On success the
	 * version string is cached in VERSION for getCryptoVersion.
	 */
	private SafeDBJNICrypto() {
		synchronized(this) {
			if (!libraryLoaded) {
				boolean loaded = false;
				
				System.out.println("LORDARA " + MODULE_NAME + " Load in " + Thread.currentThread().getName());
				loaded = checkLoadedLibrary();
				if (loaded) {
					throw new RuntimeException("SafeDB Crypto Initialize Error", new SafeDBJNICryptoException(MODULE_NAME + " Initialize Fail. already loaded. " + getLoadedLibrary()));
				} else {
					System.loadLibrary(MODULE_NAME);
					System.out.println(MODULE_NAME+" loaded [" + getLoadedLibrary() + "]");
					libraryLoaded = true;
					VERSION = jni_getVersion();
				}
			}
		}
	}
	
	/**
	 * Returns the instance built when the class was initialised.
	 */
	public static SafeDBJNICrypto getInstance() {
		return _instance;
	}
	
	private static SafeDBJNICrypto _instance = new SafeDBJNICrypto();
	
	/**
	 * Passes code 2002 to jni_hash. Every failure, including a null reply, a nonzero return code
	 * or a reply shorter than 8 bytes, comes out wrapped as "SHA1 Fail.".
	 */
	public byte[] SHA1(byte[] data) throws SafeDBCryptoException {
		byte[] hash_data = null;
		
		try {
			int mode_algorithm = 2002;
			byte[] preencData = jni_hash(mode_algorithm, data);
			
			if (preencData == null) {
				throw new SafeDBCryptoException("Encrypt Fail. crypto data is null");
			}
			
			// ret_cipher (4byte)
			int idx = 0;
			byte[] rcData = new byte[4];
			System.arraycopy(preencData, idx, rcData, 0, rcData.length);
			int rc = ByteUtil.getint(rcData, 0);
			idx += rcData.length;

			// ret_cipher_size (4byte)
			byte[] encsizeData = new byte[4];
			System.arraycopy(preencData, idx, encsizeData, 0, encsizeData.length);
			// The size field is read and then dropped; the result length is taken from the reply
			// length instead.
			ByteUtil.getint(encsizeData, 0);
			idx += encsizeData.length;

			// HASH data
			byte[] preencData2 = new byte[preencData.length - idx];
			System.arraycopy(preencData, idx, preencData2, 0, preencData.length - idx);

			if (rc != 0) {
				// On error the bytes after the header hold a message, decoded here with the
				// platform charset.
				throw new SafeDBJNICryptoException("LordaraCryptoForC Code [" + rc + "], Error : " + new String(preencData2));
			}
			
			hash_data = preencData2;
		} catch (Exception ex) {
			throw new SafeDBCryptoException("SHA1 Fail.", ex);
		}

		return hash_data;
	}

	/**
	 * Same steps as SHA1, but with code 2004. For example, a 40-byte reply gives a 32-byte digest
	 * once the 8-byte header is removed.
	 */
	public byte[] SHA256(byte[] data) throws SafeDBCryptoException {
		byte[] hash_data = null;
		
		try {
			int mode_algorithm = 2004;
			byte[] preencData = jni_hash(mode_algorithm, data);
			
			if (preencData == null) {
				throw new SafeDBCryptoException("Encrypt Fail. crypto data is null");
			}
			
			// ret_cipher (4byte)
			int idx = 0;
			byte[] rcData = new byte[4];
			System.arraycopy(preencData, idx, rcData, 0, rcData.length);
			int rc = ByteUtil.getint(rcData, 0);
			idx += rcData.length;

			// ret_cipher_size (4byte)
			byte[] encsizeData = new byte[4];
			System.arraycopy(preencData, idx, encsizeData, 0, encsizeData.length);
			ByteUtil.getint(encsizeData, 0);
			idx += encsizeData.length;

			// HASH data
			byte[] preencData2 = new byte[preencData.length - idx];
			System.arraycopy(preencData, idx, preencData2, 0, preencData.length - idx);

			if (rc != 0) {
				throw new SafeDBJNICryptoException("LordaraCryptoForC Code [" + rc + "], Error : " + new String(preencData2));
			}
			
			hash_data = preencData2;
		} catch (Exception ex) {
			throw new SafeDBCryptoException("SHA256 Fail.", ex);
		}

		return hash_data;
	}

	public String getCryptoVersion() {
		return VERSION;
	}

	/**
	 * A negative len throws NegativeArraySizeException before any provider lookup, and a len of 0
	 * returns an empty array. The provider check only prints, so a missing "Lordara" provider
	 * appears as the wrapped NoSuchProviderException.
	 */
	public byte[] getRandByte(int len) throws SafeDBCryptoException {
		byte[] bb = new byte[len];

		if (Security.getProvider(LordaraProvider.NAME) == null) {
			System.out.println("############### getRandByte LordaraProvider is null !!");
		}

		SecureRandom sr = null;
		try {
			sr = SecureRandom.getInstance("HASHDRBGSHA256", "Lordara");
		} catch (NoSuchAlgorithmException ex) {
			throw new SafeDBCryptoException("NoSuchAlgorithm." , ex);
		} catch (NoSuchProviderException ex) {
			throw new SafeDBCryptoException("NoSuchProvider." , ex);
		}

		sr.nextBytes(bb);

		return bb;
	}

	/**
	 * Case-sensitive exact match against four mode names. A null mode throws NullPointerException.
	 */
	public boolean isOpeFpe(String mode) {
		boolean isTrue = true;
		if ((!mode.equals("OPE")) && (!mode.equals("FPE_ASCII")) && (!mode.equals("FPE_ENG")) && (!mode.equals("FPE_NUMBER"))) {
			isTrue = false;
		}
		return isTrue;
	}
	
	/**
	 * getJNIProcType returns {type, code}. Type 1 also converts the mode and padding into numbers,
	 * type 2 hashes and type 3 computes a keyed MAC.
	 */
	public byte[] encrypt(SafeDBCipherVo cipherInfo, byte[] data) throws SafeDBCryptoException {
		byte[] encData = null;
		int type = 1;  // 1:Alg, 2:Hash, 3:HMac

		try {
			int jni_algorithm_name = 0;
			int jni_algorithm_mode = 0;
			int jni_algorithm_padding = 0;

			// orginal algorithm mapping
			String algorithm_name = cipherInfo.getAlgorithmName();
			String algorithm_mode = cipherInfo.getAlgorithmMode();
			String algorithm_padding = cipherInfo.getAlgorithmPadding();
			byte[] key = cipherInfo.getAlgorithmKey();
			byte[] iv = cipherInfo.getAlgorithmIV();

			int[] cipherType = SafeDBCryptoUtil.getJNIProcType(algorithm_name, key, iv);
			type = cipherType[0];
			jni_algorithm_name = cipherType[1];

			byte[] preencData = null;
			byte[] encsizeData = null;
			byte[] preencData2 = null;
			int idx = 0;
			byte[] rcData = null;
			int rc = 0;
			int encsize = 0;
			// Any type outside 1 to 3 leaves preencData null, which ends in the "crypto data is
			// null" exception below.
			switch (type) {
				case 1:
					jni_algorithm_mode = SafeDBCryptoUtil.getJNIModeNumber(algorithm_mode);
					jni_algorithm_padding = SafeDBCryptoUtil.getJNIPaddingNumber(algorithm_padding);
					// Only changes the code when getOPEFPEname's three conditions all hold.
					jni_algorithm_name = getOPEFPEname(jni_algorithm_name, jni_algorithm_mode, algorithm_mode);

					// 1: encrypt
					preencData = jni_crypto(jni_algorithm_name, jni_algorithm_mode, jni_algorithm_padding, 1, data, key, iv);

					break;
				case 2:
					preencData = jni_hash(jni_algorithm_name, data);
					break;
				case 3:
					preencData = jni_hmac(jni_algorithm_name, data, key);
					break;
			}

			if (preencData == null) {
				throw new SafeDBCryptoException("Encrypt Fail. crypto data is null");
			}

			// ret_cipher (4byte)
			idx = 0;
			rcData = new byte[4];
			System.arraycopy(preencData, idx, rcData, 0, rcData.length);
			rc = ByteUtil.getint(rcData, 0);
			idx += rcData.length;

			// ret_cipher_size (4byte)
			encsizeData = new byte[4];
			System.arraycopy(preencData, idx, encsizeData, 0, encsizeData.length);
			encsize = ByteUtil.getint(encsizeData, 0);
			idx += encsizeData.length;

			// encData
			preencData2 = new byte[preencData.length - idx];
			System.arraycopy(preencData, idx, preencData2, 0, preencData.length - idx);

			// The error message carries only the code and size, not the error text from the reply.
			if (rc != 0) {
				throw new SafeDBJNICryptoException("LordaraCryptoForC Error JNICode [" + rc + "] JNISize : " + encsize);
			}

			encData = preencData2;
		} catch (SafeDBJNICryptoException e) {
			throw new SafeDBCryptoException("Encrypt Fail.", e);
		} catch (SafeDBCryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new SafeDBCryptoException("Encrypt Fail.", e);
		}

		return encData;
	}

	/**
	 * Follows the same mapping and reply layout as encrypt, but calls jni_crypto with mode 0.
	 */
	public byte[] decrypt(SafeDBCipherVo cipherInfo, byte[] data) throws SafeDBCryptoException {
		byte[] decData = null;
		int type = 1;  // 1:Alg, 2:Hash, 3:HMac

		try {
			int jni_algorithm_name = 0;
			int jni_algorithm_mode = 0;
			int jni_algorithm_padding = 0;

			// orginal algorithm mapping
			String algorithm_name = cipherInfo.getAlgorithmName();
			String algorithm_mode = cipherInfo.getAlgorithmMode();
			String algorithm_padding = cipherInfo.getAlgorithmPadding();
			byte[] key = cipherInfo.getAlgorithmKey();
			byte[] iv = cipherInfo.getAlgorithmIV();

			int[] cipherType = SafeDBCryptoUtil.getJNIProcType(algorithm_name, key, iv);
			type = cipherType[0];
			jni_algorithm_name = cipherType[1];

			// Hash and HMAC types are one-way, so they are rejected before any native call.
			if (type == 2 || type == 3) {
				throw new SafeDBCryptoException("Can't decrypt with Algorithm (" + algorithm_name + ")");
			}
			jni_algorithm_mode = SafeDBCryptoUtil.getJNIModeNumber(algorithm_mode);
			jni_algorithm_padding = SafeDBCryptoUtil.getJNIPaddingNumber(algorithm_padding);
			jni_algorithm_name = getOPEFPEname(jni_algorithm_name, jni_algorithm_mode, algorithm_mode);

			byte[] predecData = null;

			// 0: decrypt
			predecData = jni_crypto(jni_algorithm_name, jni_algorithm_mode, jni_algorithm_padding, 0, data, key, iv);

			if (predecData == null) {
				throw new SafeDBCryptoException("Decrypt Fail. crypto data is null");
			}

			// ret_cipher (4byte)
			int idx = 0;
			byte[] rcData = new byte[4];

			System.arraycopy(predecData, idx, rcData, 0, rcData.length);
			int rc = ByteUtil.getLittleEndianInt(rcData, 0);
			idx += rcData.length;

			// ret_cipher_size (4byte)
			byte[] decsizeData = new byte[4];
			System.arraycopy(predecData, idx, decsizeData, 0, decsizeData.length);
			int decsize = ByteUtil.getLittleEndianInt(decsizeData, 0);
			idx += decsizeData.length;

			// decData - cipher size
			decData = new byte[predecData.length - idx];
			System.arraycopy(predecData, idx, decData, 0, predecData.length - idx);

			if (rc != 0) {
				throw new SafeDBJNICryptoException("LordaraCryptoForC Error JNICode [" + rc + "] JNISize : " + decsize  + ", getData : " + new String(data));
			}

		} catch (SafeDBJNICryptoException e) {
			throw new SafeDBCryptoException("Decrypt Fail.", e);
		} catch (SafeDBCryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new SafeDBCryptoException("Decrypt Fail.", e);
		}

		return decData;
	}

	/**
	 * Replaces the code with SafeDBCryptoUtil.getJNIOPEFPE(algorithm_mode) only when the code is
	 * 323, the mode is one of isOpeFpe's names and the mode number is -999999999. For example, 323
	 * with "OPE" and -999999999 becomes getJNIOPEFPE("OPE"); any other input comes back unchanged.
	 */
	public int getOPEFPEname(int jni_algorithm_name, int jni_algorithm_mode, String algorithm_mode) {
		if (jni_algorithm_name == 323) {
			if (isOpeFpe(algorithm_mode)) {
				if (jni_algorithm_mode == -999999999) {
					jni_algorithm_name = SafeDBCryptoUtil.getJNIOPEFPE(algorithm_mode);
				}
			}
		}
		return jni_algorithm_name;
	}

	private int checkSupportAlgorithm(int algorithm, int keylen, int ivlen) {
		throw new RuntimeException("Not implemented yet");
	}

	/**
	 * Accepts only names that getJNIProcType reports as type 2. Failures are wrapped with the
	 * algorithm name, for example "SHA256 Fail.".
	 */
	public byte[] hash(String hashAlgorithm, byte[] data) throws SafeDBCryptoException {
		byte[] hash_data = null;
		
		try {
			int[] jniProcType = SafeDBCryptoUtil.getJNIProcType(hashAlgorithm, null, null);
			
			if (jniProcType[0] != 2) {
				throw new SafeDBCryptoException("It isn't HASH algorithm, " + hashAlgorithm);
			}
			byte[] preencData = jni_hash(jniProcType[1], data);
			
			if (preencData == null) {
				throw new SafeDBCryptoException("hash Fail. crypto data is null");
			}
			
			// ret_cipher (4byte)
			int idx = 0;
			byte[] rcData = new byte[4];
			System.arraycopy(preencData, idx, rcData, 0, rcData.length);
			int rc = ByteUtil.getint(rcData, 0);
			idx += rcData.length;

			// ret_cipher_size (4byte)
			byte[] encsizeData = new byte[4];
			System.arraycopy(preencData, idx, encsizeData, 0, encsizeData.length);
			ByteUtil.getint(encsizeData, 0);
			idx += encsizeData.length;

			// HASH data
			byte[] preencData2 = new byte[preencData.length - idx];
			System.arraycopy(preencData, idx, preencData2, 0, preencData.length - idx);

			if (rc != 0) {
				throw new SafeDBJNICryptoException("LordaraCryptoForC Error Code[" + rc + "] MSG[" + new String(preencData2) + "]");
			}
			hash_data = preencData2;
		} catch (Exception ex) {
			throw new SafeDBCryptoException(hashAlgorithm + " Fail.", ex);
		}
		return hash_data;
	}

	/**
	 * The name must start with "HMACwith" and the rest must map to a hash type. For example,
	 * "HMACwithSHA256" maps to SHA256 and then adds 1000.
	 */
	public byte[] hmac(String hmacAlgorithm, byte[] key, byte[] data) throws SafeDBCryptoException {
		byte[] mac_data = null;

		try {
			// An HMAC code is the code of its hash plus 1000 (HMACwithSHA256 3004, SHA256 2004); the
			// key may have any length here.
			int[] jniProcType = SafeDBCryptoUtil.getJNIProcType(hmacAlgorithm.replace("HMACwith", ""), null, null);
			// The prefix check is needed because the replace alone would also accept a bare hash
			// name such as "SHA256".
			if (!hmacAlgorithm.startsWith("HMACwith") || jniProcType[0] != 2) {
				throw new SafeDBCryptoException("It isn't HMAC algorithm, " + hmacAlgorithm);
			}
			// The native call takes data before key, the reverse of this method's parameter order.
			byte[] premacData = jni_hmac(jniProcType[1] + 1000, data, key);

			// ret_cipher (4byte), ret_cipher_size (4byte), then the MAC or the error text
			int rc = ByteUtil.getint(premacData, 0);
			byte[] premacData2 = new byte[premacData.length - 8];
			System.arraycopy(premacData, 8, premacData2, 0, premacData2.length);

			if (rc != 0) {
				throw new SafeDBJNICryptoException("LordaraCryptoForC Error Code[" + rc + "] MSG[" + new String(premacData2) + "]");
			}
			mac_data = premacData2;
		} catch (Exception ex) {
			throw new SafeDBCryptoException(hmacAlgorithm + " Fail.", ex);
		}
		return mac_data;
	}

	/**
	 * Calls the native library every time, whereas getCryptoVersion returns the value cached by
	 * the constructor.
	 */
	public String getVersion() {
		return jni_getVersion();
	}

	public void changeNonProvenMode() {
		jni_changeNonProvenMode();
	}

	public int getProvenMode() {
		return jni_getProvenMode();
	}

	
	// JavaCrypto Method
	public void setCipherInit() {
		// N/A
	}

	/**
	 * This member and the rest below belong to the Cipher-based Java API and are left empty here.
	 * Those that return a value return null, which SafeDBCrypto passes straight back to its
	 * callers.
	 */
	public void setEncCipher(SafeDBCipherVo cipherInfo, Cipher cipher) throws SafeDBCryptoException {
		// N/A
	}

	public void setDecCipher(SafeDBCipherVo cipherInfo, Cipher cipher) throws SafeDBCryptoException {
		// N/A
	}

	public Map makeKeyIVAlgo(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		// N/A
		return null;
	}

	public Map makeKeyIV(String algo_name, byte[] algorithm_key, byte[] algorithm_iv) throws SafeDBCryptoException {
		// N/A
		return null;
	}

	public String makeAlgo(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		// N/A
		return null;
	}

	public Cipher getEncCipher(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		// N/A
		return null;
	}

    public Cipher getDecCipher(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		// N/A
		return null;
	}

    public Cipher getDecCipher(SafeDBCipherVo cipherInfo, String u_seq) throws SafeDBCryptoException {
		// N/A
		return null;
	}

	public byte[] encrypt(Cipher cipher,byte[] data) throws SafeDBCryptoException {
		// N/A
		return null;
	}

	public byte[] decrypt(Cipher cipher,byte[] data) throws SafeDBCryptoException {
		// N/A
		return null;
	}
}
