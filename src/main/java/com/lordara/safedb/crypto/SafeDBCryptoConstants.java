/*
 * Holds the integer codes and string names that pick a cipher, digest or HMAC, along with its key
 * size and block mode. The integer groups reuse values: 1 means encrypt, the crypto category and
 * ARIA-128 ECB. So a code has meaning only through the parameter it is passed to. Three string
 * groups name each algorithm: fixed eight-character identifiers, JCA transformation or digest
 * names, and digest output sizes in bytes.
 */
package com.lordara.safedb.crypto;

/**
 * Terminology SafeDB crypto 
 *
 */
public interface SafeDBCryptoConstants {
	
	/**
	 * Direction flag; decrypt is 0, so a zero or default-initialized int selects decryption.
	 */
	public static final int ENCRYPT_MODE = 1;
	public static final int DECRYPT_MODE = 0;
	
	
	/**
	 * Category codes that separate symmetric encryption, plain hashing and keyed HMAC.
	 */
	public static final int C_CRYPTO_MODE_CRYPTO =	1;
	public static final int C_CRYPTO_MODE_HASH =    2;
	public static final int C_CRYPTO_MODE_HMAC =    3;
	
	/**
	 * SEED modes use negative codes, which keeps them apart from every positive ARIA, AES, DES and
	 * hash code below.
	 */
	public static final int MODE_SEED_ECB = -1;
	public static final int MODE_SEED_CBC = -2;
	public static final int MODE_SEED_CFB = -3;
	public static final int MODE_SEED_OFB = -4;
	
	
	/**
	 * ARIA codes come in ECB-then-CBC pairs for 128, 192 and 256-bit keys, so within 1 to 6 an odd
	 * code is ECB and an even code is CBC.
	 */
	public static final int MODE_ARIA128_ECB = 1;
	public static final int MODE_ARIA128_CBC = 2;
	
	public static final int MODE_ARIA192_ECB = 3;
	public static final int MODE_ARIA192_CBC = 4;
	
	public static final int MODE_ARIA256_ECB = 5;
	public static final int MODE_ARIA256_CBC = 6;

	/**
	 * AES follows the ARIA layout shifted by 10: 11/12 for 128-bit, 13/14 for 192-bit and 15/16
	 * for 256-bit.
	 */
	public static final int MODE_AES128_ECB = 11;
	public static final int MODE_AES128_CBC = 12;
	
	public static final int MODE_AES192_ECB = 13;
	public static final int MODE_AES192_CBC = 14;
	
	public static final int MODE_AES256_ECB = 15;
	public static final int MODE_AES256_CBC = 16;
	
	/**
	 * DES and triple DES have only CBC codes.
	 */
	public static final int MODE_DES_CBC	= 21;
	public static final int MODE_DES3_CBC	= 22;

	public static final int MODE_SHA1 				= 31;
	public static final int MODE_SHA224   		= 32;
	public static final int MODE_SHA256   		= 33;
	public static final int MODE_SHA384     	= 34; 
	public static final int MODE_SHA512     	= 35;
	public static final int MODE_HAS160     	= 36;
	public static final int MODE_MDC2       	= 37;
	public static final int MODE_MD5        	= 38;


	/**
	 * Each identifier is exactly eight characters, padded with hyphens where the name is shorter,
	 * e.g. AES--128 and MD5-----.
	 */
	public static final String ALGORITHM_SEED 		 = "SEED-CBC";
	public static final String ALGORITHM_ARIA128   = "ARIA-128";
	public static final String ALGORITHM_ARIA192   = "ARIA-192";
	public static final String ALGORITHM_ARIA256   = "ARIA-256";
	public static final String ALGORITHM_AES128  = "AES--128";
	public static final String ALGORITHM_AES192  = "AES--192";
	public static final String ALGORITHM_AES256  = "AES--256";
	public static final String ALGORITHM_DES       = "DES--CBC";
	public static final String ALGORITHM_TDES      = "TDES-CBC";

	public static final String ALGORITHM_MD5       = "MD5-----";
	public static final String ALGORITHM_SHA1      = "SHA1----";
	public static final String ALGORITHM_SHA224      = "SHA224--";
	public static final String ALGORITHM_SHA256      = "SHA256--";
	public static final String ALGORITHM_SHA384      = "SHA384--";
	public static final String ALGORITHM_SHA512      = "SHA512--";
	public static final String ALGORITHM_HAS160      = "HAS160--";
	public static final String ALGORITHM_MDC2      = "MDC2----";
	
	/**
	 * HMAC identifiers put HM in front of the digest name and are also padded to eight characters.
	 */
	public static final String ALGORITHM_HMAC_MD5    = "HMMD5---";
	public static final String ALGORITHM_HMAC_SHA1   = "HMSHA1--";
	public static final String ALGORITHM_HMAC_SHA224 = "HMSHA224";
	public static final String ALGORITHM_HMAC_SHA256 = "HMSHA256";
	public static final String ALGORITHM_HMAC_SHA384 = "HMSHA384";
	public static final String ALGORITHM_HMAC_SHA512 = "HMSHA512";
	public static final String ALGORITHM_HMAC_HAS160 = "HMHAS160";
	public static final String ALGORITHM_HMAC_MDC2   = "HMMDC2--";

	/**
	 * Standard JCA transformation strings of the form algorithm/mode/padding, all CBC with PKCS5
	 * padding; the ARIA and AES strings carry no key size, which comes from the key.
	 */
	public static final String ALGO_SEED_CBC = "SEED/CBC/PKCS5Padding";
	public static final String ALGO_ARIA_CBC = "ARIA/CBC/PKCS5Padding";
	public static final String ALGO_AES_CBC  = "AES/CBC/PKCS5Padding";
	public static final String ALGO_TDES_CBC = "DESede/CBC/PKCS5Padding";
	public static final String ALGO_DES_CBC  = "DES/CBC/PKCS5Padding";

	public static final String ALGO_MD5      = "MD5";
	public static final String ALGO_SHA1     = "SHA1";
	public static final String ALGO_SHA224   = "SHA224";
	public static final String ALGO_SHA256   = "SHA256";
	public static final String ALGO_SHA384   = "SHA384";
	public static final String ALGO_SHA512   = "SHA512";
	public static final String ALGO_HAS160   = "HAS160";
	public static final String ALGO_MDC2     = "MDC2";

	/**
	 * Digest output sizes in bytes; SHA1 and HAS160 both give 20, and MD5 and MDC2 both give 16.
	 */
	public static final int MD5_DIGEST_LENGTH    = 16;
	public static final int SHA1_DIGEST_LENGTH   = 20;
	public static final int SHA224_DIGEST_LENGTH = 28;
	public static final int SHA256_DIGEST_LENGTH = 32;
	public static final int SHA384_DIGEST_LENGTH = 48;
	public static final int SHA512_DIGEST_LENGTH = 64;
	public static final int HAS160_DIGEST_LENGTH = 20;
	public static final int MDC2_DIGEST_LENGTH   = 16;
}
