package com.lordara.safedb.crypto.security;

import com.lordara.core.wrapper.util.Hex;
import com.lordara.safedb.crypto.sphere.CryptoFactory;
import com.lordara.safedb.crypto.sphere.SafeDBKeyGenerator;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Cipher whose key is derived from a password with HMAC-SHA256.
 */
public class DerivenCipher extends CryptoSymmetricFactory{
	
	private final static byte[] SALT      = Hex.parseHexaString("536166654442506F6C696379536572766572");
	private final static int  ITERCOUNT = 10;
	private final boolean _debug = false;


	/**
	 * Create instance.
	 * 
	 * Set instance field values:
	 *  - key  = null
	 *  - iv  = {@code 'INISAFEDB-IV!@#$'}
	 *  - ivLen = 16
	 *  - cipherAlgorithm = 1
	 *  - cipherMode = 0
	 *  - cipherPadding = 1
	 *  - cryptoFactory = new CryptoFactory(checkProvenMode())
	 */
	public DerivenCipher() {		
		iv = "INISAFEDB-IV!@#$".getBytes();
		ivLen = 16;
		key  = null;
		cipherAlgorithm = 1;
		cipherMode      = 0;
		cipherPadding   = 1;
		
		cryptoFactory = new CryptoFactory(checkProvenMode());
	}


	/**
	 * Create the specified cipher modes.
	 * 
	 * @param cipherAlgorithm Used cipher algorithm
	 * @param cipherMode Used cipher mode 
	 * @param cipherPadding  Used cipher padding 
	 */
	public DerivenCipher(final int cipherAlgorithm,
			final int cipherMode,
			final int cipherPadding
			) {
			super(cipherAlgorithm, cipherMode, cipherPadding);
			
			key = null;
			iv = null;
			this.cipherAlgorithm = cipherAlgorithm;
			this.cipherMode = cipherMode;
			this.cipherPadding = cipherPadding;
			
			this.ivLen = getBlockLength(this.cipherAlgorithm);
			
			cryptoFactory = new CryptoFactory(checkProvenMode());
	}
		
	/**
	 * Derive the key from the given password with HMACSHA256 and store it as the cipher key.
	 * 
	 * 
	 * @param password The password string
	 * @return true if the key was derived
	 */	
	public boolean deriveKey(final String password)throws Exception{
		boolean    returnValue = false;		
		byte[]     derivenKey = null;

		if(password != null && password.length() > 0){
			try{				
				derivenKey = SafeDBKeyGenerator.createDerivedKeyWithHMACSHA256(SALT, password, ITERCOUNT, 32);
				key        = new byte[derivenKey.length];
				System.arraycopy(derivenKey, 0, key, 0, derivenKey.length);
				returnValue = true;				
			}catch(NoSuchAlgorithmException ex){
				throw ex;
			}catch(InvalidKeySpecException ex){
				throw ex;
			}
		}else{
			throw new Exception("derive Key Fail. check password");
		}
		return returnValue;		
     }
}
