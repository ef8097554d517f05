/*
 * IOException whose message comes from LogUtil.getStackTrace of a wrapped exception, also kept in
 * field e.
 */
package com.lordara.safedb.core.net.server;

import com.lordara.safedb.core.utils.LogUtil;

import java.io.IOException;

public class ServerServiceException extends IOException {
	
    Exception e;
	public ServerServiceException(Exception e){
		this(LogUtil.getStackTrace(e));
    	this.e = e;
	}
	
	public ServerServiceException(String msg){
		super(msg);
	}
}
