/*
 * Stand-in for the maker's com.lordara.cryptox.Cipher (not available): hands on to
 * javax.crypto.Cipher from the named JCA provider (see LordaraProvider).
 */
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

public class Cipher {

	public static final int ENCRYPT_MODE = javax.crypto.Cipher.ENCRYPT_MODE;
	public static final int DECRYPT_MODE = javax.crypto.Cipher.DECRYPT_MODE;

	private final javax.crypto.Cipher cipher;
	private final boolean ecb;

	private Cipher(javax.crypto.Cipher cipher) {
		this.cipher = cipher;
		this.ecb = cipher.getAlgorithm().toUpperCase().contains("/ECB");
	}

	/**
	 * The maker's names for a mode and two paddings, in the names of the standard providers; a
	 * transformation without its padding ("SEED/CBC") takes PKCS5Padding.
	 */
	private static String standardName(String transformation) {
		if (transformation.split("/").length == 2) {
			transformation = transformation + "/PKCS5Padding";
		}
		return transformation.replace("/COUNTER/", "/CTR/")
				.replace("ONEANDZEROSPadding", "ISO7816-4Padding")
				.replace("/ZEROPadding", "/ZeroBytePadding");
	}

	public static Cipher getInstance(String transformation, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		try {
			return new Cipher(javax.crypto.Cipher.getInstance(standardName(transformation), provider));
		} catch (javax.crypto.NoSuchPaddingException e) {
			throw new NoSuchPaddingException(e.getMessage());
		}
	}

	public static Cipher getInstance(String transformation)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		try {
			return new Cipher(javax.crypto.Cipher.getInstance(standardName(transformation)));
		} catch (javax.crypto.NoSuchPaddingException e) {
			throw new NoSuchPaddingException(e.getMessage());
		}
	}

	public void init(int opmode, Key key) throws InvalidKeyException {
		cipher.init(opmode, key);
	}

	/**
	 * ECB takes no IV, and an IV longer than the block (the callers pass 32 bytes for
	 * 16-byte blocks) is used for its first block's length.
	 */
	public void init(int opmode, Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (ecb) {
			cipher.init(opmode, key);
			return;
		}
		if (params instanceof IvParameterSpec) {
			byte[] iv = ((IvParameterSpec) params).getIV();
			int block = cipher.getBlockSize();
			if (block > 0 && iv.length > block) {
				params = new IvParameterSpec(Arrays.copyOf(iv, block));
			}
		}
		cipher.init(opmode, key, params);
	}

	public byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException {
		try {
			return cipher.doFinal(input);
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw new IllegalBlockSizeException(e.getMessage());
		} catch (javax.crypto.BadPaddingException e) {
			throw new BadPaddingException(e.getMessage());
		}
	}
}
