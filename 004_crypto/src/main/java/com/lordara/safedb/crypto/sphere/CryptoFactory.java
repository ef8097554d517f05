package com.lordara.safedb.crypto.sphere;

import com.lordara.provider.crypto.LordaraProvider;

/**
 * Create the cryptographic modules for the provided algorithms.
 */
public class CryptoFactory {

	public CryptoFactory() {
		init();
	}

	/**
	 * Create the Lordara cryptographic modules.
	 * 
	 * @param proven CIPHER_PROVEN or CIPHER_NON_PROVEN; in non-proven mode the provider is additionally registered with addAsProvider(false, false).
	 */
	public CryptoFactory(int proven)
	{
		init();
		if(proven==CipherConstants.CIPHER_NON_PROVEN) LordaraProvider.addAsProvider(false, false);
	}

	/**
	 * Initialize configurations for the Lordara cryptographic module
	 * 
	 * This method is used to initialize configurations for the Lordara cryptographic module.
	 */
	public void init()
	{
		LordaraProvider.addAsProvider();
	}
	
	/**
	 * Create the Cipher modules.
	 * 
	 * @param algorithmType Cipher algorithm
	 * @param mode Cipher mode
	 * @param paddingType Cipher padding
	 * @return CipherSphere instance, or null for an unknown algorithm
	 */
	public CipherSphere createCipher(int algorithmType, int mode , int paddingType)
	{
		CipherSphere cs = null;
		switch(algorithmType)
		{
		case CipherConstants.SYMMETRIC_SEED:
			cs = new SeedCipherSphere(mode, paddingType);
			break;
		case CipherConstants.SYMMETRIC_ARIA:
			cs = new AriaCipherSphere(mode, paddingType);
			break;
		case CipherConstants.SYMMETRIC_AES:
			cs = new AesCipherSphere(mode, paddingType);
			break;
		case CipherConstants.SYMMETRIC_DES:
			cs = new DesCipherSphere(mode, paddingType);
			break;
		case CipherConstants.SYMMETRIC_TRIPLE_DES:
			cs = new DesedeCipherSphere(mode, paddingType);
			break;
		}
		return cs;
	}

	/**
	 * Create the cipher modules from an "algorithm/mode/padding" string.
	 * 
	 * For example, the input parameter should be like "SEED/CBC/PKCS5Padding". 
	 * 
	 * @param strAlgorithm 3 kinds of inputs for the cipher setting. 
	 * @return CipherSphere instance, or null if the input does not have 3 parts
	 * 
	 */
	public CipherSphere createFixedIvCipher(String strAlgorithm)
	{
		String[] algorithm = strAlgorithm.split("/");
		if(algorithm.length!=3) return null;
			
		int type=transCipherType(algorithm[0]);
		int mode=transCipherMode(algorithm[1]);
		int padding=transCipherPadding(algorithm[2]);
		
		return createCipher(type, mode, padding);
	
	}
	
	private int transCipherType(String strAlgorithmType)
	{
		int type = -1;
		for(int i=0;i<CipherConstants.LIST_SYMMECTRIC_STRING.length;i++)
		{
			if(CipherConstants.LIST_SYMMECTRIC_STRING[i].compareTo(strAlgorithmType)==0) type=i;
		}
		return type;
	}
	
	private int transCipherMode(String strAlgorithmMode)
	{
		int mode = -1;
		for(int i=0;i<CipherConstants.LIST_CIPHER_MODE_STRING.length;i++)
		{
			if(CipherConstants.LIST_CIPHER_MODE_STRING[i].compareTo(strAlgorithmMode)==0) mode=i;
		}
		return mode;
		
	}
	
	private int transCipherPadding(String strAlgorithmPadding)
	{
		int padding = -1;
		for(int i=0;i<CipherConstants.LIST_CIPHER_PADDING_STRING.length;i++)
		{
			if(CipherConstants.LIST_CIPHER_PADDING_STRING[i].compareTo(strAlgorithmPadding)==0) padding=i;
		}
		return padding;
	}
	

	
	/**
	 * Create the hash modules. 
	 * 
	 * @param algorithmType Hash algorithm
	 * @return Hash object
	 */
	public HashSphere createHash(int algorithmType)
	{
		HashSphere hs = null;
		switch(algorithmType)
		{
		case CipherConstants.HASH_MD5:
			hs = new Md5HashSphere();
			break;
		case CipherConstants.HASH_SHA1:
			hs = new Sha1HashSphere();
			break;
		case CipherConstants.HASH_SHA224:
			hs = new Sha224HashSphere();
			break;
		case CipherConstants.HASH_SHA256:
			hs = new Sha256HashSphere();
			break;
		case CipherConstants.HASH_SHA384:
			hs = new Sha384HashSphere();
			break;
		case CipherConstants.HASH_SHA512:
			hs = new Sha512HashSphere();
			break;
		case CipherConstants.HASH_HAS160:
			hs = new Has160HashSphere();
			break;
		}
		return hs;
	}

	public HashSphere createHash(String strAlgorithmType)
	{
		return createHash(transHashAlgorithm(strAlgorithmType));
	}

	private int transHashAlgorithm(String strHashType)
	{
		int algoritm = -1;
		for(int i=0;i<CipherConstants.LIST_HASH_STRING.length;i++)
		{
			if(CipherConstants.LIST_HASH_STRING[i].compareTo(strHashType)==0) algoritm=i;
		}
		return algoritm;
	}

}
