/*
 * Picks one cryptographic backend when constructed and forwards every public call unchanged to it
 * through the shared SafeDBCryptoIF type. The backend is either the JNI one or the pure Java one,
 * each taken from its getInstance call. It can be chosen by an int code or by a name. Because
 * nothing is done here beyond delegation, results, exceptions and any state all come from the
 * chosen backend.
 */
package com.lordara.safedb.crypto;

import com.lordara.cryptox.Cipher;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;

import java.util.Map;

public class SafeDBCrypto {
	/**
	 * Assigned by every constructor branch and never replaced afterwards, so all calls on one
	 * SafeDBCrypto reach the same backend object.
	 */
	private SafeDBCryptoIF crypto = null;
	/**
	 * Mirrors the choice of crypto: 2 when the JNI backend is chosen, 1 for the Java backend.
	 */
	private int cryptoType;
	
	/**
	 * Only 2 selects JNI; 1 and every other value, for example 0 or 3, fall through to the Java
	 * backend.
	 */
	public SafeDBCrypto(int type){
		if(type == 2){    //JNI/C
			cryptoType = 2;
			crypto = SafeDBJNICrypto.getInstance();
		}else if(type == 1){ //JAVA
			cryptoType = 1;
			crypto = SafeDBJAVACrypto.getInstance();
		}else{
			cryptoType = 1;
			crypto = SafeDBJAVACrypto.getInstance();
		}
	}
	
	/**
	 * Matching ignores case, so "jni/c", "C" and "c" all pick JNI, and any other text, including
	 * "", picks Java. A null type throws NullPointerException because equalsIgnoreCase is called
	 * on it.
	 */
	public SafeDBCrypto(String type){
		if(type.equalsIgnoreCase("JNI/C")){    //JNI/C
			cryptoType = 2;
			crypto = SafeDBJNICrypto.getInstance();
		}else if(type.equalsIgnoreCase("C")){    //JNI/C
			cryptoType = 2;
			crypto = SafeDBJNICrypto.getInstance();
		}else if(type.equalsIgnoreCase("JAVA")){ //JAVA
			cryptoType = 1;
			crypto = SafeDBJAVACrypto.getInstance();
		}else{
			cryptoType = 1;
			crypto = SafeDBJAVACrypto.getInstance();
		}
	}
	
	public byte[] SHA1(byte[] data) throws SafeDBCryptoException{
		return crypto.SHA1(data);
	}
	
	public byte[] SHA256(byte[] data) throws SafeDBCryptoException{
		return crypto.SHA256(data);
	}
	
	public byte[] getRandByte(int len) throws SafeDBCryptoException {
		return crypto.getRandByte(len);
	}
	
	public byte[] decrypt(SafeDBCipherVo cipherInfo, byte[] decData) throws SafeDBCryptoException{
		return crypto.decrypt(cipherInfo,decData);
	}
	
	public byte[] encrypt(SafeDBCipherVo cipherInfo,  byte[] encData) throws SafeDBCryptoException{
		return crypto.encrypt(cipherInfo,encData);
	}
	
	public byte[] hash(String hashAlgorithm, byte[] data) throws SafeDBCryptoException{
		return crypto.hash(hashAlgorithm,data);
	}

	public byte[] hmac(String hmacAlgorithm, byte[] key, byte[] data) throws SafeDBCryptoException{
		return crypto.hmac(hmacAlgorithm,key,data);
	}
	
	public int getProvenMode() throws SafeDBCryptoException {
		return crypto.getProvenMode();
	}

	public void changeNonProvenMode() throws SafeDBCryptoException {
		crypto.changeNonProvenMode();
	}
	
	public void setCipherInit() {
		crypto.setCipherInit();
		
	}

	public void setEncCipher(SafeDBCipherVo cipherInfo, Cipher cipher)
			throws SafeDBCryptoException {
		crypto.setEncCipher(cipherInfo, cipher);		
	}
	
	public void setDecCipher(SafeDBCipherVo cipherInfo, Cipher cipher)
	throws SafeDBCryptoException {
		crypto.setDecCipher(cipherInfo, cipher);		
	}

	public Map makeKeyIVAlgo(SafeDBCipherVo cipherInfo)
			throws SafeDBCryptoException {
		return crypto.makeKeyIVAlgo(cipherInfo);
	}
	
	public Map makeKeyIV(String algo_name,byte[] algorithm_key, byte[] algorithm_iv)
		throws SafeDBCryptoException {
		return crypto.makeKeyIV(algo_name,algorithm_key,algorithm_iv);
}

	public String makeAlgo(SafeDBCipherVo cipherInfo)
			throws SafeDBCryptoException {
		return crypto.makeAlgo(cipherInfo);
	}

	public Cipher getEncCipher(SafeDBCipherVo cipherInfo)
			throws SafeDBCryptoException {
		return crypto.getEncCipher(cipherInfo);
	}

	public Cipher getDecCipher(SafeDBCipherVo cipherInfo)
			throws SafeDBCryptoException {
		return crypto.getDecCipher(cipherInfo);
	}

	/**
	 * Overload that takes an already built Cipher instead of a SafeDBCipherVo; like the other
	 * form, it only passes the call to the backend.
	 */
	public byte[] encrypt(Cipher cipher, byte[] data)
			throws SafeDBCryptoException {
		return crypto.encrypt(cipher,data);
	}

	public byte[] decrypt(Cipher cipher, byte[] data)
			throws SafeDBCryptoException {
		return crypto.decrypt(cipher, data);
	}
	
}
