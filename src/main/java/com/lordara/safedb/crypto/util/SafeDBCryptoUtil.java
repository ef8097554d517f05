/*
 * Translates cipher, digest and HMAC algorithm names, block modes, paddings and key and IV byte
 * lengths into integer codes. getJNIProcType first reduces the key and IV to length codes and
 * picks a base number from the algorithm name. It then lets getJNIAlgorithmNumber check that the
 * key and IV lengths suit that algorithm and produce the final code. Unknown algorithm names,
 * unknown paddings and unsupported length combinations raise SafeDBCryptoException. Unknown modes
 * instead get a sentinel or default value, and nothing is thrown. No state is shared, so the
 * methods can be called in any order.
 */
package com.lordara.safedb.crypto.util;

import com.lordara.safedb.crypto.exception.SafeDBCryptoException;

public class SafeDBCryptoUtil {

	public static String getPaddingByMode(String mode) {
		// The string "null" and the modes CBC and ECB, compared without case, get PKCS5Padding.
		// Every other mode, such as CTR, gets NoPadding. A null mode reference throws
		// NullPointerException.
		String returnValue = "PKCS5Padding";
		
		if(mode.equalsIgnoreCase("null") || mode.equalsIgnoreCase("CBC") || mode.equalsIgnoreCase("ECB")) {
			returnValue = "PKCS5Padding";
		} else {
			returnValue = "NoPadding";
		}
		
		return returnValue;
	}
	
	/**
	 * Returns { process type (1: cipher, 2: message digest, 3: HMAC), JNI algorithm number }.
	 */
	public static int[] getJNIProcType(String algorithm, byte[] key, byte[] iv) throws SafeDBCryptoException {
		// Length codes are computed before the name is checked, so even digest calls go through
		// them. Names are matched exactly and are case-sensitive.
		int[] returnCipher = new int[2];
		int keyNumber = getJNIKeyNumber(key);
		int ivNumber = getJNIIVNumber(iv);
		
		// Worked example: "AES" with a 16-byte key and a 16-byte IV gives key code 3 and IV code
		// 3, so getJNIAlgorithmNumber(3, 3, 3) returns 323 and the result is {1, 323}.
		if(algorithm.equals("SEED")) {
			returnCipher[0] = 1;
			returnCipher[1] = getJNIAlgorithmNumber(1, keyNumber, ivNumber);
		} else if(algorithm.equals("ARIA")) {
			returnCipher[0] = 1;
			returnCipher[1] = getJNIAlgorithmNumber(2, keyNumber, ivNumber);
		} else if(algorithm.equals("AES")) {
			returnCipher[0] = 1;
			returnCipher[1] = getJNIAlgorithmNumber(3, keyNumber, ivNumber);
		} else if(algorithm.equals("DES")) {
			returnCipher[0] = 1;
			returnCipher[1] = getJNIAlgorithmNumber(4, keyNumber, ivNumber);
		} else if(algorithm.equals("DESede")) {
			returnCipher[0] = 1;
			returnCipher[1] = getJNIAlgorithmNumber(5, keyNumber, ivNumber);
		} else if(algorithm.equals("MD5")) {
			// Worked example: "SHA256" with a null key and IV gives codes 1 and 1, so the result
			// is {2, 2004}.
			returnCipher[0] = 2;
			returnCipher[1] = getJNIAlgorithmNumber(2001, keyNumber, ivNumber);
		} else if(algorithm.equals("SHA1")) {
			returnCipher[0] = 2;
			returnCipher[1] = getJNIAlgorithmNumber(2002, keyNumber, ivNumber);
		} else if(algorithm.equals("SHA224")) {
			returnCipher[0] = 2;
			returnCipher[1] = getJNIAlgorithmNumber(2003, keyNumber, ivNumber);
		} else if(algorithm.equals("SHA256")) {
			returnCipher[0] = 2;
			returnCipher[1] = getJNIAlgorithmNumber(2004, keyNumber, ivNumber);
		} else if(algorithm.equals("SHA384")) {
			returnCipher[0] = 2;
			returnCipher[1] = getJNIAlgorithmNumber(2005, keyNumber, ivNumber);
		} else if(algorithm.equals("SHA512")) {
			returnCipher[0] = 2;
			returnCipher[1] = getJNIAlgorithmNumber(2006, keyNumber, ivNumber);
		} else if(algorithm.equals("HAS160")) {
			returnCipher[0] = 2;
			returnCipher[1] = getJNIAlgorithmNumber(2007, keyNumber, ivNumber);
		} else if(algorithm.equals("MDC2")) {
			returnCipher[0] = 2;
			returnCipher[1] = getJNIAlgorithmNumber(2008, keyNumber, ivNumber);
		} else if(algorithm.equals("HMACwithMD5")) {
			// Worked example: "HMACwithSHA1" with a 16-byte key and no IV gives {3, 3002}.
			returnCipher[0] = 3;
			returnCipher[1] = getJNIAlgorithmNumber(3001, keyNumber, ivNumber);
		} else if(algorithm.equals("HMACwithSHA1")) {
			returnCipher[0] = 3;
			returnCipher[1] = getJNIAlgorithmNumber(3002, keyNumber, ivNumber);
		} else if(algorithm.equals("HMACwithSHA224")) {
			returnCipher[0] = 3;
			returnCipher[1] = getJNIAlgorithmNumber(3003, keyNumber, ivNumber);
		} else if(algorithm.equals("HMACwithSHA256")) {
			returnCipher[0] = 3;
			returnCipher[1] = getJNIAlgorithmNumber(3004, keyNumber, ivNumber);
		} else if(algorithm.equals("HMACwithSHA384")) {
			returnCipher[0] = 3;
			returnCipher[1] = getJNIAlgorithmNumber(3005, keyNumber, ivNumber);
		} else if(algorithm.equals("HMACwithSHA512")) {
			returnCipher[0] = 3;
			returnCipher[1] = getJNIAlgorithmNumber(3006, keyNumber, ivNumber);
		} else if(algorithm.equals("HMACwithHAS160")) {
			returnCipher[0] = 3;
			returnCipher[1] = getJNIAlgorithmNumber(3007, keyNumber, ivNumber);
		} else if(algorithm.equals("HMACwithMDC2")) {
			returnCipher[0] = 3;
			returnCipher[1] = getJNIAlgorithmNumber(3008, keyNumber, ivNumber);
		} else {
			throw new SafeDBCryptoException("No Such Algorithm : " + algorithm);
		}
		
		return returnCipher;
	}
	
	public static int getJNIModeNumber(String mode) throws SafeDBCryptoException {
		// A mode outside the five listed returns -999999999 instead of throwing.
		int returnMode = -999999999;
		
		if(mode.equals("CBC")) {
			returnMode = 1;
		} else if(mode.equals("ECB")) {
			returnMode = 2;
		} else if(mode.equals("CFB")) {
			returnMode = 3;
		} else if(mode.equals("OFB")) {
			returnMode = 4;
		} else if(mode.equals("CTR")) {
			returnMode = 5;
		}
		
		return returnMode;
	}
	
	public static int getJNIPaddingNumber(String padding) throws SafeDBCryptoException {
		// NoPadding maps to 1 and PKCS5Padding maps to 0. Any other string throws.
		int returnMode = 1;
		
		if(padding.equals("NoPadding")) {
			returnMode = 1;
		} else if(padding.equals("PKCS5Padding")) {
			returnMode = 0;
		} else {
			throw new SafeDBCryptoException("No Such Padding : " + padding);
		}
		
		return returnMode;
	}
	
	public static int getJNIOPEFPE(String mode) {
		// OPE and the three FPE names map to 723 through 726. Any other string returns 1.
		int returnMode = 1;

		if(mode.equals("OPE")) {
			returnMode = 723;
		} else if(mode.equals("FPE_ASCII")) {
			returnMode = 724;
		} else if(mode.equals("FPE_ENG")) {
			returnMode = 725;
		} else if(mode.equals("FPE_NUMBER")) {
			returnMode = 726;
		}

		return returnMode;
	}
	
	
	private static int getJNIAlgorithmNumber(int algorithmNumber, int keyNumber, int ivNumber)
																		throws SafeDBCryptoException {
		
		// This initial value is returned for any algorithm number that matches no case.
		// getJNIProcType passes only numbers that do match a case.
		int returnMode = 123;
		
		switch(algorithmNumber) {
			/**
			 * Symmetric Key Algorithm
			 */
			case 1 :
				// SEED accepts only a 16-byte key with a 16-byte IV.
				if(keyNumber == 3 &&
					ivNumber == 3) {
					/**SEED 계열*/
					returnMode = 123;
				} else {
					throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check Support Algorithm(" + algorithmNumber + "), Key(" + keyNumber + "), IV(" + ivNumber + ")");
				}
				break;
			case 2 :
				// For ARIA and AES, the middle digit of the result follows the key code: 16, 24
				// and 32-byte keys give 223, 233 and 243 for ARIA. The IV must always be 16 bytes.
				if(keyNumber == 3 &&
					ivNumber == 3) {
					/**ARIA 128 계열*/
					returnMode = 223;
				} else if(keyNumber == 4 &&
					ivNumber == 3) {
					/**ARIA 192 계열*/
					returnMode = 233;
				} else if(keyNumber == 5 &&
						ivNumber == 3) {
					/**ARIA 256 계열*/
					returnMode = 243;
				} else {
					throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check Support Algorithm(" + algorithmNumber + "), Key(" + keyNumber + "), IV(" + ivNumber + ")");
				}
				break;
			case 3 :
				if(keyNumber == 3 &&
					ivNumber == 3) {
					/**AES 128 계열*/
					returnMode = 323;
				} else if(keyNumber == 4 &&
					ivNumber == 3) {
					/**AES 192 계열*/
					returnMode = 333;
				} else if(keyNumber == 5 &&
						ivNumber == 3) {
					/**AES 256 계열*/
					returnMode = 343;
				} else {
					throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check Support Algorithm(" + algorithmNumber + "), Key(" + keyNumber + "), IV(" + ivNumber + ")");
				}
				break;
			case 4 :
				// DES needs an 8-byte key and an 8-byte IV, giving 412.
				if(keyNumber == 2 &&
					ivNumber == 2) {
					/**DES 계열*/
					returnMode = 412;
				} else {
					throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check Support Algorithm(" + algorithmNumber + "), Key(" + keyNumber + "), IV(" + ivNumber + ")");
				}
				break;
			case 5 :
				// DESede needs a 24-byte key and an 8-byte IV, giving 542.
				if(keyNumber == 4 &&
					ivNumber == 2) {
					/**DESede 계열*/
					returnMode = 542;
				} else {
					throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check Support Algorithm(" + algorithmNumber + "), Key(" + keyNumber + "), IV(" + ivNumber + ")");
				}
				break;

			/**
			 * message Digest Algorithm
			 */
			case 2001:
			case 2003:
			case 2005:
			case 2008:
				// Digests require that both key and IV be absent or empty. The base number is
				// returned unchanged as the final code.
				if(keyNumber == 1 &&
					ivNumber == 1) {
					returnMode = algorithmNumber;
				} else {
					throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check Support Algorithm(" + algorithmNumber + "), Key(" + keyNumber + "), IV(" + ivNumber + ")");
				}
				break;

			/**
			 * message Digest Algorithm
			 */
			case 2002:
			case 2004:
			case 2006:
			case 2007:
				// Same rule as the other digest group: no key and no IV, and the number is
				// returned unchanged.
				if(keyNumber == 1 &&
					ivNumber == 1) {
					returnMode = algorithmNumber;
				} else {
					throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check Support Algorithm(" + algorithmNumber + "), Key(" + keyNumber + "), IV(" + ivNumber + ")");
				}
				break;
				
			/**
			 * HMAC Algorithm
			 */
			case 3001:
			case 3003:
			case 3005:
			case 3008:
				// HMAC requires a 16-byte key and no IV. The number is returned unchanged.
				if(keyNumber == 3 &&
					ivNumber == 1) {
					returnMode = algorithmNumber;
				} else {
					throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check Support Algorithm(" + algorithmNumber + "), Key(" + keyNumber + "), IV(" + ivNumber + ")");
				}
				break;
				
			/**
			 * HMAC Algorithm
			 */
			case 3002:
			case 3004:
			case 3006:
			case 3007:
				// Same HMAC rule: a 16-byte key and no IV.
				if(keyNumber == 3 &&
					ivNumber == 1) {
					returnMode = algorithmNumber;
				} else {
					throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check Support Algorithm(" + algorithmNumber + "), Key(" + keyNumber + "), IV(" + ivNumber + ")");
				}
				break;
		}
		
		return returnMode;
	}
	
	// Key length code: 1 none, 2 8 bytes, 3 16 bytes, 4 24 bytes, 5 32 bytes
	private static int getJNIKeyNumber(byte[] key) {
		int returnJNINumber = 1;
		
		if(key == null || key.length == 0) {
			/**
			 * No key, as used by message digest algorithms
			 */
			returnJNINumber = 1;
		} else {
			// A non-empty key of any other length, for example 20 bytes, keeps code 1 just like no
			// key. So a digest call accepts such a key, while an HMAC call with it throws in
			// getJNIAlgorithmNumber.
			switch(key.length) {
			case 8 :
				returnJNINumber = 2;
				break;
			case 16 :
				returnJNINumber = 3;
				break;
			case 24 :
				returnJNINumber = 4;
				break;
			case 32 :
				returnJNINumber = 5;
				break;
			}
		}
		
		return returnJNINumber;
	}
	
	// IV length code: 1 none, 2 8 bytes, 3 16 bytes, 4 24 bytes, 5 32 bytes
	private static int getJNIIVNumber(byte[] iv) {
		int returnJNINumber = 1;
		
		if(iv == null || iv.length == 0) {
			/**
			 * No IV, as used by message digest and HMAC algorithms
			 */
			returnJNINumber = 1;
		} else {
			// Unlisted IV lengths also fall back to 1. For example, a 12-byte IV with AES gives
			// code 1 instead of the required 3, so the combination is rejected.
			switch(iv.length) {
			case 8 :
				returnJNINumber = 2;
				break;
			case 16 :
				returnJNINumber = 3;
				break;
			case 24 :
				returnJNINumber = 4;
				break;
			case 32 :
				returnJNINumber = 5;
				break;
			}
		}
		
		return returnJNINumber;
	}
}
