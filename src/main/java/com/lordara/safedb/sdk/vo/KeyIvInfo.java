/*
 * Groups one key record: a sequence string, key and IV bytes, start and expiry date strings and a
 * status string, each with a plain getter and setter.
 */
package com.lordara.safedb.sdk.vo;

public class KeyIvInfo {

	private String uSeq;
	/**
	 * The byte arrays are stored and returned as the same references, so changing an array after
	 * setuKey or getuKey changes what this object holds.
	 */
	private byte[] uKey;
	private byte[] uIv;
	private String uStartDt;
	private String uExpiryDt;
	private String uKeyStatus;

	public String getuSeq() {
		return uSeq;
	}

	public void setuSeq(String uSeq) {
		this.uSeq = uSeq;
	}

	public byte[] getuKey() {
		return uKey;
	}

	public void setuKey(byte[] uKey) {
		this.uKey = uKey;
	}

	public byte[] getuIv() {
		return uIv;
	}

	public void setuIv(byte[] uIv) {
		this.uIv = uIv;
	}

	public String getuStartDt() {
		return uStartDt;
	}

	public void setuStartDt(String uStartDt) {
		this.uStartDt = uStartDt;
	}

	public String getuExpiryDt() {
		return uExpiryDt;
	}

	public void setuExpiryDt(String uExpiryDt) {
		this.uExpiryDt = uExpiryDt;
	}

	public String getuKeyStatus() {
		return uKeyStatus;
	}

	public void setuKeyStatus(String uKeyStatus) {
		this.uKeyStatus = uKeyStatus;
	}
	
}
