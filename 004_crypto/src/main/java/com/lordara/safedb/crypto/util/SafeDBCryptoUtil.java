/*
 * Translates Java-style algorithm names, modes, paddings and key/IV byte arrays into the integer
 * codes used by a native crypto layer. getJNIProcType is the main entry point. It turns the key
 * and IV lengths into size codes and picks a base algorithm number and operation kind from the
 * exact name. It then has getJNIAlgorithmNumber check that the size pair is allowed for that
 * algorithm, which returns the final native number or throws. getPaddingByMode derives a padding
 * name from a mode, and getJNIModeNumber and getJNIPaddingNumber map mode and padding names to
 * their own codes. All methods are static and keep no state.
 */
package com.lordara.safedb.crypto.util;

import com.lordara.safedb.crypto.exception.SafeDBCryptoException;

public class SafeDBCryptoUtil {
	/**
	 * Matching is case-insensitive, so "cbc" or "Ecb" also get PKCS5Padding. The literal text
	 * "null" is handled like a block mode, while a null reference throws NullPointerException.
	 * Every other mode, including CFB, OFB, CTR and unknown strings, gets NoPadding, and the
	 * initial assignment is always overwritten.
	 */
	public static String getPaddingByMode (String mode) {
		String returnValue = "PKCS5Padding";
		
		if ( mode.equalsIgnoreCase("null") || mode.equalsIgnoreCase("CBC") || mode.equalsIgnoreCase("ECB") ) {
			returnValue = "PKCS5Padding";
		} else {
			returnValue = "NoPadding";
		}
		
		return returnValue;
	}
	
    // [0]: 1 = symmetric cipher, 2 = digest, 3 = HMAC; [1]: native algorithm number
    public static int[] getJNIProcType(String algorithm, byte[] key, byte[] iv) throws SafeDBCryptoException {
        // Size codes are computed before the name is checked, and names must match exactly, case
        // included; an unknown name throws. Example: "AES" with a 32-byte key and 16-byte IV gives
        // key code 5 and IV code 3, so the result is {1, 343}. "SHA256" with a null key and IV
        // gives {2, 2004}.
        int returnCipher[] = new int[2];
        int keyNumber = getJNIKeyNumber(key);
        int ivNumber = getJNIIVNumber(iv);

        if (algorithm.equals("SEED")) {
            returnCipher[0] = 1;
            returnCipher[1] = getJNIAlgorithmNumber(1, keyNumber, ivNumber);
        } else if (algorithm.equals("ARIA")) {
            returnCipher[0] = 1;
            returnCipher[1] = getJNIAlgorithmNumber(2, keyNumber, ivNumber);
        } else if (algorithm.equals("AES")) {
            returnCipher[0] = 1;
            returnCipher[1] = getJNIAlgorithmNumber(3, keyNumber, ivNumber);
        } else if (algorithm.equals("DES")) {
            returnCipher[0] = 1;
            returnCipher[1] = getJNIAlgorithmNumber(4, keyNumber, ivNumber);
        } else if (algorithm.equals("DESede")) {
            returnCipher[0] = 1;
            returnCipher[1] = getJNIAlgorithmNumber(5, keyNumber, ivNumber);
        } else if (algorithm.equals("MD5")) {
            returnCipher[0] = 2;
            returnCipher[1] = getJNIAlgorithmNumber(2001, keyNumber, ivNumber);
        } else if (algorithm.equals("SHA1")) {
            returnCipher[0] = 2;
            returnCipher[1] = getJNIAlgorithmNumber(2002, keyNumber, ivNumber);
        } else if (algorithm.equals("SHA224")) {
            returnCipher[0] = 2;
            returnCipher[1] = getJNIAlgorithmNumber(2003, keyNumber, ivNumber);
        } else if (algorithm.equals("SHA256")) {
            returnCipher[0] = 2;
            returnCipher[1] = getJNIAlgorithmNumber(2004, keyNumber, ivNumber);
        } else if (algorithm.equals("SHA384")) {
            returnCipher[0] = 2;
            returnCipher[1] = getJNIAlgorithmNumber(2005, keyNumber, ivNumber);
        } else if (algorithm.equals("SHA512")) {
            returnCipher[0] = 2;
            returnCipher[1] = getJNIAlgorithmNumber(2006, keyNumber, ivNumber);
        } else if (algorithm.equals("HAS160")) {
            returnCipher[0] = 2;
            returnCipher[1] = getJNIAlgorithmNumber(2007, keyNumber, ivNumber);
        } else if (algorithm.equals("MDC2")) {
            returnCipher[0] = 2;
            returnCipher[1] = getJNIAlgorithmNumber(2008, keyNumber, ivNumber);
        } else if (algorithm.equals("HMACwithMD5")) {
            returnCipher[0] = 3;
            returnCipher[1] = getJNIAlgorithmNumber(3001, keyNumber, ivNumber);
        } else if (algorithm.equals("HMACwithSHA1")) {
            returnCipher[0] = 3;
            returnCipher[1] = getJNIAlgorithmNumber(3002, keyNumber, ivNumber);
        } else if (algorithm.equals("HMACwithSHA224")) {
            returnCipher[0] = 3;
            returnCipher[1] = getJNIAlgorithmNumber(3003, keyNumber, ivNumber);
        } else if (algorithm.equals("HMACwithSHA256")) {
            returnCipher[0] = 3;
            returnCipher[1] = getJNIAlgorithmNumber(3004, keyNumber, ivNumber);
        } else if (algorithm.equals("HMACwithSHA384")) {
            returnCipher[0] = 3;
            returnCipher[1] = getJNIAlgorithmNumber(3005, keyNumber, ivNumber);
        } else if (algorithm.equals("HMACwithSHA512")) {
            returnCipher[0] = 3;
            returnCipher[1] = getJNIAlgorithmNumber(3006, keyNumber, ivNumber);
        } else if (algorithm.equals("HMACwithHAS160")) {
            returnCipher[0] = 3;
            returnCipher[1] = getJNIAlgorithmNumber(3007, keyNumber, ivNumber);
        } else if (algorithm.equals("HMACwithMDC2")) {
            returnCipher[0] = 3;
            returnCipher[1] = getJNIAlgorithmNumber(3008, keyNumber, ivNumber);
        } else {
            throw new SafeDBCryptoException("No Such Algorithm : " + algorithm);
        }
        return returnCipher;
    }

    /**
     * Unlike getPaddingByMode, this comparison is case-sensitive, so "cbc" throws here even though
     * it gets PKCS5Padding there. The starting value 1 is only a placeholder, since each branch
     * either assigns or throws.
     */
    public static int getJNIModeNumber(String mode) throws SafeDBCryptoException {
    	int returnMode = 1;
        if (mode.equals("CBC")) {
            returnMode = 1;
        } else if (mode.equals("ECB")) {
            returnMode = 2;
        } else if (mode.equals("CFB")) {
            returnMode = 3;
        } else if (mode.equals("OFB")) {
            returnMode = 4;
        } else if (mode.equals("CTR")) {
            returnMode = 5;
        } else {
        	throw new SafeDBCryptoException("No Such Mode : " + mode);
        }
        return returnMode;
    }

    /**
     * Accepts exactly the two strings getPaddingByMode can return, mapping NoPadding to 1 and
     * PKCS5Padding to 0; any other spelling or case throws.
     */
    public static int getJNIPaddingNumber(String padding) throws SafeDBCryptoException {
    	int returnMode = 1;
        if (padding.equals("NoPadding")) {
            returnMode = 1;
        } else if (padding.equals("PKCS5Padding")) {
            returnMode = 0;
        } else {
        	throw new SafeDBCryptoException("No Such Padding : " + padding);
        }
        return returnMode;
    }
    
    /**
     * Validates the key and IV size codes for a base algorithm and returns the native number.
     * Every caller passes one of the listed case values, so the starting value 123 is returned
     * only through the SEED case. Block ciphers map each allowed size pair to a fixed three-digit
     * number, while digests and HMACs return the base number unchanged. A disallowed pair throws,
     * with the base number and both size codes in the message.
     */
    private static int getJNIAlgorithmNumber(int algorithmNumber, int keyNumber, int ivNumber) throws SafeDBCryptoException {
    	int returnMode = 123;
    	switch ( algorithmNumber ){
			case 1 :
				// SEED accepts only a 16-byte key with a 16-byte IV.
				if (keyNumber == 3 && ivNumber == 3) {
	                returnMode = 123;
	            } else {
	            	throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check " +
	            			"Support Algorithm("+algorithmNumber+"), Key("+keyNumber+"), IV("+ivNumber+")");
	            }
				break;
			case 2 :
				// ARIA, and AES in case 3, accept 16-, 24- or 32-byte keys but only a 16-byte IV;
				// for example, a 24-byte ARIA key gives 233.
				if (keyNumber == 3 && ivNumber == 3) {
	                returnMode = 223;
	            } else if (keyNumber == 4 && ivNumber == 3) {
	            	returnMode = 233;
	            } else if (keyNumber == 5 && ivNumber == 3) {
	            	returnMode = 243;
	            } else {
	            	throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check " +
	            			"Support Algorithm("+algorithmNumber+"), Key("+keyNumber+"), IV("+ivNumber+")");
	            }
				break;
			case 3 :
				if (keyNumber == 3 && ivNumber == 3) {
	                returnMode = 323;
	            } else if (keyNumber == 4 && ivNumber == 3) {
	            	returnMode = 333;
	            } else if (keyNumber == 5 && ivNumber == 3) {
	            	returnMode = 343;
	            } else {
	            	throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check " +
	            			"Support Algorithm("+algorithmNumber+"), Key("+keyNumber+"), IV("+ivNumber+")");
	            }
				break;
			case 4 :
				// DES needs both an 8-byte key and an 8-byte IV.
				if (keyNumber == 2 && ivNumber == 2) {
	                returnMode = 412;
	            } else {
	            	throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check " +
	            			"Support Algorithm("+algorithmNumber+"), Key("+keyNumber+"), IV("+ivNumber+")");
	            }
				break;
			case 5 :
				// DESede needs a 24-byte key and an 8-byte IV; a 16-byte key gets code 3 and is
				// rejected.
				if (keyNumber == 4 && ivNumber == 2) {
	                returnMode = 542;
	            } else {
	            	throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check " +
	            			"Support Algorithm("+algorithmNumber+"), Key("+keyNumber+"), IV("+ivNumber+")");
	            }
				break;
			case 2001 :
			case 2002 :
			case 2003 :
			case 2004 :
			case 2005 :
			case 2006 :
			case 2007 :
			case 2008 :
				// digests take neither key nor IV
				if (keyNumber == 1 && ivNumber == 1) {
					returnMode = algorithmNumber;
				} else {
					throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check " +
							"Support Algorithm("+algorithmNumber+"), Key("+keyNumber+"), IV("+ivNumber+")");
				}
				break;
			case 3001 :
			case 3002 :
			case 3003 :
			case 3004 :
			case 3005 :
			case 3006 :
			case 3007 :
			case 3008 :
				// HMACs take a 16-byte key and no IV
				if (keyNumber == 3 && ivNumber == 1) {
					returnMode = algorithmNumber;
				} else {
					throw new SafeDBCryptoException("Unknown Algorithm, key length, iv length. please check " +
							"Support Algorithm("+algorithmNumber+"), Key("+keyNumber+"), IV("+ivNumber+")");
				}
				break;
		}
		
		return returnMode;
    }
    
    // 1 = none, 2 = 8 bytes, 3 = 16 bytes, 4 = 24 bytes, 5 = 32 bytes
    private static int getJNIKeyNumber(byte[] key) {
        // Null, empty, and any length outside the four listed sizes, such as 20 bytes, all leave
        // code 1, because the switch has no default.
        int returnJNINumber = 1;
        if (key == null || key.length == 0) {
            returnJNINumber = 1;
        } else {
            switch (key.length) {
                case 8: {
                    returnJNINumber = 2;
                    break;
                }
                case 16: {
                    returnJNINumber = 3;
                    break;
                }
                case 24: {
                    returnJNINumber = 4;
                    break;
                }
                case 32: {
                    returnJNINumber = 5;
                    break;
                }
            }
        }
        return returnJNINumber;
    }

    /**
     * Uses the same size codes as getJNIKeyNumber, so a 12-byte IV is reported as code 1, the same
     * as no IV.
     */
    private static int getJNIIVNumber(byte[] iv) {
        int returnJNINumber = 1;
        if (iv == null || iv.length == 0) {
            returnJNINumber = 1;
        } else {
            switch (iv.length) {
                case 8: {
                    returnJNINumber = 2;
                    break;
                }
                case 16: {
                    returnJNINumber = 3;
                    break;
                }
                case 24: {
                    returnJNINumber = 4;
                    break;
                }
                case 32: {
                    returnJNINumber = 5;
                    break;
                }
            }
        }
        return returnJNINumber;
    }
}
