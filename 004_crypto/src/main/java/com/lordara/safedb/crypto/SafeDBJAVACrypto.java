/*
 * Wraps a registered crypto provider to give a database layer block-cipher encryption and
 * decryption, message digests, HMACs and random bytes, each driven by a SafeDBCipherVo that
 * carries algorithm name, mode, padding, key and IV. A lazily created singleton registers the
 * provider, and two static tables cache initialized ciphers by the VO's PK, so getEncCipher and
 * getDecCipher build a cipher only on the first request for a PK. Callers then hand that cached
 * cipher to encrypt(Cipher, byte[]) or decrypt(Cipher, byte[]), which lock on it around doFinal.
 * The VO-based encrypt and decrypt skip the cache and build a new cipher on every call, optionally
 * adding timings to static counters.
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

public class SafeDBJAVACrypto extends SafeDBCryptoIF {
	/**
	 * Cached encrypt ciphers keyed by SafeDBCipherVo.getPK(); static, so every instance and thread
	 * shares one table, and a second put under the same PK replaces the earlier cipher.
	 */
	static Hashtable	ENC_CIPHERS = new Hashtable();
	/**
	 * Cached decrypt ciphers under the same PK scheme as ENC_CIPHERS; a PK can hold one encrypt
	 * and one decrypt cipher at once because the two tables are separate.
	 */
	static Hashtable	DEC_CIPHERS = new Hashtable();

	/**
	 * Call counters and millisecond timers written only by the debug paths of the VO-based encrypt
	 * (seq) and decrypt (seq2); they are static, so counts add up across all instances.
	 */
	static int seq = 0;
	static int seq2 = 0;
	static long startTime = 0;
	static long usedTime = 0;
	
	/**
	 * Scratch values for timing one step: start, end and elapsed time of getInstance, init or
	 * doFinal in turn.
	 */
	static long eachST = 0;
	static long eachED = 0;
	static long eachUSED = 0;
	
	/**
	 * Running totals for the encrypt debug path, split into getting the cipher instance, init and
	 * doFinal.
	 */
	static long sumEncTime = 0;
	static long sumEGET = 0;
	static long sumEINIT = 0;
	static long sumEDO = 0;
	
	/**
	 * Running totals for the decrypt debug path, split the same way as the encrypt totals.
	 */
	static long sumDecTime = 0;
	static long sumDGET = 0;
	static long sumDINIT = 0;
	static long sumDDO = 0;
	
	/**
	 * When true, the VO-based encrypt and decrypt time each step and print totals; it starts
	 * false.
	 */
	boolean _Debug = false;
	
	private static SafeDBJAVACrypto _instance = null;
	/**
	 * Set once by changeNonProvenMode and read by getProvenMode; static, so it applies to the
	 * whole process.
	 */
	private static boolean nonProvenMode = false;

	private static final String MODULE_NAME = "LordaraCryptoForJava";
	
	/**
	 * Creates the single instance on the first call and returns that same object afterwards, so
	 * the provider registration in the constructor runs with the first call.
	 */
	public static SafeDBJAVACrypto getInstance() {
		if (_instance == null) {
			_instance = new SafeDBJAVACrypto();
		}
		
		return _instance;
	}
	
	/**
	 * Registers the provider through Security.addProvider and sets the inherited VERSION; the
	 * "Lordara" and LordaraProvider.NAME lookups in the methods below rely on this registration
	 * having taken place.
	 */
	private SafeDBJAVACrypto() {
		LordaraProvider provider = new LordaraProvider();
		VERSION = "4.2.10";
		Security.addProvider(provider);
	}
	
	@Override
	public void setCipherInit() {
		// Replaces both tables with empty ones rather than clearing them, so every later
		// getEncCipher or getDecCipher builds its cipher again; cipher objects a caller already
		// holds keep working.
		ENC_CIPHERS = new Hashtable();
		DEC_CIPHERS = new Hashtable();
	}
	
	@Override
	public void setEncCipher(SafeDBCipherVo cipherInfo, Cipher cipher) {
		// Stores the cipher under the VO's PK, so the next getEncCipher for that PK returns this
		// object instead of building one.
		ENC_CIPHERS.put(cipherInfo.getPK(), cipher);
	}
	
	@Override
	public void setDecCipher(SafeDBCipherVo cipherInfo, Cipher cipher) {
		DEC_CIPHERS.put(cipherInfo.getPK(), cipher);
	}

	@Override
	public Map makeKeyIVAlgo(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		Map returnMap = new HashMap();
		Key algkey = null;
		IvParameterSpec algiv = null;
		String input_algorithm = null;
		
		StringBuffer sb = new StringBuffer();
		
		if (cipherInfo.getAlgorithmName().equals("SEED")) {
			algkey = new SeedKey(cipherInfo.getAlgorithmKey());
			algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if(cipherInfo.getAlgorithmName().equals("ARIA")) {
			try {
				// AriaKey is the one key class here whose constructor can throw
				// InvalidKeyException; it is logged and rethrown wrapped so callers only see
				// SafeDBCryptoException.
				algkey = new AriaKey(cipherInfo.getAlgorithmKey());
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				throw new SafeDBCryptoException(e);
			}
			algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if(cipherInfo.getAlgorithmName().equals("AES")) {
			algkey = new RijndaelKey(cipherInfo.getAlgorithmKey());
			algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if(cipherInfo.getAlgorithmName().equals("DES")) {
			algkey = new DESKey(cipherInfo.getAlgorithmKey());
			algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if(cipherInfo.getAlgorithmName().equals("DESede") ) {
			algkey = new DESedeKey(cipherInfo.getAlgorithmKey());
			algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if( 	cipherInfo.getAlgorithmName().equals("SHA1")	||
					cipherInfo.getAlgorithmName().equals("SHA224")	||
					cipherInfo.getAlgorithmName().equals("SHA256")	||
					cipherInfo.getAlgorithmName().equals("SHA384")	||
					cipherInfo.getAlgorithmName().equals("SHA512")  ||
					cipherInfo.getAlgorithmName().equals("MD5")		||
					cipherInfo.getAlgorithmName().equals("HAS160")	||
					cipherInfo.getAlgorithmName().equals("MDC2")	||
					
					cipherInfo.getAlgorithmName().equals("HMACwithHAS160")	||
					cipherInfo.getAlgorithmName().equals("HMACwithMD5")		||
					cipherInfo.getAlgorithmName().equals("HMACwithMDC2")	||
					cipherInfo.getAlgorithmName().equals("HMACwithSHA1")	||
					cipherInfo.getAlgorithmName().equals("HMACwithSHA224")	||
					cipherInfo.getAlgorithmName().equals("HMACwithSHA256")	||
					cipherInfo.getAlgorithmName().equals("HMACwithSHA384")	||
					cipherInfo.getAlgorithmName().equals("HMACwithSHA512")) {
			// hash and HMAC algorithms need no key or IV
		} else {
			throw new SafeDBCryptoException("No Such Algorithm : " + cipherInfo.getAlgorithmName());
		}
		
		// Only the five block ciphers set algkey, so this check is what leaves the map empty for
		// digest and HMAC names.
		if(algkey != null) {
			returnMap.put("key", algkey);
			returnMap.put("iv", algiv);
			returnMap.put("input_algorithm", input_algorithm);
		}
		
		return returnMap;
	}

	@Override
	public Map makeKeyIV(String algo_name, byte[] algorithm_key, byte[] algorithm_iv) throws SafeDBCryptoException {
		Map returnMap = new HashMap();
		Key algkey = null;
		IvParameterSpec algiv = null;
		
		StringBuffer sb = new StringBuffer();
		
		if (algo_name.equals("SEED")) {
			algkey = new SeedKey(algorithm_key);
			algiv = new IvParameterSpec(algorithm_iv);
		}
		else if(algo_name.equals("ARIA")) {
			try {
				algkey = new AriaKey(algorithm_key);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				throw new SafeDBCryptoException(e);
			}
			algiv = new IvParameterSpec(algorithm_iv);
		}
		else if(algo_name.equals("AES")) {
			algkey = new RijndaelKey(algorithm_key);
			algiv = new IvParameterSpec(algorithm_iv);
		}
		else if(algo_name.equals("DES")) {
			algkey = new DESKey(algorithm_key);
			algiv = new IvParameterSpec(algorithm_iv);
		}
		else if(algo_name.equals("DESede") ) {
			algkey = new DESedeKey(algorithm_key);
			algiv = new IvParameterSpec(algorithm_iv);
		}
		else if( 	algo_name.equals("SHA1")	||
					algo_name.equals("SHA224")	||
					algo_name.equals("SHA256")	||
					algo_name.equals("SHA384")	||
					algo_name.equals("SHA512")  ||
					algo_name.equals("MD5")		||
					algo_name.equals("HAS160")	||
					algo_name.equals("MDC2")	||
					
					algo_name.equals("HMACwithHAS160")	||
					algo_name.equals("HMACwithMD5")		||
					algo_name.equals("HMACwithMDC2")	||
					algo_name.equals("HMACwithSHA1")	||
					algo_name.equals("HMACwithSHA224")	||
					algo_name.equals("HMACwithSHA256")	||
					algo_name.equals("HMACwithSHA384")	||
					algo_name.equals("HMACwithSHA512")) {
			// hash and HMAC algorithms need no key or IV
		} else {
			throw new SafeDBCryptoException("No Such Algorithm : " + algo_name);
		}
		
		if(algkey != null) {
			returnMap.put("key", algkey);
			returnMap.put("iv", algiv);
		}
		
		return returnMap;
	}
	
	@Override
	public String makeAlgo(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		String input_algorithm = null;
		StringBuffer sb = new StringBuffer();
		
		if (cipherInfo.getAlgorithmName().equals("SEED")) {
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if(cipherInfo.getAlgorithmName().equals("ARIA")) {
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if(cipherInfo.getAlgorithmName().equals("AES")) {
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if(cipherInfo.getAlgorithmName().equals("DES")) {
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if(cipherInfo.getAlgorithmName().equals("DESede") ) {
			input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
		}
		else if( 	cipherInfo.getAlgorithmName().equals("SHA1")	||
					cipherInfo.getAlgorithmName().equals("SHA224")	||
					cipherInfo.getAlgorithmName().equals("SHA256")	||
					cipherInfo.getAlgorithmName().equals("SHA384")	||
					cipherInfo.getAlgorithmName().equals("SHA512")  ||
					cipherInfo.getAlgorithmName().equals("MD5")		||
					cipherInfo.getAlgorithmName().equals("HAS160")	||
					cipherInfo.getAlgorithmName().equals("MDC2")	||
					
					cipherInfo.getAlgorithmName().equals("HMACwithHAS160")	||
					cipherInfo.getAlgorithmName().equals("HMACwithMD5")		||
					cipherInfo.getAlgorithmName().equals("HMACwithMDC2")	||
					cipherInfo.getAlgorithmName().equals("HMACwithSHA1")	||
					cipherInfo.getAlgorithmName().equals("HMACwithSHA224")	||
					cipherInfo.getAlgorithmName().equals("HMACwithSHA256")	||
					cipherInfo.getAlgorithmName().equals("HMACwithSHA384")	||
					cipherInfo.getAlgorithmName().equals("HMACwithSHA512")) {
			// hash and HMAC algorithms have no cipher transformation
		} else {
			throw new SafeDBCryptoException("No Such Algorithm : " + cipherInfo.getAlgorithmName());
		}
		
		return input_algorithm;
	}
	
	@Override
	public Cipher getEncCipher(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		Cipher cipher = null;
		
		cipher = (Cipher) ENC_CIPHERS.get(cipherInfo.getPK());
		
		if (cipher == null) {
			Key algkey = null;
			IvParameterSpec algiv = null;
			String input_algorithm = null;
			
			// makeKeyIVAlgo never returns null, so the check below always passes; for digest and
			// HMAC names the values read from the map are null.
			Map infos = makeKeyIVAlgo(cipherInfo);

			if(infos != null) {
				algkey = (Key) infos.get("key");
				algiv = (IvParameterSpec) infos.get("iv");
				input_algorithm = (String) infos.get("input_algorithm");
				
				try {
					cipher = Cipher.getInstance(input_algorithm, "Lordara");
					// 1 = encrypt mode
					cipher.init(1, algkey, algiv);
					
					// Caching happens only after init succeeds, so a failed build leaves no entry
					// and the next call tries again.
					setEncCipher(cipherInfo, cipher);
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
					throw new SafeDBCryptoException(e.toString());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					throw new SafeDBCryptoException(e.toString());
				} catch (NoSuchProviderException e) {
					e.printStackTrace();
					throw new SafeDBCryptoException(e.toString());
				} catch (InvalidKeyException e) {
					e.printStackTrace();
					throw new SafeDBCryptoException(e.toString());
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
					throw new SafeDBCryptoException(e.toString());
				}
			}
		}
		
		return cipher;
	}
	
	@Override
	public Cipher getDecCipher(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		Cipher cipher = null;
		
		// With no U_seq, a miss builds the cipher exactly like getEncCipher but in decrypt mode.
		if (cipherInfo.getU_seq() == null) {
			cipher = (Cipher) DEC_CIPHERS.get(cipherInfo.getPK());
			if (cipher == null) {
				Key algkey = null;
				IvParameterSpec algiv = null;
				String input_algorithm = null;
				
				Map infos = makeKeyIVAlgo(cipherInfo);
				
				if(infos != null) {

					algkey = (Key) infos.get("key");
					algiv = (IvParameterSpec) infos.get("iv");
					input_algorithm = (String) infos.get("input_algorithm");
					
					try {
						cipher = Cipher.getInstance(input_algorithm, "Lordara");
						// 2 = decrypt mode
						cipher.init(2, algkey, algiv);
						
						setDecCipher(cipherInfo, cipher);
					} catch (NoSuchPaddingException e) {
						e.printStackTrace();
						throw new SafeDBCryptoException(e.toString());
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
						throw new SafeDBCryptoException(e.toString());
					} catch (NoSuchProviderException e) {
						e.printStackTrace();
						throw new SafeDBCryptoException(e.toString());
					} catch (InvalidKeyException e) {
						e.printStackTrace();
						throw new SafeDBCryptoException(e.toString());
					} catch (InvalidAlgorithmParameterException e) {
						e.printStackTrace();
						throw new SafeDBCryptoException(e.toString());
					}
				}
			}
		} else {
			// With a U_seq set, a miss creates the cipher from the transformation string alone and
			// caches and returns it without init, leaving key and IV setup to the caller.
			cipher = (Cipher) DEC_CIPHERS.get(cipherInfo.getPK());
			if (cipher == null) {
				String input_algorithm = null;

				input_algorithm = makeAlgo(cipherInfo);
				
				// makeAlgo returns null for digest and HMAC names, so nothing is created or cached
				// and the method returns null.
				if(input_algorithm != null) {
					
					try {
						cipher = Cipher.getInstance(input_algorithm, "Lordara");
						
						setDecCipher(cipherInfo, cipher);
					} catch (NoSuchPaddingException e) {
						e.printStackTrace();
						throw new SafeDBCryptoException(e.toString());
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
						throw new SafeDBCryptoException(e.toString());
					} catch (NoSuchProviderException e) {
						e.printStackTrace();
						throw new SafeDBCryptoException(e.toString());
					}
				}
			}
		}
		
		return cipher;
	}
	
	@Override
	public byte[] encrypt(Cipher cipher, byte[] data) throws SafeDBCryptoException {
		byte[] returnByte = null;
		
		try {
			synchronized (cipher) {
				returnByte = cipher.doFinal(data);
			}
		} catch (BadPaddingException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e.toString());
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e.toString());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e.toString());
		}
		
		return returnByte;
	}

	@Override
	public byte[] decrypt(Cipher cipher, byte[] data) throws SafeDBCryptoException {
		byte[] returnByte = null;
		
		try {
			synchronized (cipher) {
				returnByte = cipher.doFinal(data);
			}
		} catch (BadPaddingException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e.toString());
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e.toString());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e.toString());
		}
		
		return returnByte;
	}

	@Override
	public byte[] SHA1(byte[] data) throws SafeDBCryptoException {
		byte[] hash_data = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1", LordaraProvider.NAME);
			hash_data = md.digest(data);
		} catch (Exception ex) {
			throw new SafeDBCryptoException("SHA1 Fail.", ex);
		}
		return hash_data;
	}
	
	@Override
	public byte[] SHA256(byte[] data) throws SafeDBCryptoException {
		byte[] hash_data = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA256", LordaraProvider.NAME);
			hash_data = md.digest(data);
		} catch (Exception ex) {
			throw new SafeDBCryptoException("SHA256 Fail.", ex);
		}
		return hash_data;
	}
	
	@Override
	public byte[] encrypt(SafeDBCipherVo cipherInfo, byte[] data)
			throws SafeDBCryptoException {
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
			else if(cipherInfo.getAlgorithmName().equals("ARIA")) {
				algkey = new AriaKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if(cipherInfo.getAlgorithmName().equals("AES")) {
				algkey = new RijndaelKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if(cipherInfo.getAlgorithmName().equals("DES")) {
				algkey = new DESKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if(cipherInfo.getAlgorithmName().equals("DESede") ) {
				algkey = new DESedeKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if( 	cipherInfo.getAlgorithmName().equals("SHA1")	||
						cipherInfo.getAlgorithmName().equals("SHA224")	||
						cipherInfo.getAlgorithmName().equals("SHA256")	||
						cipherInfo.getAlgorithmName().equals("SHA384")	||
						cipherInfo.getAlgorithmName().equals("SHA512")  ||
						cipherInfo.getAlgorithmName().equals("MD5")		||
						cipherInfo.getAlgorithmName().equals("HAS160")	||
						cipherInfo.getAlgorithmName().equals("MDC2")) {
				// The matched names are already upper-case, so toUpperCase leaves them as they
				// are; the VO's key and IV play no part in a plain digest.
				MessageDigest md = MessageDigest.getInstance(cipherInfo.getAlgorithmName().toUpperCase(), LordaraProvider.NAME);
				encData = md.digest(data);
			}
			else if(	cipherInfo.getAlgorithmName().equals("HMACwithHAS160")	||
						cipherInfo.getAlgorithmName().equals("HMACwithMD5")		||
						cipherInfo.getAlgorithmName().equals("HMACwithMDC2")	||
						cipherInfo.getAlgorithmName().equals("HMACwithSHA1")	||
						cipherInfo.getAlgorithmName().equals("HMACwithSHA224")	||
						cipherInfo.getAlgorithmName().equals("HMACwithSHA256")	||
						cipherInfo.getAlgorithmName().equals("HMACwithSHA384")	||
						cipherInfo.getAlgorithmName().equals("HMACwithSHA512")) {
				encData = hmac(cipherInfo.getAlgorithmName(), cipherInfo.getAlgorithmKey(), data);
			} else {
				throw new SafeDBCryptoException("No Such Algorithm : " + cipherInfo.getAlgorithmName());
			}
			
			// The digest and HMAC branches set encData, so only a block-cipher name reaches the
			// cipher step, using the key, IV and transformation built above.
			if (encData == null) {
				// Debug path: times getInstance, init and doFinal one after another, each step
				// starting at the previous step's end time, and adds each time to its own static
				// total.
				if (_Debug) {
					startTime = System.currentTimeMillis();
					eachST = startTime;
					Cipher tempCipher = Cipher.getInstance(input_algorithm, "Lordara");
					eachED = System.currentTimeMillis();
					eachUSED = eachED-eachST;
					sumEGET += eachED-eachST;

					eachST = eachED;
					tempCipher.init(1, algkey, algiv);
					eachED = System.currentTimeMillis();
					eachUSED = eachED-eachST;
					sumEINIT += eachED-eachST;

					eachST = eachED;
					encData = tempCipher.doFinal(data);
					eachED = System.currentTimeMillis();
					eachUSED = eachED-eachST;
					sumEDO += eachED-eachST;
					
					usedTime = System.currentTimeMillis() - startTime;
					seq++;
					sumEncTime += usedTime;
					// 10000, 100000 and 1000000 are already multiples of 10000, so totals print at
					// calls 100 and 1000 and then at every multiple of 10000.
					if (	seq == 100 || 
							seq == 1000 || 
							seq == 10000 || 
							seq == 100000 || 
							seq == 1000000 || 
							seq % 10000 == 0) {
						System.out.println(" @ SafeDBCrypto-Encrypt : " + seq + " ::: encrypt : " +usedTime+", Total : "+sumEncTime);
						System.out.println(" @ SafeDBCrypto-Encrypt : Total GET Instance : "+sumEGET);
						System.out.println(" @ SafeDBCrypto-Encrypt : Total INIT : "+sumEINIT);
						System.out.println(" @ SafeDBCrypto-Encrypt : Total DO FINAL : "+sumEDO);
						System.out.println(" @ SafeDBCrypto-Encrypt : Total SUM : "+(sumEGET+sumEINIT+sumEDO));
					}
				} else {
					Cipher tempCipher = Cipher.getInstance(input_algorithm, "Lordara");
					tempCipher.init(1, algkey, algiv);

					encData = tempCipher.doFinal(data);
				}
			}
		} catch (Exception ex) {
			throw new SafeDBCryptoException("Encrypt Fail.", ex);
		}
		
		return encData;
	}

	@Override
	public byte[] decrypt(SafeDBCipherVo cipherInfo, byte[] data)
			throws SafeDBCryptoException {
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
			else if(cipherInfo.getAlgorithmName().equals("ARIA")) {
				algkey = new AriaKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if(cipherInfo.getAlgorithmName().equals("AES")) {
				algkey = new RijndaelKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if(cipherInfo.getAlgorithmName().equals("DES")) {
				algkey = new DESKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if(cipherInfo.getAlgorithmName().equals("DESede") ) {
				algkey = new DESedeKey(cipherInfo.getAlgorithmKey());
				algiv = new IvParameterSpec(cipherInfo.getAlgorithmIV());
				input_algorithm = sb.append(cipherInfo.getAlgorithmName()).append("/").append(cipherInfo.getAlgorithmMode()).append("/").append(cipherInfo.getAlgorithmPadding()).toString();
			}
			else if( 	cipherInfo.getAlgorithmName().equals("SHA1")	||
						cipherInfo.getAlgorithmName().equals("SHA224")	||
						cipherInfo.getAlgorithmName().equals("SHA256")	||
						cipherInfo.getAlgorithmName().equals("SHA384")	||
						cipherInfo.getAlgorithmName().equals("SHA512")  ||
						cipherInfo.getAlgorithmName().equals("MD5")		||
						cipherInfo.getAlgorithmName().equals("HAS160")	||
						cipherInfo.getAlgorithmName().equals("MDC2")) {
				throw new SafeDBCryptoException("Can't Decrypt with Algorithm '"+cipherInfo.getAlgorithmName()+"'");
			} else {
				throw new SafeDBCryptoException("No Such Algorithm : " + cipherInfo.getAlgorithmName());
			}
			
			// Debug path mirrors the encrypt one, using seq2 and the decrypt totals, with prints
			// at the same call counts.
			if (_Debug) {
				startTime = System.currentTimeMillis();
				eachST = startTime;
				Cipher tempCipher = Cipher.getInstance(input_algorithm, "Lordara");
				eachED = System.currentTimeMillis();
				eachUSED = eachED-eachST;
				sumDGET += eachED-eachST;

				eachST = eachED;
				tempCipher.init(2, algkey, algiv);
				eachED = System.currentTimeMillis();
				eachUSED = eachED-eachST;
				sumDINIT += eachED-eachST;

				eachST = eachED;
				decData = tempCipher.doFinal(data);
				eachED = System.currentTimeMillis();
				eachUSED = eachED-eachST;
				sumDDO += eachED-eachST;
				
				usedTime = System.currentTimeMillis() - startTime;
				seq2++;
				sumDecTime += usedTime;
				if (	seq2 == 100 || 
						seq2 == 1000 || 
						seq2 == 10000 || 
						seq2 == 100000 || 
						seq2 == 1000000 || 
						seq2 % 10000 == 0) {
					System.out.println(" @ SafeDBCrypto-Decrypt : " + seq2 + " ::: encrypt : " +usedTime+", Total : "+sumDecTime);
					System.out.println(" @ SafeDBCrypto-Decrypt : Total GET Instance : "+sumDGET);
					System.out.println(" @ SafeDBCrypto-Decrypt : Total INIT : "+sumDINIT);
					System.out.println(" @ SafeDBCrypto-Decrypt : Total DO FINAL : "+sumDDO);
					System.out.println(" @ SafeDBCrypto-Decrypt : Total SUM : "+(sumDGET+sumDINIT+sumDDO));
				}
			} else {
				Cipher tempCipher = Cipher.getInstance(input_algorithm, "Lordara");
				tempCipher.init(2, algkey, algiv);

				decData = tempCipher.doFinal(data);
			}
		} catch (Exception ex) {
			throw new SafeDBCryptoException("Decrypt Fail.", ex);
		}
		
		return decData;
	}

	@Override
	public String getCryptoVersion() {
		return VERSION;
	}
	
    @Override
    public byte[] getRandByte(int len) throws SafeDBCryptoException {
        byte[] bb = new byte[len];
        SecureRandom sr;
		try {
			sr = SecureRandom.getInstance("FIPS186-2Appendix3", "Lordara");
		} catch (NoSuchAlgorithmException ex) {
			throw new SafeDBCryptoException("NoSuchAlgorithm.", ex);
		} catch (NoSuchProviderException ex) {
			throw new SafeDBCryptoException("NoSuchProvider.", ex);
		}
        sr.nextBytes(bb);
        return bb;
    }
    
	@Override
	public byte[] hash(String hashAlgorithm, byte[] data) throws SafeDBCryptoException {
		byte[] hashData = null;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(hashAlgorithm.toUpperCase(), LordaraProvider.NAME);
		} catch (NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException("hash fail, " + hashAlgorithm, e);
		} catch (NoSuchProviderException e) {
			throw new SafeDBCryptoException("hash fail, " + hashAlgorithm, e);
		}
		
		hashData = md.digest(data);

		return hashData;
	}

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
			mac = Mac.getInstance(hmacAlgorithm, LordaraProvider.NAME);
			mac.init(sKey);
			hmacData = mac.doFinal(data);
		} catch(NoSuchAlgorithmException e) {
			throw new SafeDBCryptoException("NoSuchAlgorithm, " + hmacAlgorithm, e);
		} catch (NoSuchProviderException e) {
			throw new SafeDBCryptoException("hash fail, " + hmacAlgorithm, e);
		} catch (InvalidKeySpecException e) {
			throw new SafeDBCryptoException("InvalidKeySpec" + hmacAlgorithm, e);
		} catch (InvalidKeyException e) {
			throw new SafeDBCryptoException("InvalidKey" + hmacAlgorithm, e);
		}
		
		return hmacData;
	}
	
	@Override
	public String getVersion() {
		return VERSION;
	}
	
	@Override
	public void changeNonProvenMode() {
		// The static flag makes the provider call run at most once per process; later calls do
		// nothing, and nothing here sets the flag back.
		if (!nonProvenMode) {
			LordaraProvider.addAsProvider(false, false);
			nonProvenMode = true;
		}
	}
	
	/**
	 * Always returns 0 and changes no state.
	 */
	public int initialize() {
		int returnValue = 0;
		
		return returnValue;
	}
	
	@Override
	public int getProvenMode() {
		int returnValue = 1;
		
		if (nonProvenMode) {
			returnValue = 0;
		}
		
		return returnValue;
	}
}
