package com.lordara.safedb;

/**
 * Holds the SafeDBManager daemon address and socket timeout. The setters store values as given,
 * with no checks.
 */
public class ConnectInfo {
	/**
	 * SafeDBManager Server IP
	 */
	private String daemon_ip;
	
	/**
	 * SafeDBManager Server Port
	 */
	private int daemon_port;
	
	/**
	 * SafeDBManager SOCKET_OPTION TIME
	 */
	private int timeOut;
	
	/**
	 * 
	 * @return SafeDB IP
	 */
	public String getDaemon_ip() {
		return daemon_ip;
	}

	/**
	 * Set DaemonProperties Server IP.
	 * @param daemon_ip The daemonProperties ip
	 */
	public void setDaemon_ip(String daemon_ip) {
		this.daemon_ip = daemon_ip;
	}

    /**
     * 
     * @return SafeDB Port
     */
	public int getDaemon_port() {
		return daemon_port;
	}

	/**
     * Set DaemonProperties Server Port.
	 * @param daemon_port The daemonProperties port
	 */
	public void setDaemon_port(int daemon_port) {
		this.daemon_port = daemon_port;
	}
	
    /**
     * 
     * @return SafeDB TimeOut
     */
	public int getTimeOut() {
		return timeOut;
	}

    /**
     * Set DaemonProperties TimeOut
     * @param timeOut The daemonProperties timeout
     */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

    /**
     * The three entries are appended with no separator or newline, so the result is a single
     * unbroken line.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("* KeyDaemon IP : ").append(daemon_ip).toString());
        sb.append(new StringBuffer("* KeyDaemon PORT : ").append(daemon_port).toString());
        sb.append(new StringBuffer("* KeyDaemon Socket Timeout : ").append(timeOut).toString());
        return sb.toString();
    }
    
}
