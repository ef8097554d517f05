/*
 * Builds configuration objects while a SAX parser walks the config XML. Each startElement call
 * hands the element to three processors plus a SQLMAPCONF branch, and each acts only on element
 * names it recognizes. The values it reads come from attributes. Handler fields carry values
 * across calls, so document order matters. SafeDBUser and AUTH set the id, SDK name and password
 * that the next DB element copies into a SafeDBUserInfo, and Agent and Info set values that the
 * next AccessControl element turns into a ConnectInfo. Results are read afterwards through
 * getDBUsers, getAgentList, getConfigInfo and the map-config getters.
 */
package com.lordara.safedb.sdk.vo;

import com.lordara.safedb.sdk.manager.SafeDBConfigManager;

import java.io.CharArrayWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigContentHandler extends DefaultHandler {

	private ArrayList userList;
	private ArrayList mapConfigList;
	private Vector mapConfig;
	private CharArrayWriter contents;
	private String id;
	private String sdkName;
	private String password;
	private String token;
	private String ip;
	private String port;
	private String sid;
	private String className;
	private String iniLog4jPath = null;
	private String isIniLog4j = null;
	private String loggingPath = null;
	private String isLogging = null;
	private String logOption = null;
	private String alertLogPath = null;
	private String refreshOption = null;
	private String socketType = null;
	private String iniSafeNetPath = null;
	private String cryptoType = null;
	private String accessType = null;
	private String cryptoProvenMode = "Y";
	private ArrayList agentList = null;
	
	private String agentId = null;
	private String agentIp = null;
	private String agentPort = null;
	private String agentTimeout = null;
	private String agentMacAddress = null;
	private String agentApplication = null;
	
	private ConfigInfo configInfo = null;

	static Method methods[] = null;

	private LogInfo logInfo;

	public ConfigContentHandler(SafeDBConfigManager fm) {

	    configInfo = new ConfigInfo();
	    userList = new ArrayList();
	    agentList = new ArrayList();
	    mapConfigList = new ArrayList();
	    mapConfig = new Vector();
	    contents = new CharArrayWriter();
	    // Keeps only the last dot-separated part of the SDK class name; for example "com.x.Foo"
	    // gives "Foo", and a name without dots is kept whole. Every SafeDBUserInfo built later
	    // carries this value.
	    String str[] = fm.getSimpleSafeDB().getClassName().split( "\\." );
	    className = str[str.length-1];
	    logInfo = fm.getSimpleSafeDB().getLogInfo();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {

	    contents.reset();
	    // Element names are compared against localName, which SAX fills in for namespace-aware
	    // parsing; with an empty localName no branch matches.
	    processingSafeDBUser(localName, attr);
	    processingConfig(localName, attr);
	    processingAgent(localName, attr);
	    // <SQLMAPCONF>
	    if (localName.equals("SQLMAPCONF")) {
		// Every attribute value of SQLMAPCONF is appended in attribute order to both the Vector
		// and the list, so the two collections hold the same values, and each further SQLMAPCONF
		// element keeps appending.
		int attrLen = attr.getLength();
		for (int i = 0; i < attrLen; i++) {
		    String arrtValue = attr.getValue(i);
		    addConfig(i, arrtValue);
		}
		return;
	    }
	}

	public void addConfig(int i, String arrtValue) {
	    mapConfig.add(arrtValue);
	    mapConfigList.add(arrtValue);
	}

	private void processingAgent(String localName, Attributes attr) {
	    // The agent fields persist between elements, so an AccessControl element uses whatever
	    // Agent and Info came last; an agent without its own Info reuses the previous agent's
	    // address, port and timeout.
	    if (localName.equals("Agent")) {
		agentId = attr.getValue("id");
	    }
	    
	    if (localName.equals("Info")) {
		agentIp = attr.getValue("ip");
		agentPort = attr.getValue("port");
		agentTimeout = attr.getValue("timeOut");
	    }
	    
	    if (localName.equals("AccessControl")) {
		agentMacAddress = attr.getValue("macAddress");
		agentApplication = attr.getValue("application");
		
		// Integer.parseInt throws NumberFormatException when id, port or timeOut is missing or not
		// a decimal integer, for example timeOut="5s". The exception leaves startElement, and no
		// ConnectInfo is added for that agent.
		ConnectInfo connectInfo = new ConnectInfo();
		connectInfo.setAgentIndex(Integer.parseInt(agentId));
		connectInfo.setDaemon_ip(agentIp);
		connectInfo.setDaemon_port(Integer.parseInt(agentPort));
		connectInfo.setTimeOut(Integer.parseInt(agentTimeout));
		connectInfo.setMacAddress(agentMacAddress);
		connectInfo.setApplication(agentApplication);
		
		agentList.add(connectInfo);
	    }
	}
	
	private void processingConfig(String localName, Attributes attr) {
	    // Missing attributes arrive as null and are passed on to ConfigInfo unchanged.
	    if (localName.equals("INILog4j")) {
		iniLog4jPath = attr.getValue("path");
		isIniLog4j = attr.getValue("isIniLog4j");
		
		configInfo.setIniLog4jPath(iniLog4jPath);
		configInfo.setIsInilog4j(isIniLog4j);
	    }
	    
	    if (localName.equals("Logging")) {
		loggingPath = attr.getValue("logPath");
		isLogging = attr.getValue("isLogging");
		logOption = attr.getValue("option");
		alertLogPath = attr.getValue("alertLogPath");
		
		configInfo.setLoggingPath(loggingPath);
		configInfo.setIsLogging(isLogging);
		configInfo.setAlertLogPath(alertLogPath);
		configInfo.setLogOption(logOption);
	    }
	    
	    if (localName.equals("Proven")) {
		cryptoProvenMode = attr.getValue("mode");
		// Only a mode of "N" (any case) reaches ConfigInfo; any other value leaves ConfigInfo's
		// setting as it was, and a Proven element without mode throws NullPointerException here.
		if ( cryptoProvenMode.equalsIgnoreCase("N") ) {
		    configInfo.setCryptoProven(cryptoProvenMode);
		}
	    }
	    
	    if (localName.equals("Socket")) {
		// A Socket element without a type attribute leaves socketType null, and the
		// equalsIgnoreCase check below then throws NullPointerException.
		socketType = attr.getValue("type");
		// NET 이면 2, 그 외에는 1
		if ( socketType.equalsIgnoreCase("NET") ) {
		    configInfo.setSocketType(2);
		    // propertyPath is read only in the NET branch, so for socket type 1 ConfigInfo keeps
		    // whatever property path it already held.
		    iniSafeNetPath = attr.getValue("propertyPath");
		    configInfo.setSocketPropertyPath(iniSafeNetPath);
		}
		else {
		    configInfo.setSocketType(1);
		}
	    }
	    
	    if (localName.equals("Crypto")) {
		cryptoType = attr.getValue("type");
		accessType = attr.getValue("accessType");
		
		configInfo.setCryptoType(cryptoType);
		configInfo.setAccessType(accessType);
	    }
	    
	    if (localName.equals("Refresh")) {
		refreshOption = attr.getValue("option");
		configInfo.setRefreshOption(refreshOption);
	    }
	}
	
	private void processingSafeDBUser(String localName, Attributes attr) {
	    if (localName.equals("SafeDBUser")) {
		id = attr.getValue("id");
		sdkName = attr.getValue("SDKName");
		
		// Each SafeDBUser element writes into the LogInfo taken at construction, so with several
		// users the last id and SDK name remain; host name and IP are looked up again every time.
		logInfo.setUserName(id);
		logInfo.setSdkID(sdkName);
		logInfo.setHostName( this.getHostName() );
		logInfo.setIp( this.getHostIP() );
	    }

	    if (localName.equals("AUTH")) {
		password = attr.getValue("password");
	    }

	    if (localName.equals("DB")) {
		ip = attr.getValue("ip");
		port = attr.getValue("port");
		sid = attr.getValue("sid");

		// One SafeDBUserInfo is added per DB element, so two DB elements under one user give two
		// entries with the same id and password. A DB element before any SafeDBUser gets null id,
		// SDK name and password.
		SafeDBUserInfo safedbUserInfo = new SafeDBUserInfo();
		safedbUserInfo.setId(id);
		safedbUserInfo.setSdkName(sdkName);
		safedbUserInfo.setPassword(password);
		safedbUserInfo.setIp(ip);
		safedbUserInfo.setPort(port);
		safedbUserInfo.setSid(sid);
		safedbUserInfo.setClassName(className);

		userList.add(safedbUserInfo);
	    }

	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	}

	public ArrayList getDBUsers() {
	    return userList;
	}

	public ArrayList getMapConfig() {
	    return mapConfigList;
	}

	public Vector getMapConfigVector() {
	    return mapConfig;
	}
	
	public ConfigInfo getConfigInfo() {
	    return configInfo;
	}
	
	/**
	 * Replacing the ConfigInfo during parsing sends settings from later elements to the new
	 * object, while earlier settings stay in the old one.
	 */
	public void setConfigInfo(ConfigInfo configInfo) {
	    this.configInfo = configInfo;
	}

	public ArrayList getAgentList() {
	    return agentList;
	}

	/**
	 * The next AccessControl element adds to whatever list is set here; null makes that add throw
	 * NullPointerException.
	 */
	public void setAgentList(ArrayList agentList) {
	    this.agentList = agentList;
	}

	/**
	 * Asks the JDK for the local host and returns its name. On UnknownHostException it prints the
	 * stack trace and returns the empty string, which the caller stores into LogInfo unchanged.
	 */
	public String getHostName() {

		String returnVal = "";
		try {

		    InetAddress addr = InetAddress.getLocalHost();
		    returnVal = addr.getHostName();
		    
		} catch (UnknownHostException e) {
	            e.printStackTrace();
		}

		return returnVal;
	}

	/**
	 * Same local-host lookup as getHostName, but returns the textual IP address, with the same
	 * fallback to an empty string.
	 */
	public String getHostIP() {

		String returnVal = "";
		try {
		    InetAddress addr = InetAddress.getLocalHost();
		    returnVal = addr.getHostAddress();
		} catch (UnknownHostException e) {
	            e.printStackTrace();
		}
		return returnVal;
	}
}
