/*
 * Shared constants for the crypto spheres. Each list's positions are the integer codes, so each
 * int constant is the index of its name in the matching list. CryptoFactory turns names into codes
 * by searching these lists and switches on the codes, while the spheres turn codes back into names
 * by indexing them. Reordering a list without its constants breaks both directions.
 */
package com.lordara.safedb.crypto.sphere;

public interface CipherConstants
{
	/**
	 * The spheres and AbstractHashSphere pass the literal "Lordara" instead of this constant, so
	 * the two values must stay equal.
	 */
	public static final String DEFAULT_PROVIDER_NAME = "Lordara";
    
	/**
	 * getTotalAlgorithm joins the parts with this separator, while
	 * CryptoFactory.createFixedIvCipher splits on a literal "/", so the two must match.
	 */
	public static final String CIPHER_SEPARATOR = "/";
    
	public static final String [] LIST_CIPHER_PROVEN_STRING =
	{
		"PROVEN",
		"NON-PROVEN"
	};
	/**
	 * CryptoFactory(int) compares only against CIPHER_NON_PROVEN, so any other value is handled as
	 * proven.
	 */
	public static final int CIPHER_PROVEN = 0;
	public static final int CIPHER_NON_PROVEN = 1;

    public static final String [] LIST_CIPHER_MODE_STRING   = {
        "CBC",
        "ECB",
        "CFB",
        "OFB",
        "COUNTER"
    };	
	
	/**
	 * Each MODE_ value is the index of its name above; for example, MODE_OFB = 3 gives "OFB".
	 */
	public static final int MODE_CBC     = 0x00;
	public static final int MODE_ECB     = 0x01;
	public static final int MODE_CFB     = 0x02;
	public static final int MODE_OFB     = 0x03;
	public static final int MODE_COUNTER = 0x04;

	public static final String [] LIST_SYMMECTRIC_STRING  = {
		"SEED",
		"ARIA",
		"AES",
		"DES",
		"DESede" 
	};

	/**
	 * SYMMETRIC_AES = 2 matches "AES" at index 2, which is the code CryptoFactory.transCipherType
	 * returns for "AES".
	 */
	public static final int SYMMETRIC_SEED      = 0x00;
	public static final int SYMMETRIC_ARIA      = 0x01;
	public static final int SYMMETRIC_AES       = 0x02;
	public static final int SYMMETRIC_DES       = 0x03;
	public static final int SYMMETRIC_TRIPLE_DES = 0x04;

        public static final String [] LIST_ASYMMECTRIC_STRING = new String[] {
            "RSA"
        };

	public static final int ASYMMETRIC_RSA = 0;
        

	public static final String [] LIST_HASH_STRING = {
		"MD5",
		"SHA1",
		"SHA224",
		"SHA256",
		"SHA384",
		"SHA512",
		"HAS160",
		"MDC2"
	};

    public static final int HASH_MD5     = 0x00;
    public static final int HASH_SHA1    = 0x01;
    public static final int HASH_SHA224  = 0x02;
    public static final int HASH_SHA256  = 0x03;
    public static final int HASH_SHA384  = 0x04;
    public static final int HASH_SHA512  = 0x05;
    public static final int HASH_HAS160  = 0x06;
    public static final int HASH_MDC2  = 0x07;


	/**
	 * Digest sizes in bytes; for example, SHA256 gives 32 bytes (256 bits).
	 */
	public static final int HASH_MD5_DIGEST_LENGTH = 16;
	public static final int HASH_SHA1_DIGEST_LENGTH = 20;
	public static final int HASH_SHA224_DIGEST_LENGTH = 28;
	public static final int HASH_SHA256_DIGEST_LENGTH = 32;
	public static final int HASH_SHA384_DIGEST_LENGTH = 48;
	public static final int HASH_SHA512_DIGEST_LENGTH = 64;
	public static final int HASH_HAS160_DIGEST_LENGTH = 20;
	public static final int HASH_MDC2_DIGEST_LENGTH = 16;
	
    /**
     * Kept in the same order as LIST_HASH_STRING, so the HASH_ codes also index this list.
     */
    public static final String []   LIST_HMAC_STRING = {
    	"HMAC_MD5",
    	"HMAC_SHA1",
    	"HMAC_SHA224",
    	"HMAC_SHA256",
    	"HMAC_SHA384",
    	"HMAC_SHA512",
    	"HMAC_HAS160",
    	"HMAC_MDC2"
    };

	/**
	 * The symmetric sphere constructors accept any index 0..6 of this list and store the name as
	 * given.
	 */
	public static final String [] LIST_CIPHER_PADDING_STRING=
	{
		"NoPadding",
		"PKCS5Padding",
		"ONEANDZEROSPadding",
		"CTSPadding",
		"ZEROPadding",
		"PKCS1Padding",
		"OAEPPadding"
	};

	public static final int PADDING_NO = 0x00;
	public static final int PADDING_PKCS5 = 0x01;
	public static final int PADDING_ONEANDZEROS = 0x02;
	public static final int PADDING_CTS = 0x03;
	public static final int PADDING_ZERO = 0x04;
	public static final int PADDING_PKCS1 = 0x05;
	public static final int PADDING_OAEP = 0x06;

	/**
	 * Block sizes in bytes. DerivenCipher's default constructor uses the same length, 16, for its
	 * IV.
	 */
	public static final int BLOCK_SIZE_SEED = 16;
	public static final int BLOCK_SIZE_ARIA = 16;
	public static final int BLOCK_SIZE_AES = 16;	
}
