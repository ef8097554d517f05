/*
 * Holds one user's login settings as plain strings with no checks or defaults, so every field
 * stays null until its setter runs.
 */
package com.lordara.safedb.sdk.vo;

/**
 * A SafeDB user of the SDK settings (SafeDBUser, AUTH and DB elements).
 */
public class SafeDBUserInfo {

	private String id;
	private String sdkName;
	private String password;
	private String amhoType;
	private String ip;
	/**
	 * The port is kept as a string; nothing here parses or range-checks it.
	 */
	private String port;
	private String sid;
	private String className;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSdkName() {
		return sdkName;
	}

	public void setSdkName(String sdkName) {
		this.sdkName = sdkName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAmhoType() {
		return amhoType;
	}

	public void setAmhoType(String amhoType) {
		this.amhoType = amhoType;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
