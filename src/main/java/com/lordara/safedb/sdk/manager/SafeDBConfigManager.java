/*
 * Holds the parsed SDK configuration and routes each check and crypto call to one
 * SafeDBSessionManager. Construction copies state from the SimpleSafeDB, has SafeDBSetupManager
 * parse the config into this instance, then picks the access implementation from configInfo's
 * access type. That implementation, the master key, the ciphers, the login user id and the XML
 * stream are static, so all instances share them. The getInstance methods keep one instance, which
 * logout() in "SDK" mode resets.
 */
package com.lordara.safedb.sdk.manager;

import com.lordara.cryptox.Cipher;
import com.lordara.safedb.SimpleSafeDB;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.security.CryptoSymmetricFactory;
import com.lordara.safedb.sdk.SafeDBNotSessionAccess;
import com.lordara.safedb.sdk.SafeDBSessionAccess;
import com.lordara.safedb.sdk.SafeDBSessionManager;
import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.setup.SafeDBSetupManager;
import com.lordara.safedb.sdk.type.DOUBLE;
import com.lordara.safedb.sdk.type.INTEGER;
import com.lordara.safedb.sdk.type.LONG;
import com.lordara.safedb.sdk.type.NUMBER;
import com.lordara.safedb.sdk.vo.ConfigInfo;
import com.lordara.safedb.sdk.vo.KeyIvInfo;
import com.lordara.safedb.sdk.vo.LogInfo;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.crypto.NoSuchPaddingException;

/**
 * This class holds the values set in the Agent SDK, such as
 * masterKey, decCipher, encCipher, IV and configInfo. <br> 
 * This class also handles the internal work of ConfigSetup (), 
 * getInstance (), getSimpleSafeDB () and so on. <br>
 *  
 */

public class SafeDBConfigManager {

	/**
	 * Built by the first getInstance call; logout() in "SDK" mode sets it back to null so the next
	 * getInstance builds a new instance.
	 */
	private static SafeDBConfigManager instance = null;
	
	public ConfigInfo configInfo;
	public ArrayList agentList;
	public ArrayList userInfoArrayList;

	/**
	 * Static, so setLoginUserId on any instance changes the user that isLoginCheck uses for every
	 * instance.
	 */
	private static String loginUserId;
	private SimpleSafeDB simpleSafeDB;
	private String className;
	/**
	 * Created on the first init only; later instances reuse it whatever their own access type,
	 * until SDK logout sets it to null.
	 */
	private static SafeDBSessionManager safedbAccess;
	public static Properties safedbLogProp;

	/**
	 * Replaced with new empty maps in init, so entries added before init finishes are dropped.
	 */
	private HashMap authorityInfos = new HashMap();
	private HashMap cryptoUniqueIdMap = new HashMap(); 
	private String accessType = null;

	/**
	 * Set by setMasterKey and shared by every instance; encrypt(byte[]) and decrypt(byte[]) throw
	 * NullPointerException until it is set.
	 */
	private static CryptoSymmetricFactory masterKey;
	private static Cipher encCipher;
	private static Cipher decCipher;
	/**
	 * When non-null, ConfigSetup parses this stream instead of the path; it stays set for later
	 * instances until SDK logout clears it.
	 */
	private static InputStream xmlStream;
	private KeyIvInfo logKeyInfo; 
	
	private LogInfo logInfo = null;

	/**
	 * Passes an empty path, so the parse uses xmlStream if an earlier instance left one set.
	 */
	public SafeDBConfigManager(SimpleSafeDB simpleSafeDB) {
		this.beforeInit(simpleSafeDB);
		this.init("");
	}

	public SafeDBConfigManager(String propPath,SimpleSafeDB simpleSafeDB) {
		this.beforeInit(simpleSafeDB);
		this.init(propPath);
		
	}
	
	public SafeDBConfigManager(InputStream propIs,SimpleSafeDB simpleSafeDB) {
		this.beforeInit(simpleSafeDB);
		 
		// Assigned before init so that ConfigSetup picks the stream over the empty path.
		xmlStream = propIs;
		this.init("");
	}
	
	/**
	 * A null simpleSafeDB throws NullPointerException at getClassName.
	 */
	private void beforeInit(SimpleSafeDB simpleSafeDB){
		this.simpleSafeDB = simpleSafeDB;
		this.className = simpleSafeDB.getClassName();
		this.logInfo = simpleSafeDB.getLogInfo();
	}
	/**
	 * The parse must come first because accessType is read from configInfo, which must be set by
	 * then.
	 */
	private void init(String path){
		this.ConfigSetup(path);
		this.accessType = configInfo.getAccessType();
		authorityInfos = new HashMap();
		cryptoUniqueIdMap = new HashMap();
		// The match is case-sensitive; any other value, including "SDK", selects
		// SafeDBNotSessionAccess.
		if (accessType.equals("AGENT")) {
			if (safedbAccess == null) {
				safedbAccess = SafeDBSessionAccess.getInstance(this);
			}
		} else {
			if (safedbAccess == null) {
				safedbAccess = SafeDBNotSessionAccess.getInstance(this);
			}
		}
		
	}
	

	/**
	 * With no login user id it runs the general check, otherwise the per-user check on the id set
	 * by setLoginUserId.
	 */
	public synchronized boolean isLoginCheck() {
		if(loginUserId == null){
			return safedbAccess.isLoginCheck();
		}else{
			return safedbAccess.isLoginCheck(this.loginUserId);
		}
	}

	public boolean isLogin() {
		return safedbAccess.connectionAgent();
	}

	public boolean agentCheck() {
		return safedbAccess.checkAgent();
	}

	public boolean fileCheck() {
		return safedbAccess.checkFile();
	}

	public boolean usageCheck() {
		return safedbAccess.requestUsage();
	}

	public boolean loginStatus(){
		return safedbAccess.isLoginCheck();
	}
	
	/**
	 * Passes either the stream or the path string as an Object; the setup manager is handed this
	 * instance to parse into.
	 */
	private void ConfigSetup(String path) {
		SafeDBSetupManager safedbSetup = SafeDBSetupManager.getInstance();
		Object xmlTarget = null;
		if(xmlStream != null)
			xmlTarget = xmlStream;
		else{
			xmlTarget = path;
		}
			
		safedbSetup.processingXMLParsing(this,xmlTarget);
	}
	

	public SafeDBSessionManager getSafedbAccess() {
		return safedbAccess;
	}
	

	public ArrayList getUserInfoArrayList() {
		return userInfoArrayList;
	}

	
	public void setLoginUserId(String userId){
		this.loginUserId = userId;
	}
	public String getLoginUserId(){
		return this.loginUserId;
	}
	
	public ConfigInfo getConfigInfo() {
		return configInfo;
	}
	

	public ArrayList getAgentList() {
		return agentList;
	}

	public CryptoSymmetricFactory getMasterKey() {
		return masterKey;
	}

	/**
	 * Key and IV are set before the ciphers are built. The ciphers are static and shared by all
	 * instances. If building them throws, the ciphers are left unset and an
	 * IllegalArgumentException is thrown.
	 */
	public void setMasterKey(byte[] sdKey, byte[] sdIv) {
		masterKey = new CryptoSymmetricFactory();
		masterKey.setKey(sdKey);
		masterKey.setIv(sdIv);
		// Old ciphers are cleared first; if only getDecCipher throws, encCipher keeps the new
		// cipher while decCipher stays null.
		encCipher = null;
		decCipher = null;
		try {
			encCipher = masterKey.getEncCipher();
			decCipher = masterKey.getDecCipher();
		} catch (InvalidKeyException e) {
			
			// Each checked exception is wrapped in the unchecked IllegalArgumentException, so
			// setMasterKey declares no throws clause.
			throw new IllegalArgumentException(e);
		} catch (NoSuchPaddingException e) {
			
			throw new IllegalArgumentException(e);
		} catch (NoSuchAlgorithmException e) {
			
			throw new IllegalArgumentException(e);
		} catch (NoSuchProviderException e) {
			
			throw new IllegalArgumentException(e);
		} catch (InvalidAlgorithmParameterException e) {
			
			throw new IllegalArgumentException(e);
		}
	}

	public byte[] encrypt(byte[] encPlain) throws SafeDBCryptoException {
		return masterKey.encrypt(encCipher, encPlain);
	}

	public byte[] decrypt(byte[] decPlain) throws SafeDBCryptoException {
		return masterKey.decrypt(decCipher, decPlain);
	}
	
	/**
	 * Only the first call's arguments count; later calls return the existing instance and ignore
	 * theirs.
	 */
	public static synchronized SafeDBConfigManager getInstance(String path, SimpleSafeDB simpleSafeDB) {
		if(instance == null)
			instance = new SafeDBConfigManager(path, simpleSafeDB);
		
		return instance;
	}

	public static synchronized SafeDBConfigManager getInstance(InputStream propIs, SimpleSafeDB simpleSafeDB) {
		if(instance == null)
			instance = new SafeDBConfigManager(propIs,simpleSafeDB);
		return instance;
	}
	
	public static synchronized SafeDBConfigManager getInstance(SimpleSafeDB simpleSafeDB) {
		if(instance == null)
			instance = new SafeDBConfigManager(simpleSafeDB);
		return instance;
	}
	
	public SimpleSafeDB getSimpleSafeDB() {

		return simpleSafeDB;
	}

	/**
	 * Type 'B' yields a byte array and 'S' a String. With fixedUTF8 "Y", 'B' decodes the bytes
	 * with the platform charset and re-encodes them as UTF-8, and 'S' decodes them as UTF-8.
	 * Otherwise 'B' returns the same array and 'S' decodes with the platform charset. Any other
	 * type, such as 'X', throws SafeDBSDKException.
	 */
	public Object convertUTF8(byte[] data, char type) throws SafeDBSDKException {
		Object returnData = null;
		ConfigInfo configInfo = this.getConfigInfo();
		String fixedUTF8 = configInfo.getFixedUTF8();
		try {
			if ("Y".equals(fixedUTF8)) {
				if (type == 'B') {
					String str = new String(data);
					returnData = str.getBytes("UTF-8");
				} else if (type == 'S') {
					returnData = new String(data, "UTF-8");
				} else {
					throw new SafeDBSDKException(
							"Fail to convert data through convertUTF8(byte[] data, char type) method fixedUTF8=Y");
				}
			} else {
				if (type == 'B') {
					returnData = data;
				} else if (type == 'S') {
					returnData = new String(data);
				} else {
					throw new SafeDBSDKException(
							"Fail to convert data through convertUTF8(byte[] data, char type) method fixedUTF8=N");
				}
			}
			return returnData;
		} catch (UnsupportedEncodingException e) {
			throw new SafeDBSDKException("UnsupportedEncodingException error : "
					+ e.getMessage());
		}
	}

	public byte[] encrypt(String user_id, String table, String column,
			byte[] plainData) throws SafeDBSDKException {
		// The plaintext passes through the 'B' conversion first; the policyId byte overload below
		// sends its bytes unconverted.
		return safedbAccess.encrypt(user_id, table, column,
				(byte[]) convertUTF8(plainData, 'B'));
	}

	public byte[] encrypt(String user_id, String policyId, byte[] plainData)
			throws SafeDBSDKException {
		return safedbAccess.encrypt(user_id, policyId, plainData);
	}

	public String encrypt(String user_id, String table, String column,
			String plainData) throws SafeDBSDKException {
		// Round trip: platform-charset bytes, 'B' conversion, encryption, then the 'S' conversion
		// turns the cipher bytes into the returned String.
		return (String) convertUTF8(safedbAccess.encrypt(user_id, table, column,
				(byte[]) convertUTF8(plainData.getBytes(), 'B')), 'S');
	}

	public String encrypt(String user_id, String policyId, String plainData)
			throws SafeDBSDKException {
		return (String) convertUTF8(safedbAccess.encrypt(user_id, policyId,
				(byte[]) convertUTF8(plainData.getBytes(), 'B')), 'S');
	}

	public byte[] log_hmac_encrypt(String plainData) throws SafeDBSDKException{
		// Uses the platform default charset with no UTF-8 conversion.
		return safedbAccess.log_hmac_enc(plainData.getBytes());
	}
	
	public byte[] decrypt(String user_id, String table, String column,
			byte[] encryptedData) throws SafeDBSDKException {
		return safedbAccess.decrypt(user_id, table, column, encryptedData);

	}

	public byte[] decrypt(String user_id, String policyId, byte[] encryptedData)
			throws SafeDBSDKException {
		return safedbAccess.decrypt(user_id, policyId, encryptedData);
	}

	public String decrypt(String user_id, String table, String column,
			String plainData) throws SafeDBSDKException {
		// Unlike the String encrypt, neither direction goes through convertUTF8; both use the
		// platform default charset.
		return new String(safedbAccess.decrypt(user_id, table, column,
				plainData.getBytes()));

	}

	public String decrypt(String user_id, String policyId, String plainData)
			throws SafeDBSDKException {
		return new String(safedbAccess.decrypt(user_id, policyId, plainData
				.getBytes()));
	}

	public InputStream encryptStream(String user_id, String table,
			String column, InputStream plainStream) throws SafeDBSDKException {
		return safedbAccess.encryptStream(user_id, table, column, plainStream);
	}

	public InputStream decryptStream(String user_id, String table,
			String column, InputStream encStream) throws SafeDBSDKException {
		return safedbAccess.decryptStream(user_id, table, column, encStream);
	}

	public String encryptFile(String user_id, String table, String column,
			String filepath) throws SafeDBSDKException {
		// Empty strings stand for org_path and enc_path in the full overload.
		return safedbAccess.encryptFile(user_id, table, column, filepath, "", "");
	}
	
	public String encryptFile(String user_id, String table, String column,
			String filepath, String org_path, String enc_path) throws SafeDBSDKException {
		return safedbAccess.encryptFile(user_id, table, column, filepath, org_path,enc_path);
	}

	public String decryptFile(String user_id, String table, String column,
			String filepath, String enc_path, String dec_path, String emp_no) throws SafeDBSDKException {
		return safedbAccess.decryptFile(user_id, table, column, filepath,enc_path,
				dec_path, emp_no);
	}

	public String file_unit_decrypt(String user_id, String table, String column,
			String enc_filepath, String dec_filepath) throws SafeDBSDKException {
		return safedbAccess.file_unit_decrypt(user_id, table, column,
				enc_filepath, dec_filepath);
	}


	public Date decryptDateType(String user_id, String table, String column,
			byte[] encryptedData) throws SafeDBSDKException {
		return safedbAccess.decryptDateType(user_id, table, column,
				encryptedData);
	}

	/**
	 * Prints the decoded value's type to standard output before returning it. Any failure is rethrown
	 * with only its message.
	 */
	public Number decryptNumberType(String user_id, String table,
			String column, byte[] encryptedData) throws SafeDBSDKException {
		NUMBER type = safedbAccess.decryptNumberType(user_id, table, column,
				encryptedData);
		try {
			// These prints only log the runtime type; the result comes from getValue either way.
			if (type instanceof INTEGER) {
				System.out.println("value is int");
			} else if (type instanceof LONG) {
				System.out.println("value is long");
			} else if (type instanceof DOUBLE) {
				System.out.println("value is double");
			}

			return type.getValue();
		} catch (Exception e) {
			// Only the message is kept, so the original exception's type and stack trace are lost.
			throw new SafeDBSDKException(e.getMessage());
		}
	}

	public int decryptNumberTypeInt(String user_id, String table,
			String column, byte[] encryptedData) throws SafeDBSDKException {
		NUMBER type = safedbAccess.decryptNumberType(user_id, table, column,
				encryptedData);
		// Accepts INTEGER only; a LONG or DOUBLE value throws even if it would fit in an int.
		if (type instanceof INTEGER) {
			return ((INTEGER) type).intValue();
		} else {
			throw new SafeDBSDKException(
					"column type or data type is not 'int'");
		}

	}

	public long decryptNumberTypeLong(String user_id, String table,
			String column, byte[] encryptedData) throws SafeDBSDKException {
		NUMBER type = safedbAccess.decryptNumberType(user_id, table, column,
				encryptedData);
		if (type instanceof LONG) {
			return ((LONG) type).longValue();
		} else if (type instanceof INTEGER) {
			// An INTEGER widens to long, so a decoded 42 returns 42L.
			return ((INTEGER) type).intValue();
		} else {
			throw new SafeDBSDKException(
					"column type or data type is not 'long, int'");
		}
	}

	public double decryptNumberTypeDouble(String user_id, String table,
			String column, byte[] encryptedData) throws SafeDBSDKException {
		NUMBER type = safedbAccess.decryptNumberType(user_id, table, column,
				encryptedData);
		// Checks the widest type first; a LONG beyond 2^53 can lose precision when widened to
		// double.
		if (type instanceof DOUBLE) {
			return ((DOUBLE) type).doubleValue();
		} else if (type instanceof LONG) {
			return ((LONG) type).longValue();
		} else if (type instanceof INTEGER) {
			return ((INTEGER) type).intValue();
		} else {
			throw new SafeDBSDKException(
					"column type or data type is not 'double'");
		}
	}
	
	public void setLogKeyInfo(KeyIvInfo keyInfo) {
		logKeyInfo = keyInfo;
	}
	public KeyIvInfo getLogKeyInfo() {
		return logKeyInfo;
	}

	public HashMap getAuthorityInfos() {
		return authorityInfos;
	}

	/**
	 * Replaces the map reference, so a map obtained earlier from getAuthorityInfos no longer
	 * receives entries.
	 */
	public void setAuthorityInfos(HashMap authorityInfos) {
		this.authorityInfos = authorityInfos;
	}
	
	public void addAuthorityInfos(String key, Object value) {
		this.authorityInfos.put(key, value);
	}
	
	public HashMap getCryptoUniqueIdMap() {
		return cryptoUniqueIdMap;
	}

	public void setCryptoUniqueIdMap(HashMap cryptoUniqueIdMap) {
		this.cryptoUniqueIdMap = cryptoUniqueIdMap;
	}
	
	public void addCryptoUniqueIdMap(String key,Object value) {
		this.cryptoUniqueIdMap.put(key, value);
	}
	
	public boolean logout() throws SafeDBSDKException{
		// Works only in "SDK" mode: clears agentList and both maps, then drops the shared instance
		// and stream so the next getInstance parses again.
		if(this.accessType.equals("SDK")){
			this.agentList.clear();
			this.authorityInfos.clear();
			this.cryptoUniqueIdMap.clear();
			// instance is static, so this clears the singleton for every caller.
			this.instance = null;
			xmlStream = null;
			// The session logout runs before the static access reference is dropped; the next init
			// then creates a new one.
			boolean result = safedbAccess.logout();
			this.safedbAccess = null;
			return result;
		}else{
			throw new SafeDBSDKException("when access type is agent , agent is not logout.");
		}
		
	}
	
	public boolean logout(String userId) throws SafeDBSDKException{
		// Per-user logout works only in "AGENT" mode; any other type throws.
		if(this.accessType.equals("AGENT")){
			return safedbAccess.logout(userId);
		}else{
			throw new SafeDBSDKException("when access type is sdk , sdk is not logout.");
		}
	}

}
