package com.lordara.safedb.crypto;

/**
 * String names for algorithms: five block ciphers in "NAME/CBC" form, seven digest names and eight
 * HMAC names in "HMACwithNAME" form.
 */
public class SafeDBCryptoJAVAConstants {
	/**
	 * Each cipher name gives the algorithm and CBC mode but no padding part.
	 */
	public static final String INICRYPTO_SEED_CBC  = "SEED/CBC";
	public static final String INICRYPTO_ARIA_CBC  = "ARIA/CBC";
	public static final String INICRYPTO_AES_CBC   = "AES/CBC";
	public static final String INICRYPTO_TDES_CBC  = "DESede/CBC";
	public static final String INICRYPTO_DES_CBC   = "DES/CBC";

	public static final String INICRYPTO_MD5       = "MD5";
	public static final String INICRYPTO_SHA1      = "SHA1";
	public static final String INICRYPTO_SHA224    = "SHA224";
	public static final String INICRYPTO_SHA256    = "SHA256";
	public static final String INICRYPTO_SHA384    = "SHA384";
	public static final String INICRYPTO_SHA512    = "SHA512";
	public static final String INICRYPTO_HAS160    = "HAS160";	
	
	/**
	 * The HMAC list includes MDC2, although the digest list above has no MDC2 entry.
	 */
	public static final String INICRYPTO_HMAC_MD5 = "HMACwithMD5";
	public static final String INICRYPTO_HMAC_SHA1 = "HMACwithSHA1";
	public static final String INICRYPTO_HMAC_SHA224 = "HMACwithSHA224";
	public static final String INICRYPTO_HMAC_SHA256 = "HMACwithSHA256";
	public static final String INICRYPTO_HMAC_SHA384 = "HMACwithSHA384";
	public static final String INICRYPTO_HMAC_SHA512 = "HMACwithSHA512";
	public static final String INICRYPTO_HMAC_HAS160 = "HMACwithHAS160";
	public static final String INICRYPTO_HMAC_MDC2 = "HMACwithMDC2";
	

}
