/*
 * Turns a configuration XML, fed in as SAX start-element events, into a ConfigInfo, a list of
 * SafeDBUserInfo records, a list of ConnectInfo agent entries, a vector of SQL map settings and a
 * logging Properties object. Each startElement passes the element through four processors in a
 * fixed order, and each processor acts only on the local names it knows. Some records are built
 * from fields that earlier elements left behind. A DB element uses the latest SafeDBUser and AUTH
 * values, and an AccessControl element uses the latest Agent and Info values, so element order in
 * the document matters. The getters are read once parsing ends.
 */
package com.lordara.safedb.sdk.setup;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;
import com.lordara.safedb.sdk.vo.ConfigInfo;
import com.lordara.safedb.sdk.vo.ConnectInfo;
import com.lordara.safedb.sdk.vo.LogInfo;
import com.lordara.safedb.sdk.vo.SafeDBUserInfo;

import java.io.CharArrayWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance serves one parse: its lists, exist_ flags and carried-over fields are never reset,
 * so a second document would add to them.
 */
public class SafeDBSetupHandler extends DefaultHandler{
	private String iniLog4jPath = null;
	private String isIniLog4j = null;
	
	private String loggingPath = null;
	private String isLogging = null;
	private String logOption = null;
	private String alertLogPath=null;
	
	private String refreshOption = null;
	
	private String keyXor=null;
	private String fileLog=null;
	private String keyChange=null;
	private String viewConfig=null;
	private String viewSeq=null;
	private String keyApear=null;
	private String streamBuffer=null;
	
	private String logBuffer = null;
	private String logBufferTime = null;
	private String splitDate = "Y";
	private String countLog;
	private String normalLog;
	
	private String encCheckDate;
	private String decCheckDate;
	
	private String autoPolicyCheck=null;
	private int autoPolicyCheck_period=60;

	private String autoFileCheck=null;
	private int autoFileCheck_period=60;
	private String socketType=null;
	private String iniSafeNetPath=null;
	private String cryptoType=null;
	private String accessType=null;
	private String cryptoProvenMode="N";
	private String policyAlg=null;
	private String fixedUTF8;
	
	/**
	 * Holds one ConnectInfo per AccessControl element, in document order.
	 */
	private ArrayList agentList=null;
	private String agentId=null;
	private String agentIp=null;
	private String agentPort=null;
	private String agentTimeout=null;
	private String agentMacAddress=null;
	private String agentApplication=null;
	
	
	private ConfigInfo configInfo=null;
	
	/**
	 * Holds one SafeDBUserInfo per DB element, in document order.
	 */
	private ArrayList userList;
	/**
	 * Receives every attribute value of each SQLMAPCONF element, trimmed, whatever the attribute
	 * names are.
	 */
	private Vector mapConfigList;
	private CharArrayWriter contents;

	/**
	 * id and sdkName come from SafeDBUser, password and amhoType from AUTH, and ip, port and sid
	 * from DB; all of them are copied into each user record built at a DB element.
	 */
	private String id, sdkName;
	private String password;
	private String amhoType;
	private String ip;
	private String port;
	private String sid;
	private String className;
	static Method[] methods = null;
	private LogInfo logInfo;
	private String viewPolicy=null;

	private String decMessage=null;
	
	/**
	 * Each exist_ flag turns true when its section is parsed; while it is false, processingConfig
	 * writes that section's defaults again after every element.
	 */
	private boolean exist_KeyChange=false;
	private boolean exist_ViewConfig=false;
	private boolean exist_DecMessage=false;
	private boolean exist_StreamBuffer=false;
	private String dateFormat;
	private boolean exist_FileEncryption=false;
	private boolean exist_AutoRemDecFile=false;

	/**
	 * Set from the checkType element and readable directly; binDirPath and conDirPath stay empty
	 * strings until then.
	 */
	public String checkType = "";
	public String binDirPath = "";
	public String conDirPath = "";        
	private int integrity_period=60;
	private boolean exist_AutoPolicyCheck=false;
	private boolean exist_autoPartEnc = false;
	private boolean exist_CheckType = false;
	
	/**
	 * Filled from Normal and Package element attributes; defaults are added only by
	 * getSafedbLogProp.
	 */
	private Properties logProp = new Properties();
	
	private static final String LOG_PROP_TAG_PKG = "Package";	
	private static final String LOG_PROP_TAG_NOR = "Normal";	
	/**
	 * Attribute names read from a Normal element, each paired with the value getSafedbLogProp uses
	 * when no log settings were parsed.
	 */
	private String[][] levelOflogProp = { 
			{"level", "DEBUG"},
			{"path", ""},
			{"error.stack", "N"},
			{"log.use", "Y"},
			{"system.out", "N"}
	};
	/**
	 * Attribute names read from a Package element; each maps to a logger key under a fixed package
	 * prefix and defaults to "Normal".
	 */
	private String[][] packageOflogProp = {
			{"default", LOG_PROP_TAG_NOR},
			{"sdk", LOG_PROP_TAG_NOR},
			{"sdk.connect", LOG_PROP_TAG_NOR},
			{"sdk.crypto", LOG_PROP_TAG_NOR},
			{"sdk.exception", LOG_PROP_TAG_NOR},
			{"sdk.manager", LOG_PROP_TAG_NOR},
			{"sdk.util", LOG_PROP_TAG_NOR},
			{"sdk.vo", LOG_PROP_TAG_NOR}
	};
	
	/**
	 * Keeps only the simple class name of the configured class, so "a.b.UserDao" becomes
	 * "UserDao", and keeps the manager's LogInfo, which a SafeDBUser element later fills in.
	 */
	public SafeDBSetupHandler(SafeDBConfigManager configManager) {
		configInfo = new ConfigInfo();
		userList = new ArrayList<>();
		agentList = new ArrayList<>();
		mapConfigList = new Vector<>();
		contents = new CharArrayWriter();
	
		String[] classNames = configManager.getSimpleSafeDB().getClassName().split("\\.");
		this.className = classNames[classNames.length-1];
		this.logInfo = configManager.getSimpleSafeDB().getLogInfo();
	}
	
	/**
	 * The user processor runs first, so a SafeDBUser element sets the user fields before anything
	 * else. processingConfig runs for every element, including ones it does not recognise, and
	 * that is what re-applies its defaults.
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		contents.reset();
		processingSafeDBUser(localName, attr);
		processingConfig(localName, attr);
		processingAgent(localName, attr);
		processingLogProperties(localName, attr);
	}

	private void processingLogProperties(String localName, Attributes attr) {
		if(localName.equals(LOG_PROP_TAG_PKG)){
			setProp(packageOflogProp, attr, localName);
		} else if(localName.equals(LOG_PROP_TAG_NOR)){
			setProp(levelOflogProp, attr, localName);
		}
	}

	/**
	 * Absent or blank attributes are skipped and write no key. Normal level="INFO" gives
	 * Normal.level=INFO, and Package sdk.connect="X" gives
	 * Safedb.com.lordara.safedb.sdk.connect=X. The "default" entry maps to
	 * Safedb.com.lordara.safedb itself.
	 */
	private void setProp(String[][] valArr, Attributes attr, String localName) {
		for(int i=0; i<valArr.length; i++){
			String val = attr.getValue(valArr[i][0].trim());
			if(val == null || "".equals(val.trim())){
				continue;
			}
			if(LOG_PROP_TAG_NOR.equals(localName)){
				logProp.setProperty(new StringBuffer().append(localName).append(".").append(valArr[i][0]).toString(), val);
			} else if(LOG_PROP_TAG_PKG.equals(localName)){
				logProp.setProperty(
						new StringBuffer().append("Safedb.com.lordara.safedb")
						.append("default".equals(valArr[i][0])?"":new StringBuffer().append(".").append(valArr[i][0]).toString()).toString()
						, val);
			}
		}
	}

	/**
	 * A missing id, ip, port or timeOut attribute makes trim throw NullPointerException out of
	 * startElement, because nothing here catches it.
	 */
	private void processingAgent(String localName, Attributes attr) {
		if(localName.equals("Agent")){
			agentId     = attr.getValue("id").trim();
		}
		if(localName.equals("Info")){
			agentIp      = attr.getValue("ip").trim();
			agentPort    = attr.getValue("port").trim();
			agentTimeout = attr.getValue("timeOut").trim();
		}
		// Builds the agent from whatever Agent and Info values came last, and a non-numeric id,
		// port or timeOut throws NumberFormatException from parseInt. Two AccessControl elements
		// after one Info give two entries with the same address.
		if(localName.equals("AccessControl")){	
			agentMacAddress =  attr.getValue("macAddress");
			agentApplication = attr.getValue("application");
	
			ConnectInfo connectInfo = new ConnectInfo();
			connectInfo.setAgentIndex(Integer.parseInt(agentId));
			connectInfo.setDaemon_ip(agentIp);
			connectInfo.setDaemon_port(Integer.parseInt(agentPort));
			connectInfo.setTimeOut(Integer.parseInt(agentTimeout));
			connectInfo.setMacAddress(agentMacAddress);
			connectInfo.setApplication(agentApplication);
			
			agentList.add(connectInfo);
		}
		if(localName.equals("SQLMAPCONF")){	
			int attrLen = attr.getLength();
			for(int i=0;i<attrLen;i++)
			     mapConfigList.add(attr.getValue(i).trim());
		}
	}

	/**
	 * The whole method is wrapped in one try. Any exception, such as trim on a missing attribute
	 * or a bad number, is printed and ends the handling of that element, which skips its remaining
	 * setters and the default block below; the next element runs the default block again.
	 */
	private void processingConfig(String localName, Attributes attr) {
		try{
			// Both values are stored untrimmed and may be null.
			if(localName.equals("INILog4j")){
				iniLog4jPath = attr.getValue("path");
	
				isIniLog4j = attr.getValue("isIniLog4j");
				configInfo.setIniLog4jPath(iniLog4jPath);
				configInfo.setIsInilog4j(isIniLog4j);
			}else if(localName.equals("Logging")){	
				loggingPath = attr.getValue("logPath").trim();
				isLogging = attr.getValue("isLogging").trim();
				logOption = attr.getValue("option").trim();
				alertLogPath = attr.getValue("alertLogPath");
	
				configInfo.setLoggingPath(loggingPath);
				configInfo.setIsLogging(isLogging);
				configInfo.setAlertLogPath(alertLogPath);
				configInfo.setLogOption(logOption);
			}
			else if(localName.equals("Proven")){
				try {
					cryptoProvenMode = attr.getValue("mode").trim();
				}
				catch(Exception e) {
					cryptoProvenMode = "N"; 
				}
				if("Y".equalsIgnoreCase(cryptoProvenMode)) {
					LordaraProvider.addAsProvider(true, true);
				}
				else {
					configInfo.setCryptoProven(cryptoProvenMode);
				}
			}
			else if(localName.equals("Socket")){
				try {
					socketType = attr.getValue("type").trim();
				}
				catch(Exception e) {
					socketType = "NET"; 
				}
				if("NONE".equalsIgnoreCase(socketType)) {
					configInfo.setSocketType(1);
				}
				else {
					configInfo.setSocketType(2);
					iniSafeNetPath = attr.getValue("propertyPath").trim();	
					configInfo.setSocketPropertyPath(iniSafeNetPath);
				}
			}
			else if(localName.equals("Crypto")){
				cryptoType = attr.getValue("type").trim();
				accessType = attr.getValue("accessType").trim();
				fixedUTF8 = attr.getValue("fixedUTF8");
				encCheckDate = attr.getValue("chkEncKeyDate");
				decCheckDate = attr.getValue("chkDecKeyDate");
	
				configInfo.setCryptoType(cryptoType);
				configInfo.setAccessType(accessType);
				if("Y".equals(fixedUTF8))
					configInfo.setFixedUTF8(fixedUTF8);
				if("Y".equals(encCheckDate))
					configInfo.setEncCheckDate(encCheckDate);
				if("Y".equals(decCheckDate))
					configInfo.setDecCheckDate(decCheckDate);
			}
			else if(localName.equals("KeyXor")){	
				keyXor = attr.getValue("mode").trim();
	
				if("Y".equalsIgnoreCase(keyXor)) {
					configInfo.setKeyXor("Y");	
				}
				else if("N".equalsIgnoreCase(keyXor)) {
					configInfo.setKeyXor("N");
				}
				else if("P".equalsIgnoreCase(keyXor)) {
					configInfo.setKeyXor("P");
				}
				else {
					configInfo.setKeyXor("Y");
				}
			}
			else if(localName.equals("FileLog")){
				try {
					fileLog = attr.getValue("mode").trim();					
				}
				catch(Exception e){
					fileLog = "Y"; 
				}
				splitDate = attr.getValue("splitDate").trim();
				countLog = attr.getValue("countLog").trim();
				try{
					normalLog = attr.getValue("normalLog").trim();
				}
				catch(Exception e){
					normalLog = "Y";
				}
				if("N".equalsIgnoreCase(fileLog)) {
					configInfo.setFileLog("N");
				}
				else {
					configInfo.setFileLog("Y");
				}
				// Unlike mode, these three comparisons are case-sensitive, so splitDate="n" stores
				// "Y".
				if("N".equals(splitDate))
					configInfo.setSplitDate("N");				
				else
					configInfo.setSplitDate("Y");
				if("N".equals(countLog))
					configInfo.setCountLog("N");
				else
					configInfo.setCountLog("Y");
				if("N".equals(normalLog))
					configInfo.setNormalLog("N");				
				else
					configInfo.setNormalLog("Y");
			}
			else if(localName.equals("KeyChange")){	
				exist_KeyChange = true;
				keyChange = attr.getValue("mode").trim();
				
				if("N".equalsIgnoreCase(keyChange)) {
					configInfo.setKeyChange("N");	
				}
				else {
					configInfo.setKeyChange("Y");
				}
	
				viewSeq = attr.getValue("viewSeq").trim();
				if("N".equalsIgnoreCase(viewSeq)) {
					configInfo.setViewSeq("N");	
				}
				else {
					configInfo.setViewSeq("Y");
				}
			}
			else if(localName.equals("ViewConfig")){
				exist_ViewConfig = true;
				viewConfig = attr.getValue("mode").trim();
				if("N".equalsIgnoreCase(viewConfig)) 
					configInfo.setViewConfig("N");
				else
					configInfo.setViewConfig("Y");
	
				viewPolicy = attr.getValue("viewPolicy").trim();
				if("Y".equalsIgnoreCase(viewPolicy)) 
					configInfo.setViewPolicy("Y");
				else
					configInfo.setViewPolicy("N");
			}
			else if(localName.equals("StreamBuffer")){
				exist_StreamBuffer=true;
				streamBuffer = attr.getValue("size").trim();
				if(streamBuffer != null && !"".equals(streamBuffer)){
					configInfo.setStreamBuffer(streamBuffer);
				}else{
					configInfo.setStreamBuffer("1024");
				}
			}
			else if(localName.equals("DecMessage")){
				exist_DecMessage = true;
				decMessage = attr.getValue("value").trim();
				
				if(decMessage != null && !"".equals(decMessage.trim())){
					configInfo.setDecMessage(decMessage);
				}else{
					configInfo.setDecMessage("");
				}
			}
			else if(localName.equals("LogBuffer")){
				logBuffer = attr.getValue("size").trim();
				logBufferTime = attr.getValue("time").trim();
				if(logBuffer != null && !"".equals(logBuffer)){
					configInfo.setLogBuffer(logBuffer);
				}
				if(logBufferTime != null && !"".equals(logBufferTime)){
					configInfo.setLogBufferTime(logBufferTime);
				}
			}
			else if(localName.equals("AutoPolicyCheck")){
				exist_AutoPolicyCheck=true;
				autoPolicyCheck = attr.getValue("use").trim();
				if("Y".equalsIgnoreCase(autoPolicyCheck)){
					configInfo.setAutoPolicyCheck("Y");
				}else{
					configInfo.setAutoPolicyCheck("N");
				}
				try{
					autoPolicyCheck_period = Integer.parseInt(attr.getValue("period").trim());
					configInfo.setAutoPolicyCheck_period(autoPolicyCheck_period);
				}catch(Exception e){
					configInfo.setAutoPolicyCheck_period(60);
				}
			} else if(localName.equals("FileEncryption")) {
				exist_FileEncryption=true;
				configInfo.set_autoDupCheck(attr.getValue("autoDupCheck").trim());
				configInfo.set_encNameEnc(attr.getValue("encNameEnc").trim());
				configInfo.set_decDirStructure(attr.getValue("decDirStructure").trim());
				configInfo.set_decNameHash(attr.getValue("decNameHash").trim());
				configInfo.set_reuseDecFile(attr.getValue("reuseDecFile").trim());
				try {
					configInfo.set_multiUserLog(attr.getValue("multiUserLog").trim());
				} catch (Exception e) {
					configInfo.set_multiUserLog("N");
				}
				try {
					configInfo.set_osAccountCheck(attr.getValue("osAccountCheck").trim());
				} catch (Exception e) {
					configInfo.set_osAccountCheck("N");
				}
			} else if(localName.equals("AutoRemDecFile")) {
				exist_AutoRemDecFile = true;
				autoFileCheck = attr.getValue("use").trim();
				configInfo.setDecryptedPath(attr.getValue("decryptedPath").trim());
				if("Y".equalsIgnoreCase(autoFileCheck)) {
					configInfo.setAutoFileCheck("Y");
				}else {
					configInfo.setAutoFileCheck("N");
				}
				try{
					autoFileCheck_period = Integer.parseInt(attr.getValue("period").trim());
					configInfo.setAutoFileCheck_period(autoFileCheck_period);
				}catch(Exception e){
					configInfo.setAutoFileCheck_period(60);
				}
			}
			else if(localName.equals("DateFormat")) {
				dateFormat = attr.getValue("dateFormat").trim();
				if(dateFormat != null) {
					configInfo.setDateFormat(dateFormat);
				}
			}
			else if(localName.equals("checkType")) {    
				// The value is compared ignoring case but stored as written, so "b" stays "b".
				// binDirPath and conDirPath are required, and period falls back to 60.
				exist_CheckType = true;
				checkType = attr.getValue("value").trim();  
				// unknown check types fall back to "I"
				if(!"I".equalsIgnoreCase(checkType) && !"B".equalsIgnoreCase(checkType)
						&& !"C".equalsIgnoreCase(checkType) && !"PAC".equalsIgnoreCase(checkType)){
					checkType="I";
				}
				binDirPath = attr.getValue("binDirPath").trim();
				conDirPath = attr.getValue("conDirPath").trim();
				try {
					integrity_period = Integer.parseInt(attr.getValue("period").trim());
					configInfo.set_integrity_period(integrity_period);
				}catch(Exception e){
					configInfo.set_integrity_period(60);
				} 
				configInfo.set_checkType(checkType);
				configInfo.set_binDirPath(binDirPath);
				configInfo.set_conDirPath(conDirPath);
			} else if(localName.equals("autoPartEnc")) {
				exist_autoPartEnc = true;
				configInfo.set_autoPartEnc(attr.getValue("use").trim());
				try {
					configInfo.set_encOver(Integer.parseInt(attr.getValue("encOver").trim()));
				} catch (Exception e) {
					configInfo.set_encOver(1000000);
				}
				try {
					configInfo.set_decOver(Integer.parseInt(attr.getValue("decOver").trim()));
				} catch (Exception e) {
					configInfo.set_decOver(1000000);
				}
			}else if(localName.equals("AutoUsageCheck")) {
				configInfo.setAutoUsageCheck(attr.getValue("use").trim());
				configInfo.setAutoUsageCheckPeriod(Integer.parseInt(attr.getValue("period").trim()));
			}
			// Runs after every element, so a section not yet seen gets its defaults rewritten each
			// time; once its flag is set, the section's own values are left alone for the rest of
			// the parse. Sections without a flag, such as Logging, Crypto or FileLog, get no
			// defaults here.
			if(!exist_KeyChange){
				configInfo.setKeyChange("N");
				configInfo.setViewSeq("Y");
			}
			if(!exist_ViewConfig){
				configInfo.setViewConfig("Y");
				configInfo.setViewPolicy("N");
			}
			if(!exist_StreamBuffer){
				configInfo.setStreamBuffer("1024");
			}
			if(!exist_DecMessage){
				configInfo.setDecMessage("");
			}
			if(!exist_AutoPolicyCheck){
				configInfo.setAutoPolicyCheck("N");
				configInfo.setAutoPolicyCheck_period(60);
			}
			if(!exist_CheckType) {
				// The check type defaults to the four-letter text "null", not a null reference.
				configInfo.set_checkType("null");
			}
			if(!exist_autoPartEnc){
				configInfo.set_autoPartEnc("N");
				configInfo.set_encOver(0);
				configInfo.set_decOver(0);
			}
			if(!exist_FileEncryption){
				configInfo.set_autoDupCheck("Y");
				configInfo.set_encNameEnc("N");
				configInfo.set_decDirStructure("Y");
				configInfo.set_decNameHash("N");
				configInfo.set_reuseDecFile("Y");
			}
			// Resets the autoFileCheck field as well as ConfigInfo.
			if(!exist_AutoRemDecFile) {
				autoFileCheck="N";
				configInfo.setDecryptedPath("../DEC_Dir");
				configInfo.setAutoFileCheck("N");
				configInfo.setAutoFileCheck_period(60);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * SafeDBUser sets the user name and SDK name, and records them with this host's name and
	 * address in the LogInfo and ConfigInfo.
	 */
	private void processingSafeDBUser(String localName, Attributes attr) {
		if(localName.equals("SafeDBUser")) {
			id      = attr.getValue("id").trim();
			sdkName = attr.getValue("SDKName").trim();
			logInfo.setUserName(id);
			logInfo.setSdkID(sdkName);
			logInfo.setHostName(getHostName());
			logInfo.setIp(getHostIP());
			configInfo.set_SDKname(sdkName);
		}
		
		if(localName.equals("AUTH")){	
			password = attr.getValue("password").trim();
			// amhoType falls back to "P" only when the attribute is absent; an empty value stays
			// empty.
			if(attr.getValue("amhoType")==null){
				amhoType = "P";
			}else{
				amhoType = attr.getValue("amhoType").trim();
			}
		}
		// Values are stored untrimmed and may be null. Each DB element adds a record from the
		// current fields, so several DB elements after one SafeDBUser share its id and password,
		// and a user without its own AUTH reuses the previous password and amhoType.
		if(localName.equals("DB")){	
			ip = attr.getValue("ip");
			port = attr.getValue("port");
			sid = attr.getValue("sid");
	
			SafeDBUserInfo safedbUserInfo = new SafeDBUserInfo();
			safedbUserInfo.setId(id);
			safedbUserInfo.setSdkName(sdkName);
			safedbUserInfo.setPassword(password);
			safedbUserInfo.setAmhoType(amhoType);
			safedbUserInfo.setIp(ip);
			safedbUserInfo.setPort(port);
			safedbUserInfo.setSid(sid);
			safedbUserInfo.setClassName(className);
			userList.add(safedbUserInfo);
		}		
	}

	/**
	 * All work happens at element start, so closing tags need no handling.
	 */
	public void endElement(String namespaceURI, String localName, String qName)
	throws SAXException
	{

	}

 	/**
 	 * Returns the handler's own list rather than a snapshot.
 	 */
 	public ArrayList getDBUsers() {
		return userList;
	}

	public Vector getMapConfig(){
	    return mapConfigList;
	}
	
	public ConfigInfo getConfigInfo() {
		return configInfo;
	}

	/**
	 * Replaces the object that later elements write into.
	 */
	public void setConfigInfo(ConfigInfo configInfo) {
		this.configInfo = configInfo;
	}


	public ArrayList getAgentList() {
		return agentList;
	}

	public void setAgentList(ArrayList agentList) {
		this.agentList = agentList;
	}
	
	/**
	 * Defaults are added only when no Normal or Package attribute was parsed and the context class
	 * loader finds no Safedb_log.properties. In that case each package key gets "Normal", so the
	 * prefix plus ".sdk.vo" maps to Normal, and Normal.level becomes DEBUG. If any log attribute
	 * was parsed, nothing is filled in for the rest.
	 */
	public Properties getSafedbLogProp(){
		if(logProp.isEmpty() && Thread.currentThread().getContextClassLoader().getResource("Safedb_log.properties") == null){
			for(int i=0; i<packageOflogProp.length; i++){
				logProp.setProperty(
						new StringBuffer().append("Safedb.com.lordara.safedb")
						.append("default".equals(packageOflogProp[i][0])?"":new StringBuffer().append(".").append(packageOflogProp[i][0]).toString()).toString()
						, packageOflogProp[i][1]);
			}
			for(int i=0; i<levelOflogProp.length; i++){
				String val = levelOflogProp[i][1];
				if("path".equals(levelOflogProp[i][0]) && loggingPath != null){
					// Properties rejects null values, so the empty default stays when no Logging
					// element with logPath was parsed.
					val = loggingPath;
				}
				logProp.setProperty(new StringBuffer().append("Normal").append(".").append(levelOflogProp[i][0]).toString(), val);
			}
		}
		return logProp;
	}

	/**
	 * Falls back to "localhost" when the local host cannot be resolved.
	 */
	public String getHostName(){
		String returnVal = "";
 		InetAddress addr;
 		try{
 			addr = InetAddress.getLocalHost();
 			returnVal = addr.getHostName();
 		}catch(UnknownHostException e){
 			returnVal = "localhost";
 		}
 		return returnVal;
	}
	public String getHostIP(){
		String returnVal = "";
 		InetAddress addr;
 		try{
 			addr = InetAddress.getLocalHost();
 			returnVal = addr.getHostAddress();
 		}catch(UnknownHostException e){
 			returnVal = "127.0.0.1";
 		}
 		return returnVal;
	}
}
