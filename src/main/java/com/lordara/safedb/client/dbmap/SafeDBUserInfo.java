/*
 * Plain holder for one user's ID, credentials, token and database endpoint, with no validation in
 * any setter.
 */
package com.lordara.safedb.client.dbmap;

/**
 * A SafeDB user of the user-info XML: the SafeDBUser, AUTH and DB attributes, set by name.
 */
public class SafeDBUserInfo {

	private String id;
	private String password;
	private String token;
	private String ip;
	/**
	 * Kept as text, with no check here that it is numeric.
	 */
	private String port;
	private String sid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
