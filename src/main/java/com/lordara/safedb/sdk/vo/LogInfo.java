/*
 * Collects the fields of one SDK log entry and renders them as a comma-separated line through
 * toString. Identity fields such as sdkID, hostName and ip survive clear(), while the per-entry
 * fields are emptied, so one instance can be refilled for the next entry.
 */
package com.lordara.safedb.sdk.vo;

public class LogInfo {
	private String sdkID = "";
	private String sdkVersion = "3.2.0";
	private String hostName = "";
	private String ip = "";
	private String userName = "";
	private String agentIP = "";
	private String agentPort = "";
	private String actionType = "";
	/**
	 * Starts as "debug", but clear() sets it to an empty string, so a cleared entry shows an empty
	 * level until setLevel is called.
	 */
	private String level = "debug";
	private String table = "";
	private String column = "";
	private String policyName = "";
	private String message = "";
	private String provenMode = "";
	/**
	 * provenMode, sourceData and resultData are held here but are not written by toString.
	 */
	private String sourceData = "";
	private String resultData = "";

	public String getSourceData() {
		return sourceData;
	}

	public void setSourceData(String sourceData) {
		this.sourceData = sourceData;
	}

	public String getResultData() {
		return resultData;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}

	public String getSdkID() {
		return sdkID;
	}

	public void setSdkID(String sdkID) {
		this.sdkID = sdkID;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAgentIP() {
		return agentIP;
	}

	public void setAgentIP(String agentIP) {
		this.agentIP = agentIP;
	}

	public String getAgentPort() {
		return agentPort;
	}

	public void setAgentPort(String agentPort) {
		this.agentPort = agentPort;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public String toString() {
		String returnVal = "";
		StringBuffer buffer = new StringBuffer();

		// Writes twelve values in a fixed order with eleven commas and none after message; with
		// only the defaults set the line is ",3.2.0,,,,,,debug,,,,".
		buffer.append(sdkID).append(",");
		buffer.append(sdkVersion).append(",");
		buffer.append(hostName).append(",");
		buffer.append(ip).append(",");
		buffer.append(userName).append(",");

		// agentIP must not be null here because equals is called on it; an empty IP leaves its
		// slot empty, otherwise IP and port are joined by "-", so agentIP "A" and agentPort "9000"
		// give "A-9000".
		if (agentIP.equals("")) {
			buffer.append("").append(",");
		} else {
			buffer.append(agentIP).append("-").append(agentPort).append(",");
		}

		buffer.append(actionType).append(",");
		buffer.append(level).append(",");
		buffer.append(table).append(",");
		buffer.append(column).append(",");
		buffer.append(policyName).append(",");
		buffer.append(message);

		returnVal = buffer.toString();

		return returnVal;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	
	/* START - PROVEN_MODE */
	public String getProvenMode() {
		return provenMode;
	}

	public void setProvenMode(String provenMode) {
		this.provenMode = provenMode;
	}
	/* END - PROVEN_MODE */
	
	
	public void clear() {
		// Empties only the per-entry fields; sdkID, sdkVersion, hostName, ip, provenMode,
		// sourceData and resultData keep their values, and level becomes "" rather than its
		// initial "debug".
		this.userName = "";
		this.agentIP = "";
		this.agentPort = "";
		this.actionType= "";
		this.level = "";
		this.table = "";
		this.column = "";
		this.policyName = "";
		this.message = "";
	}
}
