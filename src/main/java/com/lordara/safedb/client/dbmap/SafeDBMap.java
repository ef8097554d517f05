package com.lordara.safedb.client.dbmap;

import com.lordara.safedb.SafeDBAccess;
import com.lordara.safedb.SafeDBConfigManager;
import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.connect.SafeDBConnectorIF;
import com.lordara.safedb.logger.LordaraLogger;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>
 * 데이터의 암복호화 처리를 담당하는 클래스를 정의한 추상 클래스이다.
 * 
 */
public abstract class SafeDBMap {
	/** 사용자 정보 */
	protected Vector safeDBUsers = null;
	/** SafeDBAccess */
	protected Vector safeDBAccesses = null;
	/** 어플리케이션 객체 */
	protected Object appObject = null;
	/** SafeDBConfigManager */
	protected SafeDBConfigManager scm = null;
	/** SafeDBConnectorIF */
	protected SafeDBConnectorIF connector = null;

	/** logger */
	static LordaraLogger logger = LordaraLogger.getLogger(SafeDBMap.class);

	/**
	 * 사용자 정보 반환
	 * 
	 * @return safeDBUsers
	 */
	public Vector getSafeDBUsers() {
		// Returns the stored Vector itself, so changes made through it affect this object.
		return safeDBUsers;
	}

	/**
	 * 사용자 정보 설정
	 * 
	 * @param safeDBUsers 지정한 값
	 */
	public void setSafeDBUsers(Vector safeDBUsers) {
		// The Vector is stored as given, without a copy.
		this.safeDBUsers = safeDBUsers;
	}

	/**
	 * 어플리케이션 정보 설정
	 * 
	 * @param appObject 지정한 값
	 */
	public void setAppObject(Object appObject) {
		this.appObject = appObject;
	}

	/**
	 * SafeDBConfigManager 설정
	 * 
	 * @param scm 지정한 값
	 */
	public void setSafeDBConfigManager(SafeDBConfigManager scm) {
		this.scm = scm;
	}

	/**
	 * SafeDBConfigManager 반환
	 * 
	 * @return SafeDBConfigManager
	 */
	public SafeDBConfigManager getSafeDBConfigManager() {
		return scm;
	}

	/**
	 * 로그인 여부
	 * 
	 * @return 로그인 여부
	 * @throws SafeDBException 로그인 여부 확인 실패시 발생
	 */
	public abstract Boolean isLogin() throws SafeDBException;

	/**
	 * 지정된 데이터를 암호화하여 반환
	 * 
	 * @param safeID DB 이름
	 * @param data 암호화할 데이터
	 * @return 암호화된 데이터
	 * @throws SafeDBException 암호화 실패시 발생
	 */
	public abstract Object encrypt(String safeID, Object data) throws SafeDBException;

	/**
	 * Map 형태로 전달된 데이터를 암호화된 데이터를 반환
	 * 
	 * @param safeID DB 이름
	 * @param data Map 데이터
	 * @param tableName 테이블 이름
	 * @return Map 형태의 암호화된 데이터
	 * @throws SafeDBException 암호화 실패시 발생
	 */
	public abstract Map encrypt(String safeID, Map data, String tableName) throws SafeDBException;

	/**
	 * List 형태로 전달된 데이터를 암호화된 데이터를 반환
	 * 
	 * @param safeID DB 이름
	 * @param data List 데이터
	 * @return List 형태의 암호화된 데이터
	 * @throws SafeDBException 암호화 실패시 발생
	 */
	public abstract List encrypt(String safeID, List data) throws SafeDBException;

	/**
	 * List 형태로 전달된 데이터에서 컬럼별로 암호화된 데이터를 반환
	 * 
	 * @param safeID DB 이름
	 * @param data List 데이터
	 * @param tableName 테이블 이름
	 * @return List 형태의 암호화된 데이터
	 * @throws SafeDBException 암호화 실패시 발생
	 */
	public abstract List encrypt(String safeID, List data, String tableName[]) throws SafeDBException;

	/**
	 * byte[] 값에 대하여 암호화 수행하여 암호화된 byte[] 값을 반환
	 * 
	 * @param safeID DB 이름
	 * @param table 테이블 이름
	 * @param column 컬럼 이름
	 * @param data 암호화할 데이터
	 * @return 암호화된 데이터
	 * @throws SafeDBException 암호화 실패시 발생
	 */
	public abstract byte[] encrypt(String safeID, String table, String column, byte[] data) throws SafeDBException;

	/**
	 * 지정된 데이터를 복호화하여 반환
	 * 
	 * @param safeID DB 이름
	 * @param data 복호화할 데이터
	 * @return 복호화된 데이터
	 * @throws SafeDBException 복호화 실패시 발생
	 */
	public abstract Object decrypt(String safeID, Object data) throws SafeDBException;

	/**
	 * Map 형태로 전달된 데이터를 복호화된 데이터를 반환
	 * 
	 * @param safeID DB 이름
	 * @param data Map 데이터
	 * @param tableName 테이블 이름
	 * @return Map 형태의 복호화된 데이터
	 * @throws SafeDBException 복호화 실패시 발생
	 */
	public abstract Map decrypt(String safeID, Map data, String tableName) throws SafeDBException;

	/**
	 * List 형태로 전달된 데이터를 복호화된 데이터를 반환
	 * 
	 * @param safeID DB 이름
	 * @param data List 데이터
	 * @return List 형태의 복호화된 데이터
	 * @throws SafeDBException 복호화 실패시 발생
	 */
	public abstract List decrypt(String safeID, List data) throws SafeDBException;

	/**
	 * List 형태로 전달된 데이터에서 컬럼별로 복호화된 데이터를 반환
	 * 
	 * @param safeID DB 이름
	 * @param data List 데이터
	 * @param tableName 테이블 이름
	 * @return List 형태의 복호화된 데이터
	 * @throws SafeDBException 복호화 실패시 발생
	 */
	public abstract List decrypt(String safeID, List data, String tableName[]) throws SafeDBException;

	/**
	 * byte[] 값에 대하여 복호화 수행하여 복호화된 byte[] 값을 반환
	 * 
	 * @param safeID DB 이름
	 * @param table 테이블 이름
	 * @param column 컬럼 이름
	 * @param data 복호화할 데이터
	 * @return 복호화된 데이터
	 * @throws SafeDBException 복호화 실패시 발생
	 */
	public abstract byte[] decrypt(String safeID, String table, String column, byte[] data) throws SafeDBException;

	/**
	 * safeID에 대한 SafeDBAccess를 반환
	 * 
	 * @param safeID DB 이름
	 * @return SafeDBAccess 클래스, 없으면 null
	 * @throws SafeDBException SafeDBAccess 목록이 없을때 발생
	 */
	protected SafeDBAccess getDBAccess(String safeID) throws SafeDBException {
		// safeDBAccesses has no setter here, so it must be filled by subclasses before lookups.
		SafeDBAccess result = null;

		// Only a null list throws. An empty list, or one with no matching id, returns null
		// instead, so callers must check for null.
		if (safeDBAccesses == null) {
			throw new SafeDBException("There is not SafeDBAccess");
		} else {
			for (int i = 0; i < safeDBAccesses.size(); i++) {
				SafeDBAccess temp = (SafeDBAccess) safeDBAccesses.get(i);
				// The first entry whose id matches wins, and later entries with the same id are
				// never reached. A null safeID matches nothing and gives null.
				if (temp.getId().equals(safeID)) {
					result = temp;
					break;
				}
			}
		}
		return result;
	}
}
