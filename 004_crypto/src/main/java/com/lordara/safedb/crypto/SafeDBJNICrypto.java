/*
 * Wraps a native crypto library, loaded once through JNI, behind the SafeDBCryptoIF operations:
 * symmetric encrypt and decrypt, hashing, HMAC dispatch, and random bytes from a Java security
 * provider. One instance is built eagerly during class initialization. Its constructor scans the
 * JVM's loaded-library list by reflection, refuses to load the library a second time, then loads
 * it and caches its version. encrypt, decrypt, hash, SHA1 and SHA256 turn names into native
 * numbers, call a native method and parse one result layout: a 4-byte return code, a 4-byte
 * length, then the payload. A nonzero code turns the payload into error text inside a
 * SafeDBCryptoException.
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

public class SafeDBJNICrypto extends SafeDBCryptoIF
{
	/**
	 * Serves both as the name given to System.loadLibrary, which maps it to a platform file name,
	 * and as the substring searched for in the JVM's list of loaded libraries.
	 */
	private static final String MODULE_NAME = "INICryptoJNIWrapper";
	/**
	 * Set once the library has loaded; it is read and written only inside the constructor.
	 */
	private static boolean libraryLoaded = false;

	/**
	 * Created eagerly, so the native library loads when this class is initialized; a failure there
	 * surfaces as ExceptionInInitializerError, and later uses of the class surface as
	 * NoClassDefFoundError.
	 */
	private static SafeDBJNICrypto _instance = new SafeDBJNICrypto();
	/**
	 * Cached Class object for java.lang.ClassLoader, filled on first use by either library-list
	 * scan.
	 */
	static Class classLoaderClass;

	// Call JNI Library
	private native byte[] jni_crypto(int algoType, int modeType, int paddingType, int encorbasedec, byte[] data, byte[] key, byte[] iv);

	/**
	 * Returns a buffer laid out as code, length and payload, which callers parse; callers treat a
	 * null return as a failure.
	 */
	private native byte[] jni_hash(int algoType, byte[] data);

	/**
	 * encrypt passes the cipher key as the third argument; the result uses the same header layout
	 * as jni_hash.
	 */
	private native byte[] jni_hmac(int algoType, byte[] data, byte[] fre);

	private native String jni_getVersion();

	private native int jni_initialize();

	private native void jni_changeNonProvenMode();

	private native int jni_getProvenMode();

	/**
	 * Reads ClassLoader's private static loadedLibraryNames field by reflection and reports
	 * whether any entry contains MODULE_NAME at an index above 0, so an entry that begins with the
	 * name does not count. A missing or unreadable field is printed and yields false; a
	 * ClassCastException when the field is not a Vector, or a SecurityException from
	 * setAccessible, propagates.
	 */
	private boolean checkLoadedLibrary() throws SecurityException
	{
		boolean isLoadedInit = false;
		try
		{
			final String fName = "loadedLibraryNames";
			Class cl = null;
			if (classLoaderClass == null)
			{
				classLoaderClass = classForName("java.lang.ClassLoader");
			}
			cl = classLoaderClass;

			Field lln = cl.getDeclaredField(fName);
			lln.setAccessible(true);
			Vector llnV = (Vector) lln.get(null);
			String[] llns = (String[]) llnV.toArray(new String[0]);
			for (int i = 0; i < llns.length; i++)
			{
				if (llns[i].indexOf(MODULE_NAME) > 0)
					isLoadedInit = true;
			}
		}
		catch (NoSuchFieldException e)
		{
			System.out.println("SafeDB JNI Crypto error : " + e);
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("SafeDB JNI Crypto error : " + e);
		}
		catch (IllegalAccessException e)
		{
			System.out.println("SafeDB JNI Crypto error : " + e);
		}
		return isLoadedInit;
	}

	/**
	 * Runs the same scan as checkLoadedLibrary but returns the matching entry, or the last one if
	 * several match. It returns null when none match or the field can't be read; its result only
	 * adds detail to log and error text.
	 */
	private String getLoadedLibrary()
	{
		String lName = null;
		try
		{
			final String fName = "loadedLibraryNames";
			Class cl = null;
			if (classLoaderClass == null)
			{
				classLoaderClass = classForName("java.lang.ClassLoader");
			}
			cl = classLoaderClass;

			Field lln = cl.getDeclaredField(fName);
			lln.setAccessible(true);
			Vector llnV = (Vector) lln.get(null);
			String[] llns = (String[]) llnV.toArray(new String[0]);
			for (int i = 0; i < llns.length; i++)
			{
				if (llns[i].indexOf(MODULE_NAME) > 0)
					lName = llns[i];
			}
		}
		catch (NoSuchFieldException e)
		{
			System.out.println("SafeDB JNI Crypto error : " + e);
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("SafeDB JNI Crypto error : " + e);
		}
		catch (IllegalAccessException e)
		{
			System.out.println("SafeDB JNI Crypto error : " + e);
		}
		return lName;
	}

	/**
	 * Loads the native crypto library once and reads its version.
	 */
	private SafeDBJNICrypto()
	{
		// Locks on the instance being constructed. The constructor is private and only the static
		// initializer calls it, so the flag check runs once per class load.
		synchronized (this)
		{
			if (libraryLoaded == false)
			{
				System.out.println("LORDARA " + MODULE_NAME + " Load in " + Thread.currentThread().getName());

				// The JVM refuses to bind one native library to two class loaders, so this raises
				// the error first and puts the already loaded path in the message.
				if (checkLoadedLibrary())
				{
					throw new RuntimeException("SafeDB Crypto Initialize Error", new SafeDBJNICryptoException("" + MODULE_NAME + " Initialize Fail. already loaded. " + getLoadedLibrary()));
				}

				System.loadLibrary(MODULE_NAME);
				System.out.println("" + MODULE_NAME + " loaded [" + getLoadedLibrary() + "]");

				libraryLoaded = true;
				// Fetched once here; getCryptoVersion returns this cached copy, while getVersion
				// asks the native side on every call.
				VERSION = jni_getVersion();
			}
		}
	}

	public static SafeDBJNICrypto getInstance()
	{
		return _instance;
	}

	/**
	 * Hashes through the native library and strips the 8-byte header, so a 28-byte buffer yields a
	 * 20-byte digest. The length field is read, but the payload is everything after the header.
	 * Every failure, including a null result or a buffer shorter than 8 bytes, arrives as
	 * SafeDBCryptoException "SHA1 Fail." with the cause attached.
	 */
	public byte[] SHA1(byte[] data) throws SafeDBCryptoException
	{
		byte[] retBuf = null;
		try
		{
			// native SHA1 algorithm number; no AlgorithmName, mode, padding, key and IV.
			retBuf = jni_hash(2002, data);
			if (retBuf == null)
				throw new SafeDBCryptoException("Encrypt Fail. crypto data is null");

			int offset = 0;
			byte[] retCode = new byte[4];
			System.arraycopy(retBuf, offset, retCode, 0, 4);
			int returnCode = ByteUtil.getint(retCode, 0);
			offset += 4;

			byte[] dataLen = new byte[4];
			System.arraycopy(retBuf, offset, dataLen, 0, 4);
			int dLen = ByteUtil.getint(dataLen, 0);
			offset += 4;

			byte[] paddingStr = new byte[retBuf.length - offset];
			System.arraycopy(retBuf, offset, paddingStr, 0, retBuf.length - offset);

			if (returnCode != 0)
				throw new SafeDBJNICryptoException("LordaraCryptoForC Code [" + returnCode + "], Error : " + new String(paddingStr));

			return paddingStr;

		}
		catch (Exception e)
		{
			throw new SafeDBCryptoException("SHA1 Fail.", e);
		}
	}

	/**
	 * Follows the same flow as SHA1: a 40-byte buffer leaves a 32-byte digest, and failures come
	 * back as "SHA256 Fail.".
	 */
	public byte[] SHA256(byte[] data) throws SafeDBCryptoException
	{
		byte[] retBuf = null;
		try
		{
			// native SHA256 algorithm number; no AlgorithmName, mode, padding, key and IV.
			retBuf = jni_hash(2004, data);
			if (retBuf == null)
				throw new SafeDBCryptoException("Encrypt Fail. crypto data is null");

			int offset = 0;
			byte[] retCode = new byte[4];
			System.arraycopy(retBuf, offset, retCode, 0, 4);
			int returnCode = ByteUtil.getint(retCode, 0);
			offset += 4;

			byte[] dataLen = new byte[4];
			System.arraycopy(retBuf, offset, dataLen, 0, 4);
			int dLen = ByteUtil.getint(dataLen, 0);
			offset += 4;

			byte[] paddingStr = new byte[retBuf.length - offset];
			System.arraycopy(retBuf, offset, paddingStr, 0, retBuf.length - offset);

			if (returnCode != 0)
				throw new SafeDBJNICryptoException("LordaraCryptoForC Code [" + returnCode + "], Error : " + new String(paddingStr));

			return paddingStr;

		}
		catch (Exception e)
		{
			throw new SafeDBCryptoException("SHA256 Fail.", e);
		}
	}

	public String getCryptoVersion()
	{
		return VERSION;
	}

	/**
	 * Allocates the array first, so a negative size throws NegativeArraySizeException before any
	 * provider work, and 0 returns an empty array. Security.addProvider runs on every request; it
	 * returns -1 and adds nothing once a provider with that name is installed, so repeated calls
	 * don't pile up providers.
	 */
	public byte[] getRandByte(int randSize) throws SafeDBCryptoException
	{
		byte[] rand = new byte[randSize];

		Security.addProvider(new LordaraProvider());
		SecureRandom storageRandom;
		try
		{
			// Looked up by the provider name "Lordara", which must match the name LordaraProvider
			// registers.
			storageRandom = SecureRandom.getInstance("FIPS186-2Appendix3", "Lordara");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new SafeDBCryptoException("NoSuchAlgorithm.", e);
		}
		catch (NoSuchProviderException e)
		{
			throw new SafeDBCryptoException("NoSuchProvider.", e);
		}

		storageRandom.nextBytes(rand);

		return rand;
	}

	/**
	 * True only for the exact, case-sensitive strings OPE, FPE_ASCII, FPE_ENG and FPE_NUMBER;
	 * every other mode, plain FPE among them, gives false, and a null argument throws
	 * NullPointerException.
	 */
	public boolean isOpeFpe(String ALGO)
	{
		boolean ret = true;
		if (ALGO.equals(SafeDBPolicyConstants.MODE_OPE) || 
			ALGO.equals(SafeDBPolicyConstants.MODE_FPE_ASCII) || 
			ALGO.equals(SafeDBPolicyConstants.MODE_FPE_ENG) || 
			ALGO.equals(SafeDBPolicyConstants.MODE_FPE_NUM)) {
			ret = true;
		}
		else
		{
			ret = false;
		}		
		return ret;
	}

	/**
	 * Resolves the algorithm name, key and IV from cipherVo into a cipher type and a native
	 * number, then routes by type. Symmetric ciphers go to jni_crypto with direction flag 1,
	 * hashes ignore key and IV, and HMAC passes the key. A type that matches no case leaves retBuf
	 * null and fails as "crypto data is null".
	 */
	public byte[] encrypt(SafeDBCipherVo cipherVo, byte[] data) throws SafeDBCryptoException
	{
		byte[] retBuf = null;
		try
		{
			int modeIndex = 0;
			int paddingIndex = 0;

			String ALGO = cipherVo.getAlgorithmName();
			String MODE = cipherVo.getAlgorithmMode();
			String PADDING = cipherVo.getAlgorithmPadding();
			byte[] KEY = cipherVo.getAlgorithmKey();
			byte[] IV = cipherVo.getAlgorithmIV();

			int[] jegeo = SafeDBCryptoUtil.getJNIProcType(ALGO, KEY, IV);
			int cipherType = jegeo[0];
			int algoNo = jegeo[1];
			
			switch (cipherType)
			{
				case SafeDBPolicyConstants.CIPHER_TYPE_SYMMETRIC:
				{
					modeIndex = SafeDBCryptoUtil.getJNIModeNumber(MODE);
					paddingIndex = SafeDBCryptoUtil.getJNIPaddingNumber(PADDING);

					// Only the symmetric branch can swap in an OPE/FPE algorithm number.
					algoNo = getOPEFPEname(algoNo, modeIndex, MODE);
					
					retBuf = jni_crypto(algoNo, modeIndex, paddingIndex, 1, data, KEY, IV);
					break;
				}
				case SafeDBPolicyConstants.CIPHER_TYPE_HASH:
				{
					// no AlgorithmName, mode, padding, key and IV.
					retBuf = jni_hash(algoNo, data);
					break;
				}
				case SafeDBPolicyConstants.CIPHER_TYPE_HMAC:
				{
					retBuf = jni_hmac(algoNo, data, KEY);
					break;
				}
			}
			if (retBuf == null)
				throw new SafeDBCryptoException("Encrypt Fail. crypto data is null");

			// Bytes 0-3 hold the return code and bytes 4-7 the length; the rest is the payload,
			// meaning the result on success or the native error text otherwise. A buffer shorter
			// than 8 bytes makes arraycopy throw, and the final catch wraps that.
			int offset = 0;
			byte[] retCode = new byte[4];
			System.arraycopy(retBuf, offset, retCode, 0, 4);
			int returnCode = ByteUtil.getint(retCode, 0);
			offset += 4;

			byte[] dataLen = new byte[4];
			System.arraycopy(retBuf, offset, dataLen, 0, 4);
			int getDataLen = ByteUtil.getint(dataLen, 0);
			offset += 4;

			byte[] paddingStr = new byte[retBuf.length - offset];
			System.arraycopy(retBuf, offset, paddingStr, 0, retBuf.length - offset);

			if (returnCode != 0)
				throw new SafeDBJNICryptoException("LordaraCryptoForC Error JNICode [" + returnCode + "] JNISize : " + getDataLen + ", Error : "
						+ new String(paddingStr));

			return paddingStr;
		}
		catch (SafeDBJNICryptoException e)
		{
			throw new SafeDBCryptoException("Encrypt Fail.", e);
		}
		catch (SafeDBCryptoException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SafeDBCryptoException("Encrypt Fail.", e);
		}
	}

	/**
	 * Mirrors the symmetric branch of encrypt with direction flag 0. Hash and HMAC types are
	 * refused before any native call because their output can't be reversed; every other type
	 * takes the symmetric path.
	 */
	public byte[] decrypt(SafeDBCipherVo cipherVo, byte[] data) throws SafeDBCryptoException
	{
		byte[] retBuf = null;
		try
		{
			int modeIndex = 0;
			int paddingIndex = 0;

			String ALGO = cipherVo.getAlgorithmName();
			String MODE = cipherVo.getAlgorithmMode();
			String PADDING = cipherVo.getAlgorithmPadding();
			byte[] KEY = cipherVo.getAlgorithmKey();
			byte[] IV = cipherVo.getAlgorithmIV();

			int[] jegeo = SafeDBCryptoUtil.getJNIProcType(ALGO, KEY, IV);
			int cipherType = jegeo[0];
			int algoNo = jegeo[1];
			
			if(cipherType == SafeDBPolicyConstants.CIPHER_TYPE_HASH || cipherType == SafeDBPolicyConstants.CIPHER_TYPE_HMAC)
				throw new SafeDBCryptoException("Can't decrypt with Algorithm (" + ALGO + ")");

			modeIndex = SafeDBCryptoUtil.getJNIModeNumber(MODE);
			paddingIndex = SafeDBCryptoUtil.getJNIPaddingNumber(PADDING);

			algoNo = getOPEFPEname(algoNo, modeIndex, MODE);
			
			retBuf = jni_crypto(algoNo, modeIndex, paddingIndex, 0, data, KEY, IV);

			if (retBuf == null)
				throw new SafeDBCryptoException("Decrypt Fail. crypto data is null");

			int offset = 0;
			byte[] retCode = new byte[4];
			System.arraycopy(retBuf, offset, retCode, 0, 4);
			// Reads the 4-byte code and then the 4-byte length with ByteUtil.getLittleEndianInt.
			int returnCode = ByteUtil.getLittleEndianInt(retCode, 0);
			offset += 4;

			byte[] dataLen = new byte[4];
			System.arraycopy(retBuf, offset, dataLen, 0, 4);
			int getDataLen = ByteUtil.getLittleEndianInt(dataLen, 0);
			offset += 4;

			byte[] paddingStr = new byte[retBuf.length - offset];
			System.arraycopy(retBuf, offset, paddingStr, 0, retBuf.length - offset);

			if (returnCode != 0)
				throw new SafeDBJNICryptoException("LordaraCryptoForC Error JNICode [" + returnCode + "] JNISize : " + getDataLen + ", getData : " + new String(data));

			return paddingStr;
		}
		catch (SafeDBJNICryptoException e)
		{
			throw new SafeDBCryptoException("Decrypt Fail.", e);
		}
		catch (SafeDBCryptoException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SafeDBCryptoException("Decrypt Fail.", e);
		}
	}

	// Replaces the AES algorithm number with the OPE/FPE one when the mode is an OPE/FPE mode.
	public int getOPEFPEname(int algoNo, int modeIndex, String MODE) {
		// All three tests must hold: algoNo is 323, isOpeFpe accepts the mode, and modeIndex is
		// -999999999. For example, (323, -999999999, "FPE_NUMBER") returns
		// getJNIOPEFPE("FPE_NUMBER"), while (323, CBC's index, "CBC") returns 323. Because the
		// test short-circuits, MODE is only read when algoNo is 323.
		if (algoNo == 323 && isOpeFpe(MODE)
				&& modeIndex == -999999999) {
			algoNo = SafeDBCryptoUtil.getJNIOPEFPE(MODE);
		}
		return algoNo;
	}

	private int checkSupportAlgorithm(int jniAlgo, int jniMode, int jniPadding)
	{
		throw new RuntimeException("Not implemented yet");
	}

	/**
	 * Hashes data with the named hash algorithm.
	 * 
	 * @param algo
	 *            a String of hash algorithm name.
	 * @param data
	 *            data to be hashed.
	 * @return the hash value.
	 * @exception SafeDBCryptoException
	 */
	public byte[] hash(String algo, byte[] data) throws SafeDBCryptoException
	{
		byte[] retBuf = null;
		try
		{
			// jegeo[0] = CRYPTO_TYPE[SYMMETRIC / HASH / HMAC]
			// jegeo[1] = Algorithm Number;
			int[] jegeo = SafeDBCryptoUtil.getJNIProcType(algo, null, null);
			// Rejects any algorithm that is not a hash; the catch below rewraps this as well, so
			// callers see "<algo> Fail." with this message as the cause.
			if (jegeo[0] != SafeDBPolicyConstants.CIPHER_TYPE_HASH)
				throw new SafeDBCryptoException("It isn't HASH algorithm, " + algo);

			// no AlgorithmName, mode, padding, key and IV.
			retBuf = jni_hash(jegeo[1], data);
			if (retBuf == null)
				throw new SafeDBCryptoException("hash Fail. crypto data is null");

			int offset = 0;
			byte[] retCode = new byte[4];
			System.arraycopy(retBuf, offset, retCode, 0, 4);
			int returnCode = ByteUtil.getint(retCode, 0);
			offset += 4;

			byte[] dataLen = new byte[4];
			System.arraycopy(retBuf, offset, dataLen, 0, 4);
			int dLen = ByteUtil.getint(dataLen, 0);
			offset += 4;

			byte[] paddingStr = new byte[retBuf.length - offset];
			System.arraycopy(retBuf, offset, paddingStr, 0, retBuf.length - offset);

			if (returnCode != 0)
				throw new SafeDBJNICryptoException("LordaraCryptoForC Error Code[" + returnCode + "] MSG[" + new String(paddingStr) + "]");

			return paddingStr;
		}
		catch (Exception e)
		{
			throw new SafeDBCryptoException(algo + " Fail.", e);
		}
	}

	public byte[] hmac(String algo, byte[] data, byte[] key) throws SafeDBCryptoException
	{
		throw new RuntimeException("Not Implemented yet");
	}

	/**
	 * Calls the native library on every use, unlike the cached value returned by getCryptoVersion.
	 */
	public String getVersion()
	{
		return jni_getVersion();
	}

	/**
	 * This and getProvenMode are direct native calls with no result-buffer parsing.
	 */
	public void changeNonProvenMode()
	{
		jni_changeNonProvenMode();
	}

	public int getProvenMode()
	{
		return jni_getProvenMode();
	}

	public void setCipherInit()
	{
	}

	public void setEncCipher(SafeDBCipherVo cipherVo, Cipher cipher) throws SafeDBCryptoException
	{
		// nothing to set up for the native library
	}

	public void setDecCipher(SafeDBCipherVo cipherVo, Cipher cipher) throws SafeDBCryptoException
	{
		// nothing to set up for the native library
	}

	public Map makeKeyIVAlgo(SafeDBCipherVo cipherVo) throws SafeDBCryptoException
	{
		// not implemented
		return null;
	}

	public Map makeKeyIV(String algo, byte[] key, byte[] iv) throws SafeDBCryptoException
	{
		// not implemented
		return null;
	}

	public String makeAlgo(SafeDBCipherVo cipherVo) throws SafeDBCryptoException
	{
		// not implemented
		return null;
	}

	public Cipher getEncCipher(SafeDBCipherVo cipherVo) throws SafeDBCryptoException
	{
		// not implemented
		return null;
	}

	public Cipher getDecCipher(SafeDBCipherVo cipherVo) throws SafeDBCryptoException
	{
		// not implemented
		return null;
	}

	public Cipher getDecCipher(SafeDBCipherVo cipherVo, String tagName) throws SafeDBCryptoException
	{
		// not implemented
		return null;
	}

	public byte[] encrypt(Cipher encCipher, byte[] data) throws SafeDBCryptoException
	{
		// not implemented
		return null;
	}

	public byte[] decrypt(Cipher decCipher, byte[] data) throws SafeDBCryptoException
	{
		// not implemented
		return null;
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError that carries the
	 * original as its cause, so the reflection helpers need no extra catch.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
