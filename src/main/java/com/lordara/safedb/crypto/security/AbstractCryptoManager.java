/*
 * Declares the encrypt and decrypt contract that crypto managers implement, in matching pairs: raw
 * bytes, strings with optional source and target encodings, and a variant taking an explicit key
 * and IV. Every method reports failure only as SafeDBCryptoException, so callers handle one
 * checked type whatever the underlying cipher throws.
 */
package com.lordara.safedb.crypto.security;

import com.lordara.safedb.crypto.exception.SafeDBCryptoException;

public abstract class AbstractCryptoManager {

	public abstract byte[]		encrypt(byte[] plain) throws SafeDBCryptoException;
	public abstract String		encrypt(String plain) throws SafeDBCryptoException;
	public abstract String		encrypt(String plain, String fromEncoding) throws SafeDBCryptoException;
	public abstract String		encrypt(String plain, String fromEncoding, String toEncoding) throws SafeDBCryptoException;
	public abstract byte[]		encrypt(byte[] key, byte[] iv, byte[] data) throws SafeDBCryptoException;
	public abstract byte[]		decrypt(byte[] encryped) throws SafeDBCryptoException;
	public abstract String		decrypt(String plain) throws SafeDBCryptoException;
	public abstract String		decrypt(String plain, String fromEncoding) throws SafeDBCryptoException;
	public abstract String		decrypt(String plain, String fromEncoding, String toEncoding) throws SafeDBCryptoException;
	public abstract byte[]		decrypt(byte[] key, byte[] iv, byte[] data) throws SafeDBCryptoException;
	
}
