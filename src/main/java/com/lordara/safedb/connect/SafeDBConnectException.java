/*
 * Connection and handshake failures, thrown as a SafeDBException subtype, with or without a cause.
 */
package com.lordara.safedb.connect;

import com.lordara.safedb.common.SafeDBException;

@SuppressWarnings("serial")
public class SafeDBConnectException extends SafeDBException {
	public SafeDBConnectException(String msg){
		super(msg);
	}
	
	public SafeDBConnectException(String msg, Exception e) {
		super(msg, e);
	}
}
