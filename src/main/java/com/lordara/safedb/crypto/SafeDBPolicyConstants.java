/*
 * Holds the shared constant table for the SafeDB crypto layer: proven-mode flags, crypto
 * implementation types, cipher type codes, algorithm, mode and padding names, key, IV and digest
 * sizes, and option keys. Every member is public static final and there is no instance state.
 * SafeDBJNICrypto switches on the CIPHER_TYPE codes and matches modes against the OPE and FPE
 * names.
 */
package com.lordara.safedb.crypto;

public class SafeDBPolicyConstants
{
	// ini_crypto API type define.
	public final static int CRYPTO_NON_PROVEN = 0;
	public final static int CRYPTO_PROVEN = 1;

	/**
	 * Each int type below has a matching string form; the string "C" has no int counterpart here.
	 */
	public final static int INI_CRYPTO_TYPE_JAVA = 1;
	public final static int INI_CRYPTO_TYPE_JNI_C = 2;

	public final static String INI_CRYPTO_TYPE_JAVA_STRING = "JAVA";
	public final static String INI_CRYPTO_TYPE_JNI_C_STRING = "JNI/C";
	public final static String INI_CRYPTO_TYPE_C_STRING = "C";

	/**
	 * encrypt uses these as case labels, which Java allows only for constant expressions, so they
	 * must stay compile-time constants with three distinct values or the switch stops compiling.
	 */
	public final static int CIPHER_TYPE_SYMMETRIC = 1;
	public final static int CIPHER_TYPE_HASH = 2;
	public final static int CIPHER_TYPE_HMAC = 3;
	
	public final static String[] TEXT_ALGORITHM_NAMES = new String[]{
	"SEED",
	"ARIA",
	"AES",
	"DES",
	"DESede",
	"HmacMD5",
	"HMACwithSHA1"
	};
	
	public final static String[] TEXT_MODE_NAMES = new String[]{
	"CBC",
	"OFB",
	"CFB",
	"ECB",
	"CTR"
	};
	
	/**
	 * The trailing numbers record each name's array index, so inserting or reordering entries
	 * shifts every later index.
	 */
	public final static String[] TEXT_PADDING_NAMES = new String[]{
	"NoPadding",           //0
	"PKCS5Padding",        //1
	"ONEANDZEROSPadding",  //2
	"CTSPadding",          //3
	"ZEROPadding",         //4
	"PKCS1Padding",        //5
	"OAEPPadding"          //6
	};

	// ALGORITHM
	public final static String ALGORITHM_SEED = "SEED";
	public final static String ALGORITHM_ARIA = "ARIA";
	public final static String ALGORITHM_AES = "AES";
	public final static String ALGORITHM_DES = "DES";
	public final static String ALGORITHM_3DES = "DESede";
	public final static String ALGORITHM_MD5 = "MD5";
	public final static String ALGORITHM_SHA1 = "SHA1";
	public final static String ALGORITHM_SHA224 = "SHA224";
	public final static String ALGORITHM_SHA256 = "SHA256";
	public final static String ALGORITHM_SHA384 = "SHA384";
	public final static String ALGORITHM_SHA512 = "SHA512";
	public final static String ALGORITHM_HAS160 = "HAS160";
	public final static String ALGORITHM_MDC2 = "MDC2";
	public final static String ALGORITHM_HMAC_MD5 = "HMACwithMD5";
	public final static String ALGORITHM_HMAC_SHA1 = "HMACwithSHA1";
	public final static String ALGORITHM_HMAC_SHA224 = "HMACwithSHA224";
	public final static String ALGORITHM_HMAC_SHA256 = "HMACwithSHA256";
	public final static String ALGORITHM_HMAC_SHA384 = "HMACwithSHA384";
	public final static String ALGORITHM_HMAC_SHA512 = "HMACwithSHA512";
	public final static String ALGORITHM_HMAC_HAS160 = "HMACwithHAS160";
	public final static String ALGORITHM_HMAC_MDC2 = "HMACwithMDC2";

	// MODE
	public final static String MODE_CBC = "CBC";
	public final static String MODE_CFB = "CFB";
	public final static String MODE_OFB = "OFB";
	public final static String MODE_ECB = "ECB";
	public final static String MODE_CTR = "CTR";
	
	/**
	 * isOpeFpe compares these with exact, case-sensitive equals, so "fpe_number" or "FPE_NUM"
	 * would not match MODE_FPE_NUM, whose value is "FPE_NUMBER".
	 */
	public final static String MODE_FPE = "FPE";
	public final static String MODE_OPE = "OPE";
	public final static String MODE_FPE_ASCII = "FPE_ASCII";
	public final static String MODE_FPE_ENG = "FPE_ENG";
	public final static String MODE_FPE_NUM = "FPE_NUMBER";

	// KEY LENGTH
	public final static int KEY_64 = 8;
	public final static int KEY_128 = 16;
	public final static int KEY_192 = 24;
	public final static int KEY_256 = 32;

	// IV
	public final static int IV_64 = 8;
	public final static int IV_128 = 16;
	public final static int IV_192 = 24;
	public final static int IV_256 = 32;

	// PADDING
	public final static String PADDING_SYMMETRIC_NO = "NoPadding";
	public final static String PADDING_SYMMETRIC_PKCS5 = "PKCS5Padding";
	public final static String PADDING_ASYMMETRIC_OAEP = "OAEPPadding";
	

	// Digest Length
	public final static int MD5_DIGEST_LENGTH = 16;
	public final static int SHA1_DIGEST_LENGTH = 20;
	public final static int SHA224_DIGEST_LENGTH = 28;
	public final static int SHA256_DIGEST_LENGTH = 32;
	public final static int SHA384_DIGEST_LENGTH = 48;
	public final static int SHA512_DIGEST_LENGTH = 64;
	public final static int HAS160_DIGEST_LENGTH = 20;
	public final static int MDC2_DIGEST_LENGTH = 16;

	public final static int M_RAND_SIZE = 4;
	/**
	 * The option keys are plain lower-case literals whose text need not match the constant name:
	 * ENC_OPTION_MD holds "md5" and ENC_OPTION_PREV_DUB holds "prev_dup".
	 */
	public final static String MASKING_OPTION = "masking";
	public final static String ENC_OPTION_RAND = "rand";
	public final static String ENC_OPTION_SUB = "enc_sub";
	public final static String ENC_OPTION_PREV_DUB = "prev_dup";
	public final static String ENC_OPTION_MD = "md5";
	public final static String ENC_OPTION_NULL = "enc_null";
	public final static String ENC_OPTION_NOPADDING = "no_padding";
	public final static String ENC_OPTION_NOBASE64 = "not_base64_encode";
	public final static String ENC_OPTION_ORDERED = "ordered";
	public final static String ENC_OPTION_ENCRYPTED = "encrypted";
	public final static String ENC_OPTION_SUB_IDX = "enc_sub_idx";
	public final static String ENC_OPTION_SUB_COL = "enc_sub_col";

	/**
	 * Built with new String, so it is a separate object from the interned literal: compare it with
	 * equals, since == against the same literal text is false.
	 */
	public final static String SafeDB_DRV = new String("72773A9A56654BBA8900C54F5F3868D9EA8F0819D313A567F07D51E1CEFC50C3");
}
