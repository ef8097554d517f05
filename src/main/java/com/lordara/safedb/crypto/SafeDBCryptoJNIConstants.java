/*
 * Integer codes, grouped by what they select: an encrypt or decrypt flag, symmetric algorithm,
 * block mode, key length, IV length, padding, hash algorithm, HMAC algorithm and a combined type
 * id. Every group except padding and the mode flag avoids zero. The hash ids are in the 2000s and
 * the HMAC ids in the 3000s, so the two groups cannot collide.
 */
package com.lordara.safedb.crypto;

public class SafeDBCryptoJNIConstants {
	//ctrlkey
	public final static int ENCRYPT_MODE = 1;
	/**
	 * Decrypt is 0, so a default int field equals DECRYPT_MODE.
	 */
	public final static int DECRYPT_MODE = 0;

	//대칭키 알고리즘
	public final static int INI_CRYPTO_JNI_SYMMETRIC_SEED=0x01;
	/**
	 * Algorithm codes run from 0x01 to 0x05, so 0 matches none of them.
	 */
	public final static int INI_CRYPTO_JNI_SYMMETRIC_ARIA=0x02;
	public final static int INI_CRYPTO_JNI_SYMMETRIC_AES=0x03;
	public final static int INI_CRYPTO_JNI_SYMMETRIC_DES=0x04;
	public final static int INI_CRYPTO_JNI_SYMMETRIC_3DES=0x05;

	//대칭키 mode
	public final static int INI_CRYPTO_JNI_MODE_CBC=0x01;
	public final static int INI_CRYPTO_JNI_MODE_ECB=0x02;
	public final static int INI_CRYPTO_JNI_MODE_CFB=0x03;
	public final static int INI_CRYPTO_JNI_MODE_OFB=0x04;
	public final static int INI_CRYPTO_JNI_MODE_CTR=0x05;

	//대칭키 keylen
	public final static int INI_CRYPTO_JNI_KEY_LEN_NO=0x01;
	/**
	 * These are ordinal codes, not bit counts: KEY_LEN_128 is 0x03, not 128. The IV length codes
	 * below use the same numbering.
	 */
	public final static int INI_CRYPTO_JNI_KEY_LEN_64=0x02;
	public final static int INI_CRYPTO_JNI_KEY_LEN_128=0x03;
	public final static int INI_CRYPTO_JNI_KEY_LEN_192=0x04;
	public final static int INI_CRYPTO_JNI_KEY_LEN_256=0x05;

	//대칭키 ivlen
	public final static int INI_CRYPTO_JNI_IV_LEN_NO=0x01;
	public final static int INI_CRYPTO_JNI_IV_LEN_64=0x02;
	public final static int INI_CRYPTO_JNI_IV_LEN_128=0x03;
	public final static int INI_CRYPTO_JNI_IV_LEN_192=0x04;
	public final static int INI_CRYPTO_JNI_IV_LEN_256=0x05;

	//대칭키 padding
	public final static int INI_CRYPTO_JNI_PADDING_SYMMETRIC_NO = 0x01;
	/**
	 * Here zero means PKCS5 and 0x01 means no padding, so a padding value left at 0 selects PKCS5.
	 */
	public final static int INI_CRYPTO_JNI_PADDING_SYMMETRIC_PKCS5 = 0x00;
	//hash algorithm define
	public final static int INI_CRYPTO_JNI_HASH_NO = 2000;
	public final static int INI_CRYPTO_JNI_HASH_MD5 = 2001;
	public final static int INI_CRYPTO_JNI_HASH_SHA1 = 2002;
	public final static int INI_CRYPTO_JNI_HASH_SHA224 = 2003;
	public final static int INI_CRYPTO_JNI_HASH_SHA256 = 2004;
	public final static int INI_CRYPTO_JNI_HASH_SHA384 = 2005;
	public final static int INI_CRYPTO_JNI_HASH_SHA512 = 2006;
	public final static int INI_CRYPTO_JNI_HASH_HAS160 = 2007;
	public final static int INI_CRYPTO_JNI_HASH_MDC2   = 2008;
	//hmac algorithm define
	public final static int INI_CRYPTO_JNI_HMAC_NO = 3000;

	/**
	 * Each HMAC id is its hash id plus 1000; for example, HASH_SHA256 2004 pairs with HMAC_SHA256
	 * 3004.
	 */
	public final static int INI_CRYPTO_JNI_HMAC_MD5 = 3001;
	public final static int INI_CRYPTO_JNI_HMAC_SHA1 = 3002;
	public final static int INI_CRYPTO_JNI_HMAC_SHA224 = 3003;
	public final static int INI_CRYPTO_JNI_HMAC_SHA256 = 3004;
	public final static int INI_CRYPTO_JNI_HMAC_SHA384 = 3005;
	public final static int INI_CRYPTO_JNI_HMAC_SHA512 = 3006;
	public final static int INI_CRYPTO_JNI_HMAC_HAS160 = 3007;
	public final static int INI_CRYPTO_JNI_HMAC_MDC2   = 3008;

	//TYPE ID
	public final static int T_SEED=123;
	/**
	 * The hundreds digit of each type id equals its SYMMETRIC algorithm code: T_AES_192 is 333 and
	 * SYMMETRIC_AES is 0x03, while T_3DES is 542 and SYMMETRIC_3DES is 0x05.
	 */
	public final static int T_ARIA_128=223;
	public final static int T_ARIA_192=233;
	public final static int T_ARIA_256=243;
	public final static int T_AES_128=323;
	public final static int T_AES_192=333;
	public final static int T_AES_256=343;
	public final static int T_DES=412;
	public final static int T_3DES=542;
}
