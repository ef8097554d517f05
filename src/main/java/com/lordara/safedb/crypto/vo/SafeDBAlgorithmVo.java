/*
 * Mutable holder that pairs a java.security.Key with an IvParameterSpec and an algorithm string.
 * Every field starts null, and each setter stores the given reference as is, without checks or
 * copies.
 */
package com.lordara.safedb.crypto.vo;

import com.lordara.cryptox.spec.IvParameterSpec;

import java.security.Key;

public class SafeDBAlgorithmVo {
	private Key algkey = null;

	private IvParameterSpec algiv = null;

	/**
	 * Only setInput_algorithm sets this string, and nothing here checks its format.
	 */
	private String input_algorithm = null;

	public Key getAlgkey() {
		return algkey;
	}

	public void setAlgkey(Key algkey) {
		this.algkey = algkey;
	}

	public IvParameterSpec getAlgiv() {
		return algiv;
	}

	public void setAlgiv(IvParameterSpec algiv) {
		this.algiv = algiv;
	}

	public String getInput_algorithm() {
		return input_algorithm;
	}

	public void setInput_algorithm(String input_algorithm) {
		this.input_algorithm = input_algorithm;
	}

}
