/*
 * Carries the settings for reaching the KeyDaemon (address, port, socket timeout) plus agent
 * index, MAC address, application and command, all set and read through plain accessors. No field
 * has an initializer, so numbers start at 0 and strings at null until set.
 */
package com.lordara.safedb.sdk.vo;

/**
 * KeyDaemon 접속 정보를 담고 있는 DTO
 */
public class ConnectInfo {

	private int timeOut;
	private String daemon_ip; // KeyDaemon IP
	private int daemon_port; // KeyDaemon Port
	private int agentIndex;
	private String macAddress;
	private String application;
	private String command;

	public String getDaemon_ip() {
		return daemon_ip;
	}

	public void setDaemon_ip(String daemon_ip) {
		this.daemon_ip = daemon_ip;
	}

	public int getDaemon_port() {
		return daemon_port;
	}

	public void setDaemon_port(int daemon_port) {
		this.daemon_port = daemon_port;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public String toString() {
		// Covers only IP, port and timeout, appended back to back with no separator, so the result
		// reads "* KeyDaemon IP : <ip>* KeyDaemon PORT : <port>..." on one line; an unset IP shows
		// as null.
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer("* KeyDaemon IP : ").append(daemon_ip).toString());
		sb.append(new StringBuffer("* KeyDaemon PORT : ").append(daemon_port).toString());
		sb.append(new StringBuffer("* KeyDaemon Socket Timeout : ").append(timeOut).toString());
		
		return sb.toString();
	}

	public int getAgentIndex() {
		return agentIndex;
	}

	public void setAgentIndex(int agentIndex) {
		this.agentIndex = agentIndex;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

}
