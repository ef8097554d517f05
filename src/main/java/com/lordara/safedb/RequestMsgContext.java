package com.lordara.safedb;

/**
 * 각 record 업데이트 또는 인서트시 현재 레코드가 암호화 대상 컬럼인지 정보를 가지고 있다.
 * 암호화 대상 데이터인 경우 암호화를 위한 정보를 가지고 있다.
 * 
 */
public class RequestMsgContext {

	private SafeDBAccess safeDBAccess = null;
	private CrypticInfo crypticInfo = null;

	/**
	 * The getters dereference both arguments without checks, so neither may be null if those
	 * getters are used.
	 */
	public RequestMsgContext(SafeDBAccess safeDBAccess, CrypticInfo crypticInfo) {
		this.safeDBAccess = safeDBAccess;
		this.crypticInfo = crypticInfo;
	}

	public SafeDBAccess getSafeDBAccess() {
		return safeDBAccess;
	}

	public CrypticInfo getCrypticInfo() {
		return crypticInfo;
	}

	/**
	 * These values are read from safeDBAccess at call time, so they reflect its id and nonce as
	 * they stand after login.
	 */
	public String getSafeDBUserID() {
		return this.safeDBAccess.getId();
	}

	public byte[] getNonce() {
		return this.safeDBAccess.getNonce();
	}

	public String getDbmsIp() {
		return this.safeDBAccess.getDbms_ip();
	}

	public int getDbmsPort() {
		return this.safeDBAccess.getDbms_port();
	}

	public String getDbmsSid() {
		return this.safeDBAccess.getDbms_sid();
	}

	public String getTableName() {
		return this.crypticInfo.getTable();
	}

	public String getColumnName() {
		return this.crypticInfo.getColumn();
	}

	public byte[] getMsg() {
		return this.crypticInfo.getData();
	}

}
