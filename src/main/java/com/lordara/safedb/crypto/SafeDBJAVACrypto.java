/*
 * Provides the block ciphers (SEED, ARIA, AES, DES, DESede), digests, HMACs and random bytes
 * behind SafeDBCryptoIF, all obtained from one named JCA-style provider. Callers take one of two
 * routes. They can fetch a cached Cipher through getEncCipher or getDecCipher and pass it to
 * encrypt(Cipher, byte[]) or decrypt(Cipher, byte[]). Or they can call the SafeDBCipherVo
 * overloads, which build, init and discard a new Cipher on every call. makeKeyIVAlgo turns a
 * policy's name, key, IV, mode and padding into a provider key, an IvParameterSpec and a
 * "name/mode/padding" transformation, and both cache getters depend on it. The cipher tables,
 * timing totals and proven-mode flag are static and shared by every caller, and setCipherInit
 * empties the tables so that later lookups rebuild their ciphers.
 */
package com.lordara.safedb.crypto;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.Mac;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.cipher.AriaKey;
import com.lordara.provider.crypto.cipher.DESKey;
import com.lordara.provider.crypto.cipher.DESedeKey;
import com.lordara.provider.crypto.cipher.RijndaelKey;
import com.lordara.provider.crypto.cipher.SeedKey;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements SafeDBCryptoIF on the Lordara provider, looking up ciphers, digests, MACs and random
 * generators by provider name. Cipher objects built by getEncCipher and getDecCipher are cached in
 * static tables, so every instance of this class shares them.
 */
public class SafeDBJAVACrypto extends SafeDBCryptoIF {

	private static final Logger logger = LoggerFactory.getLogger(SafeDBJAVACrypto.class);

	/**
	 * Cache of encrypt-mode ciphers keyed by SafeDBCipherVo.getKey(). It is kept apart from
	 * DEC_CIPHERS because one policy key needs a cipher in each direction. An entry changes only
	 * through setEncCipher or setCipherInit.
	 */
	static Hashtable<String, Object> ENC_CIPHERS = new Hashtable<String, Object>();
	/**
	 * Cache of decrypt-mode ciphers, keyed like ENC_CIPHERS. getDecCipher fills it with two kinds
	 * of entry: initialised ciphers when the policy has no u_seq, and ciphers that were created
	 * but never initialised when it has one.
	 */
	static Hashtable<String, Object> DEC_CIPHERS = new Hashtable<String, Object>();

	/**
	 * Call counters for the timing path in encrypt and decrypt. seq counts encryptions and seq2
	 * counts decryptions, and both advance only while _Debug is true.
	 */
	static int seq = 0;
	/**
	 * Being int, seq and seq2 wrap to a negative value after 2147483647 timed calls.
	 */
	static int seq2 = 0;
	/**
	 * Start time and total duration of the most recent timed call. The encrypt and decrypt timed
	 * paths both overwrite them.
	 */
	static long startTime = 0;
	static long usedTime = 0;

	/**
	 * Per-step timestamps. eachST marks a step's start, eachED its end and eachUSED their
	 * difference, and each step's end becomes the next step's start.
	 */
	static long eachST = 0;
	static long eachED = 0;
	static long eachUSED = 0;

	/**
	 * Running totals in milliseconds, as measured by System.currentTimeMillis(). They are split
	 * into cipher lookup (GET), init (INIT) and doFinal (DO), with the E fields for encryption and
	 * the D fields for decryption.
	 */
	static long sumEncTime = 0;
	static long sumEGET = 0;
	static long sumEINIT = 0;
	static long sumEDO = 0;

	/**
	 * Decryption counterparts of the E totals. Only decrypt(SafeDBCipherVo, byte[]) adds to them.
	 */
	static long sumDecTime = 0;
	static long sumDGET = 0;
	static long sumDINIT = 0;
	static long sumDDO = 0;

	/**
	 * Instance flag that moves the SafeDBCipherVo encrypt and decrypt overloads onto the timed
	 * path. It starts false, and nothing in this class sets it.
	 */
	boolean _Debug = false;

	/**
	 * Holds the object handed out by getInstance and stays null until the first call.
	 */
	private static SafeDBJAVACrypto _instance = null;
	/**
	 * Starts false and only changeNonProvenMode sets it. Nothing in this class sets it back, so
	 * the switch is one-way for the life of the class.
	 */
	private static boolean nonProvenMode = false;
	private static final String MODULE_NAME = "LordaraCryptoForJava";

	/**
	 * Creates the shared instance on the first call, and later calls return that same object.
	 */
	public static SafeDBJAVACrypto getInstance() {
		if (_instance == null) {
			_instance = new SafeDBJAVACrypto();
		}
		return _instance;
	}

	/**
	 * Only reports a missing provider and does not register one. Lookups by provider name made
	 * while it is still missing fail and surface as SafeDBCryptoException.
	 */
	private SafeDBJAVACrypto() {
		// Security.getProvider returns null when no provider with this name is registered in the
		// JVM.
		if (Security.getProvider(LordaraProvider.NAME) == null) {
			logger.warn("############### SafeDBJAVACrypto LordaraProvider is null !!");
		}
	}

	/**
	 * Swaps in new empty tables rather than clearing the old ones. Every later getEncCipher or
	 * getDecCipher call then rebuilds its cipher from the policy. A call already past its table
	 * lookup keeps the cipher it took from the old table.
	 */
	@Override
	public void setCipherInit() {
		ENC_CIPHERS = new Hashtable<String, Object>();
		DEC_CIPHERS = new Hashtable<String, Object>();
	}

	/**
	 * Returns a decrypt cipher for the policy and checks DEC_CIPHERS first. Without a u_seq, the
	 * cipher it builds is initialised for DECRYPT_MODE with the policy key and IV. With a u_seq,
	 * the cipher is only created, so the caller must init it before doFinal. Example: AES with
	 * mode CBC and padding PKCS5Padding builds "AES/CBC/PKCS5Padding", but with mode ECB the build
	 * throws.
	 */
	@Override
	public Cipher getDecCipher(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		Cipher cipher = null;

		// The lookup comes before the u_seq test, so either branch can return a cipher that the
		// other branch placed under the same key.
		cipher = (Cipher) DEC_CIPHERS.get(cipherInfo.getKey());

		if (cipherInfo.getU_seq() == null) {
			// A cache hit in any other mode is returned as it is, so reuse relies on doFinal
			// leaving the cipher ready for another message under the same key and IV.
			if (cipher != null) {
				// cached ciphers in stream modes are re-initialised before reuse
				if (cipherInfo.getAlgorithmMode().equals("CFB") || cipherInfo.getAlgorithmMode().equals("OFB") || cipherInfo.getAlgorithmMode().equals("CTR")) {
					Key algkey = null;
					IvParameterSpec algiv = null;

					// The key and IV are rebuilt from the policy on every reuse, because the
					// cached cipher does not carry them in a form this code reads back.
					Map<String, Object> infos = makeKeyIVAlgo(cipherInfo);
					if (infos != null) {
						algkey = (Key) infos.get("key");
						algiv = (IvParameterSpec) infos.get("iv");
						try {
							// init resets the cipher's state, so the next doFinal starts from the
							// policy IV and not from where the previous message stopped.
							cipher.init(Cipher.DECRYPT_MODE, algkey, algiv);
						}
						catch (InvalidKeyException e) {
							logger.error("", e);
							throw new SafeDBCryptoException(e.toString());
						}
						catch (InvalidAlgorithmParameterException e) {
							logger.error("", e);
							throw new SafeDBCryptoException(e.toString());
						}
					}
				}
			}
			else {
				Key algkey = null;
				IvParameterSpec algiv = null;
				String input_algorithm = null;

				// makeKeyIVAlgo throws for an unknown name. For a hash or HMAC name it returns an
				// empty map, so input_algorithm stays null and the first check below throws.
				Map<String, Object> infos = makeKeyIVAlgo(cipherInfo);
				if (infos != null) {
					algkey = (Key) infos.get("key");
					algiv = (IvParameterSpec) infos.get("iv");
					input_algorithm = (String) infos.get("input_algorithm");

					// Only transformations containing "CBC" are built here, so a policy with any
					// other mode fails before anything is cached.
					if (input_algorithm == null)
						throw new SafeDBCryptoException("No Such Cipher Algorithm : " + cipherInfo.getAlgorithmName());
					if (!input_algorithm.contains("CBC"))
						throw new SafeDBCryptoException("운영모드는 CBC만 지원합니다. 정책의 운영모드를 확인하십시오.");
					try {
						// The cipher is cached only after init succeeds. A failed init leaves no
						// entry, and the next call retries the build.
						cipher = Cipher.getInstance(input_algorithm, "Lordara");
						cipher.init(Cipher.DECRYPT_MODE, algkey, algiv);
						setDecCipher(cipherInfo, cipher);
					}
					catch (NoSuchPaddingException e) {
						// Each checked failure is logged with its stack trace and then rethrown
						// carrying just the exception's toString text.
						logger.error("", e);
						throw new SafeDBCryptoException(e.toString());
					}
					catch (NoSuchAlgorithmException e) {
						logger.error("", e);
						throw new SafeDBCryptoException(e.toString());
					}
					catch (NoSuchProviderException e) {
						logger.error("", e);
						throw new SafeDBCryptoException(e.toString());
					}
					catch (InvalidKeyException e) {
						logger.error("", e);
						throw new SafeDBCryptoException(e.toString());
					}
					catch (InvalidAlgorithmParameterException e) {
						logger.error("", e);
						throw new SafeDBCryptoException(e.toString());
					}
				}
			}
		}
		else {
			// With a u_seq, a cached cipher is returned as it is, with no re-init, whatever its
			// mode.
			if (cipher == null) {
				// makeAlgo returns null for hash and HMAC names. In that case nothing is built or
				// cached, and null is returned.
				String input_algorithm = makeAlgo(cipherInfo);
				if (input_algorithm != null) {
					try {
						// This branch does no CBC check and no init, so the cached cipher has no
						// key or IV yet, and the caller must init it before use.
						cipher = Cipher.getInstance(input_algorithm, "Lordara");
						setDecCipher(cipherInfo, cipher);
					}
					catch (NoSuchPaddingException e) {
						logger.error("", e);
						throw new SafeDBCryptoException(e.toString());
					}
					catch (NoSuchAlgorithmException e) {
						logger.error("", e);
						throw new SafeDBCryptoException(e.toString());
					}
					catch (NoSuchProviderException e) {
						logger.error("", e);
						throw new SafeDBCryptoException(e.toString());
					}
				}
			}
		}
		return cipher;
	}

	/**
	 * Replaces any cipher already stored under cipherInfo.getKey(). Hashtable throws
	 * NullPointerException for a null key or a null cipher.
	 */
	@Override
	public void setDecCipher(SafeDBCipherVo cipherInfo, Cipher cipher) {
		DEC_CIPHERS.put(cipherInfo.getKey(), cipher);
	}

	/**
	 * Encrypt counterpart of getDecCipher's no-u_seq path. A cached cipher is returned,
	 * re-initialised first when the mode is CFB, OFB or CTR. Otherwise a CBC cipher is built,
	 * initialised for ENCRYPT_MODE and cached. There is no u_seq branch, so every cipher this
	 * method builds has been initialised.
	 */
	@Override
	public Cipher getEncCipher(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		Cipher cipher = null;

		cipher = (Cipher) ENC_CIPHERS.get(cipherInfo.getKey());

		if (cipher != null) {
			// cached ciphers in stream modes are re-initialised before reuse
			if (cipherInfo.getAlgorithmMode().equals("CFB") || cipherInfo.getAlgorithmMode().equals("OFB") || cipherInfo.getAlgorithmMode().equals("CTR")) {
				Key algkey = null;
				IvParameterSpec algiv = null;

				Map<String, Object> infos = makeKeyIVAlgo(cipherInfo);
				if (infos != null) {
					algkey = (Key) infos.get("key");
					algiv = (IvParameterSpec) infos.get("iv");
					try {
						cipher.init(Cipher.ENCRYPT_MODE, algkey, algiv);
					}
					catch (InvalidKeyException e) {
						logger.error("", e);
						throw new SafeDBCryptoException(e.toString());
					}
					catch (InvalidAlgorithmParameterException e) {
						logger.error("", e);
						throw new SafeDBCryptoException(e.toString());
					}

				}
			}
		}
		else {
			Key algkey = null;
			IvParameterSpec algiv = null;
			String input_algorithm = null;

			Map<String, Object> infos = makeKeyIVAlgo(cipherInfo);
			if (infos != null) {
				algkey = (Key) infos.get("key");
				algiv = (IvParameterSpec) infos.get("iv");
				input_algorithm = (String) infos.get("input_algorithm");

				if (input_algorithm == null)
					throw new SafeDBCryptoException("No Such Cipher Algorithm : " + cipherInfo.getAlgorithmName());
				// contains matches anywhere in the string. For example, "SEED/CBC/PKCS5Padding"
				// passes while "SEED/CFB/NoPadding" is rejected, so this method never builds a new
				// cipher in a stream mode.
				if (!input_algorithm.contains("CBC"))
					throw new SafeDBCryptoException("운영모드는 CBC만 지원합니다. 정책의 운영모드를 확인하십시오.");

				try {
					// As in getDecCipher, caching happens only after a successful init.
					cipher = Cipher.getInstance(input_algorithm, "Lordara");
					cipher.init(Cipher.ENCRYPT_MODE, algkey, algiv);
					setEncCipher(cipherInfo, cipher);
				}
				catch (NoSuchPaddingException e) {
					logger.error("", e);
					throw new SafeDBCryptoException(e.toString());
				}
				catch (NoSuchAlgorithmException e) {
					logger.error("", e);
					throw new SafeDBCryptoException(e.toString());
				}
				catch (NoSuchProviderException e) {
					logger.error("", e);
					throw new SafeDBCryptoException(e.toString());
				}
				catch (InvalidKeyException e) {
					logger.error("", e);
					throw new SafeDBCryptoException(e.toString());
				}
				catch (InvalidAlgorithmParameterException e) {
					logger.error("", e);
					throw new SafeDBCryptoException(e.toString());
				}
			}
		}
		return cipher;
	}

	/**
	 * Same replace-on-put and null rules as setDecCipher, applied to ENC_CIPHERS.
	 */
	@Override
	public void setEncCipher(SafeDBCipherVo cipherInfo, Cipher cipher) {
		ENC_CIPHERS.put(cipherInfo.getKey(), cipher);
	}


	/**
	 * Maps the policy's algorithm name, compared case-sensitively, to a provider key class and
	 * builds "name/mode/padding". For example, ARIA with mode CBC and padding PKCS5Padding gives
	 * "ARIA/CBC/PKCS5Padding". A hash or HMAC name yields an empty map, any other name throws, and
	 * the returned map is never null. Only the ARIA key constructor is wrapped for
	 * InvalidKeyException here.
	 */
	@Override
	public Map<String, Object> makeKeyIVAlgo(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		Key algkey = null;
		IvParameterSpec algiv = null;
		String input_algorithm = null;
		StringBuffer sb = new StringBuffer();

		if (cipherInfo.getAlgorithmName().equals("SEED")) {
			algkey = new SeedKey(cipherInfo.getAlgorithmKey());
			algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
			// StringBuffer appends a null mode or padding as the text "null", as in
			// "SEED/null/PKCS5Padding", so a missing mode or padding is not caught at this point.
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if (cipherInfo.getAlgorithmName().equals("ARIA")) {
			try {
				algkey = new AriaKey(cipherInfo.getAlgorithmKey());
			}
			catch (InvalidKeyException e) {
				logger.error("", e);
				throw new SafeDBCryptoException(e);
			}
			algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if (cipherInfo.getAlgorithmName().equals("AES")) {
			algkey = new RijndaelKey(cipherInfo.getAlgorithmKey());
			algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if (cipherInfo.getAlgorithmName().equals("DES")) {
			algkey = new DESKey(cipherInfo.getAlgorithmKey());
			algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if (cipherInfo.getAlgorithmName().equals("DESede")) {
			algkey = new DESedeKey(cipherInfo.getAlgorithmKey());
			algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if (cipherInfo.getAlgorithmName().equals("SHA1") || cipherInfo.getAlgorithmName().equals("SHA224") || cipherInfo.getAlgorithmName().equals("SHA256") || cipherInfo.getAlgorithmName().equals("SHA384") || cipherInfo.getAlgorithmName().equals("SHA512") || cipherInfo.getAlgorithmName().equals("MD5") ||

				cipherInfo.getAlgorithmName().equals("HAS160") || cipherInfo.getAlgorithmName().equals("MDC2") || cipherInfo.getAlgorithmName().equals("HMACwithHAS160") || cipherInfo.getAlgorithmName().equals("HMACwithMD5") || cipherInfo.getAlgorithmName().equals("HMACwithMDC2") || cipherInfo.getAlgorithmName().equals("HMACwithSHA1") || cipherInfo.getAlgorithmName().equals("HMACwithSHA224") || cipherInfo.getAlgorithmName().equals("HMACwithSHA256") || cipherInfo.getAlgorithmName().equals("HMACwithSHA384") || cipherInfo.getAlgorithmName().equals("HMACwithSHA512")) {
		}
		else {
			// Unknown names end here, and so do known names in another case, such as "aes".
			throw new SafeDBCryptoException("No Such Algorithm : " + cipherInfo.getAlgorithmName());
		}
		// The three entries are added together or not at all, so a missing "key" means a hash or
		// HMAC name was given.
		if (algkey != null) {
			returnMap.put("key", algkey);
			returnMap.put("iv", algiv);
			returnMap.put("input_algorithm", input_algorithm);
		}
		return returnMap;
	}

	/**
	 * Same name-to-key mapping as makeKeyIVAlgo, but taken from raw arguments and returning only
	 * "key" and "iv", with no transformation string. Hash or HMAC names give an empty map, and
	 * unknown names throw.
	 */
	@Override
	public Map<String, Object> makeKeyIV(String algo_name, byte[] algorithm_key, byte[] algorithm_iv) throws SafeDBCryptoException {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		Key algkey = null;
		IvParameterSpec algiv = null;

		if (algo_name.equals("SEED")) {
			algkey = new SeedKey(algorithm_key);
			algiv = new IvParameterSpec(algorithm_iv);

		}
		else if (algo_name.equals("ARIA")) {
			try {
				algkey = new AriaKey(algorithm_key);
			}
			catch (InvalidKeyException e) {
				logger.error("", e);
				throw new SafeDBCryptoException(e);
			}
			algiv = new IvParameterSpec(algorithm_iv);

		}
		else if (algo_name.equals("AES")) {
			algkey = new RijndaelKey(algorithm_key);
			algiv = new IvParameterSpec(algorithm_iv);

		}
		else if (algo_name.equals("DES")) {
			algkey = new DESKey(algorithm_key);
			algiv = new IvParameterSpec(algorithm_iv);

		}
		else if (algo_name.equals("DESede")) {
			algkey = new DESedeKey(algorithm_key);
			algiv = new IvParameterSpec(algorithm_iv);

		}
		else if (algo_name.equals("SHA1") || algo_name.equals("SHA224") || algo_name.equals("SHA256") || algo_name.equals("SHA384") || algo_name.equals("SHA512") || algo_name.equals("MD5") ||

				algo_name.equals("HAS160") || algo_name.equals("MDC2") || algo_name.equals("HMACwithHAS160") || algo_name.equals("HMACwithMD5") || algo_name.equals("HMACwithMDC2") || algo_name.equals("HMACwithSHA1") || algo_name.equals("HMACwithSHA224") || algo_name.equals("HMACwithSHA256") || algo_name.equals("HMACwithSHA384") || algo_name.equals("HMACwithSHA512")) {
		}
		else {
			throw new SafeDBCryptoException("No Such Algorithm : " + algo_name);
		}
		if (algkey != null) {
			returnMap.put("key", algkey);
			returnMap.put("iv", algiv);
		}
		return returnMap;
	}

	/**
	 * Builds only the "name/mode/padding" string and reads no key or IV. It returns null for hash
	 * and HMAC names and throws for unknown ones. getDecCipher's u_seq path relies on it.
	 */
	@Override
	public String makeAlgo(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		String input_algorithm = null;
		StringBuffer sb = new StringBuffer();

		if (cipherInfo.getAlgorithmName().equals("SEED")) {
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if (cipherInfo.getAlgorithmName().equals("ARIA")) {
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if (cipherInfo.getAlgorithmName().equals("AES")) {
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if (cipherInfo.getAlgorithmName().equals("DES")) {
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if (cipherInfo.getAlgorithmName().equals("DESede")) {
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if (cipherInfo.getAlgorithmName().equals("SHA1") || cipherInfo.getAlgorithmName().equals("SHA224") || cipherInfo.getAlgorithmName().equals("SHA256") || cipherInfo.getAlgorithmName().equals("SHA384") || cipherInfo.getAlgorithmName().equals("SHA512") || cipherInfo.getAlgorithmName().equals("MD5") ||

				cipherInfo.getAlgorithmName().equals("HAS160") || cipherInfo.getAlgorithmName().equals("MDC2") || cipherInfo.getAlgorithmName().equals("HMACwithHAS160") || cipherInfo.getAlgorithmName().equals("HMACwithMD5") || cipherInfo.getAlgorithmName().equals("HMACwithMDC2") || cipherInfo.getAlgorithmName().equals("HMACwithSHA1") || cipherInfo.getAlgorithmName().equals("HMACwithSHA224") || cipherInfo.getAlgorithmName().equals("HMACwithSHA256") || cipherInfo.getAlgorithmName().equals("HMACwithSHA384") || cipherInfo.getAlgorithmName().equals("HMACwithSHA512")) {
		}
		else {
			throw new SafeDBCryptoException("No Such Algorithm : " + cipherInfo.getAlgorithmName());
		}

		return input_algorithm;
	}

	/**
	 * Runs one doFinal on a cipher the caller has already initialised, usually one from
	 * getEncCipher. Each padding, block-size or state failure is logged and rethrown with its
	 * text.
	 */
	@Override
	public byte[] encrypt(Cipher cipher, byte[] data) throws SafeDBCryptoException {
		byte[] returnByte = null;

		try {
			// A cached cipher is shared by every caller with the same policy key, so locking on
			// the cipher keeps two threads from running doFinal on it at once.
			synchronized (cipher) {
				returnByte = cipher.doFinal(data);
			}
		}
		catch (BadPaddingException e) {
			logger.error("", e);
			throw new SafeDBCryptoException(e.toString());
		}
		catch (IllegalBlockSizeException e) {
			logger.error("", e);
			throw new SafeDBCryptoException(e.toString());
		}
		catch (IllegalStateException e) {
			logger.error("", e);
			throw new SafeDBCryptoException(e.toString());
		}
		return returnByte;
	}

	/**
	 * Mirror of encrypt(Cipher, byte[]) for decryption. For padded block modes, input whose length
	 * is not a multiple of the block size, such as 15 bytes for a 16-byte block, raises
	 * IllegalBlockSizeException, which is wrapped here.
	 */
	@Override
	public byte[] decrypt(Cipher cipher, byte[] data) throws SafeDBCryptoException {
		byte[] returnByte = null;
		try {
			synchronized (cipher) {
				returnByte = cipher.doFinal(data);
			}
		}
		catch (BadPaddingException e) {
			logger.error("", e);
			throw new SafeDBCryptoException(e.toString());
		}
		catch (IllegalBlockSizeException e) {
			logger.error("", e);
			throw new SafeDBCryptoException(e.toString());
		}
		catch (IllegalStateException e) {
			logger.error("", e);
			throw new SafeDBCryptoException(e.toString());
		}
		return returnByte;
	}

	/**
	 * Creates a new MessageDigest on every call, so concurrent callers share no digest state.
	 * Every exception, checked or unchecked, is wrapped together with its cause.
	 */
	@Override
	public byte[] SHA1(byte[] data) throws SafeDBCryptoException {
		byte[] hash_data = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1", LordaraProvider.NAME);
			hash_data = md.digest(data);
		}
		catch (Exception ex) {
			throw new SafeDBCryptoException("SHA1 Fail.", ex);
		}
		return hash_data;
	}

	/**
	 * Same pattern as SHA1. The name is passed exactly as "SHA256", without the hyphen of the
	 * standard JCA name SHA-256.
	 */
	@Override
	public byte[] SHA256(byte[] data) throws SafeDBCryptoException {
		byte[] hash_data = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA256", LordaraProvider.NAME);
			hash_data = md.digest(data);
		}
		catch (Exception ex) {
			throw new SafeDBCryptoException("SHA256 Fail.", ex);
		}
		return hash_data;
	}

	/**
	 * One-shot encryption that builds its own cipher and touches neither cipher table. Block
	 * cipher names encrypt with the policy key, IV, mode and padding, and no CBC check is made.
	 * Digest names return the hash of data, and HMAC names return the MAC keyed by the policy key.
	 * Every exception, including a SafeDBCryptoException thrown inside the try, is wrapped again
	 * with "Encrypt Fail.".
	 */
	@Override
	public byte[] encrypt(SafeDBCipherVo cipherInfo, byte[] data) throws SafeDBCryptoException {

		byte[] encData = null;
		try {
			Key algkey = null;
			IvParameterSpec algiv = null;
			String input_algorithm = null;
			StringBuffer sb = new StringBuffer();
			if (cipherInfo.getAlgorithmName().equals("SEED")) {
				algkey = new SeedKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if (cipherInfo.getAlgorithmName().equals("ARIA")) {
				algkey = new AriaKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if (cipherInfo.getAlgorithmName().equals("AES")) {
				algkey = new RijndaelKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if (cipherInfo.getAlgorithmName().equals("DES")) {
				algkey = new DESKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if (cipherInfo.getAlgorithmName().equals("DESede")) {
				algkey = new DESedeKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if (cipherInfo.getAlgorithmName().equals("SHA1") || cipherInfo.getAlgorithmName().equals("SHA224") || cipherInfo.getAlgorithmName().equals("SHA256") || cipherInfo.getAlgorithmName().equals("SHA384") || cipherInfo.getAlgorithmName().equals("SHA512") || cipherInfo.getAlgorithmName().equals("MD5") ||

					cipherInfo.getAlgorithmName().equals("HAS160") || cipherInfo.getAlgorithmName().equals("MDC2")) {
				// The matched names are already upper case, so toUpperCase changes nothing, and
				// the provider receives "HAS160" or "SHA256" as written.
				MessageDigest md = MessageDigest.getInstance(cipherInfo.getAlgorithmName().toUpperCase(), LordaraProvider.NAME);
				encData = md.digest(data);
			}
			else if (cipherInfo.getAlgorithmName().equals("HMACwithHAS160") || cipherInfo.getAlgorithmName().equals("HMACwithMD5") || cipherInfo.getAlgorithmName().equals("HMACwithMDC2") || cipherInfo.getAlgorithmName().equals("HMACwithSHA1") || cipherInfo.getAlgorithmName().equals("HMACwithSHA224") || cipherInfo.getAlgorithmName().equals("HMACwithSHA256") || cipherInfo.getAlgorithmName().equals("HMACwithSHA384") || cipherInfo.getAlgorithmName().equals("HMACwithSHA512")) {
				// The policy's algorithm key serves as the MAC key, and its IV is not used.
				encData = hmac(cipherInfo.getAlgorithmName(), cipherInfo.getAlgorithmKey(), data);
			}
			else {
				throw new SafeDBCryptoException("No Such Algorithm : " + cipherInfo.getAlgorithmName());
			}

			// A null result here means a block cipher name matched, since the digest and HMAC
			// branches have already set encData.
			if (encData == null) {
				// The timed path runs the same three steps as the else branch, but adds each
				// step's duration to the static E totals.
				if (_Debug) {
					startTime = System.currentTimeMillis();
					eachST = startTime;
					Cipher tempCipher = Cipher.getInstance(input_algorithm, "Lordara");
					eachED = System.currentTimeMillis();
					eachUSED = eachED - eachST;
					sumEGET += (eachED - eachST);
					// Each step starts where the previous one ended, so GET, INIT and DO together
					// cover the span from startTime to the last eachED.
					eachST = eachED;
					tempCipher.init(Cipher.ENCRYPT_MODE, algkey, algiv);
					eachED = System.currentTimeMillis();
					eachUSED = eachED - eachST;
					sumEINIT += (eachED - eachST);
					eachST = eachED;
					encData = tempCipher.doFinal(data);
					eachED = System.currentTimeMillis();
					eachUSED = eachED - eachST;
					sumEDO += (eachED - eachST);
					// usedTime comes from a separate clock read, so it can be a millisecond above
					// the sum of the three step times.
					usedTime = System.currentTimeMillis() - startTime;
					seq++;
					sumEncTime += usedTime;
					// 10000, 100000 and 1000000 are also multiples of 10000. A summary is
					// therefore logged at call 100, at call 1000, and at every 10000th call after
					// that.
					if (seq == 100 || seq == 1000 || seq == 10000 || seq == 100000 || seq == 1000000 || seq % 10000 == 0) {
						// At call 20000, for example, the message reports the count, that call's
						// duration, the running total and the three step totals with their sum.
						StringBuffer logMsg = new StringBuffer();
						logMsg.append("\n @ SafeDBCrypto-Encrypt : ").append(seq).append(" ::: encrypt : ").append(usedTime).append(", Total : ").append(sumEncTime);
						logMsg.append("\n @ SafeDBCrypto-Encrypt : Total GET Instance : ").append(sumEGET);
						logMsg.append("\n @ SafeDBCrypto-Encrypt : Total INIT : ").append(sumEINIT);
						logMsg.append("\n @ SafeDBCrypto-Encrypt : Total DO FINAL : ").append(sumEDO);
						logMsg.append("\n @ SafeDBCrypto-Encrypt : Total SUM : ").append((sumEGET + sumEINIT + sumEDO));

						logger.debug(logMsg.toString());
					}
				}
				else {
					// Normal path: a new cipher on every call, so no cached state is reused and no
					// lock is needed.
					Cipher tempCipher = Cipher.getInstance(input_algorithm, "Lordara");
					tempCipher.init(Cipher.ENCRYPT_MODE, algkey, algiv);
					encData = tempCipher.doFinal(data);
				}
			}
		}
		catch (Exception ex) {
			throw new SafeDBCryptoException("Encrypt Fail.", ex);
		}
		return encData;
	}

	/**
	 * One-shot decryption for block cipher names only. Digest names are refused with a
	 * can't-decrypt error, HMAC names are not listed and so reach the unknown-name error, and
	 * every exception is rewrapped with "Decrypt Fail.".
	 */
	@Override
	public byte[] decrypt(SafeDBCipherVo cipherInfo, byte[] data) throws SafeDBCryptoException {
		byte[] decData = null;
		try {
			Key algkey = null;
			IvParameterSpec algiv = null;
			String input_algorithm = null;
			StringBuffer sb = new StringBuffer();

			if (cipherInfo.getAlgorithmName().equals("SEED")) {
				algkey = new SeedKey(cipherInfo.getAlgorithmKey());

				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if (cipherInfo.getAlgorithmName().equals("ARIA")) {
				algkey = new AriaKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if (cipherInfo.getAlgorithmName().equals("AES")) {
				algkey = new RijndaelKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if (cipherInfo.getAlgorithmName().equals("DES")) {
				algkey = new DESKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if (cipherInfo.getAlgorithmName().equals("DESede")) {
				algkey = new DESedeKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if (cipherInfo.getAlgorithmName().equals("SHA1") || cipherInfo.getAlgorithmName().equals("SHA224") || cipherInfo.getAlgorithmName().equals("SHA256") || cipherInfo.getAlgorithmName().equals("SHA384") || cipherInfo.getAlgorithmName().equals("SHA512") || cipherInfo.getAlgorithmName().equals("MD5") ||

					cipherInfo.getAlgorithmName().equals("HAS160") || cipherInfo.getAlgorithmName().equals("MDC2")) {
				throw new SafeDBCryptoException("Can't Decrypt with Algorithm '" + cipherInfo.getAlgorithmName() + "'");
			}
			else {
				throw new SafeDBCryptoException("No Such Algorithm : " + cipherInfo.getAlgorithmName());
			}
			// Past the branches above only a block cipher name can remain, because every other
			// branch throws.
			if (_Debug) {
				// Same timed sequence as in encrypt, but recorded in seq2 and the D totals, so
				// decryption statistics stay separate from encryption statistics.
				startTime = System.currentTimeMillis();
				eachST = startTime;
				Cipher tempCipher = Cipher.getInstance(input_algorithm, "Lordara");
				eachED = System.currentTimeMillis();
				eachUSED = eachED - eachST;
				sumDGET += (eachED - eachST);
				eachST = eachED;
				tempCipher.init(Cipher.DECRYPT_MODE, algkey, algiv);
				eachED = System.currentTimeMillis();
				eachUSED = eachED - eachST;
				sumDINIT += (eachED - eachST);
				eachST = eachED;
				decData = tempCipher.doFinal(data);
				eachED = System.currentTimeMillis();
				eachUSED = eachED - eachST;
				sumDDO += (eachED - eachST);
				usedTime = System.currentTimeMillis() - startTime;
				seq2++;
				sumDecTime += usedTime;
				// Same thresholds as the encrypt summary: calls 100 and 1000, then every 10000th
				// call.
				if (seq2 == 100 || seq2 == 1000 || seq2 == 10000 || seq2 == 100000 || seq2 == 1000000 || seq2 % 10000 == 0) {
					StringBuffer logMsg = new StringBuffer();
					logMsg.append("\n @ SafeDBCrypto-Decrypt : ").append(seq2).append(" ::: decrypt : ").append(usedTime).append(", Total : ").append(sumDecTime);
					logMsg.append("\n @ SafeDBCrypto-Decrypt : Total GET Instance : ").append(sumDGET);
					logMsg.append("\n @ SafeDBCrypto-Decrypt : Total INIT : ").append(sumDINIT);
					logMsg.append("\n @ SafeDBCrypto-Decrypt : Total DO FINAL : ").append(sumDDO);
					logMsg.append("\n @ SafeDBCrypto-Decrypt : Total SUM : ").append((sumDGET + sumDINIT + sumDDO));

					logger.debug(logMsg.toString());
				}
			}
			else {
				// No CBC check is made here, so any transformation the provider accepts, for
				// example "AES/CTR/NoPadding", is used directly.
				Cipher tempCipher = Cipher.getInstance(input_algorithm, "Lordara");
				tempCipher.init(Cipher.DECRYPT_MODE, algkey, algiv);
				decData = tempCipher.doFinal(data);
			}
		}
		catch (Exception ex) {
			throw new SafeDBCryptoException("Decrypt Fail.", ex);
		}
		return decData;
	}


	/**
	 * Returns the VERSION constant, the same value getVersion returns.
	 */
	@Override
	public String getCryptoVersion() {
		return VERSION;
	}

	/**
	 * Returns len bytes from a new HASHDRBGSHA256 generator made on each call, with seeding left
	 * to the provider. A len of 0 gives an empty array, and a negative len throws
	 * NegativeArraySizeException before any provider lookup.
	 */
	@Override
	public byte[] getRandByte(int len) throws SafeDBCryptoException {
		byte bb[] = new byte[len];
		SecureRandom sr;
		try {
			sr = SecureRandom.getInstance("HASHDRBGSHA256", "Lordara");
		}
		catch (NoSuchAlgorithmException ex) {
			throw new SafeDBCryptoException("NoSuchAlgorithm.", ex);
		}
		catch (NoSuchProviderException ex) {
			throw new SafeDBCryptoException("NoSuchProvider.", ex);
		}
		sr.nextBytes(bb);
		return bb;
	}

	/**
	 * Digests data with the algorithm named by the caller, upper-cased first, so "sha256" becomes
	 * "SHA256". Only lookup failures are wrapped here, and anything that digest throws passes
	 * through unchanged.
	 */
	@Override
	public byte[] hash(String hashAlgorithm, byte[] data) throws SafeDBCryptoException {
		byte[] hashData = null;
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance(hashAlgorithm.toUpperCase(), LordaraProvider.NAME);
		}
		catch (NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException("hash fail, " + hashAlgorithm, e);
		}
		catch (NoSuchProviderException e) {
			throw new SafeDBCryptoException("hash fail, " + hashAlgorithm, e);
		}
		hashData = md.digest(data);
		return hashData;
	}

	/**
	 * Turns the raw key bytes into a generic "HMAC" secret key through the provider's key factory,
	 * then computes the MAC named by hmacAlgorithm over data in one doFinal. A new factory and Mac
	 * are created on every call, so nothing is cached or shared between callers.
	 */
	@Override
	public byte[] hmac(String hmacAlgorithm, byte[] key, byte[] data) throws SafeDBCryptoException {
		SecretKeyFactory sf = null;
		SecretKey sKey = null;
		Mac mac = null;
		byte[] hmacData = null;

		try {
			sf = SecretKeyFactory.getInstance("HMAC", LordaraProvider.NAME);
			SecretKeySpec scretSpec = new SecretKeySpec(key, "HMAC");
			sKey = sf.generateSecret(scretSpec);

			// Unlike hash, this method does not upper-case the name, so it must match the
			// provider's spelling exactly, for example "HMACwithSHA256".
			mac = Mac.getInstance(hmacAlgorithm, LordaraProvider.NAME);
			mac.init(sKey);
			hmacData = mac.doFinal(data);
		}
		catch (NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException("NoSuchAlgorithm, " + hmacAlgorithm, e);
		}
		catch (NoSuchProviderException e) {
			throw new SafeDBCryptoException("hash fail, " + hmacAlgorithm, e);
		}
		catch (InvalidKeySpecException e) {
			throw new SafeDBCryptoException("InvalidKeySpec" + hmacAlgorithm, e);
		}
		catch (InvalidKeyException e) {
			throw new SafeDBCryptoException("InvalidKey" + hmacAlgorithm, e);
		}
		return hmacData;
	}

	/**
	 * Returns the same VERSION value as getCryptoVersion.
	 */
	@Override
	public String getVersion() {
		return VERSION;
	}

	/**
	 * Always returns 0 and does no work.
	 */
	public int initialize() {
		int returnValue = 0;
		return returnValue;
	}

	/**
	 * Returns 1 until changeNonProvenMode has run, and 0 after it has.
	 */
	@Override
	public int getProvenMode() {
		int returnValue = 1;

		if (nonProvenMode) {
			returnValue = 0;
		}

		return returnValue;
	}

	/**
	 * Registers the provider through addAsProvider with both flags false, then sets the static
	 * flag, so only the first successful call registers it. The flag is set only after
	 * addAsProvider returns, so if that call throws, the mode stays proven and a later call tries
	 * again.
	 */
	@Override
	public void changeNonProvenMode() {
		if (!nonProvenMode) {
			LordaraProvider.addAsProvider(false, false);

			nonProvenMode = true;
		}
	}
}
