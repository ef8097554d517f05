/*
 * Callback that receives a command type with its server request and response.
 */
package com.lordara.safedb.core.net.server;

public interface OnCommandListener {
	void willServiceCommand(String commandType, ServerRequest request,
			ServerResponse response);
}
