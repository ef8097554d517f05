/*
 * Holds the SDK's settings as one mutable object: each setting is a private field with a default
 * and a plain getter/setter pair, and most switches are "Y"/"N" strings compared as text. Only two
 * setters do more than assign: setCryptoType also hands the value to SafeDBLogUtil, and
 * set_checkType turns off default_Check_On for "PAC". printConfigInfo writes a fixed subset of the
 * values to standard output, but only when viewConfig is "Y". Accessors come in two naming styles,
 * get_/set_ with underscores and the getX/setX form, so search for both when looking for a
 * setting.
 */
package com.lordara.safedb.sdk.vo;

import com.lordara.safedb.sdk.util.SafeDBLogUtil;

/**
 * 설정 내용을 담고 있는 객체
 */
public class ConfigInfo {
	
	/**
	 * These four start as null rather than "N", so a reader gets null until a setter runs; putting
	 * the constant on the left of a comparison, as printConfigInfo does with "Y", avoids a
	 * NullPointerException.
	 */
	private String	iniLog4jPath 		= null;
	private String	isInilog4j			= null;
	private String	loggingPath			= null;
	private String	isLogging			= null;
	/**
	 * Starts at 1 rather than Java's default 0, so an unset socket type still reads as 1.
	 */
	private int		socketType	 		= 1;
	private String	socketPropertyPath 	= null;
	private String  cryptoType          = null;
	private String  accessType          = null;
	private String  fixedUTF8			= "N";
	/**
	 * cryptoProven and splitDate are the only fields in this class whose initial value is "Y".
	 */
	private String  cryptoProven		= "Y";
	private String  policyAlg			= null;
	private String	policyAlgMd         = null;
	private String  logOption			= null;
	private String  alertLogPath        = null;
	private String  refreshOption       = null;
	private String  keyXor				= null;
	private String  fileLog				= null;
	private String  keyChange			= null;
	private String  viewSeq				= null;
	private String  keyApear			= null;
	private String  amhoType			= null;
	private String  safedbVersion		= null;
	/**
	 * streamBuffer, logBuffer and logBufferTime keep numbers as text ("1024", "1000", "10"); this
	 * class never parses them, so a caller that needs a number must convert it and deal with a
	 * non-numeric value itself.
	 */
	private String  streamBuffer		= "1024";
	private String  viewConfig			= null;
	private String  viewPolicy			= null;
	private String  decMessage			= null;
	private String  logBuffer			= "1000";
	private String  logBufferTime		= "10";
	private String  splitDate			= "Y";
	private String  countLog            = "N";
	private String  normalLog           = "N";
    private String  autoPolicyCheck     = "N";
    /**
     * Policy-check period, 60 by default; printConfigInfo shows it only when autoPolicyCheck is
     * "Y" in any letter case.
     */
    private int  autoPolicyCheck_period = 60;
    /**
     * Kept as a pattern string and never checked here, so setDateFormat accepts a malformed
     * pattern without complaint.
     */
    private String  dateFormat          = "yyyy-MM-dd HH:mm";
    private String  decCheckDate        = "N";
    private String  encCheckDate        = "N";
    private String  autoFileCheck       = "N";
    
    /**
     * Has no initializer, so getDecryptedPath returns null until setDecryptedPath has been called.
     */
    private String  decryptedPath;
    
    /**
     * These seven switches start as an empty string, not "N", so on an unset value both
     * "N".equals(...) and "Y".equals(...) are false; a check must decide which way an empty value
     * falls.
     */
    private String  autoDupCheck		= "";
    private String  encNameEnc			= "";
    private String  decDirStructure 	= "";
    private String  decNameHash			= ""; 
    private String  reuseDecFile		= "";
    private String  multiUserLog		= "";
    private String  osAccountCheck		= "";
    private String  autoPartEnc			= "N";
    /**
     * encOver and decOver start at 0 and are changed only through set_encOver and set_decOver,
     * with no range check.
     */
    private int		encOver				= 0;
    private int		decOver				= 0;
    
	/**
	 * The integrity settings start empty; checkType, the two paths and integrity_period are what
	 * printConfigInfo lists under its integrity labels.
	 */
	private String checkType         = ""; 
	private String binDirPath        = ""; 
	private String conDirPath        = ""; 
	private int integrity_period     = 60;
	/**
	 * Starts true and is changed only by set_checkType, which can set it to false but never back,
	 * so once "PAC" has been given the flag stays false for the life of this object.
	 */
	private boolean default_Check_On = true;	
	
	/**
	 * Written by set_SDKname and read by get_SDKname; printConfigInfo does not show it.
	 */
	private String SDKname			 = "";
	
	/** autoUsageCheck **/
	private String autoUsageCheck       	  = "N";
	/**
	 * The usage-check period starts at 0, unlike the 60 used by the other period fields.
	 */
	private int    autoUsageCheckPeriod	  = 0;
	/**
	 * Starts as the text "none", not null or empty, so code testing for an unset URL has to
	 * compare with that string.
	 */
	private String esUrl					  = "none";
	/**
	 * Read through isOver() and written through setOver(boolean), the bean naming form for a
	 * boolean.
	 */
	private boolean isOver					  = false;
	private int autoFileCheck_period 		  =60;
	
	/**
	 * Underscore-style accessors: each only reads or replaces its field, with no validation or
	 * side effect.
	 */
	public void set_autoPartEnc(String auto){		autoPartEnc = auto;}
	public String get_autoPartEnc(){				return autoPartEnc;}
	public void set_encOver(int over){				encOver = over;}
	public int get_encOver(){										return encOver;}
	public void set_decOver(int over){				decOver = over;}
	public int get_decOver(){										return decOver;}
	public void set_autoDupCheck(String check){		autoDupCheck = check;}
	public String get_autoDupCheck(){				return autoDupCheck;}	
	
	public void set_encNameEnc(String check){		encNameEnc = check;}
	public String get_encNameEnc(){				return encNameEnc;}
	
	public void set_decDirStructure(String check){		decDirStructure = check;}
	public String get_decDirStructure(){				return decDirStructure;}
	
	public void set_decNameHash(String check){		decNameHash = check;}
	public String get_decNameHash(){				return decNameHash;}
	
	public void set_reuseDecFile(String check){		reuseDecFile = check;}
	public String get_reuseDecFile(){				return reuseDecFile;}
	
	public void set_multiUserLog(String check){		multiUserLog = check;}
	public String get_multiUserLog(){				return multiUserLog;}
	
	public void set_osAccountCheck(String check){		osAccountCheck = check;}
	public String get_osAccountCheck(){				return osAccountCheck;}
	
	
    
    /**
     * Returns null until setDecryptedPath has run, since the field has no default.
     */
    public String getDecryptedPath() {
		return decryptedPath;
	}



	public void setDecryptedPath(String decryptedPath) {
		this.decryptedPath = decryptedPath;
	}


    
    public String getAutoFileCheck() {
		return autoFileCheck;
	}

	public void setAutoFileCheck(String autoFileCheck) {
		this.autoFileCheck = autoFileCheck;
	}



	public int getAutoFileCheck_period() {
		return autoFileCheck_period;
	}



	public void setAutoFileCheck_period(int autoFileCheck_period) {
		this.autoFileCheck_period = autoFileCheck_period;
	}



	public String getEncCheckDate() {
		return encCheckDate;
	}



	public void setEncCheckDate(String encCheckDate) {
		this.encCheckDate = encCheckDate;
	}



	public String getDecCheckDate() {
		return decCheckDate;
	}



	public void setDecCheckDate(String decCheckDate) {
		this.decCheckDate = decCheckDate;
	}



	public String getFixedUTF8() {
        return fixedUTF8;
    }
    public void setFixedUTF8(String fixedUTF8) {
        this.fixedUTF8 = fixedUTF8;
    }
	
    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getCountLog() {
        return countLog;
    }

    public void setCountLog(String countLog) {
        this.countLog = countLog;
    }

    public String getNormalLog() {
        return normalLog;
    }

    public void setNormalLog(String normalLog) {
        this.normalLog = normalLog;
    }
    
	public String getSplitDate() {
		return splitDate;
	}

	public void setSplitDate(String splitDate) {
		this.splitDate = splitDate;
	}

	public String getLogBufferTime() {
		return logBufferTime;
	}

	public void setLogBufferTime(String logBufferTime) {
		this.logBufferTime = logBufferTime;
	}
	
	public String getLogBuffer() {
		return logBuffer;
	}

	public void setLogBuffer(String logBuffer) {
		this.logBuffer = logBuffer;
	}
	
	public String getIniLog4jPath() {
		return iniLog4jPath;
	}

	public void setIniLog4jPath(String iniLog4jPath) {
		this.iniLog4jPath = iniLog4jPath;
	}

	public String getIsInilog4j() {
		return isInilog4j;
	}

	public void setIsInilog4j(String isInilog4j) {
		this.isInilog4j = isInilog4j;
	}

	public String getLoggingPath() {
		return loggingPath;
	}

	public void setLoggingPath(String loggingPath) {
		this.loggingPath = loggingPath;
	}

	public String getIsLogging() {
		return isLogging;
	}

	public void setIsLogging(String isLogging) {
		this.isLogging = isLogging;
	}
	
	public int getSocketType() {
		return socketType;
	}

	public void setSocketType(int socketType) {
		this.socketType = socketType;
	}
	
	public String getSocketPropertyPath() {
		return socketPropertyPath;
	}

	public void setSocketPropertyPath(String socketPropertyPath) {
		this.socketPropertyPath = socketPropertyPath;
	}
	
	public String getCryptoType() {
		return cryptoType;
	}

	public void setCryptoType(String cryptoType) {
		// SafeDBLogUtil receives the value before the field is updated, null included, so the
		// logging utility and this object agree only when every change goes through setCryptoType.
		SafeDBLogUtil.setCryptoType(cryptoType);
		this.cryptoType = cryptoType;
	}
	
	public String getCryptoProven() {
		return cryptoProven;
	}

	public void setCryptoProven(String cryptoProven) {
		this.cryptoProven = cryptoProven;
	}
	
	public String getPolicyAlg() {
		return policyAlg;
	}

	public void setPolicyAlg(String policyAlg) {
		this.policyAlg = policyAlg;
	}

	public String getPolicyAlgMd() {
		return policyAlgMd;
	}

	public void setPolicyAlgMd(String policyAlgMd) {
		this.policyAlgMd = policyAlgMd;
	}

	public String getLogOption() {
		return logOption;
	}

	public void setLogOption(String logOption) {
		this.logOption = logOption;
	}
	
	public String getAlertLogPath() {
		return alertLogPath;
	}

	public void setAlertLogPath(String alertLogPath) {
		this.alertLogPath = alertLogPath;
	}
	
	public String getRefreshOption() {
		return refreshOption;
	}

	public void setRefreshOption(String refreshOption) {
		this.refreshOption = refreshOption;
	}
	
	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}
	
	public String getKeyXor() {
		return keyXor;
	}
	public void setKeyXor(String keyXor) {
		this.keyXor = keyXor;
	}

	public String getFileLog() {
		return fileLog;
	}

	public void setFileLog(String fileLog) {
		this.fileLog = fileLog;
	}
	
	public String getKeyChange() {
		return keyChange;
	}

	public void setKeyChange(String keyChange) {
		this.keyChange = keyChange;
	}
	
	public String getKeyApear() {
		return keyApear;
	}

	public void setKeyApear(String keyApear) {
		this.keyApear = keyApear;
	}
	
	public String getAmhoType() {
		return amhoType;
	}

	public void setAmhoType(String amhoType) {
		this.amhoType = amhoType;
	}

	public String getSafedbVersion() {
		return safedbVersion;
	}

	public void setSafedbVersion(String safedbVersion) {
		this.safedbVersion = safedbVersion;
	}
	
	public String getStreamBuffer() {
		return streamBuffer;
	}

	public void setStreamBuffer(String streamBuffer) {
		this.streamBuffer = streamBuffer;
	}
	

	/**
	 * 설정 정보를 출력한다.
	 */
	public void printConfigInfo(String xmlPath) {
		// Prints nothing unless viewConfig is "Y" in any case; a null viewConfig also prints
		// nothing, because equalsIgnoreCase returns false for null. Each line is the fixed prefix
		// plus "[Label] : [value]", and StringBuffer writes a null value as the text null, e.g.
		// "[CryptoType] : [null]" when no crypto type was set.
		if ("Y".equalsIgnoreCase(viewConfig)) {
			// The Java version comes from the running JVM's java.version system property, not from
			// a field of this object.
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[JavaVersion] : [").append(System.getProperty("java.version")).append("]").toString());
			// xmlPath is only printed; it is not stored in this object.
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[XMLPath] : [").append(xmlPath).append("]").toString());
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[CryptoType] : [").append(cryptoType).append("]").toString());
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[KeyXOR] : [").append(keyXor).append("]").toString());
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[KeyChange] : [").append(keyChange).append("]").toString());			
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[ViewSeq] : [").append(viewSeq).append("]").toString());
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[ViewPolicy] : [").append(viewPolicy).append("]").toString());
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[Dec.Message] : [").append(decMessage).append("]").toString());	
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[AutoPolicyCheck] : [").append(autoPolicyCheck).append("]").toString());
			// The period line appears only for an enabled policy check, so with autoPolicyCheck
			// "N" the output goes straight to the integrity lines.
			if("Y".equalsIgnoreCase(autoPolicyCheck)){
				System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[period] : [").append(autoPolicyCheck_period).append("]").toString());
			}	

			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[Integrity checkType] : [").append(checkType).append("]").toString());
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[Binary File] : [").append(binDirPath).append("]").toString());
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[Config. File] : [").append(conDirPath).append("]").toString());
			// The label gives integrity_period in minutes; with the default this line reads
			// "[Integrity Period (min)] : [60]".
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[Integrity Period (min)] : [").append(integrity_period).append("]").toString());
			
			/** STR - autoUsageCheck */
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[AutoUsageCheck] : [").append(autoUsageCheck).append("]").toString());
			// Unlike the policy period above, this period is printed whether or not autoUsageCheck
			// is enabled.
			System.out.println(new StringBuffer("SAFEDB SDK for JAVA Config Info ").append("[AutoUsageCheckPeriod] : [").append(autoUsageCheckPeriod).append("]").toString());
			/** END - autoUsageCheck */
		}
	}
	
	public String getViewSeq() {
		return viewSeq;
	}

	public void setViewSeq(String viewSeq) {
		this.viewSeq = viewSeq;
	}
	
	public String getViewPolicy() {
		return viewPolicy;
	}

	public void setViewPolicy(String viewPolicy) {
		this.viewPolicy = viewPolicy;
	}

	public String getViewConfig() {
		return viewConfig;
	}

	public void setViewConfig(String viewConfig) {
		this.viewConfig = viewConfig;
	}
	
	public String getDecMessage() {
		return decMessage;
	}

	public void setDecMessage(String decMessage) {
		this.decMessage = decMessage;
	}

	public String getAutoPolicyCheck() {
		return autoPolicyCheck;
	}

	public void setAutoPolicyCheck(String autoPolicyCheck) {
		this.autoPolicyCheck = autoPolicyCheck;
	}

	public int getAutoPolicyCheck_period() {
		return autoPolicyCheck_period;
	}

	public void setAutoPolicyCheck_period(int autoPolicyCheck_period) {
		this.autoPolicyCheck_period = autoPolicyCheck_period;
	}
	
	public void set_checkType(String checkType) {
		// Matches "PAC" without regard to case, so "pac" or "Pac" also turns default_Check_On off;
		// null or any other value leaves the flag as it was.
		if("PAC".equalsIgnoreCase(checkType)){
			default_Check_On = false;
		}
		// The value is stored in every case, null included, after the flag has been decided.
		this.checkType = checkType;
	}

	public void set_binDirPath(String binDirPath) {
		this.binDirPath = binDirPath;
	}

	public void set_conDirPath(String conDirPath) {
		this.conDirPath = conDirPath;
	}

	public void set_integrity_period(int integrity_period) {
		this.integrity_period = integrity_period;
	}
	

	public void set_SDKname(String sDKname) {
		// The parameter differs from the field only in the case of its first letter, so the
		// assignment needs no this. qualifier.
		SDKname = sDKname;
	}

	public String get_checkType() {
		return checkType;
	}

	public String get_binDirPath() {
		return binDirPath;
	}

	public String get_conDirPath() {
		return conDirPath;
	}

	public int get_integrity_period() {
		return integrity_period;
	}

	/**
	 * Shares its name with the field, which Java allows because fields and methods are looked up
	 * separately; it reports whether set_checkType has left the default check on.
	 */
	public boolean default_Check_On(){
		return default_Check_On;
	}

	public String get_SDKname() {
		return SDKname;
	}
	
	
	public String getAutoUsageCheck() {
		return autoUsageCheck;
	}

	public void setAutoUsageCheck(String autoUsageCheck) {
		this.autoUsageCheck = autoUsageCheck;
	}

	public int getAutoUsageCheckPeriod() {
		return autoUsageCheckPeriod;
	}

	public void setAutoUsageCheckPeriod(int autoUsageCheckPeriod) {
		this.autoUsageCheckPeriod = autoUsageCheckPeriod;
	}
	
	public void setEsUrl(String url){
		this.esUrl = url;
	}
	
	public String getEsUrl(){
		return esUrl;
	}
	
	public boolean isOver() {
		return isOver;
	}

	public void setOver(boolean isOver) {
		this.isOver = isOver;
	}
}
