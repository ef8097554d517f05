/*
 * Provides one shared object that encrypts and decrypts values, streams, single files and whole
 * directory trees, handing each cipher call to a process-wide config manager. A getInstance
 * overload builds the object; its constructor loads the configuration once into static fields,
 * picks a log4j 1.x or log4j2 logger, runs the binary and configuration integrity checks and
 * records the host name, and getInstance then starts the periodic background checks. Bulk file
 * work first fills files_for_enc or files_for_dec with a walk that applies excluded directories
 * and an optional numbered window, then filters each file by include and exclude name patterns
 * before calling the manager, writing one S line per handled file and one M summary line per run.
 * The manager, config, logger and host fields are static and therefore shared by every instance,
 * and logout clears the manager and instance so the next getInstance builds both again.
 */
package com.lordara.safedb;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.safedb.core.CodeConstants;
import com.lordara.safedb.core.utils.LogUtil;
import com.lordara.safedb.crypto.sphere.SafeDBKeyGenerator;
import com.lordara.safedb.crypto.util.SafeDBEncodingUtil;
import com.lordara.safedb.sdk.AutoFileCheck;
import com.lordara.safedb.sdk.AutoIntegrityCheck;
import com.lordara.safedb.sdk.AutoPolicyCheck;
import com.lordara.safedb.sdk.AutoUsageChecker;
import com.lordara.safedb.sdk.SafeDBNotSessionAccess;
import com.lordara.safedb.sdk.SafeDBSessionManager;
import com.lordara.safedb.sdk.crypto.IntegrityCheckManager;
import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;
import com.lordara.safedb.sdk.vo.ConfigInfo;
import com.lordara.safedb.sdk.vo.LogInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.logging.log4j.LogManager;

public class SimpleSafeDB {

	// log4j 1.x Logger or log4j2 Logger, depending on the multiUserLog setting
	private static Object logger = null;
	/**
	 * Set by set_logger; every logging branch casts logger to the log4j2 type when this is true
	 * and to the 1.x Logger otherwise, so the flag and the logger object must stay in step.
	 */
	private static boolean log4j2 = false;
	/**
	 * Set to null by logout; getInstance builds a new object whenever this or the static manager
	 * is null.
	 */
	private static SimpleSafeDB instance = null;
	/**
	 * Refreshed from the manager by login() and logout(); login(String) does not change it.
	 */
	private boolean isLogin = false;
	/**
	 * Used by every cipher and file call in this class; logout or a failed integrity check in a
	 * constructor sets it back to null, which is the signal getInstance uses to build again.
	 */
	private static SafeDBConfigManager safeDBConfigMgr = null;
	private String userID = null;

	/**
	 * Created only by a constructor that performs set-up, so getLogInfo returns null for an object
	 * built while a manager already existed.
	 */
	private LogInfo logInfo = null;
	
	//** safedb conf file checktype 에 따라 C,B,PAC using **//
	private static ConfigInfo configInfo = null;
	
	//** for Batch authorization check **//
	private static AutoPolicyCheck autoPolicyCheck;
	private static AutoFileCheck autoFileCheck;
	private static AutoIntegrityCheck autoIntegrityCheck;
	private static AutoUsageChecker autoUsageChecker;
	
	private String agent_ip = null;
	private int agent_port = 0;
	/**
	 * Read and written only through getAgentCount and setAgentCount.
	 */
	private int agentCount = 0;
	/**
	 * Holds File objects, both files and directories, filled by the ENC walks; encryptFiles
	 * replaces it with a new list before each walk, while a walk method called directly appends to
	 * whatever is already there.
	 */
	private ArrayList files_for_enc = new ArrayList();
	/**
	 * DEC counterpart of files_for_enc, replaced by decryptFiles before each walk.
	 */
	private ArrayList files_for_dec = new ArrayList();
	/**
	 * Static and filled once by set_host_info; it is written into each M summary line and stays
	 * empty if both lookups fail.
	 */
	private static String host_info = "";
	/**
	 * Static, so a value set through one instance is seen through all of them; only the accessors
	 * at the end of the class touch these two fields.
	 */
	private static String exe_id_enc = "";
	private static String exe_id_dec = "";

	/**
	 * Incremented once for each child entry the ENC walks visit and reset to 0 by both
	 * findAllFilesForENC overloads.
	 */
	int find_enc_path_seq = 0;
	/**
	 * Running number of eligible files in the windowed ENC walk; a file is kept when its number
	 * lies between start_seq and end_seq inclusive, and numbering starts at 0.
	 */
	int check_no_enc = 0;
	
	/**
	 * Running number of eligible files in the windowed DEC walk, with the same inclusive window
	 * rule as check_no_enc.
	 */
	int check_no_dec = 0;
	int find_dec_path_seq = 0;
	
	/**
	 * Set-up runs only while the static manager is null, in this order: config manager, config
	 * snapshot, logger, integrity check, host name. set_logger must follow the snapshot because it
	 * reads the multi-user log flag from configInfo, and integrityCheck reads configInfo as well.
	 */
	public SimpleSafeDB(String propPath) {

		if ( SimpleSafeDB.safeDBConfigMgr == null) {
			this.logInfo = new LogInfo();
			// The manager is given this object before the rest of set-up has run, so it holds a
			// reference to a partly built instance.
			SimpleSafeDB.safeDBConfigMgr = SafeDBConfigManager.getInstance(propPath, this);    	
			
			// configInfo is static and filled only while null, so a manager rebuilt after logout
			// does not replace the snapshot taken the first time.
			if ( configInfo == null ) {
				configInfo = SimpleSafeDB.safeDBConfigMgr.getConfigInfo();
			} 

			set_logger();

			try {
				// The host name lookup below still runs when this check fails and the manager has
				// been set back to null.
				integrityCheck();
			} catch (SafeDBSDKException e) {
				// The failure is printed, not thrown, so the object is still built with a null
				// static manager. getInstance builds a new object on its next call, and
				// periodCheck starts no batch meanwhile. While the manager is
				// null, agentCheck and fileCheck return true.
				e.printStackTrace();
				SimpleSafeDB.safeDBConfigMgr = null;
			}
			
			set_host_info();
		}
    }
	
	/**
	 * Agent Config Properties is read From InputStream
	 *
	 * @param propIs
	 */
	public SimpleSafeDB(InputStream propIs) {
		// Same sequence as the path constructor, with the configuration read from the stream; the
		// stream is handed to the manager only when no manager exists yet.
		if (SimpleSafeDB.safeDBConfigMgr == null) {
			this.logInfo = new LogInfo();
			SimpleSafeDB.safeDBConfigMgr = SafeDBConfigManager.getInstance(propIs, this);
			
			if ( configInfo == null ) {
				configInfo = SimpleSafeDB.safeDBConfigMgr.getConfigInfo();
			}
			
			set_logger();

			try {
				integrityCheck();
			} catch (SafeDBSDKException e) {
				e.printStackTrace();
				// As in the path constructor, a failed check clears the static manager so the next
				// getInstance call builds again.
				SimpleSafeDB.safeDBConfigMgr = null;
			}
			
			set_host_info();
    	}
	}
	
    /**
     * Default safedb.properties 지정. 
     */
    private SimpleSafeDB() {
		// Reached only through getInstance() with no argument; the manager is asked for its
		// default configuration through getInstance(this).
		if (SimpleSafeDB.safeDBConfigMgr == null) {
			this.logInfo = new LogInfo();
			SimpleSafeDB.safeDBConfigMgr = SafeDBConfigManager.getInstance(this);
			
			if ( configInfo == null ) {
				configInfo = SimpleSafeDB.safeDBConfigMgr.getConfigInfo();
			}
			
			set_logger();

			try {
				integrityCheck();
			} catch (SafeDBSDKException e) {
				e.printStackTrace();
				SimpleSafeDB.safeDBConfigMgr = null;
			}

			set_host_info();
		}
	}   

	/**
	 * Chooses log4j2 when multi user logging is enabled, otherwise log4j 1.x.
	 */
	public void set_logger() {
		// The flag is compared ignoring case, so "y" also selects log4j2; a null flag or any other
		// value selects the 1.x logger.
		if (configInfo.get_multiUserLog() != null && configInfo.get_multiUserLog().equalsIgnoreCase("Y")) {
			log4j2 = true;
			System.out.println("\n @ SimpleSafeDB : Using Log4j2 for Multi User Log !!! JDK 1.7 or later is required !!! \n");
			logger = LogManager.getLogger(SimpleSafeDB.class);
		} else {
			System.out.println("\n @ SimpleSafeDB : Using original Log4j !!! \n");
			logger = Logger.getLogger(SimpleSafeDB.class);
		}
	}

	/**
	 * Sets host_info to the local host name, or to the local address if no name was found.
	 */
	public void set_host_info() {
		// Each lookup runs only while host_info is still empty: a resolved host name is kept, and
		// the address is tried only when the name lookup threw or gave an empty string.
		if (host_info.equals("")) {
			try {
				host_info = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		if (host_info.equals("")) {
			try {
				host_info = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * checkType decides which of two checks run: "PAC" skips both, "C" skips the binary check, "B"
	 * skips the configuration check, and any other value runs both, binary first. A mismatch or an
	 * exception sends a mail through the manager, prints a warning and throws the SDK exception,
	 * so the second check is not reached when the first fails.
	 */
	public void integrityCheck() throws SafeDBSDKException {
		
		// This compares against the four-letter text "null"; a real null checkType does not match
		// here, passes the "PAC" and "C" tests as not equal, and so runs both checks.
		if ("null".equals(configInfo.get_checkType())) {
			System.out.println("\n\n @@ There is no checkType. integrityCheck() Passed !!! ");
		} else {
			
			if (!"PAC".equalsIgnoreCase(configInfo.get_checkType())) {
				
				// Created lazily and shared by the two checks, so at most one integrity manager is
				// made per call.
				IntegrityCheckManager icm = null;
				boolean OK = false;
				
				if ("C".equalsIgnoreCase(configInfo.get_checkType())) {
					OK = true;
				} else {
					if (icm == null) {
						icm = new IntegrityCheckManager(configInfo);
					}
					try {
						// Checks the binary directory path taken from configInfo; a false result
						// only reports here, and the throw for it happens after this branch.
						OK = icm.compareHMAC("31", configInfo.get_binDirPath());
						if (!OK) {
							// sendMail reads the static manager, which the constructor has already
							// set when integrityCheck runs from there.
							sendMail(configInfo.get_SDKname(), new StringBuffer("[ ").append(configInfo.get_SDKname()).append(", ").append(get_local_IP()).append(" ] SafeDB SDK Integrity Check of Binary File Fail !!! ").toString()); 
							System.out.println(new StringBuffer("\n @ Warning ! [ ").append(configInfo.get_SDKname()).append(", ").append(get_local_IP()).append(" ] SafeDB SDK Integrity Check of Binary File Fail !!! ").toString());
						} 
					} catch (Exception e) {
						e.printStackTrace();
						sendMail(configInfo.get_SDKname(), new StringBuffer("[ ").append(configInfo.get_SDKname()).append(", ").append(get_local_IP()).append(" ] SafeDB SDK Integrity Check of Binary File Fail !!! ").toString());
						System.out.println(new StringBuffer("\n @ Warning !! [ ").append(configInfo.get_SDKname()).append(", ").append(get_local_IP()).append(" ] SafeDB SDK Integrity Check of Binary File Fail !!! ").toString());
						// The original exception is printed but not attached; the caller receives
						// a new SDK exception carrying only the message.
						throw new SafeDBSDKException("Integrity Check of Binary File Fail !!! ");
					} 
				}
				
				// OK is true here for "C", or holds compareHMAC's result otherwise; a false result
				// is thrown after the mail and warning above have gone out.
				if (!OK) {
					throw new SafeDBSDKException("Integrity Check of Binary File Fail !!! ");
				}
				
				// Reset so the configuration check cannot inherit the binary result.
				OK = false;
				
				if ("B".equalsIgnoreCase(configInfo.get_checkType())) {
					OK = true;
				} else {
					if (icm == null) {
						icm = new IntegrityCheckManager(configInfo);
					}
					try {
						// Same pattern as the binary check, against the configuration directory
						// path from configInfo.
						OK = icm.compareHMAC("32", configInfo.get_conDirPath());
						if (!OK) {
							sendMail(configInfo.get_SDKname(), new StringBuffer("[ ").append(configInfo.get_SDKname()).append(", ").append(get_local_IP()).append(" ] SafeDB SDK Integrity Check of Configuration File Fail !!! ").toString());
							System.out.println(new StringBuffer("\n\n @ Warning ! [ ").append(configInfo.get_SDKname()).append(", ").append(get_local_IP()).append(" ] SafeDB SDK Integrity Check of Configuration File Fail !!! ").toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendMail(configInfo.get_SDKname(), new StringBuffer("[ ").append(configInfo.get_SDKname()).append(", ").append(get_local_IP()).append(" ] SafeDB SDK Integrity Check of Configuration File Fail !!! ").toString());
						System.out.println(new StringBuffer("\n\n @ Warning !! [ ").append(configInfo.get_SDKname()).append(", ").append(get_local_IP()).append(" ] SafeDB SDK Integrity Check of Configuration File Fail !!! ").toString());
						throw new SafeDBSDKException("Integrity Check of Configuration File Fail !!! ");
					}
				}
				if (!OK) {
					throw new SafeDBSDKException("Integrity Check of Configuration File Fail !!! ");
				}
			}
		}
	}
	
	/**
	 * @return String
	 */
	public String get_local_IP() {
		
		// Returns the local host address as text, or an empty string when the local host cannot be
		// resolved; the integrity warnings embed it.
		String result = "";
	
		try {        
		    InetAddress local = InetAddress.getLocalHost();       
		    
	        result = local.getHostAddress();
	            
		} catch (UnknownHostException e1) {
		    e1.printStackTrace();
		    result = "";
		}
		
		return result;
	}
	
	/**
	 * @param SDKname
	 * @param msg
	 */
	public void sendMail(String SDKname, String msg) {
		
		// A session object is fetched from the static config manager on each call, and the message
		// is handed to it unchanged.
		SafeDBSessionManager ssm = SafeDBNotSessionAccess.getInstance(safeDBConfigMgr);
		ssm.sendMailAgent(SDKname, msg);
	}
	
	/**
	 * Return SimpleSafeDB services Instance
	 * 
	 * @return instance of SimpleSafeDB services
	 */
	public static synchronized SimpleSafeDB getInstance() {

		// The first call fixes the configuration source. Later calls return the same instance and
		// ignore their argument until logout or a failed integrity check clears the manager.
		// periodCheck runs only when a new instance is made.
		if (instance == null || safeDBConfigMgr == null) {
			// Construction happens inside a synchronized static method, so two threads calling
			// getInstance cannot both build an instance at once.
			instance = new SimpleSafeDB(); 
			
			periodCheck();
		}
		
		return instance;
	}

	/**
	 * Return SimpleSafeDB services Instance
	 * 
	 * @return instance of SimpleSafeDB services
	 */
	public static synchronized SimpleSafeDB getInstance(String property_name) {
		
		// On a rebuild after logout the new path loads a new manager, but configInfo keeps the
		// first snapshot because the constructor only sets it when null.
		if (instance == null || safeDBConfigMgr == null) {
			instance = new SimpleSafeDB(property_name); 
			
			periodCheck();
		}
		
		return instance;
	}

	/**
	 * Return SimpleSafeDB services Instance
	 * 
	 * @return instance of SimpleSafeDB services
	 */
	public static synchronized SimpleSafeDB getInstance(InputStream property_inputstream) {
		
		// The stream is handed on only when an instance is built; a stream passed to a later call
		// that finds an instance is left unread.
		if (instance == null || safeDBConfigMgr == null) {
			instance = new SimpleSafeDB(property_inputstream); 
			
			periodCheck();
		}
		
		return instance;
	}
	
	/**
	 * Each batch lives in a static field that this class never clears, so each starts at most
	 * once, even across logout and a new instance. It reads the static configInfo, that is, the
	 * first configuration loaded. Policy, file and usage checks start only on "Y", ignoring case.
	 */
	public static void periodCheck() {
		if (safeDBConfigMgr == null) return;
		// AutoPolicyCheck

		if ("Y".equalsIgnoreCase(configInfo.getAutoPolicyCheck()))
		{
			if (autoPolicyCheck == null)
			{
				// The batch receives the manager current when it first starts; since the field is
				// never reassigned, a manager built after logout is not passed to it.
				autoPolicyCheck = new AutoPolicyCheck(safeDBConfigMgr);						
				autoPolicyCheck.startBatch(configInfo.getAutoPolicyCheck_period());
			}
		}
		
		// AutoFileCheck

		if ("Y".equalsIgnoreCase(configInfo.getAutoFileCheck()))
		{
			if (autoFileCheck == null)
			{
				autoFileCheck = new AutoFileCheck(safeDBConfigMgr);
				autoFileCheck.startBatch(configInfo.getAutoFileCheck_period());
			}
		}

		// AutoUsageCheck

		if ("Y".equalsIgnoreCase(configInfo.getAutoUsageCheck()))
		{
			if (autoUsageChecker == null)
			{
				autoUsageChecker = new AutoUsageChecker(safeDBConfigMgr);
				autoUsageChecker.startBatch(configInfo.getAutoUsageCheckPeriod());
			}
		}

		// AutoIntegrityCheck

		if (configInfo.default_Check_On())
		{
			// Unlike the other three batches, this one is governed by default_Check_On() rather
			// than a "Y" flag, and it is the only one that prints a message when disabled.
			if (autoIntegrityCheck == null)
			{
				autoIntegrityCheck = new AutoIntegrityCheck(safeDBConfigMgr);
				autoIntegrityCheck.startBatch(configInfo.get_integrity_period());
				System.out.println("\n\n @ ========================================================== ");
				System.out.println(" @ AutoIntegrityCheck START !!! ");
				System.out.println(" @ ========================================================== \n\n");
			}
		} else {
			System.out.println("\n @ AutoIntegrityCheck is not starting !!! ");
		}
	}
	
	/**
	 * SafeDB Default User Login 
	 * 
	 * @return 로그인 결과
	 */
	public synchronized boolean login() {

		// A session the manager already reports as logged in is reused; otherwise the result of
		// the manager's isLogin() is stored and returned.
		isLogin = getSafeDBConfigMgr().isLoginCheck();
		if (isLogin) {
			return isLogin;
		}

		isLogin = getSafeDBConfigMgr().isLogin();

		return isLogin;
	}

	
	/**
	 * SafeDB User Login 
	 * 
	 * @param userID 로그인 사용자 아이디
	 * 
	 * @return 로그인 결과
	 */
	public synchronized boolean login(String userID) {

		// The id is set on the manager before the user check is asked; unlike login(), this method
		// leaves isLogin unchanged.
		this.userID = userID;

		getSafeDBConfigMgr().setLoginUserId(userID);
		
		// Reads the static field directly while the line above uses the getter; both refer to the
		// same manager object.
		return safeDBConfigMgr.getSafedbAccess().isUserCheck(userID);		
	}
	
	/**
	 * SafeDB User Logout 
	 * 
	 * @return 로그아웃 결과
	 */
	public boolean logout()
	{
		// Logout runs only when the manager reports a logged-in session; an error from the
		// manager's logout is printed and the statics are still cleared.
		isLogin = getSafeDBConfigMgr().isLoginCheck();
		if (isLogin) {		
			try {
				getSafeDBConfigMgr().logout();
			} catch (SafeDBSDKException e) {
				e.printStackTrace();
			}
			isLogin = false;

			// Clearing both statics makes the next getInstance build a new object and manager;
			// references handed out earlier read the same static field, so they see the new
			// manager once it has been built.
			instance = null;
			safeDBConfigMgr = null;
			
			return isLogin;
		} else {
			System.out.println(" @ logout() : It's not login status !!");
			return isLogin;
		}
	}
	
	public void logFlush() {
		// Flushes the logger owned by the manager's access object, not the logger field of this
		// class.
		getSafeDBConfigMgr().getSafedbAccess().getLogger().logFlush();
	}
	
	/**
	 * SimpleSafeDB Class Name 
	 * 
	 * @return SimpleSafeDB Class Name
	 */
	public String getClassName() {
		return this.getClass().getName();
	}
	
	/**
	 * SafeDB Configuration Object 
	 * 
	 * @return SafeDBConfigManager
	 */
	public SafeDBConfigManager getSafeDBConfigMgr() {
		return SimpleSafeDB.safeDBConfigMgr;
	}
	
	public LogInfo getLogInfo() {
		return this.logInfo;
	}

	/**
	 * Data Encryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param data   암호화 대상 데이터
	 * 
	 * @return 암호화 데이터
	 */
	public byte[] encrypt(String user_id, String table, String column, String data) throws SafeDBSDKException {
		
		// When autoPartEnc is "Y" and the text is longer than encOver characters, the column name
		// gets a "_PART" suffix and the manager is asked to encrypt under that column. Example:
		// with encOver 100, a 150-character value for column NAME goes to NAME_PART, a
		// 50-character value to NAME.
		boolean is_part_enc = false;

		// Any exception while reading encOver or measuring the data is swallowed and leaves the
		// plain column in use.
		if ( "Y".equalsIgnoreCase(safeDBConfigMgr.getConfigInfo().get_autoPartEnc()) ) {
			try {	
				if (data != null && data.length() > safeDBConfigMgr.getConfigInfo().get_encOver() ) {
					is_part_enc = true;
				}
			} catch (Exception e) {}
		}

		if ( is_part_enc ) {
			// String.valueOf turns a null column into the text "null" before the suffix is added;
			// the string is encoded with the platform default charset.
			return safeDBConfigMgr.encrypt(user_id, table, new StringBuffer(String.valueOf(column)).append("_PART").toString(), data.getBytes());			
		} else {
			return safeDBConfigMgr.encrypt(user_id, table, column, data.getBytes());
	    }		
	}

	/**
	 * Data Encryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID 
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param data   암호화 대상 데이터
	 * 
	 * @return 암호화 데이터
	 */
	public byte[] encrypt(String user_id, String table, String column, byte[] data) throws SafeDBSDKException {
		
		boolean is_part_enc = false;

		if ( "Y".equalsIgnoreCase(safeDBConfigMgr.getConfigInfo().get_autoPartEnc()) ) {
			try {				
				// The length tested is the character count of the bytes decoded with the platform
				// charset, not the byte count, so for multi-byte text the two differ.
				if (data != null && (new String(data)).length() > safeDBConfigMgr.getConfigInfo().get_encOver() ) {
					is_part_enc = true;
				}
			} catch (Exception e) {}
		}
		
		if ( is_part_enc ) {
			return safeDBConfigMgr.encrypt(user_id, table, new StringBuffer(String.valueOf(column)).append("_PART").toString(), data);
		} else {
			return safeDBConfigMgr.encrypt(user_id, table, column, data);
		} 
	}
	
	/**
	 * Data Encryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param policyId SafeDB에서 생성된 암호화 정책 단위(테이블 + 컬럼)
	 * @param data 암호화 대상 데이터
	 * 
	 * @return 암호화 데이터
	 */
	public byte[] encrypt(String user_id, String policyId, byte[] data) throws SafeDBSDKException {
		// The policy-id overloads and the String overloads below go straight to the manager,
		// without the _PART column rule.
		return safeDBConfigMgr.encrypt(user_id, policyId, data);
	}

	/**
	 * Data Encryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param data   암호화 대상 문자열 데이터
	 * 
	 * @return 암호화 데이터
	 */
	public String encryptString(String user_id, String table, String column, String data) throws SafeDBSDKException {
		// Returns the manager's String result; no length test or column suffix is applied here.
		return safeDBConfigMgr.encrypt(user_id, table, column, data);				
	}

	/**
	 * Data Encryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param policyId SafeDB에서 생성된 암호화 정책 단위(테이블 + 컬럼)
	 * @param data 암호화 대상 문자열 데이터
	 * 
	 * @return 암호화 데이터
	 */
	public String encryptString(String user_id, String policyId, String data) throws SafeDBSDKException {
		return safeDBConfigMgr.encrypt(user_id, policyId, data);				
	}

	/**
	 * Data Decryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param data   복호화 대상 데이터
	 * 
	 * @return 복호화 데이터
	 */
	public byte[] decrypt(String user_id, String table, String column, byte[] data) throws SafeDBSDKException {
		
		boolean is_part_enc = false;

		if ( "Y".equalsIgnoreCase(safeDBConfigMgr.getConfigInfo().get_autoPartEnc()) ) {
			try {	
				// Decryption compares the raw byte length with decOver, a separate setting from
				// encOver; a value encrypted under the _PART column is decrypted under it only
				// when decOver selects the same column for its ciphertext.
				if (data != null && data.length > safeDBConfigMgr.getConfigInfo().get_decOver() ) {
					is_part_enc = true;
				}
			} catch (Exception e) {}
		}
		
		if ( is_part_enc ) {
			return safeDBConfigMgr.decrypt(user_id, table, new StringBuffer(String.valueOf(column)).append("_PART").toString(), data);
		} else {
			return safeDBConfigMgr.decrypt(user_id, table, column, data);
		} 
	}

	/**
	 * The typed decrypt helpers forward their arguments unchanged; none of them applies the _PART
	 * column rule.
	 */
	public Date decryptDateType(String user_id, String table, String column, byte[] encryptedData) throws SafeDBSDKException {
		return safeDBConfigMgr.decryptDateType(user_id, table, column, encryptedData);
	}
	
	public Number decryptNumberType(String user_id, String table, String column, byte[] data) throws SafeDBSDKException {
		return safeDBConfigMgr.decryptNumberType(user_id, table, column, data);
	}
	
	public int decryptNumberTypeInt(String user_id, String table, String column, byte[] data) throws SafeDBSDKException {
		return safeDBConfigMgr.decryptNumberTypeInt(user_id, table, column, data);
	}	

	public long decryptNumberTypeLong(String user_id, String table, String column, byte[] data) throws SafeDBSDKException {
		return safeDBConfigMgr.decryptNumberTypeLong(user_id, table, column, data);
	}

	public double decryptNumberTypeDouble(String user_id, String table, String column, byte[] data) throws SafeDBSDKException {
		return safeDBConfigMgr.decryptNumberTypeDouble(user_id, table, column, data);
	}
	
	/**
	 * Data Decryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param policyId SafeDB에서 생성된 암호화 정책 단위(테이블 + 컬럼)
	 * @param data 복호화 대상 데이터
	 * @return 복호화 데이터
	 */
	public byte[] decrypt(String user_id, String policyId, byte[] data) throws SafeDBSDKException {
		return safeDBConfigMgr.decrypt(user_id, policyId, data);
	}

	/**
	 * Data Decryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param data   복호화 대상 문자열 데이터
	 * 
	 * @return 복호화 데이터
	 */
	public String decryptString(String user_id, String table, String column, String data) throws SafeDBSDKException {
		return safeDBConfigMgr.decrypt(user_id, table, column, data);				
	}

	/**
	 * Data Decryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param policyId SafeDB에서 생성된 암호화 정책 단위(테이블 + 컬럼)
	 * @param data 복호화 대상 문자열 데이터
	 * 
	 * @return 복호화 데이터
	 */
	public String decryptString(String user_id, String policyId, String data) throws SafeDBSDKException {	
		return safeDBConfigMgr.decrypt(user_id, policyId, data);
	}

	/**
	 *	Stream 형태로 입력된 데이터를 암호화 후, Stream 형태로 반환
	 * 
	 * @param user_id 암호화 요청 사용자 ID
	 * @param table SafeDB 정책 정의한 정책조합 테이블명
	 * @param column SafeDB 정책 정의한 정책조합 컬럼(테이블명 + 컬럼명 = 정책명)
	 * @param input 암호화 대상 스트림
	 * 
	 * @return 암호화된 스트림
	 */
	public InputStream encryptStream(String user_id, String table, String column, InputStream input) throws SafeDBSDKException {
		// The caller keeps the input stream; this method neither reads nor closes it, and returns
		// whatever stream the manager gives back.
		return safeDBConfigMgr.encryptStream(user_id, table, column, input);
	}

	/**
	 *	Stream 형태로 입력된 데이터를 복호화 후, Stream 형태로 반환
	 * 
	 * @param user_id 복호화 요청 사용자 ID
	 * @param table SafeDB 정책 정의한 정책조합 테이블명
	 * @param column SafeDB 정책 정의한 정책조합 컬럼(테이블명 + 컬럼명 = 정책명)
	 * @param input 복호화 대상 스트림
	 * 
	 * @return 복호화된 스트림
	 */
	public InputStream decryptStream(String user_id, String table, String column, InputStream input) throws SafeDBSDKException {
		return safeDBConfigMgr.decryptStream(user_id, table, column, input);
	}
	
	/**
	 * @param fs
	 * @param excludes_path
	 */
	public void findAllFilesForENC(File fs, String[] excludes_path ) 
	{  
		// Resets the visit counter and starts the unbounded walk; check_no_enc is not reset
		// because this walk does not number files.
		this.find_enc_path_seq = 0;
		findSubFilesForENC(fs, excludes_path);
	}           
	
	/**
	 * Collects files and directories below parentFile; paths ending in "*" exclude a directory tree,
	 * other paths exclude the files directly inside them.
	 * 
	 * @param parentFile
	 * @param excludes_path
	 */
	public void findSubFilesForENC(File parentFile, String[] excludes_path) {
		
		String str = "";
		File temp = null;
		
		// A file is dropped when its parent directory equals a non-star exclude entry, compared as
		// absolute paths ignoring case; star entries are only tested against directories.
		if (parentFile.isFile()) {
			
			boolean go_on = true;
			
			if(excludes_path != null) {
				
				for (int t=0; t<excludes_path.length; t++) {
					// Entries after the first null are ignored, because encryptFiles and
					// decryptFiles fill a 100-slot array from the front and leave the rest null.
					if (excludes_path[t] == null) break;
					
					if (!excludes_path[t].endsWith("*") ) {
						// Example: /data/logs/a.txt has parent /data/logs, so the entry /data/logs
						// drops it, while /data/logs/old/b.txt is still taken unless
						// /data/logs/old is listed too.
						if ( parentFile.getAbsoluteFile().getParent().equalsIgnoreCase(new File(excludes_path[t]).getAbsolutePath()) ) {
							go_on = false;
							break;
						}
					} 
				}		
			}
			
			if (go_on) {
				files_for_enc.add(parentFile);
			} else {
				System.out.println(new StringBuffer("\n @@ ENC Exclude File ::: ").append(parentFile.getAbsolutePath()).toString());
			}

		} else if (parentFile.isDirectory()) {
			// Directories, the start directory included, are added as well, before their children;
			// encryptFiles counts them and may rename them in reverse order.
			files_for_enc.add(parentFile);
			File[] childFiles = parentFile.listFiles();
			// listFiles returns null for an unreadable directory or an I/O error, and the walk
			// then stops here without adding children.
			if (childFiles == null) return;
			for (int i = 0; i < childFiles.length; i++) {
				
				File childFile = childFiles[i];
				this.find_enc_path_seq++;
				
				if ( childFile.isDirectory()) {
					
					boolean go_on = true;
					
					if(excludes_path != null) {
						
						for (int t=0; t<excludes_path.length; t++) {
							if (excludes_path[t] == null) break;

							if (excludes_path[t].endsWith("*") ) {
								
								// A star entry excludes a subdirectory and everything below it:
								// "/data/tmp*" becomes "/data/tmp", which matches a child whose
								// absolute path equals it ignoring case, so /data/tmp2 is still
								// walked.
								str = excludes_path[t].substring(0, excludes_path[t].length()-1);
								temp = new File(str);
								
								if ( childFile.getAbsolutePath().equalsIgnoreCase(temp.getAbsolutePath()) ) {
									go_on = false;
									break;
								}
							} 
						}		
					}
					
					if (go_on) {
						findSubFilesForENC(childFile, excludes_path);
					}
					
				} else {
					// Plain children recurse too, so the file branch above applies the non-star
					// excludes to them.
					findSubFilesForENC(childFile, excludes_path);
				}
			}
		}
	}

	/**
	 * @param parentFile
	 */
	public void findSelfDirListForENC(File parentFile) 
	{

		// Collects the given directory and its direct files only, with no excludes and no
		// recursion; subdirectories are neither added nor walked.
		if (parentFile.isFile()) {
			files_for_enc.add(parentFile);
		} else if (parentFile.isDirectory()) {

			files_for_enc.add(parentFile);
			File[] childFiles = parentFile.listFiles();
			if (childFiles == null) return;

			for (int i = 0; i < childFiles.length; i++) {
				if ( childFiles[i].isFile()) {
					files_for_enc.add(childFiles[i]);
				}
			}
		}
		
	}
		
	/**
	 * @param fs
	 * @param excludes_path
	 */
	public void findAllFilesForENC(File fs, String[] excludes_path, int start_seq, int end_seq ) 
	{  
		// Both counters are reset so the window is numbered from 0 for this walk; a later call
		// with a new window renumbers from the start of the tree.
		this.find_enc_path_seq = 0;
		this.check_no_enc = 0; 
		findSubFilesForENC(fs, excludes_path, start_seq, end_seq);
	}           
	
	/**
	 * Like findSubFilesForENC(File, String[]), but only collects files numbered start_seq..end_seq
	 * and skips files whose name ends in "_enc".
	 * 
	 * @param parentFile
	 * @param excludes_path
	 */
	public void findSubFilesForENC(File parentFile, String[] excludes_path, 
			                       int start_seq, int end_seq) {
		
		String str = "";
		File temp = null;
		
		if (parentFile.isFile()) {
			
			boolean go_on = true;
			
			if(excludes_path != null) {
				
				for (int t=0; t<excludes_path.length; t++) {
					if (excludes_path[t] == null) break;
					
					if (!excludes_path[t].endsWith("*") ) {
						if ( parentFile.getAbsoluteFile().getParent().equalsIgnoreCase(new File(excludes_path[t]).getAbsolutePath()) ) {
							go_on = false;
							break;
						}
					} 
				}		
			}
			
			if (go_on) {
				// Files whose names already end in _enc are neither numbered nor collected.
				if ( !(parentFile.getName()).endsWith("_enc") ) {
					// Example: start 2 and end 4 over files numbered 0 to 5 keeps 2, 3 and 4;
					// after file 4 the counter is 5, greater than end_seq, and this call returns.
					if (this.check_no_enc >= start_seq && this.check_no_enc <= end_seq) {
						files_for_enc.add(parentFile);
					}				
					this.check_no_enc++ ;
					// The return leaves only this call; the enclosing directory loop goes on, and
					// its later files are counted but not kept because their numbers are past
					// end_seq.
					if (this.check_no_enc > end_seq) return;
				}
			} else {
				// Excluded files are not numbered, so they take no slot in the window.
				System.out.println(new StringBuffer("\n @@ ENC Exclude File ::: ").append(parentFile.getAbsolutePath()).toString());
			}
			
		} else if (parentFile.isDirectory()) {
			
			// Directories are not added to the list in the windowed walk, so encryptFiles sees
			// only files and collects no directory names for renaming.
			File[] childFiles = parentFile.listFiles();
			if (childFiles == null) return;
			for (int i = 0; i < childFiles.length; i++) {
				
				File childFile = childFiles[i];
				this.find_enc_path_seq++;
				
				if ( childFile.isDirectory()) {
					
					boolean go_on = true;
					
					if(excludes_path != null) {
						
						for (int t=0; t<excludes_path.length; t++) {
							if (excludes_path[t] == null) break;

							if (excludes_path[t].endsWith("*") ) {
								
								str = excludes_path[t].substring(0, excludes_path[t].length()-1);
								temp = new File(str);
								
								if ( childFile.getAbsolutePath().equalsIgnoreCase(temp.getAbsolutePath()) ) {
									go_on = false;
									break;
								}
							} 
						}	
					}
					
					if (go_on) {
						findSubFilesForENC(childFile, excludes_path, start_seq, end_seq);	
					}
					
				} else {
					findSubFilesForENC(childFile, excludes_path, start_seq, end_seq);
				}
			}
		}
	}
	
	/**
	 * @param parentFile
	 */
	public void findSelfDirListForENC(File parentFile, int start_seq, int end_seq) 
	{

		// check_no is local, so numbering restarts at 0 on each call and check_no_enc is not
		// touched.
		int check_no = 0;
		
		if (parentFile.isFile()) {

			// A single file passed in is numbered 0, so it is kept only when start_seq is 0 or
			// less.
			if ( !(parentFile.getName()).endsWith("_enc") ) {
				if (check_no >= start_seq && check_no <= end_seq) {		
					files_for_enc.add(parentFile);
				}				
				check_no++ ;
				if (check_no > end_seq) return;
			}
		} else if (parentFile.isDirectory()) {

			// The directory itself is not added; only its direct files whose names do not end in
			// _enc are numbered.
			File[] childFiles = parentFile.listFiles();
			if (childFiles == null) return;

			for (int i = 0; i < childFiles.length; i++) {
				if ( childFiles[i].isFile()) {

					if ( !(childFiles[i].getName()).endsWith("_enc") ) {
						if (check_no >= start_seq && check_no <= end_seq) {		
							files_for_enc.add(childFiles[i]);
						}				
						check_no++ ;
						// Once the counter passes end_seq the loop stops, so later entries are not
						// examined.
						if (check_no > end_seq) return;
					}
				}
			}
		}
	}

	/**
	 * @param parentFile
	 */
	public void findSelfDirListForDEC(File parentFile, int start_seq, int end_seq) 
	{

		// Mirrors the windowed ENC listing, skipping names that end in _dec and filling
		// files_for_dec.
		int check_no = 0;

		if (parentFile.isFile()) {

			if ( !(parentFile.getName()).endsWith("_dec") ) {
				if (check_no >= start_seq && check_no <= end_seq) {		
					files_for_dec.add(parentFile);
				}				
				check_no++ ;
				if (check_no > end_seq) return;
			}
		} else if (parentFile.isDirectory()) {

			File[] childFiles = parentFile.listFiles();
			if (childFiles == null) return;

			for (int i = 0; i < childFiles.length; i++) {
				if ( childFiles[i].isFile()) {

					if ( !(childFiles[i].getName()).endsWith("_dec") ) {
						if (check_no >= start_seq && check_no <= end_seq) {		
							files_for_dec.add(childFiles[i]);
						}				
						check_no++ ;
						if (check_no > end_seq) return;
					}
				}
			}
		}
	}
	
	/**
	 * @param fs
	 * @param excludes_path
	 */
	public void findAllFilesForDEC(File fs, String[] excludes_path, int start_seq, int end_seq ) 
	{  
		// Resets both DEC counters so the window is numbered from 0 for this walk.
		find_dec_path_seq = 0;        
		this.check_no_dec = 0;
		findSubFilesForDEC(fs, excludes_path, start_seq, end_seq);
	}           
	
	/**
	 * @param parentFile
	 * @param excludes_path
	 */
	public void findSubFilesForDEC(File parentFile, String[] excludes_path, 
			                       int start_seq, int end_seq) {
		
		String str = "";
		File temp = null;
		
		// Same exclude rules as the windowed ENC walk, with results going to files_for_dec.
		if (parentFile.isFile()) {
			
			boolean go_on = true;
			
			if(excludes_path != null) {
				
				for (int t=0; t<excludes_path.length; t++) {
					if (excludes_path[t] == null) break;
					
					if (!excludes_path[t].endsWith("*") ) {
						if ( parentFile.getAbsoluteFile().getParent().equalsIgnoreCase(new File(excludes_path[t]).getAbsolutePath()) ) {
							go_on = false;
							break;
						}
					} 
				}		
			}
			
			if (go_on) {
				// Names ending in _dec are neither numbered nor collected.
				if ( !(parentFile.getName()).endsWith("_dec") ) {
					if (this.check_no_dec >= start_seq && this.check_no_dec <= end_seq) {
						files_for_dec.add(parentFile);
					}				
					this.check_no_dec++ ;
					if (this.check_no_dec > end_seq) return;
				}
			} else {
				System.out.println(new StringBuffer("\n @@ DEC Exclude File ::: ").append(parentFile.getAbsolutePath()).toString());
			}
			
		} else if (parentFile.isDirectory()) {
			
			// As in the windowed ENC walk, directories are not added, so the list holds files
			// only.
			File[] childFiles = parentFile.listFiles();
			if (childFiles == null) return;
			for (int i = 0; i < childFiles.length; i++) {
				
				File childFile = childFiles[i];
				this.find_dec_path_seq++;
				
				if ( childFile.isDirectory()) {
					
					boolean go_on = true;
					
					if(excludes_path != null) {
						
						for (int t=0; t<excludes_path.length; t++) {
							if (excludes_path[t] == null) break;

							if (excludes_path[t].endsWith("*") ) {
								
								str = excludes_path[t].substring(0, excludes_path[t].length()-1);
								temp = new File(str);
								
								if ( childFile.getAbsolutePath().equalsIgnoreCase(temp.getAbsolutePath()) ) {
									go_on = false;
									break;
								}
							} 
						}	
					}
					
					if (go_on) {
						findSubFilesForDEC(childFile, excludes_path, start_seq, end_seq);
					}
					
				} else {
					findSubFilesForDEC(childFile, excludes_path, start_seq, end_seq);
				}
			}
		}
	}
	
	/**
	 * @param parentFile
	 */
	public void findSelfDirListForDEC(File parentFile) 
	{
		// Adds the directory itself and its direct files; decryptFiles later only logs the
		// directory entry.
		if (parentFile.isFile()) {
			files_for_dec.add(parentFile);
		} else if (parentFile.isDirectory()) {

			files_for_dec.add(parentFile);
			File[] childFiles = parentFile.listFiles();
			if (childFiles == null) return;

			for (int i = 0; i < childFiles.length; i++) {
				if ( childFiles[i].isFile()) {
					files_for_dec.add(childFiles[i]);
				}
			}
		}
		
	}
	
	/**
	 * @param fs
	 * @param excludes_path
	 */
	public void findAllFilesForDEC(File fs, String[] excludes_path) 
	{  
		// Unbounded walk; check_no_dec is left as it was because this walk does not number files.
		find_dec_path_seq = 0;
		findSubFilesForDEC(fs, excludes_path);
	}           
	
	/**
	 * @param parentFile
	 * @param excludes_path
	 */
	public void findSubFilesForDEC(File parentFile, String[] excludes_path) {
		
		String str = "";
		File temp = null;
		
		// Same exclude rules as findSubFilesForENC(File, String[]), collecting into files_for_dec.
		if (parentFile.isFile()) {
			
			boolean go_on = true;
			
			if(excludes_path != null) {
				
				for (int t=0; t<excludes_path.length; t++) {
					if (excludes_path[t] == null) break;
					
					if (!excludes_path[t].endsWith("*") ) {
						if ( parentFile.getAbsoluteFile().getParent().equalsIgnoreCase(new File(excludes_path[t]).getAbsolutePath()) ) {
							go_on = false;
							break;
						}
					} 
				}		
			}
			
			if (go_on) {
				files_for_dec.add(parentFile);
			} else {
				System.out.println(new StringBuffer("\n @@ DEC Exclude File ::: ").append(parentFile.getAbsolutePath()).toString());
			}

		} else if (parentFile.isDirectory()) {
			// Directories are added as in the ENC walk; decryptFiles logs them as passed and does
			// nothing else with them.
			files_for_dec.add(parentFile);
			File[] childFiles = parentFile.listFiles();
			if (childFiles == null) return;
			for (int i = 0; i < childFiles.length; i++) {
				
				File childFile = childFiles[i];
				find_dec_path_seq++;
				
				if ( childFile.isDirectory()) {
					
					boolean go_on = true;
					
					if(excludes_path != null) {
						
						for (int t=0; t<excludes_path.length; t++) {
							if (excludes_path[t] == null) break;

							if (excludes_path[t].endsWith("*") ) {
								
								str = excludes_path[t].substring(0, excludes_path[t].length()-1);
								temp = new File(str);
								
								if ( childFile.getAbsolutePath().equalsIgnoreCase(temp.getAbsolutePath()) ) {
									go_on = false;
									break;
								}
							} 
						}		
					}
					
					if (go_on) {
						findSubFilesForDEC(childFile, excludes_path);
					}
					
				} else {
					findSubFilesForDEC(childFile, excludes_path);
				}
			}
		}
	}

	/**
	 * 파일 단건 암호화 처리
	 * 
	 * @param user_id
	 * @param table
	 * @param column
	 * @param enc_filepath
	 *    
	 * @return 암호화 결과, 파일이 없으면 enc_filepath
	 */
	public synchronized String file_unit_encrypt(String user_id, String table, String column, String enc_filepath) throws SafeDBSDKException {
		// Delegates with an empty exe_id, which makes the M summary line record user_id in its
		// place.
		return file_unit_encrypt(user_id, table, column, enc_filepath, "");
	}


	/**
	 * 파일 단건 암호화 처리
	 * 
	 * @param user_id
	 * @param table
	 * @param column
	 * @param enc_filepath
	 * 
	 * @param exe_id
	 *    
	 * @return 암호화 결과, 파일이 없으면 enc_filepath
	 */
	public synchronized String file_unit_encrypt(String user_id, String table, String column, String enc_filepath, String exe_id) throws SafeDBSDKException {
		
		// A missing path is logged as an error and returned as given in place of a result word; an
		// existing path is encrypted through encryptFile and its result word returned.
		File f = new File(enc_filepath);
		if (f.exists())
		{
			try {
			    
			    String st_time = "", ed_time = "", work_id = "";
			    StringBuffer log = new StringBuffer();
			    
			    st_time = get_current_date("");
				try {
			        // work_id links this run's S and M log lines; a failure to make it is rethrown
			        // as the SDK exception before any file is touched.
			        work_id = getGenerateSecureRandomByte(16);
			    } catch (IOException e) {
			        throw new SafeDBSDKException(e);
			    }

				// *** Encryption Summary ***
				int file_count = 1;
				int f_succ_cnt = 0, f_fail_cnt = 0, f_pass_cnt = 0;

				// This is the same encryptFile call encryptFiles makes when its source and target
				// paths are equal.
				String result = encryptFile(user_id, table, column, f.getAbsolutePath()); 
				
				// Only SUCC and PASS are counted apart; any other word, FAIL or DENY for instance,
				// counts as a failure.
				if (result.equals("SUCC")) {
					f_succ_cnt++;
				} else if (result.equals("PASS")) {
					f_pass_cnt++;
				} else {
					f_fail_cnt++;
				}
				
				if ( log4j2 ) {
					((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("file_unit_encrypt() ::: [ ").append(user_id).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] ").append(f.getAbsolutePath()).append(" ::: Result : ").append(result).toString());	
				} else {		
					((Logger)logger).debug(new StringBuffer("file_unit_encrypt() ::: [ ").append(user_id).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] ").append(f.getAbsolutePath()).append(" ::: Result : ").append(result).toString());				
				}
				
				ed_time = get_current_date("");
				
				// *** Encryption Detail Summary ***
				log.delete(0, log.length());
				// Detail line fields: S, work id, time, absolute path, an empty target field and
				// the result word.
				log.append("S").append(",")
				.append(work_id).append(",")
				.append(get_current_date(""))
				.append(",").append(f.getAbsolutePath())
				.append(",").append("")
				.append(",").append(result);
				
				if ( log4j2 ) {
					((org.apache.logging.log4j.Logger)logger).info(log.toString());
				} else {
					((Logger)logger).info(log.toString());
				}
				
				// *** Encryption Main Summary ***
				log.delete(0, log.length());
				// Main line fields: M, work id, host, exe_id or user_id, column, path, empty
				// target, E, start and end times, then total, success, fail and pass counts; with
				// one file, exactly one of the last three is 1.
				log.append("M").append(",")
				.append(work_id).append(",")
				.append(host_info).append(",")
				.append(exe_id.equals("") ? user_id : exe_id).append(",")
				.append(column).append(",")
				.append(enc_filepath).append(",")
				.append("").append(",").append("E").append(",");
				log.append(st_time).append(",")
				.append(ed_time).append(",")
				.append(file_count).append(",")
				.append(f_succ_cnt).append(",")
				.append(f_fail_cnt).append(",")
				.append(f_pass_cnt);
				
				if ( log4j2 ) {
					((org.apache.logging.log4j.Logger)logger).info(log.toString());
				} else {		
					((Logger)logger).info(log.toString());
				}

				return result;

			} catch (SafeDBSDKException e) {

				// Only manager exceptions reach here; they are logged with the call's arguments
				// and rethrown, and since encryptFile threw before the log lines, no S or M line
				// is written.
				if ( log4j2 ) {
					((org.apache.logging.log4j.Logger)logger).error(new StringBuffer("file_unit_encrypt() ::: [ ").append(user_id).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] ").append(f.getAbsolutePath()).append(" ::: Exception !!! ").toString());	
				    ((org.apache.logging.log4j.Logger)logger).error(LogUtil.printLog(e));
				} else {		
					((Logger)logger).error(new StringBuffer("file_unit_encrypt() ::: [ ").append(user_id).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] ").append(f.getAbsolutePath()).append(" ::: Exception !!! ").toString());
				    ((Logger)logger).error(LogUtil.printLog(e));
				}
							
				throw (e);
			}
		} else {
			if ( log4j2 ) {
				((org.apache.logging.log4j.Logger)logger).error(new StringBuffer("file_unit_encrypt() ::: It's not exist !!! : ").append(enc_filepath).toString());	
			} else {
				((Logger)logger).error(new StringBuffer("file_unit_encrypt() ::: It's not exist !!! : ").append(enc_filepath).toString());
			}
			return enc_filepath;    
		}				
	}

	/**
	 * Header 정보로 분석하여 암호화 여부 판단
	 * 
	 * @param enc_filepath
	 * 
	 * @return
	 *     1. true
	 *     2. false
	 */
	public synchronized boolean is_encrypt_file(String enc_filepath) throws SafeDBSDKException {
		
		// A missing path or a directory returns false without opening anything; otherwise up to 10
		// bytes from the start of the file are read and compared with the signature constant.
		boolean result = false;
		
		File f = new File(enc_filepath);
		if (f.exists() && f.isFile())
		{		
			InputStream is = null; 
			ByteArrayOutputStream out = null;
			
			try {
				is = new FileInputStream(enc_filepath);
				out = new ByteArrayOutputStream();

				byte[] buf = new byte[10]; 
				int cnt = 0;

				// A single read is made; an empty file gives -1 and the result stays false, and
				// Arrays.equals needs the bytes read to match the constant in both length and
				// content.
				if( (cnt = is.read(buf)) != -1 ){ 
					out.write(buf, 0, cnt); 
					byte[] execBytes = out.toByteArray();

					if( Arrays.equals(execBytes, CodeConstants.ENCED_SIGN) ) { 
					    result = true;
					}
				} 
			} catch (IOException e) { 
				e.printStackTrace();                 
				// An I/O error is printed and rethrown wrapped in the SDK exception; the finally
				// block still closes the stream.
				throw new SafeDBSDKException(e);  
			} finally {
				try {  
					if (is != null) is.close();  
					if (out != null) out.close();  
				} catch (IOException e) { 
					e.printStackTrace();  
				}  
			}
		}
		
		return result;
	}

	/**
	 * Include/Exclude 문장 분리(* 기준), TODAY[형식] 은 현재 일자로 치환
	 * 
	 * @param sentence
	 * @param kind
	 * 
	 * @return result
	 */
	public synchronized String [] separate_words(String sentence, String kind) {

		// The array is sized star count plus one, the most tokens a split on '*' can give; empty
		// pieces are dropped and the array is trimmed at the end. Example: "*ab*cd*" has 3 stars,
		// tokens "ab" and "cd", so the result has length 2.
		int star_count = StringUtils.countMatches(sentence, "*");

		String [] each_words = new String[star_count+1];
		int word_seq = 0;

		// ** 문장에 * 포함
		if (star_count > 0) { 
			
			String value = null;
			String  delimeter = "*";

			// StringTokenizer skips empty pieces between adjacent stars and at the ends, and each
			// token is trimmed before use.
			StringTokenizer strtnz = new StringTokenizer(sentence, delimeter);
			while (strtnz.hasMoreTokens()) {
				value = strtnz.nextToken().trim();
				
				if (!"".equals(value) ) {
					System.out.println(new StringBuffer(" @ ").append(kind.equals("I") ? "Include" : "Exclude").append(" : before value ==> ").append(value).toString());

					// A TODAY[pattern] token is replaced by today's date in that SimpleDateFormat
					// pattern. Example: "log_TODAY[yyyyMMdd]" loses "TODAY[" and "]" to give
					// "log_yyyyMMdd", then the pattern text is replaced by the formatted date,
					// giving "log_" followed by eight digits.
					if (value.indexOf("TODAY[") >= 0 ) {
						int st = 0, ed = 0;
						st = value.indexOf("[");
						ed = value.indexOf("]");
						// With no closing bracket after the opening one, the pattern runs to the
						// end of the value.
						if (st >= ed) ed = value.length();
						String date_format = value.substring(st+1, ed);
						System.out.println(new StringBuffer(" @ date_format ==> ").append(date_format).toString());
						
						long currentTimeMillis = System.currentTimeMillis();    
						Date sysDate = new Date(currentTimeMillis); 
						
						SimpleDateFormat dateFormatter = new SimpleDateFormat(date_format); 
						
						String current_date = dateFormatter.format(sysDate); 
						
						String temp;
						// Every "TODAY[" and every "]" in the value is removed, not only the first
						// pair.
						temp = value.replaceAll("TODAY\\[", "");
						value = temp.replaceAll("\\]", "");
						
						// replaceAll treats date_format as a regular expression, so pattern
						// characters such as '.' match any character.
						temp = value.replaceAll(date_format, current_date);
						value = temp;
					}

					System.out.println(new StringBuffer(" @ ").append(kind.equals("I") ? "Include" : "Exclude").append(" : after value ==> ").append(value).toString());

					each_words[word_seq] = value;
					System.out.println(new StringBuffer(" @ ").append(kind.equals("I") ? "Include" : "Exclude").append(" : each_words[").append(word_seq).append("] ==> ").append(each_words[word_seq]).toString());
					
					word_seq++;
				}
			}
		} else {	// 문장에 * 없음
			
			// Without stars the whole sentence is one word, with the same TODAY substitution and
			// no trimming.
			String value = null;
			value = sentence;
		
			System.out.println(new StringBuffer(" @ ").append(kind.equals("I") ? "Include" : "Exclude").append(" : before sentence ==> ").append(sentence).toString());

			if (value.indexOf("TODAY[") >= 0 ) {
				int st = 0, ed = 0;
				st = value.indexOf("[");
				ed = value.indexOf("]");
				if (st >= ed) ed = value.length();
				String date_format = value.substring(st+1, ed);
				System.out.println(new StringBuffer(" @ date_format ==> ").append(date_format).toString());
				
				long currentTimeMillis = System.currentTimeMillis();    
				Date sysDate = new Date(currentTimeMillis); 
				
				SimpleDateFormat dateFormatter = new SimpleDateFormat(date_format); 
				
				String current_date = dateFormatter.format(sysDate); 
				
				String temp;
				temp = value.replaceAll("TODAY\\[", "");
				value = temp.replaceAll("\\]", "");
				
				temp = value.replaceAll(date_format, current_date);
				value = temp;
			}

			System.out.println(new StringBuffer(" @ ").append(kind.equals("I") ? "Include" : "Exclude").append(" : after sentence ==> ").append(sentence).toString());

			each_words[word_seq] = value;
			System.out.println(new StringBuffer(" @ ").append(kind.equals("I") ? "Include" : "Exclude").append(" : each_words[").append(word_seq).append("] ==> ").append(each_words[word_seq]).toString());
			
			word_seq++;
		}

		// Copies only the filled slots, so a sentence of stars alone, such as "**", gives an empty
		// array.
		String [] result = new String[word_seq];

		for(int i=0; i<result.length; i++) {
			result[i] = each_words[i];
		}

		return result;
	}

	/**
	 * Whether a file name passes include_name and exclude_name, by the rules encryptFiles applies.
	 */
	private boolean isSelectedName(String file_name, String include_name, String[] includes, String[] excludes) {
		// The name is lowered once here and isMatchedName lowers each pattern word, so matching
		// ignores case.
		String name = file_name.toLowerCase();
		// No include list, or an include of "." or ".;", lets the name through to the exclude
		// test.
		boolean goOn = includes == null || ".".equals(include_name) || ".;".equals(include_name);
		// Stops at the first null slot or the first include that matches; an include entry of "."
		// never matches a name.
		for (int a = 0; !goOn && a < includes.length && includes[a] != null; a++) {
			goOn = !".".equals(includes[a]) && isMatchedName(name, includes[a], "I");
		}
		for (int a = 0; goOn && excludes != null && a < excludes.length; a++) {
			// The exclude array comes from StringUtils.split and holds no null slots, so it is
			// read to its end. An exclude applies when its text appears anywhere in the name or
			// its star pattern matches; exclude "tmp" drops "a_tmp.txt" by the substring test
			// alone.
			goOn = name.indexOf(excludes[a].toLowerCase()) < 0 && !isMatchedName(name, excludes[a], "E");
		}
		return goOn;
	}

	/**
	 * One include or exclude entry against a lower-case name, by the word rules of encryptFiles.
	 */
	private boolean isMatchedName(String name, String pattern, String kind) {
		// Double stars collapse to one before splitting; a pattern with no star must equal the
		// whole name, ignoring case.
		String temp = pattern.replaceAll("\\*\\*", "\\*");
		if (StringUtils.countMatches(temp, "*") == 0) {
			return name.equals(pattern.toLowerCase());
		}
		String [] each_words = separate_words(temp, kind);
		// A pattern of stars alone gives no words and so matches nothing.
		boolean OK = each_words.length > 0;
		int last_idx = 0;
		for (int w = 0; OK && w < each_words.length; w++) {
			String word = each_words[w].toLowerCase();
			boolean first = (w == 0), last = (w == each_words.length - 1);
			// A single word wrapped in stars matches anywhere in the name: "*log*" accepts
			// "app_log.txt".
			if (first && last && pattern.startsWith("*") && pattern.endsWith("*")) {
				OK = name.indexOf(word) >= 0;
			} else if (first && !pattern.startsWith("*")) {
				OK = name.startsWith(word);
			} else if (last && !pattern.endsWith("*")) {
				OK = name.endsWith(word);
			} else {
				int now_idx = name.indexOf(word, last_idx);
				OK = now_idx >= 0;
				last_idx = now_idx + word.length();
			}
		}
		return OK;
	}

	/**
	 *  현재 일자 구하기
	 *  
	 *  @param date_format
	 *  
	 *  @return current_date
	 */
	public synchronized String get_current_date(String date_format) {
		
		// An empty format falls back to yyyy-MM-dd HH:mm:ss, which is what each log line in this
		// class uses; a new formatter is made per call, so none is shared between threads.
		if (date_format.equals("")) date_format = "yyyy-MM-dd HH:mm:ss";
		
		long currentTimeMillis = System.currentTimeMillis();    
		Date sysDate = new Date(currentTimeMillis); 
		SimpleDateFormat dateFormatter = new SimpleDateFormat(date_format); 
		String current_date = dateFormatter.format(sysDate); 
		
		return current_date;
	}

	/**
     * Random byte array 값을 생성하여 Base64 인코딩 후 반환한다.
     * 
     * @param keyLength
     *
     * @return String returnValue
     */
    public synchronized String getGenerateSecureRandomByte(int keyLength) throws IOException{
        
        String returnValue = null;
        byte[] key = SafeDBKeyGenerator.generateSecureRandomByte(keyLength);
        
        byte[] encoded = SafeDBEncodingUtil.Base64Encoding(key);
        returnValue = new String(encoded, 0, encoded.length);
        
        String temp;
        // '+' becomes 'p', '/' becomes 's' and '=' becomes 'e', so these characters do not appear
        // in the work id written to the log lines.
        temp = returnValue.replaceAll("\\+", "p");
        temp = temp.replaceAll("/", "s");
        temp = temp.replaceAll("\\=", "e");
        
        returnValue = temp;
        
        return returnValue;
    }

	public synchronized Map encryptFiles(String user_id, String table, String column, String enc_path) throws SafeDBSDKException {
		// The overloads fill in defaults down to the full form: empty exclude path, include and
		// exclude names and exe_id, a 0..0 window that means no window, and the source path reused
		// as the target.
		return encryptFiles(user_id, table, column, enc_path, "");
	}

	public synchronized Map encryptFiles(String user_id, String table, String column, String enc_path, String exe_id) throws SafeDBSDKException {
		return encryptFiles(user_id, table, column, enc_path, "", exe_id);
	}

	public synchronized Map encryptFiles(String user_id, String table, String column, String enc_path,
			                             String enc_exclude_path, String exe_id) throws SafeDBSDKException {
		// Empty include and exclude names are passed here, in that order, ahead of exe_id.
		return encryptFiles(user_id, table, column, enc_path, enc_exclude_path, "", "", exe_id);
	}

	public synchronized Map encryptFiles(String user_id, String table, String column, String enc_path,
			                             String enc_exclude_path, String include_name, String exclude_name) throws SafeDBSDKException {
		return encryptFiles(user_id, table, column, enc_path, enc_exclude_path, include_name, exclude_name, "");
	}

	public synchronized Map encryptFiles(String user_id, String table, String column, String enc_path,
			                             String enc_exclude_path, String include_name, String exclude_name,
			                             String exe_id) throws SafeDBSDKException {
		return encryptFiles(user_id, table, column, enc_path, enc_exclude_path, include_name, exclude_name, exe_id, 0, 0);
	}

	public synchronized Map encryptFiles(String user_id, String table, String column, String enc_path,
			                             String enc_exclude_path, String include_name, String exclude_name,
			                             String exe_id, int start_seq, int end_seq) throws SafeDBSDKException {
		// enc_path is passed twice, as source and target, so the full form takes the same-path
		// encryptFile branch.
		return encryptFiles(user_id, table, column, enc_path, enc_path, enc_exclude_path, include_name, exclude_name, exe_id, start_seq, end_seq);
	}

	/**
	 * 파일 목록 암호화
	 * 
	 * @param user_id
	 * @param table
	 * @param column
	 * @param org_path
	 * @param enc_path
	 * @param enc_exclude_path  ';' 구분, "*" 로 끝나면 디렉토리 제외
	 * @param include_name      ';' 구분, "." 이면 해당 디렉토리의 파일만 대상
	 * @param exclude_name      ';' 구분
	 * @param exe_id
	 * @param start_seq
	 * @param end_seq           0 보다 크면 start_seq ~ end_seq 번째 파일만 대상
	 * 
	 * @return Encrypted Result Map (FileName + Encryption Result), 대상이 없으면 null
	 */
	public synchronized Map encryptFiles(String user_id, String table, String column,
			                             String org_path, String enc_path,
			                             String enc_exclude_path,
			                             String include_name, String exclude_name,
			                             String exe_id, int start_seq, int end_seq) throws SafeDBSDKException {

		// The map stays null when the path is missing or when no file and no renamed directory was
		// handled; otherwise it maps absolute paths to result words, EXCLUDE for filtered files
		// and SUCC or FAIL for renamed directories.
		Map result_map = null;

		File fs = new File(org_path);

		// A missing path is reported and null returned without any S or M line.
		if (!fs.exists())
		{
			System.out.println(new StringBuffer("\n @ encryptFiles() ::: It's not exist !!! ").append(org_path).toString());
			System.out.println("\n @ FAIL !!! ");
			if ( log4j2 ) {
				((org.apache.logging.log4j.Logger)logger).error(new StringBuffer("encryptFiles() ::: It's not exist !!! : ").append(org_path).toString());
			} else {
				((Logger)logger).error(new StringBuffer("encryptFiles() ::: It's not exist !!! : ").append(org_path).toString());
			}
			System.out.println("=====================================================");
		} else
		{
			String st_time = "", ed_time = "", work_id = "";
			StringBuffer log = new StringBuffer();

			String[] excludes_path = null;
			String[] includes = null;
			String[] excludes = null;

			String  delimeter = ";";

			int t = 0;

			// Exclude paths are split on ';' and made absolute; a value without ';' becomes a
			// one-slot array.
			if( !"".equals(enc_exclude_path) ) {

				if (enc_exclude_path.indexOf(delimeter) >= 0) {   // Multiple Exclude Path
					// The multi-value arrays have 100 slots; the walks and filters stop at the
					// first null slot, which marks the end of the real entries.
					excludes_path = new String[100];

					StringTokenizer temp = new StringTokenizer(enc_exclude_path, delimeter);

					String value = null;
					while (temp.hasMoreTokens())
					{
						value = temp.nextToken();

						if (! "".equals(value) ) {
							File exc_dir = new File(value.trim());
							excludes_path[t] = exc_dir.getAbsolutePath();
							System.out.println(new StringBuffer(" @ enc_excludes_path[").append(t).append("] ==> ").append(excludes_path[t]).toString());
							if ( log4j2 ) {
								((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("enc_excludes_path[").append(t).append("] ==> ").append(excludes_path[t]).toString());
							} else {
								((Logger)logger).debug(new StringBuffer("enc_excludes_path[").append(t).append("] ==> ").append(excludes_path[t]).toString());
							}
							t++;
						}
					}
				} else {                                                                // Single Exclude Path
					excludes_path = new String[1];
					File exc_dir = new File(enc_exclude_path.trim());
					excludes_path[0] = exc_dir.getAbsolutePath();
					if ( log4j2 ) {
						((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("enc_excludes_path[0] ==> ").append(excludes_path[0]).toString());
					} else {
						((Logger)logger).debug(new StringBuffer("enc_excludes_path[0] ==> ").append(excludes_path[0]).toString());
					}
				}
			}

			t = 0;

			if( !"".equals(include_name) ) {

				if (include_name.indexOf(delimeter) >= 0) {      // Multiple Include
					includes = new String[100];

					StringTokenizer temp = new StringTokenizer(include_name, delimeter);

					String value = null;
					while (temp.hasMoreTokens())
					{
						value = temp.nextToken();

						if (! "".equals(value) ) {
							includes[t] = value.trim();
							System.out.println(new StringBuffer(" @ include_name[").append(t).append("] ==> ").append(includes[t]).toString());
							if ( log4j2 ) {
								((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("include_name[").append(t).append("] ==> ").append(includes[t]).toString());
							} else {
								((Logger)logger).debug(new StringBuffer("include_name[").append(t).append("] ==> ").append(includes[t]).toString());
							}
							t++;
						}
					}
				} else {                                   // Single Include
					includes = new String[1];
					includes[0] = include_name.trim();
					if ( log4j2 ) {
						((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("includes[0] ==> ").append(includes[0]).toString());
					} else {
						((Logger)logger).debug(new StringBuffer("includes[0] ==> ").append(includes[0]).toString());
					}
				}
			}

			t = 0;

			if( ! "".equals(exclude_name) ) {

				if (exclude_name.indexOf(delimeter) >= 0) {      // Multiple Exclude
					excludes = new String[100];

					StringTokenizer temp = new StringTokenizer(exclude_name, delimeter);

					String value = null;
					while (temp.hasMoreTokens())
					{
						value = temp.nextToken();

						if (! "".equals(value) ) {
							excludes[t] = value.trim();
							System.out.println(new StringBuffer(" @ exclude_name[").append(t).append("] ==> ").append(excludes[t]).toString());
							if ( log4j2 ) {
								((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("exclude_name[").append(t).append("] ==> ").append(excludes[t]).toString());
							} else {
								((Logger)logger).debug(new StringBuffer("exclude_name[").append(t).append("] ==> ").append(excludes[t]).toString());
							}
							t++;
						}
					}
				} else {                                   // Single Exclude
					excludes = new String[1];
					excludes[0] = exclude_name.trim();
					if ( log4j2 ) {
						((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("excludes[0] ==> ").append(excludes[0]).toString());
					} else {
						((Logger)logger).debug(new StringBuffer("excludes[0] ==> ").append(excludes[0]).toString());
					}
				}
			}

			st_time = get_current_date("");

			try {
				work_id = getGenerateSecureRandomByte(16);
			} catch (IOException e) {
		        throw new SafeDBSDKException(e);
		    }

			// A fresh list per run, so entries from an earlier run or a direct walk call are
			// dropped.
			files_for_enc = new ArrayList();

			// An include list whose first entry is "." limits the run to the start directory's own
			// files, without excludes; end_seq above 0 picks the numbered window instead of the
			// full listing.
			if ( includes != null && ".".equals(includes[0]) ) {
    			if ( end_seq > 0 )  {
    				findSelfDirListForENC(fs, start_seq, end_seq);
    			} else {
    				findSelfDirListForENC(fs);
    			}
			} else {
			    if ( end_seq > 0 )  {
	   		    	 findAllFilesForENC(fs, excludes_path, start_seq, end_seq);
			    } else {
				     findAllFilesForENC(fs, excludes_path);
			    }
			}

			String[] dir_list = null;
			String[] Dirs = null;

			// all_cnt counts directories as well as files, since the unbounded walks add both.
			int all_cnt = files_for_enc.size();
			int file_count = 0;
			int f_succ_cnt = 0, f_fail_cnt = 0, f_pass_cnt = 0, f_using_cnt = 0, f_error_cnt = 0, f_exclude_cnt = 0;
			int dir_cnt = 0;

			if ( files_for_enc != null && files_for_enc.size() > 0 )
			{
				// dir_list is sized for the whole list and made only when directory-name
				// encryption is on; d counts its filled slots.
				if ( "Y".equalsIgnoreCase(safeDBConfigMgr.getConfigInfo().get_encNameEnc()) ) {
					dir_list = new String[files_for_enc.size()];
				}

				int d = 0;
				// result is shared across iterations and overwritten for each handled file or
				// renamed directory.
				String result = "false";

				for (int i = 0; i < files_for_enc.size(); i++)
				{
					System.out.println("\n ====================================== ");
					System.out.println(new StringBuffer(" @ encryptFiles() ::: START : ").append(i+1).append(" of ").append(all_cnt).toString());

					File f = (File) files_for_enc.get(i);

					if ( f.isFile() ) {
						if ( result_map == null ) {
							result_map = new HashMap();
						}
						file_count++;

						System.out.println(new StringBuffer(" @ ENC File[").append(i).append("] Path ==> ").append(f.getAbsolutePath()).toString());

						f.getAbsolutePath();
						String file_name = f.getName();

						boolean goOn = false;

						// ** 1. Include 처리
						if ( includes != null ) {
							// An include of "." or ".;" lets the file through here, since the
							// self-directory listing above already limited which files are
							// present.
							if ( !".".equals(include_name) && !".;".equals(include_name) ) {
								System.out.println(new StringBuffer("\n @ I : includes.length==> ").append(includes.length).toString());
								for (int a=0; a<includes.length; a++) {
									System.out.println(new StringBuffer("\n @ I : a ==> ").append(a).toString());
									if (includes[a] == null) break;

									// A "." entry among other includes is skipped and matches
									// nothing.
									if (!".".equals(includes[a])) {

										String temp;
										temp = includes[a].replaceAll("\\*\\*", "\\*");
										// separate_words also expands TODAY[...] in the pattern,
										// so an include such as "TODAY[yyyyMMdd]*" matches names
										// that start with today's date.
										String [] each_words = separate_words(temp, "I");

										int star_count = StringUtils.countMatches(temp, "*");

										System.out.println(new StringBuffer("\n @ I : star_count ==> ").append(star_count).append(", each_words.length ==> ").append(each_words.length).toString());

										// An include without stars must equal the whole name,
										// ignoring case; one made of stars alone gives no words,
										// so OK stays false and it matches nothing.
										if (star_count > 0) {

											boolean OK = false;
											int last_idx = 0, now_idx = 0;

											for (int w=0; w<each_words.length; w++) {

												// One word: "*x*" finds it anywhere, "*x" needs the
												// name to end with it, and "x*" needs the name to
												// begin with it.
												if (each_words.length == 1) {	// 단어 하나

													if (includes[a].startsWith("*") && includes[a].endsWith("*")) {

														now_idx = file_name.toLowerCase().indexOf(each_words[w].toLowerCase());
														System.out.println(new StringBuffer("\n @ now_idx I : One ==> ").append(now_idx).toString());

														if (now_idx < 0) {
															System.out.println("\n @ I one : OK false 2 ");
															OK = false;
															break;
														} else {
															OK = true;
														}

													} else if (includes[a].startsWith("*")) {

														if (!file_name.toLowerCase().endsWith(each_words[w].toLowerCase())) {
															System.out.println("\n @ I one : OK false 3 ");
															OK = false;
															break;
														} else {
															OK = true;
														}

													} else if (includes[a].endsWith("*")) {

														if (!file_name.toLowerCase().startsWith(each_words[w].toLowerCase())) {
															System.out.println("\n @ I one : OK false 4 ");
															OK = false;
															break;
														} else {
															OK = true;
														}
													}

												} else if (w==0) {	// 첫단어

													// With a leading star the first word may sit
													// anywhere and last_idx moves past it; without one
													// the name must start with it and last_idx stays 0.
													if (includes[a].startsWith("*")) {

														now_idx = file_name.toLowerCase().indexOf(each_words[w].toLowerCase());
														System.out.println(new StringBuffer("\n @ now_idx I : START ==> ").append(now_idx).toString());

														if (now_idx < 0) {
															System.out.println("\n @ I multi : OK false 1 ");
															OK = false;
															break;
														} else {
															OK = true;
														}

														last_idx = now_idx + each_words[w].length();
													} else {

														if (!file_name.toLowerCase().startsWith(each_words[w].toLowerCase())) {
															System.out.println("\n @ I multi : OK false 2 ");
															OK = false;
															break;
														} else {
															OK = true;
														}
													}

												} else if (w==each_words.length-1) { // 마지막 단어

													// Example: "*a*b*c*" on "xaybzc" finds a at 1 so
													// last_idx is 2, b at 3 so last_idx is 4, and c at 5
													// here, so the include matches.
													if (includes[a].endsWith("*")) {

														// indexOf searches from last_idx, so the word's first
														// occurrence at or after the end of the word before
														// it is taken.
														now_idx = file_name.toLowerCase().indexOf(each_words[w].toLowerCase(), last_idx);
														System.out.println(new StringBuffer("\n @ now_idx I : END ==> ").append(now_idx).toString());

														// now_idx < 0 is the failing case: indexOf searching
														// from last_idx returns either an index at or after
														// it or -1.
														if (last_idx > now_idx || now_idx < 0) {
															System.out.println("\n @ I multi : OK false 3 ");
															OK = false;
															break;
														} else {
															OK = true;
															last_idx = now_idx + each_words[w].length();
														}

													} else {

														if (!file_name.toLowerCase().endsWith(each_words[w].toLowerCase())) {
															System.out.println("\n @ I multi : OK false 4 ");
															OK = false;
															break;
														} else {
															OK = true;
														}
													}

												} else {   // 중간 단어

													// Middle words must appear in order, each searched
													// from just after the previous match.
													now_idx = file_name.toLowerCase().indexOf(each_words[w].toLowerCase(), last_idx);
													System.out.println(new StringBuffer("\n @ now_idx I : MIDDLE ==> ").append(now_idx).toString());

													if (last_idx > now_idx || now_idx < 0) {
														System.out.println("\n @ I multi : OK false 6 ");
														OK = false;
														break;
													} else {
														OK = true;
														last_idx = now_idx + each_words[w].length();
													}
												}
											}

											// The first include that matches ends the search; a
											// failed include moves on to the next.
											if (OK) {
												goOn = true;
												break;
											}

										} else if (file_name.toLowerCase().equals(includes[a].toLowerCase())) {
											goOn = true;
											break;
										}
									}
								}

								System.out.println(new StringBuffer("\n @ I : ").append(file_name).append(" : goOn ==> ").append(goOn).toString());
							} else {
								goOn = true;
							}
						} else {
							goOn = true;
						}

						// ** 2. Exclude 처리
						if ( goOn ) {
							if ( excludes != null ) {
								System.out.println(new StringBuffer("\n @ E : excludes.length==> ").append(excludes.length).toString());
								for (int a=0; a<excludes.length; a++) {
									System.out.println(new StringBuffer("\n @ E : a ==> ").append(a).toString());
									if (excludes[a] == null) break;

									// The substring test comes first, so an exclude drops any name
									// that contains its text before the star and exact-name tests
									// below are reached.
									if ( file_name.toLowerCase().indexOf(excludes[a].toLowerCase()) >= 0 ) {
										goOn = false;
										break;
									}

									String temp;
									temp = excludes[a].replaceAll("\\*\\*", "\\*");
									// The star rules mirror the include branch, but a match here
									// sets goOn to false.
									String [] each_words = separate_words(temp, "E");

									int star_count = StringUtils.countMatches(temp, "*");

									System.out.println(new StringBuffer("\n @ E : star_count ==> ").append(star_count).append(", each_words.length ==> ").append(each_words.length).toString());

									if (star_count > 0) {

										boolean OK = false;
										int last_idx = 0, now_idx = 0;

										for (int w=0; w<each_words.length; w++) {

											if (each_words.length == 1) {	// 단어 하나

												if (excludes[a].startsWith("*") && excludes[a].endsWith("*")) {

													now_idx = file_name.toLowerCase().indexOf(each_words[w].toLowerCase());
													System.out.println(new StringBuffer("\n @ now_idx E : One ==> ").append(now_idx).toString());

													if (now_idx < 0) {
														System.out.println("\n @ E one : OK false 2 ");
														OK = false;
														break;
													} else {
														OK = true;
													}

												} else if (excludes[a].startsWith("*")) {

													if (!file_name.toLowerCase().endsWith(each_words[w].toLowerCase())) {
														System.out.println("\n @ E one : OK false 3 ");
														OK = false;
														break;
													} else {
														OK = true;
													}

												} else if (excludes[a].endsWith("*")) {

													if (!file_name.toLowerCase().startsWith(each_words[w].toLowerCase())) {
														System.out.println("\n @ E one : OK false 4 ");
														OK = false;
														break;
													} else {
														OK = true;
													}
												}

											} else if (w==0) {	// 첫단어

												if (excludes[a].startsWith("*")) {

													now_idx = file_name.toLowerCase().indexOf(each_words[w].toLowerCase());
													System.out.println(new StringBuffer("\n @ now_idx E : START ==> ").append(now_idx).toString());

													if (now_idx < 0) {
														System.out.println("\n @ E multi : OK false 1 ");
														OK = false;
														break;
													} else {
														OK = true;
													}

													last_idx = now_idx + each_words[w].length();
												} else {

													if (!file_name.toLowerCase().startsWith(each_words[w].toLowerCase())) {
														System.out.println("\n @ E multi : OK false 2 ");
														OK = false;
														break;
													} else {
														OK = true;
													}
												}

											} else if (w==each_words.length-1) { // 마지막 단어

												if (excludes[a].endsWith("*")) {

													now_idx = file_name.toLowerCase().indexOf(each_words[w].toLowerCase(), last_idx);
													System.out.println(new StringBuffer("\n @ now_idx E : END ==> ").append(now_idx).toString());

													if (last_idx > now_idx || now_idx < 0) {
														System.out.println("\n @ E multi : OK false 3 ");
														OK = false;
														break;
													} else {
														OK = true;
														last_idx = now_idx + each_words[w].length();
													}

												} else {

													if (!file_name.toLowerCase().endsWith(each_words[w].toLowerCase())) {
														System.out.println("\n @ E multi : OK false 4 ");
														OK = false;
														break;
													} else {
														OK = true;
													}
												}

											} else {   // 중간 단어

												now_idx = file_name.toLowerCase().indexOf(each_words[w].toLowerCase(), last_idx);
												System.out.println(new StringBuffer("\n @ now_idx E : MIDDLE ==> ").append(now_idx).toString());

												if (last_idx > now_idx || now_idx < 0) {
													System.out.println("\n @ E multi : OK false 6 ");
													OK = false;
													break;
												} else {
													OK = true;
													last_idx = now_idx + each_words[w].length();
												}
											}
										}

										if (OK) {
											goOn = false;
											break;
										}

									} else if (file_name.toLowerCase().equals(excludes[a].toLowerCase()) ) {
										goOn = false;
										break;
									}
								}

								System.out.println(new StringBuffer("\n @ E : ").append(file_name).append(" : goOn ==> ").append(goOn).toString());
							} else {
								// No exclude list: the file stays selected.
								goOn = true;
							}
						}

						if ( goOn )
						{
							int status = 0;

							if (status != 2)
							{
								if ( status == 0 )
								{
									// Equal source and target paths use the four-argument
									// encryptFile; otherwise the manager also receives both root
									// paths along with the file path.
									if (org_path.equals(enc_path)) {
										result = encryptFile(user_id, table, column, f.getAbsolutePath());
									} else {
										result = encryptFile(user_id, table, column, f.getAbsolutePath(), org_path, enc_path);
									}

									// FAIL and DENY both count as failures.
									if (result.equals("SUCC")) {
										f_succ_cnt++;
									} else if (result.equals("FAIL")) {
										f_fail_cnt++;
									} else if (result.equals("PASS")) {
										f_pass_cnt++;
									} else if (result.equals("DENY")) {
										f_fail_cnt++;
									}
								} else if ( status == 1 )  {
									result = "PASS - In Using";
									f_using_cnt++;
								} else {
									result = "Error - Status";
									f_error_cnt++;
								}

								result_map.put(f.getAbsolutePath(), result);

								System.out.println(new StringBuffer(" @ ENC File[").append(i).append("] ==> ").append(f.getAbsolutePath()).append(" : ENC Result ==> ").append(result).toString());

								// *** Encryption Detail Summary ***
								log.delete(0, log.length());
								// The S line records enc_path as the target, while excluded files
								// below record an empty target field.
								log.append("S").append(",")
								   .append(work_id).append(",")
								   .append(get_current_date(""))
								   .append(",").append(f.getAbsolutePath())
								   .append(",").append(enc_path)
								   .append(",").append(result);

								if ( log4j2 ) {
									((org.apache.logging.log4j.Logger)logger).info(log.toString());
								} else {
									((Logger)logger).info(log.toString());
								}
							}
						} else {
							// Excluded files still appear in the map as EXCLUDE and in the detail
							// log, and file_count above already includes them.
							result = "EXCLUDE";
							result_map.put(f.getAbsolutePath(), result);
							f_exclude_cnt++;

							System.out.println(new StringBuffer(" @ ENC File[").append(i).append("] ==> ").append(f.getAbsolutePath()).append(" : ENC Result ==> ").append(result).toString());

							log.delete(0, log.length());
							log.append("S").append(",")
							   .append(work_id).append(",")
							   .append(get_current_date(""))
							   .append(",").append(f.getAbsolutePath())
							   .append(",").append("")
							   .append(",").append(result);

							if ( log4j2 ) {
								((org.apache.logging.log4j.Logger)logger).info(log.toString());
							} else {
								((Logger)logger).info(log.toString());
							}
						}
					} else {
						// Directories are counted and logged but not encrypted; their names may be
						// collected below.
						dir_cnt++;

						if ( log4j2 ) {
							((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("ENC Dir. : ").append(f.getAbsolutePath()).toString());
						} else {
							((Logger)logger).debug(new StringBuffer("ENC Dir. : ").append(f.getAbsolutePath()).toString());
						}

						// 하위 디렉토리명 암호화 대상 수집 (대상 디렉토리 자신은 제외)
						if ( "Y".equalsIgnoreCase(safeDBConfigMgr.getConfigInfo().get_encNameEnc()) ) {
							// The start directory is excluded from dir_list, so only directories
							// found beneath it are renamed.
							if ( !fs.getAbsolutePath().equals(f.getAbsolutePath()) ) {
								dir_list[d] = f.getAbsolutePath();
								d++;
								System.out.println(new StringBuffer(" @@@ dir_list[").append(d).append("] : ").append(f.getPath()).toString());
							} else {
								System.out.println(new StringBuffer(" @@ Target Dirs : ").append(f.getPath()).toString());
							}
						}
					}

					System.out.println(new StringBuffer(" @ encryptFiles() ::: FINISH : ").append(i+1).append(" of ").append(all_cnt).toString());

					if ( log4j2 ) {
						((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("encryptFiles() ::: FINISH : ").append(i+1).append(" of ").append(all_cnt).toString());
					} else {
						((Logger)logger).debug(new StringBuffer("encryptFiles() ::: FINISH : ").append(i+1).append(" of ").append(all_cnt).toString());
					}
				}

				// ** Directory Name Encryption : 하위 디렉토리부터 역순으로 이름 변경
				if ( "Y".equalsIgnoreCase(safeDBConfigMgr.getConfigInfo().get_encNameEnc()) && d > 0 ) {

					if ( log4j2 ) {
						((org.apache.logging.log4j.Logger)logger).debug("encryptFiles() ::: Directory Name Encryption START ");
					} else {
						((Logger)logger).debug("encryptFiles() ::: Directory Name Encryption START ");
					}

					Dirs = new String[d];
					int seq = 0;

					// The walk adds a parent before its children, so reversing the list renames
					// the deepest directories first and stored child paths still exist when they
					// are renamed. Example: /r/a then /r/a/b becomes /r/a/b, then /r/a.
					for (int i = d-1; i >= 0; i--) {
						System.out.println(new StringBuffer(" @ dir_list[").append(i).append("] : ").append(dir_list[i]).append(" ==> Dirs[").append(seq).append("]").toString());
						Dirs[seq] = dir_list[i];
						System.out.println(new StringBuffer(" @@ Dirs[").append(seq).append("] : ").append(Dirs[seq]).toString());
						seq++;
					}

					for (int i = 0; i < Dirs.length; i++) {
						if (Dirs[i] == null) break;

						if ( result_map == null ) {
							result_map = new HashMap();
						}

						File f = new File(Dirs[i]);
						String parent_path = f.getParent();
						String dir_name = f.getName();

						System.out.println(new StringBuffer(" @ dir_name : ").append(dir_name).toString());
						System.out.println(new StringBuffer(" @ dir_name.length() : ").append(dir_name.length()).toString());

						if ( log4j2 ) {
							((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("encryptFiles() ::: Original Dir. Name : ").append(dir_name).toString());
						} else {
							((Logger)logger).debug(new StringBuffer("encryptFiles() ::: Original Dir. Name : ").append(dir_name).toString());
						}

						// The name goes through this class's byte[] encrypt, so the _PART rule
						// applies when the name is longer than encOver; the bytes are turned back
						// into text with the platform charset.
						byte[] enc_bytes = encrypt(user_id, table, column, dir_name.getBytes());
						// '/' in the encrypted text becomes '-' so the new name stays a single
						// path element.
						dir_name = new String(enc_bytes).replaceAll("/", "-");

						System.out.println(new StringBuffer(" @ ENCED dir_name : ").append(dir_name).toString());

						if ( log4j2 ) {
							((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("encryptFiles() ::: Encrypted Dir. Name : ").append(dir_name).toString());
						} else {
							((Logger)logger).debug(new StringBuffer("encryptFiles() ::: Encrypted Dir. Name : ").append(dir_name).toString());
						}

						// No separator is added when parent_path already ends with one, as a root
						// path can. enc_path is reused for the new path, so after a rename the
						// summary below prints and logs the last renamed directory's path as the
						// target.
						if ( parent_path.endsWith(File.separator) ) {
							enc_path = new StringBuffer(String.valueOf(parent_path)).append(dir_name).toString();
						} else {
							enc_path = new StringBuffer(String.valueOf(parent_path)).append(File.separator).append(dir_name).toString();
						}

						// renameTo reports failure by returning false, which is stored as FAIL;
						// the map key is the directory's old path.
						if ( f.renameTo(new File(enc_path)) ) {
							result = "SUCC";
						} else {
							System.out.println(" @ Fail to rename ENCED dir_name !!! ");
							result = "FAIL";
							if ( log4j2 ) {
								((org.apache.logging.log4j.Logger)logger).error(new StringBuffer("encryptFiles() ::: Fail to rename Encrypted Dir. name : ").append(dir_name).toString());
							} else {
								((Logger)logger).error(new StringBuffer("encryptFiles() ::: Fail to rename Encrypted Dir. name : ").append(dir_name).toString());
							}
						}

						result_map.put(f.getAbsolutePath(), result);

						if ( log4j2 ) {
							((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer(String.valueOf(user_id)).append(", ").append(table).append(", ").append(column).append(", FILE Encrypt, ").append(f.getAbsolutePath()).append(", ").append(result).toString());
						} else {
							((Logger)logger).debug(new StringBuffer(String.valueOf(user_id)).append(", ").append(table).append(", ").append(column).append(", FILE Encrypt, ").append(f.getAbsolutePath()).append(", ").append(result).toString());
						}
					}

					if ( log4j2 ) {
						((org.apache.logging.log4j.Logger)logger).debug("encryptFiles() ::: Directory Name Encryption FINISH ");
					} else {
						((Logger)logger).debug("encryptFiles() ::: Directory Name Encryption FINISH ");
					}
				}
			}

			ed_time = get_current_date("");

			System.out.println("\n ========================= Encryption Result Summary ============================= ");
			System.out.println(new StringBuffer(" @ Encryption Target Path : ").append(enc_path).toString());
			System.out.println(new StringBuffer(" @ Total number of Dir. & files : ").append(all_cnt).toString());
			System.out.println(new StringBuffer(" @ Total number of Dir. : ").append(dir_cnt).toString());
			System.out.println(new StringBuffer(" @ Total number of files : ").append(file_count).toString());
			System.out.println(new StringBuffer(" - File Encryption Success : ").append(f_succ_cnt).toString());
			System.out.println(new StringBuffer(" - File Encryption Pass (already encrypted) : ").append(f_pass_cnt).toString());
			System.out.println(new StringBuffer(" - File Encryption Pass (in using) : ").append(f_using_cnt).toString());
			System.out.println(new StringBuffer(" - File Encryption Fail : ").append(f_fail_cnt).toString());
			System.out.println(new StringBuffer(" - File Encryption Fail (etc. error) : ").append(f_error_cnt).toString());
			System.out.println(new StringBuffer(" - File Encryption Exclude : ").append(f_exclude_cnt).toString());
			System.out.println(" ========================= Encryption Result Summary End ============================= \n");

			// *** Encryption Main Summary ***
			log.delete(0, log.length());
			// Main line fields: M, work id, host, exe_id or user_id, column, source root, target,
			// E, then times and counts.
			log.append("M").append(",")
			   .append(work_id).append(",")
			   .append(host_info).append(",")
			   .append(exe_id.equals("") ? user_id : exe_id).append(",")
			   .append(column).append(",")
			   .append(org_path).append(",")
			   .append(enc_path).append(",")
			   .append("E").append(",");
			// The fail column adds f_fail_cnt and f_error_cnt, and the pass column adds
			// already-encrypted, in-use and excluded files.
			log.append(st_time).append(",")
			   .append(ed_time).append(",")
			   .append(file_count).append(",")
			   .append(f_succ_cnt).append(",")
			   .append(f_fail_cnt + f_error_cnt).append(",")
			   .append(f_pass_cnt + f_using_cnt + f_exclude_cnt);

			if ( log4j2 ) {
				((org.apache.logging.log4j.Logger)logger).info("========================= Encryption Result Summary =============================");
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("@ Encryption Target Path : ").append(enc_path).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("@ Total number of Dir. & files : ").append(all_cnt).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("@ Total number of Dir. : ").append(dir_cnt).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("@ Total number of files : ").append(file_count).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("- File Encryption Success : ").append(f_succ_cnt).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("- File Encryption Pass (already encrypted) : ").append(f_pass_cnt).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("- File Encryption Pass (in using) : ").append(f_using_cnt).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("- File Encryption Fail : ").append(f_fail_cnt).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("- File Encryption Fail (etc. error) : ").append(f_error_cnt).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("- File Encryption Exclude : ").append(f_exclude_cnt).toString());
				((org.apache.logging.log4j.Logger)logger).info(" ========================= Encryption Result Summary End ============================= \n");

				((org.apache.logging.log4j.Logger)logger).info(log.toString());
			} else {
				((Logger)logger).info("========================= Encryption Result Summary =============================");
				((Logger)logger).info(new StringBuffer("@ Encryption Target Path : ").append(enc_path).toString());
				((Logger)logger).info(new StringBuffer("@ Total number of Dir. & files : ").append(all_cnt).toString());
				((Logger)logger).info(new StringBuffer("@ Total number of Dir. : ").append(dir_cnt).toString());
				((Logger)logger).info(new StringBuffer("@ Total number of files : ").append(file_count).toString());
				((Logger)logger).info(new StringBuffer("- File Encryption Success : ").append(f_succ_cnt).toString());
				((Logger)logger).info(new StringBuffer("- File Encryption Pass (already encrypted) : ").append(f_pass_cnt).toString());
				((Logger)logger).info(new StringBuffer("- File Encryption Pass (in using) : ").append(f_using_cnt).toString());
				((Logger)logger).info(new StringBuffer("- File Encryption Fail : ").append(f_fail_cnt).toString());
				((Logger)logger).info(new StringBuffer("- File Encryption Fail (etc. error) : ").append(f_error_cnt).toString());
				((Logger)logger).info(new StringBuffer("- File Encryption Exclude : ").append(f_exclude_cnt).toString());
				((Logger)logger).info(" ========================= Encryption Result Summary End ============================= \n");

				((Logger)logger).info(log.toString());
			}
		}

		return result_map;
	}

	/**
	 * 파일 단건 복호화 처리
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID  
	 * @param table   SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column  SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param enc_filepath   복호화 대상 파일 명
	 * @param dec_filepath   복호화 결과로 생성되는 파일명
	 * 
	 * @return 복호화 결과, 파일이 없으면 enc_filepath
	 */
	public synchronized String file_unit_decrypt(String user_id, String table, String column, String enc_filepath, String dec_filepath) throws SafeDBSDKException {
		// Delegates with an empty exe_id, so the M line records user_id.
		return file_unit_decrypt(user_id, table, column, enc_filepath, dec_filepath, "");
	}

	/**
	 * 파일 단건 복호화 처리
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param enc_filepath  원본 파일
	 * @param dec_filepath  결과 파일
	 * 
	 * @param exe_id
	 * 
	 * @return 복호화 결과, 파일이 없으면 enc_filepath
	 */
	public synchronized String file_unit_decrypt(String user_id, String table, String column, String enc_filepath, String dec_filepath, String exe_id) throws SafeDBSDKException {
		
		// A missing path is logged and returned as given; otherwise the manager's result string is
		// returned.
		File f = new File(enc_filepath);
		if (f.exists()) 
		{         	
			try {
				
			    String st_time = "", ed_time = "", work_id = "";
			    StringBuffer log = new StringBuffer();
			    
			    int file_count = 0, f_succ_cnt = 0, f_fail_cnt = 0, f_pass_cnt = 0;
			    String result_str = "";
				String result = "";
				SafeDBSDKException failure = null;

			    st_time = get_current_date("");
			    try {
			    	// work_id is made first; if that fails the manager is never called, and the
			    	// outer catch logs and rethrows the wrapped exception.
			    	work_id = getGenerateSecureRandomByte(16);
			    
					file_count = 1;
					f_succ_cnt = 0; f_fail_cnt = 0; f_pass_cnt = 0;
				    result = ""; result_str = "";
			    } catch (IOException e) {
			        throw new SafeDBSDKException(e);
			    }
			    	
			    try {
			    	result = safeDBConfigMgr.file_unit_decrypt(user_id, table, column, enc_filepath, dec_filepath);	

			    	// The manager's result is read as follows: the file's own absolute path means
			    	// SUCC when source and target paths are equal and PASS otherwise, DENY means
			    	// FAIL, and anything else counts as SUCC. Example: decrypting /d/a to /d/b and
			    	// getting /d/a back counts as PASS.
			    	if ( (f.getAbsolutePath()).equals(result) ) {
			    		
			    		if (	enc_filepath.equals(dec_filepath) ) {
			    			result_str = "SUCC";
							f_succ_cnt++;
						} else {
							result_str = "PASS";
							f_pass_cnt++;
						}
			    	} else if (result.equals("DENY") ) {
						f_fail_cnt++;
						result_str = "FAIL";
			    	} else {
			    		result_str = "SUCC";
						f_succ_cnt++;
					}	
			    } catch (SafeDBSDKException e) {
			    	// A manager exception is counted as FAIL and rethrown once the log lines are
			    	// written, so the outer catch sees it as well as a failure to create
			    	// work_id.
			    	f_fail_cnt++;
					result_str = "FAIL";
					failure = e;
			    }
			    
			    if ( log4j2 ) {
					((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("file_unit_decrypt() ::: [ ").append(user_id).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] ").append(f.getAbsolutePath()).append(" ==> ").append(new File(dec_filepath).getAbsolutePath()).append(" ::: Result : ").append(result).toString());	
				} else {		
					((Logger)logger).debug(new StringBuffer("file_unit_decrypt() ::: [ ").append(user_id).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] ").append(f.getAbsolutePath()).append(" ==> ").append(new File(dec_filepath).getAbsolutePath()).append(" ::: Result : ").append(result).toString());				
				}
				
				ed_time = get_current_date("");
				
				// *** Decryption Detail Summary ***
				log.delete(0, log.length());
				// The detail line carries the manager's raw result, then the derived word.
				log.append("S").append(",")
				   .append(work_id).append(",")
				   .append(get_current_date(""))
				   .append(",").append(f.getAbsolutePath())
				   .append(",").append(result).append(",").append(result_str);
				
				if ( log4j2 ) {
					((org.apache.logging.log4j.Logger)logger).info(log.toString());
				} else {
					((Logger)logger).info(log.toString());
				}
				
				// *** Decryption Main Summary ***
				log.delete(0, log.length());
				// Main line fields as in file_unit_encrypt, with D in place of E and the target
				// path filled in.
				log.append("M").append(",")
				   .append(work_id).append(",")
				   .append(host_info).append(",")
				   .append(exe_id.equals("") ? user_id : exe_id).append(",")
				   .append(column).append(",")
				   .append(enc_filepath).append(",")
				   .append(dec_filepath).append(",")
				   .append("D").append(",");
				log.append(st_time).append(",")
				   .append(ed_time).append(",")
				   .append(file_count).append(",")
				   .append(f_succ_cnt).append(",")
				   .append(f_fail_cnt).append(",")
				   .append(f_pass_cnt);
				
				if ( log4j2 ) {
					((org.apache.logging.log4j.Logger)logger).info(log.toString());
				} else {
					((Logger)logger).info(log.toString());
				}
				
				if (failure != null) throw failure;
				return result;

			} catch (SafeDBSDKException e) {
				if ( log4j2 ) {
					((org.apache.logging.log4j.Logger)logger).error(new StringBuffer("file_unit_decrypt() ::: [ ").append(user_id).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] ").append(f.getAbsolutePath()).append(" ==> ").append(new File(dec_filepath).getAbsolutePath()).append(" ::: Exception !!! ").toString());	
					((org.apache.logging.log4j.Logger)logger).error(LogUtil.printLog(e));
				} else {		
					((Logger)logger).error(new StringBuffer("file_unit_decrypt() ::: [ ").append(user_id).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] ").append(f.getAbsolutePath()).append(" ==> ").append(new File(dec_filepath).getAbsolutePath()).append(" ::: Exception !!! ").toString());
					((Logger)logger).error(LogUtil.printLog(e));
				}
				
				throw (e);
			}
		} 
		else 
		{                  				
			if ( log4j2 ) {
				((org.apache.logging.log4j.Logger)logger).error(new StringBuffer("file_unit_decrypt() ::: It's not exist !!! : ").append(enc_filepath).toString());
			} else {
				((Logger)logger).error(new StringBuffer("file_unit_decrypt() ::: It's not exist !!! : ").append(enc_filepath).toString());
			}
            
			return enc_filepath;
		}        
	}

	/**
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID  
	 * @param table   SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column  SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param enc_path   암호화 적용 되어 있는 파일 또는 디렉토리 명
	 * 
	 * @return Decrypted Result Map (FileName + Decryption Result)
	 */
	public synchronized Map decryptFiles(String user_id, String table, String column, String enc_path) throws SafeDBSDKException {
		// Delegates with an empty dec_path.
		return decryptFiles(user_id, table, column, enc_path, "");
	}

	/**
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID  
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param enc_path 암호화 적용 되어 있는 파일 또는 디렉토리 명
	 * @param dec_path 복호화 결과로 생성되는 파일명 또는 디렉토리
	 * 
	 * @return Map
	 */
	public synchronized Map decryptFiles(String user_id, String table, String column, String enc_path, String dec_path) throws SafeDBSDKException {
	   return decryptFiles(user_id, table, column, enc_path, dec_path, "");
	}

	/**
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID  
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param enc_path   암호화 적용 되어 있는 파일 또는 디렉토리 명
	 * @param dec_path   복호화 결과로 생성되는 파일명 또는 디렉토리
	 * @param exe_id
	 * 
	 * @return Map
	 */
	public synchronized Map decryptFiles(String user_id, String table, String column, String enc_path, String dec_path, String exe_id) throws SafeDBSDKException {
		// Fills in an empty exclude path, include and exclude names and emp_no.
		return decryptFiles(user_id, table, column, enc_path, dec_path, "", "", "", exe_id, "");
	}

	/**
	 * @param user_id
	 * @param table
	 * @param column
	 * @param enc_path
	 * @param dec_path
	 * @param enc_exclude_path
	 * @param include_name
	 * @param exclude_name
	 * 
	 * @return
	 * @throws SafeDBSDKException
	 */
	public synchronized Map decryptFiles(String user_id, String table, String column, 
			                             String enc_path, String dec_path, 
			                             String enc_exclude_path, 
			                             String include_name, String exclude_name) throws SafeDBSDKException {
		
		return decryptFiles(user_id, table, column, enc_path, dec_path,	enc_exclude_path, include_name, exclude_name, "", "");
	}

	/**
	 * @param user_id
	 * @param table
	 * @param column
	 * @param enc_path
	 * @param dec_path
	 * @param enc_exclude_path
	 * @param include_name
	 * @param exclude_name
	 * @param exe_id
	 * 
	 * @return
	 * @throws SafeDBSDKException
	 */
	public synchronized Map decryptFiles(String user_id, String table, String column, 
			                             String enc_path, String dec_path, 
			                             String enc_exclude_path, 
			                             String include_name, String exclude_name,
			                             String exe_id) throws SafeDBSDKException {
		
		return decryptFiles(user_id, table, column, enc_path, dec_path,	enc_exclude_path, include_name, exclude_name, exe_id, "");
	}

	/**
	 * @param user_id
	 * @param table
	 * @param column
	 * @param enc_path
	 * @param dec_path
	 * @param enc_exclude_path
	 * @param include_name
	 * @param exclude_name
	 * @param exe_id
	 * @param emp_no
	 * 
	 * @return Map
	 */
	public synchronized Map decryptFiles(String user_id, String table, String column, 
                                         String enc_path, String dec_path, 
                                         String enc_exclude_path, 
                                         String include_name, String exclude_name,
                                         String exe_id, String emp_no) throws SafeDBSDKException {
		
		// A 0..0 window means the whole tree is walked.
		return decryptFiles(user_id, table, column, enc_path, dec_path,	enc_exclude_path, include_name, exclude_name, exe_id, emp_no, 0, 0);
	}

	/**
	 * @param user_id
	 * @param table
	 * @param column
	 * @param enc_path
	 * @param dec_path
	 * @param enc_exclude_path
	 * @param include_name      ';' 구분, "." 이면 해당 디렉토리의 파일만 대상
	 * @param exclude_name      ';' 구분
	 * @param exe_id
	 * @param emp_no
	 * @param start_seq
	 * @param end_seq           0 보다 크면 start_seq ~ end_seq 번째 파일만 대상
	 * 
	 * @return Map, 복호화 실패 시 해당 Key 에 원본 Path 값
	 */
	public synchronized Map decryptFiles(String user_id, String table, String column, 
	                                     String enc_path, String dec_path, 
	                                     String enc_exclude_path, 
	                                     String include_name, String exclude_name,
	                                     String exe_id, String emp_no,
	                                     int start_seq, int end_seq) throws SafeDBSDKException {
		
		// Unlike encryptFiles, a file removed by the name filters gets no map entry; on DENY or an
		// exception the file maps to its own absolute path.
		Map result_map = null;

		File fs = new File(enc_path);

		if (!fs.exists()) 
		{
			System.out.println(new StringBuffer("\n @ decryptFiles() ::: There is no file !!! ").append(enc_path).toString());
			System.out.println("\n @ FAIL !!! ");
			if ( log4j2 ) {
				((org.apache.logging.log4j.Logger)logger).error(new StringBuffer("decryptFiles() ::: It's not exist !!! ").append(enc_path).toString());	
			} else {
				((Logger)logger).error(new StringBuffer("decryptFiles() ::: It's not exist !!! ").append(enc_path).toString());
			}
		} else 
		{    											
			// A null emp_no becomes empty before it is passed to decryptFile.
			if (emp_no == null) emp_no = "";
			
			String st_time = "", ed_time = "", work_id = "";
			StringBuffer log = new StringBuffer();
			
			int f_succ_cnt = 0, f_fail_cnt = 0, f_pass_cnt = 0;
			
			String[] excludes_path = null;
			String[] includes = null;
			String[] excludes = null;
			
			String  delimeter = ";";

			int t = 0;

			if( !"".equals(enc_exclude_path) ) {

				if (enc_exclude_path.indexOf(delimeter) >= 0) {   // Multiple Exclude Path
					excludes_path = new String[100];

					StringTokenizer temp = new StringTokenizer(enc_exclude_path, delimeter);

					String value = null;
					while (temp.hasMoreTokens()) 
					{  
						value = temp.nextToken();

						if (! "".equals(value) ) {
							File exc_dir = new File(value.trim());
							excludes_path[t] = exc_dir.getAbsolutePath();
							System.out.println(new StringBuffer(" @ enc_excludes_path[").append(t).append("] ==> ").append(excludes_path[t]).toString());							
							if ( log4j2 ) {
								((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("enc_excludes_path[").append(t).append("] ==> ").append(excludes_path[t]).toString());
							} else {							
								((Logger)logger).debug(new StringBuffer("enc_excludes_path[").append(t).append("] ==> ").append(excludes_path[t]).toString());		
							}
							t++;
						}
					}
				} else {                                                                // Single Exclude Path
					excludes_path = new String[1];
					File exc_dir = new File(enc_exclude_path.trim());
					excludes_path[0] = exc_dir.getAbsolutePath();
					if ( log4j2 ) {
						((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("enc_excludes_path[0] ==> ").append(excludes_path[0]).toString());
					} else {							
						((Logger)logger).debug(new StringBuffer("enc_excludes_path[0] ==> ").append(excludes_path[0]).toString());
					}
				}
			}
			
			t = 0;

			if( !"".equals(include_name) ) {

				if (include_name.indexOf(delimeter) >= 0) {      // Multiple Include
					includes = new String[100];

					StringTokenizer temp = new StringTokenizer(include_name, delimeter);

					String value = null;
					while (temp.hasMoreTokens()) 
					{  
						value = temp.nextToken();

						if (! "".equals(value) ) {
							includes[t] = value.trim();
							System.out.println(new StringBuffer(" @ include_name[").append(t).append("] ==> ").append(includes[t]).toString());
							if ( log4j2 ) {
								((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("include_name[").append(t).append("] ==> ").append(includes[t]).toString());
							} else {							
								((Logger)logger).debug(new StringBuffer("include_name[").append(t).append("] ==> ").append(includes[t]).toString());		
							}
							t++;
						}
					}
				} else {                                   // Single Include File
					includes = new String[1];
					includes[0] = include_name.trim();
					if ( log4j2 ) {
						((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("includes[0] ==> ").append(includes[0]).toString());
					} else {							
						((Logger)logger).debug(new StringBuffer("includes[0] ==> ").append(includes[0]).toString());
					}
				}						
			}
			
			if( !"".equals(exclude_name) ) {
				// StringUtils.split drops empty pieces and stripAll trims each one, so this array,
				// unlike the includes, has no null padding.
				excludes = StringUtils.stripAll(StringUtils.split(exclude_name, delimeter));
			}

			st_time = get_current_date("");
			
			try {
				work_id = getGenerateSecureRandomByte(16);
			} catch (IOException e) {
		        throw new SafeDBSDKException(e);
		    }
		
			files_for_dec = new ArrayList();

			// Same selection of walk as in encryptFiles: "." first means the start directory's own
			// files, end_seq above 0 means the numbered window.
			if ( includes != null && ".".equals(includes[0]) ) {
    			if ( end_seq > 0 )  {
    				findSelfDirListForDEC(fs, start_seq, end_seq);
    			} else {
    				findSelfDirListForDEC(fs);
    			}
			} else {
			    if ( end_seq > 0 )  {
	   		    	 findAllFilesForDEC(fs, excludes_path, start_seq, end_seq);
			    } else {
				     findAllFilesForDEC(fs, excludes_path);
			    }
			}
			
			// Both counts stay 0 when nothing was collected.
			int all_cnt = 0, file_count = 0;

			if ( files_for_dec != null && files_for_dec.size() > 0 )
			{     
				all_cnt = files_for_dec.size();				
				System.out.println(new StringBuffer("\n @ decryptFiles() ::: Total Number of Dir. & Files : ").append(all_cnt).toString());
				
				if ( log4j2 ) {
					((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("\n @ decryptFiles() ::: Total Number of Dir. & Files : ").append(all_cnt).toString());
				} else {							
					((Logger)logger).debug(new StringBuffer("\n @ decryptFiles() ::: Total Number of Dir. & Files : ").append(all_cnt).toString());		
				}
				
				File f;				
				String result = "";
				
				for (int i = 0; i < files_for_dec.size(); i++)
				{
					System.out.println("\n ====================================== ");
					System.out.println(new StringBuffer(" @ decryptFiles() ::: START : ").append((i+1)).append(" of ").append(all_cnt).toString());
					
					f = (File) files_for_dec.get(i);

					// Files that the include and exclude names leave out are skipped.
					if ( f.isFile() && !isSelectedName(f.getName(), include_name, includes, excludes) ) continue;
				
			    	if ( f.isFile() ) {
			    		if ( result_map == null ) {
		    				result_map = new HashMap();
						}
			    		file_count++;

				    	String result_str = "";
				    	result = "";
				    	try {
				    		// Each file has its own try, so one failure is counted and mapped and
				    		// the loop goes on with the next file.
				    		result = decryptFile(user_id, table, column, f.getAbsolutePath(), enc_path, dec_path, emp_no);

				    		result_map.put(f.getAbsolutePath(), result);

			    			System.out.println(new StringBuffer(" @ DEC File[").append(i).append("] ==> ").append(f.getAbsolutePath()).append(" : DEC Result ==> ").append(result).toString());

				    		if ( f.getAbsolutePath().equals(result) ) {
			    				
			    				if (	enc_path.equals(dec_path) ) {
							        result_str = "SUCC";
							        f_succ_cnt++;
								} else {
							        result_str = "PASS";
							        f_pass_cnt++;
								}
								
			    			} else if (result.equals("DENY") ) {
			    				// A DENY result is replaced in the map by the file's own path.
			    				result_map.put(f.getAbsolutePath(), f.getAbsolutePath());
			    				f_fail_cnt++;
			    				result_str = "FAIL";
			    			} else {
								result_str = "SUCC";
								f_succ_cnt++;
			    			}

			    		} catch (SafeDBSDKException e) {
			    			// The exception is not rethrown; result stays empty from the reset
			    			// above, and the S line shows that.
			    			result_map.put(f.getAbsolutePath(), f.getAbsolutePath());
							f_fail_cnt++;
			            	result_str = "FAIL";
			            }	

			    		// *** Decryption Detail Summary ***
			  	    	log.delete(0, log.length());    			
			    		log.append("S").append(",")
			    		   .append(work_id).append(",")
			    		   .append(get_current_date(""))
			    		   .append(",").append(f.getAbsolutePath())
			    		   .append(",").append(result).append(",").append(result_str);

			    		if ( log4j2 ) {
			    			((org.apache.logging.log4j.Logger)logger).info(log.toString());
				    	} else {							
							((Logger)logger).info(log.toString());
						}
			    	} else {
			    		if ( log4j2 ) {
    						((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("DEC Dir. (Passed) : ").append(f.getAbsolutePath()).toString());
    					} else {							
    						((Logger)logger).debug(new StringBuffer("DEC Dir. (Passed) : ").append(f.getAbsolutePath()).toString());		
    					}
 	    			}
	    			
		    		System.out.println(new StringBuffer(" @ decryptFiles() ::: FINISH : ").append((i+1)).append(" of ").append(all_cnt).toString());

		    		if ( log4j2 ) {
	    				((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("decryptFiles() ::: FINISH : ").append(i+1).append(" of ").append(all_cnt).toString());
	    			} else {							
						((Logger)logger).debug(new StringBuffer("decryptFiles() ::: FINISH : ").append(i+1).append(" of ").append(all_cnt).toString());
					}

		    	} // for(...files_for_dec...)
		    	
				System.out.println(new StringBuffer("\n @ decryptFiles() ::: Total Number of Decrypted Files : ").append(file_count).toString());
				
				if ( log4j2 ) {
					((org.apache.logging.log4j.Logger)logger).debug(new StringBuffer("decryptFiles() ::: Total Number of Decrypted Files : ").append(file_count).toString());
				} else {							
					((Logger)logger).debug(new StringBuffer("decryptFiles() ::: Total Number of Decrypted Files : ").append(file_count).toString());		
				}
		  	}
			
			ed_time = get_current_date("");
		    System.out.println("========================= Decryption Result Summary =============================");

			System.out.println(new StringBuffer("@ Total number of files : ").append(file_count).toString());
			System.out.println(new StringBuffer("- File Decryption Success (Another Path) : ").append(f_succ_cnt).toString());
			System.out.println(new StringBuffer("- File Decryption Pass (not encrypted) or Same Path : ").append(f_pass_cnt).toString());
			System.out.println(new StringBuffer("- File Decryption Fail : ").append(f_fail_cnt).toString());
			System.out.println(" ========================= Decryption Result Summary End ============================= \n"); 
			
		  	// *** Decryption Main Summary ***
			log.delete(0, log.length());
			// Main line: source and target roots, D, times, file count and the three counters,
			// with no extra categories added in as the encrypt summary does.
			log.append("M").append(",") 
			   .append(work_id).append(",")
			   .append(host_info).append(",") 
			   .append(exe_id.equals("") ? user_id : exe_id).append(",") 
			   .append(column).append(",")					    			   
			   .append(enc_path).append(",")
			   .append(dec_path).append(",")
			   .append("D").append(",");
			log.append(st_time).append(",") 
			   .append(ed_time).append(",") 
			   .append(file_count).append(",") 
			   .append(f_succ_cnt).append(",")
			   .append(f_fail_cnt).append(",") 
			   .append(f_pass_cnt);			    			   
			
			if ( log4j2 ) {
				((org.apache.logging.log4j.Logger)logger).info("========================= Decryption Result Summary =============================");

				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("@ Total number of files : ").append(file_count).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("- File Decryption Success (Another Path) : ").append(f_succ_cnt).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("- File Decryption Pass (not encrypted) or Same Path : ").append(f_pass_cnt).toString());
				((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("- File Decryption Fail : ").append(f_fail_cnt).toString());
				((org.apache.logging.log4j.Logger)logger).info(" ========================= Decryption Result Summary End ============================= \n"); 
				
				((org.apache.logging.log4j.Logger)logger).info(log.toString());
			} else {					    
				((Logger)logger).info("========================= Decryption Result Summary =============================");

				((Logger)logger).info(new StringBuffer("@ Total number of files : ").append(file_count).toString());
				((Logger)logger).info(new StringBuffer("- File Decryption Success (Another Path) : ").append(f_succ_cnt).toString());
				((Logger)logger).info(new StringBuffer("- File Decryption Pass (not encrypted) or Same Path : ").append(f_pass_cnt).toString());
				((Logger)logger).info(new StringBuffer("- File Decryption Fail : ").append(f_fail_cnt).toString());
				((Logger)logger).info(" ========================= Decryption Result Summary End ============================= \n"); 

				((Logger)logger).info(log.toString());							
			}
		}
		
		return result_map;

	}

	/**
	 * File Encryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param filepath   암호화 대상 파일명
	 * 
	 * @return 암호화 결과
	 */
	public String encryptFile(String user_id, String table, String column, String filepath) throws SafeDBSDKException {
		// Empty org and enc paths go to the manager; encryptFiles uses this overload when source
		// and target are the same.
		return safeDBConfigMgr.encryptFile(user_id, table, column, filepath, "", "");
	}
	
	/**
	 * File Encryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param filepath   암호화 대상 파일명
	 * @param org_path
	 * @param enc_path
	 * 
	 * @return 암호화 결과
	 */
	public String encryptFile(String user_id, String table, String column, String filepath, String org_path, String enc_path) throws SafeDBSDKException {
		return safeDBConfigMgr.encryptFile(user_id, table, column, filepath, org_path, enc_path);
	}
	
	/**
	 * File Decryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param filepath  복호화 대상 파일명
	 * 
	 * @return 복호화 결과
	 */
	public String decryptFile(String user_id, String table, String column, String filepath) throws SafeDBSDKException {
		// Delegates with empty enc_path, dec_path and emp_no.
		return decryptFile(user_id, table, column, filepath, "", "", "");
	}
	
	/**
	 * File Decryption services for SimpleSafeDB
	 * 
	 * @param user_id SafeDB로 부터 발급 받은 사용자 ID
	 * @param table  SafeDB에서 생성된 암호화 정책 단위(컬럼을 포함하는 테이블)
	 * @param column SafeDB에서 생성된 암호화 정책 단위(테이블내 암호화되어 저장되는 컬럼)
	 * @param filepath  복호화 대상 파일명
	 * @param enc_path  
	 * @param dec_path  
	 * 
	 * @return 복호화 결과
	 */
	public String decryptFile(String user_id, String table, String column, String filepath, String enc_path, String dec_path) throws SafeDBSDKException {
		return decryptFile(user_id, table, column, filepath, enc_path, dec_path, "");
	}
	
	/**
	 * File Decryption services for SimpleSafeDB
	 * 
	 * @param user_id
	 * @param table
	 * @param column
	 * @param filepath
	 * @param enc_path
	 * @param dec_path
	 * @param emp_no
	 * 
	 * @return 복호화 결과
	 */
	public String decryptFile(String user_id, String table, String column, String filepath, String enc_path, String dec_path, String emp_no) throws SafeDBSDKException {
		// Each decryptFile overload ends here, in the manager.
		return safeDBConfigMgr.decryptFile(user_id, table, column, filepath, enc_path, dec_path, emp_no);
	}

	/**
	 * 에이전트 연결 상태 확인
	 *
	 * @return true/false 에이전트 상태
	 */
	public boolean agentCheck() {
		boolean result = false;

		// Without a manager, or without a login the manager reports, the check passes and true is
		// returned.
		if (getSafeDBConfigMgr() != null && getSafeDBConfigMgr().loginStatus()) {
			result = getSafeDBConfigMgr().agentCheck();
		} else {
			result = true;
			System.out.println("\n agentCheck() : Not Login Status ::: Pass !!");
		}

		return result;
	}

	public boolean fileCheck() {
		boolean result = false;

		// Only a missing manager makes this pass; unlike agentCheck, login state is not consulted.
		if (getSafeDBConfigMgr() != null) {
			result = getSafeDBConfigMgr().fileCheck();

		} else {
			result = true;
			System.out.println("\n fileCheck() : Not Login Status ::: Pass !!");
		}

		return result;
	}
	
	public boolean usageCheck() {
		
		boolean result = false;	
		// Returns the manager's usage check result as it is.
		result = getSafeDBConfigMgr().usageCheck();
		
		return result;	
	}

	public int getAgentCount(){
		return agentCount;
	}

	public void setAgentCount(int agentCount){
		this.agentCount = agentCount;
	}
	
	public String get_exe_id_enc() {
		return exe_id_enc;
	}

	public void set_exe_id_enc(String exe_id_enc) {
		// Writes the static field, so the value is shared by every instance.
		SimpleSafeDB.exe_id_enc = exe_id_enc;
	}

	public String get_exe_id_dec() {
		return exe_id_dec;
	}

	public void set_exe_id_dec(String exe_id_dec) {
		SimpleSafeDB.exe_id_dec = exe_id_dec;
	}	
	
    static {
    	// Runs once when the class is loaded, before any instance exists, registering the crypto
    	// provider class from the provider package with both flags passed as false.
    	LordaraProvider.addAsProvider(false, false);
    }
	
}
