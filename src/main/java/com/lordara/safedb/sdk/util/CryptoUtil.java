/*
 * Provides pieces for M partial data: a SHA256 hash through a SafeDBCrypto built on each call from
 * the caller's module type, a fixed-width decimal length field, and XOR masking. The static crypto
 * field is overwritten on every hash call.
 */
package com.lordara.safedb.sdk.util;

import com.lordara.safedb.crypto.SafeDBCrypto;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.sdk.exception.SafeDBDataException;
import com.lordara.safedb.sdk.vo.AuthInfo;

public class CryptoUtil {
	
	private static SafeDBCrypto crypto = null;

	/**
	 * 입력된 데이터의 해시를 생성한다.
	 *  
	 * @param authInfo
	 * @param data
	 * @return
	 * @throws SafeDBCryptoException
	 */
	public static byte[] provenHash( AuthInfo authInfo, byte[] data) throws SafeDBCryptoException {
		crypto = new SafeDBCrypto( authInfo.getCryptoModuleType() );
		return crypto.hash( SafeDBConstant.SDB_SDK_M_PROVEN_HASH_ALGORITHM, data );
	}
	
	/**
	 * 입력된 데이터의 길이를 바이트 배열로 생성한다.
	 * 
	 * @param value
	 * @return
	 * @throws SafeDBDataException
	 */
	public static byte[] getIntToLengthByte( int value ) throws SafeDBDataException{
		byte[] returnValue = null;
		String text = String.valueOf( value );
		if( text.length() > SafeDBConstant.SDB_SDK_M_PART_LENGTH_BYTE_LENGTH ){
			String maxText = "";
			for( int i=0; i<SafeDBConstant.SDB_SDK_M_PART_LENGTH_BYTE_LENGTH ; i++ ){
				maxText += "9";
			}
			throw new SafeDBDataException( "Encrypted Data is too long. Encrypted Length MAX : " + maxText );
		}else{
			// Left-pads with '0' to the width of 4, so 37 becomes "0037". 12345 exceeds the width
			// and throws earlier, with "9999" as the stated maximum.
			for(; SafeDBConstant.SDB_SDK_M_PART_LENGTH_BYTE_LENGTH - text.length() > 0; ){
				text = "0"+text;
			}
		}
		returnValue = text.getBytes();
		return returnValue;
	}

	
	/**
	 * byte xor 연산을 수행한다.
	 * @param xorCode
	 * @param key
	 * @return
	 */
	public static synchronized byte[] xCode( byte[] xorCode, byte[] key ) {

		byte[] tmp = null;
		if( key != null && key.length > 0 ) {

			tmp = new byte[ key.length ];
			
			// y cycles through xorCode and wraps to 0, so the output length equals the key length.
			// A 5-byte key with a 2-byte code uses indexes 0,1,0,1,0. A null or empty key returns
			// null.
			for ( int x=0, y=0; x < key.length; x++ ){
				tmp[x] = (byte)( key[x] ^ xorCode[y] );
				y++;
				y = (y < xorCode.length ? y :0);
			}

		} else
			System.out.println("\n @ xCode() : value is NULL. PASSED !!! ");

		return tmp;
	}
}
