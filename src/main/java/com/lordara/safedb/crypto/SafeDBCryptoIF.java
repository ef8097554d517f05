/*
 * Abstract contract that each backend returned by the getInstance calls in SafeDBCrypto fulfils.
 * It covers hashing, HMAC, random bytes, proven-mode control and symmetric encryption. Encryption
 * comes in two forms: one takes a SafeDBCipherVo description and the other a ready Cipher object.
 */
package com.lordara.safedb.crypto;

import com.lordara.cryptox.Cipher;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;

import java.util.Map;

public abstract class SafeDBCryptoIF {
	/**
	 * A public, mutable field that starts as null and is separate from the abstract getVersion and
	 * getCryptoVersion methods.
	 */
	public String VERSION = null;
	
	public abstract byte[] encrypt(SafeDBCipherVo cipherInfo,  byte[] encData) throws SafeDBCryptoException;
	
	public abstract byte[] decrypt(SafeDBCipherVo cipherInfo,  byte[] decData) throws SafeDBCryptoException;
	
	public abstract byte[] SHA1(byte[] data) throws SafeDBCryptoException;
	
	public abstract byte[] SHA256(byte[] data) throws SafeDBCryptoException;
	
	public abstract byte[] getRandByte(int len) throws SafeDBCryptoException ;
	
	public abstract byte[] hash(String hashAlgorithm, byte[] data) throws SafeDBCryptoException;

	public abstract byte[] hmac(String hmacAlgorithm, byte[] key, byte[] data) throws SafeDBCryptoException;
	
	public abstract String getVersion();
	
	/**
	 * Neither proven-mode method declares SafeDBCryptoException, so implementations cannot throw
	 * it as a checked exception.
	 */
	public abstract void changeNonProvenMode();
	
	public abstract int getProvenMode();
	
	public abstract String getCryptoVersion();
	
	public abstract void setCipherInit();
	
	public abstract void setEncCipher(SafeDBCipherVo cipherInfo, Cipher cipher) throws SafeDBCryptoException;
	
	public abstract void setDecCipher(SafeDBCipherVo cipherInfo, Cipher cipher) throws SafeDBCryptoException;
	
	/**
	 * Returns a raw Map, and its keys and value types are not fixed by this contract.
	 */
	public abstract Map makeKeyIVAlgo(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException;
	
	public abstract Map makeKeyIV(String algo_name,byte[] key, byte[] iv) throws SafeDBCryptoException;
	
	public abstract String makeAlgo(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException;
	
	public abstract Cipher getEncCipher(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException;

	public abstract Cipher getDecCipher(SafeDBCipherVo cipherInfo) throws SafeDBCryptoException;
	
	public abstract byte[] encrypt(Cipher cipher, byte[] data) throws SafeDBCryptoException;
	
	public abstract byte[] decrypt(Cipher cipher, byte[] data) throws SafeDBCryptoException;
	
}
