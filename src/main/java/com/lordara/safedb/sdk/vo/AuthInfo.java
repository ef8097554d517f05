/*
 * Holds the settings for one encryption-target column as plain mutable fields behind getters and
 * setters: database, table and column names, encrypt and decrypt flags, option flags, algorithm
 * name, mode, padding, key and IV. Setters store exactly the reference they receive, so arrays,
 * key bytes and maps are shared with the caller rather than copied, and a change on either side is
 * seen by the other. Two parts do more than pass values through. setCryptoModuleType normalizes
 * its input, and per-sequence key and IV entries are kept in keyMap, filled by addKeyInfo and read
 * back by getKeyMap.
 */
package com.lordara.safedb.sdk.vo;

import java.util.HashMap;

/*
 * 암호화 대상 컬럼들에 대한 정보를 가지고 있는 VO이다.
 * table 명, database 명등과 각 대상 컬럼들의 암/복호화 여부 및 알고리즘, key 정보를 가지고 있다. 
 */

public class AuthInfo {
	
	private boolean noOption = false;

	public boolean isNoOption() {
		return noOption;
	}

	public void setNoOption(boolean noOption) {
		this.noOption = noOption;
	}

	/**
	 * Written only through setCryptoModuleType, so after any set it holds either a case variant of
	 * "C" or "JAVA"; before the first set it is null.
	 */
	private String cryptoModuleType;
	private int cryptoCount;
	private String startDate;
	private String endDate;
	private String startTime;
	private String endTime;
	private boolean canEnc;
	private boolean canDec;
	private String[] userEncType;
	private String[] userEncValue;
	private String[] userEncSubValue;
	private boolean checkPartEnc;
	private boolean checkDoubleEnc;
	private boolean checkRandomIV;
	private boolean checkMessageDigest;
	
	private boolean checkNull;
	private boolean checkNoPadding = false;
	private boolean checkNoBase64 = false;
	
	private boolean checkMasking;
	private HashMap columnEncMap;
	private HashMap userEncMap;
	/**
	 * Stored and returned as the same array instance, so a caller editing the returned array
	 * changes the options this object reports.
	 */
	private int[] columnEncOptionType;
	
	private String encAlgorithmName;
	
	// 부분 암호화 관련 변수
	private boolean combinePartEnc;
	
	private String[] encValue;
	private String[] subValue;
	private String algorithmName;
	private String algorithmPadding = null;
	private String nonce = null;
	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	private boolean agentCryptoFlag = false;
	
	public boolean isAgentCryptoFlag() {
		return agentCryptoFlag;
	}

	public void setAgentCryptoFlag(boolean agentCryptoFlag) {
		this.agentCryptoFlag = agentCryptoFlag;
	}

	private String algorithmMode;
	/**
	 * Both byte arrays are kept by reference; a caller that later overwrites or reuses its buffer
	 * changes the key or IV held here.
	 */
	private byte[] algorithmKey;
	private byte[] algorithmIV;
	/**
	 * Starts as an empty map so addKeyInfo works without a prior setKeyMap. setKeyMap replaces it
	 * wholesale, which drops every entry added before. Passing null makes later addKeyInfo and
	 * getKeyMap calls throw NullPointerException.
	 */
	private HashMap keyMap = new HashMap();
	private int maxUseq;
	private int algorithmKeylen; 
	private int algorithmIVlen;
	private boolean algorithmIsNoKey;
	// 암호화 대상 database 명
	private String databaseName;
	// 암호화 대상 table 명
	private String tableName;
	private String columnName; 

	private int oriSize;
	private String oriType;
	private String policyName;
	
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCryptoModuleType() {
		return cryptoModuleType;
	}

	/**
	 * Only a case-insensitive match of "C" is kept, and it keeps its original case, so "c" stays
	 * "c". Any other value, for example "java" or "X", is replaced by "JAVA". A null argument
	 * throws NullPointerException from equalsIgnoreCase and leaves the field unchanged.
	 */
	public void setCryptoModuleType(String cryptoModuleType) {
		
		if ( cryptoModuleType.equalsIgnoreCase("C") )
		{
			this.cryptoModuleType = cryptoModuleType;
		}
		else
		{
			this.cryptoModuleType = "JAVA";
		}
	}

	public int getCryptoCount() {
		return cryptoCount;
	}

	public void setCryptoCount(int cryptoCount) {
		this.cryptoCount = cryptoCount;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int[] getColumnEncOptionType() {
		return columnEncOptionType;
	}

	public void setColumnEncOptionType(int[] columnEncOptionType) {
		this.columnEncOptionType = columnEncOptionType;
	}

	public String[] getEncValue() {
		return encValue;
	}

	public void setEncValue(String[] encValue) {
		this.encValue = encValue;
	}

	public String[] getSubValue() {
		return subValue;
	}

	public void setSubValue(String[] subValue) {
		this.subValue = subValue;
	}

	public String getAlgorithmName() {
		return algorithmName;
	}

	public void setAlgorithmName(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	public String getAlgorithmMode() {
		return algorithmMode;
	}

	public void setAlgorithmMode(String algorithmMode) {
		this.algorithmMode = algorithmMode;
	}

	public byte[] getAlgorithmKey() {
		return algorithmKey;
	}

	public void setAlgorithmKey(byte[] algorithmKey) {
		this.algorithmKey = algorithmKey;
	}

	public byte[] getAlgorithmIV() {
		return algorithmIV;
	}

	public void setAlgorithmIV(byte[] algorithmIV) {
		this.algorithmIV = algorithmIV;
	}
	
	/**
	 * Looks up the entry stored under the given sequence string by exact key and returns it. It
	 * returns null when nothing was added under that key, so callers must check the result before
	 * use. The cast throws ClassCastException if a map passed to setKeyMap holds values of another
	 * type under that key.
	 */
	public KeyIvInfo getKeyMap(String useq) {
		KeyIvInfo keyInfo = new KeyIvInfo();
		keyInfo = (KeyIvInfo)this.keyMap.get(useq);
		return keyInfo;
	}

	/**
	 * The map is taken as is, not merged. Entries must map sequence strings to KeyIvInfo objects
	 * for getKeyMap's cast to succeed.
	 */
	public void setKeyMap(HashMap keyMap) {
		this.keyMap = keyMap;
	}
	
	public int getMaxUseq() {
		return maxUseq;
	}

	public void setMaxUseq(int maxUseq) {
		this.maxUseq = maxUseq;
	}

	public int getAlgorithmKeylen() {
		return algorithmKeylen;
	}

	public void setAlgorithmKeylen(int algorithmKeylen) {
		this.algorithmKeylen = algorithmKeylen;
	}

	public int getAlgorithmIVlen() {
		return algorithmIVlen;
	}

	public void setAlgorithmIVlen(int algorithmIVlen) {
		this.algorithmIVlen = algorithmIVlen;
	}

	public boolean isAlgorithmIsNoKey() {
		return algorithmIsNoKey;
	}

	public void setAlgorithmIsNoKey(boolean algorithmIsNoKey) {
		this.algorithmIsNoKey = algorithmIsNoKey;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getOriSize() {
		return oriSize;
	}

	public void setOriSize(int oriSize) {
		this.oriSize = oriSize;
	}
	
	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}
	
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getOriType() {
		return oriType;
	}

	public void setOriType(String oriType) {
		this.oriType = oriType;
	}
	
	public boolean isCanEnc() {
		return canEnc;
	}

	public void setCanEnc(boolean canEnc) {
		this.canEnc = canEnc;
	}

	public boolean isCanDec() {
		return canDec;
	}

	public void setCanDec(boolean canDec) {
		this.canDec = canDec;
	}

	public String[] getUserEncType() {
		return userEncType;
	}

	public void setUserEncType(String[] userEncType) {
		this.userEncType = userEncType;
	}

	public String[] getUserEncValue() {
		return userEncValue;
	}

	public void setUserEncValue(String[] userEncValue) {
		this.userEncValue = userEncValue;
	}

	public String[] getUserEncSubValue() {
		return userEncSubValue;
	}

	public void setUserEncSubValue(String[] userEncSubValue) {
		this.userEncSubValue = userEncSubValue;
	}

	public boolean isCheckPartEnc() {
		return checkPartEnc;
	}

	public void setCheckPartEnc(boolean checkPartEnc) {
		this.checkPartEnc = checkPartEnc;
	}

	public boolean isCheckDoubleEnc() {
		return checkDoubleEnc;
	}

	public void setCheckDoubleEnc(boolean checkDoubleEnc) {
		this.checkDoubleEnc = checkDoubleEnc;
	}

	public boolean isCheckRandomIV() {
		return checkRandomIV;
	}

	public void setCheckRandomIV(boolean checkRandomIV) {
		this.checkRandomIV = checkRandomIV;
	}

	public boolean isCheckMasking() {
		return checkMasking;
	}

	public void setCheckMasking(boolean checkMasking) {
		this.checkMasking = checkMasking;
	}
	
	public boolean isCheckNoPadding() {
		return checkNoPadding;
	}

	public void setCheckNoPadding(boolean checkNoPadding) {
		this.checkNoPadding = checkNoPadding;
	}

	public boolean isCheckNoBase64() {
		return checkNoBase64;
	}

	public void setCheckNoBase64(boolean checkNoBase64) {
		this.checkNoBase64 = checkNoBase64;
	}

	public HashMap getColumnEncMap() {
		return columnEncMap;
	}

	public void setColumnEncMap(HashMap columnEncMap) {
		this.columnEncMap = columnEncMap;
	}

	public HashMap getUserEncMap() {
		return userEncMap;
	}

	public void setUserEncMap(HashMap userEncMap) {
		this.userEncMap = userEncMap;
	}

	public boolean isCheckMessageDigest() {
		return checkMessageDigest;
	}

	public void setCheckMessageDigest(boolean checkMessageDigest) {
		this.checkMessageDigest = checkMessageDigest;
	}

	public boolean isCombinePartEnc() {
		return combinePartEnc;
	}

	public void setCombinePartEnc(boolean combinePartEnc) {
		this.combinePartEnc = combinePartEnc;
	}

	public boolean isCheckNull() {
		return checkNull;
	}

	public void setCheckNull(boolean checkNull) {
		this.checkNull = checkNull;
	}

	public String getEncAlgorithmName() {
		return encAlgorithmName;
	}

	public void setEncAlgorithmName(String encAlgorithmName) {
		this.encAlgorithmName = encAlgorithmName;
	}

	public String getAlgorithmPadding() {
		return algorithmPadding;
	}

	public void setAlgorithmPadding(String algorithmPadding) {
		this.algorithmPadding = algorithmPadding;
	}

	/**
	 * Stores keyInfo under the given sequence string; adding the same key again replaces the
	 * earlier entry rather than keeping both. maxUseq is not touched here, so a caller that tracks
	 * the highest sequence must set it separately.
	 */
	public void addKeyInfo(String getuSeq, KeyIvInfo keyInfo) {
		this.keyMap.put(getuSeq, keyInfo);
		
	}
	
}
