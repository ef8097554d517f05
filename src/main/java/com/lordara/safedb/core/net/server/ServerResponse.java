/*
 * Collects what a request handler sends back: lines written through one buffered writer over the
 * connection's output stream, a response code, and a free-form attribute map. The writer is built
 * for UTF-8. Extra writers, or a buffered stream over the same output, can be obtained from the
 * SafeSocketManager.
 */
package com.lordara.safedb.core.net.server;

import com.lordara.safedb.core.net.NetConstants;
import com.lordara.safedb.core.net.stream.SafeSocketManager;
import com.lordara.safedb.core.net.stream.SafeStreamException;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ServerResponse {
    private final BufferedWriter writer;
    private SafeSocketManager safeSocketManager = null;
    private final OutputStream outputStream;
    private final String encodeType = System.getProperty("file.encoding");
    private final Map attributes;
    private String responseCode;
    
    public ServerResponse(SafeSocketManager safeSocketManager, OutputStream outputStream) throws SafeStreamException {
    	this.safeSocketManager = safeSocketManager;
        this.outputStream = outputStream;
        try {
        	// The one-argument factory is used only when the file.encoding property already reads
        	// UTF-8; otherwise UTF-8 is requested by name.
        	if("UTF-8".equalsIgnoreCase(encodeType))
        		this.writer = safeSocketManager.createBufferedWriter(outputStream);
        	else
        		this.writer = safeSocketManager.createBufferedWriter(outputStream, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SafeStreamException(e);
		}
        attributes = new HashMap();
    }
    
    public void setAttribute(String key, Object val) {
        attributes.put(key, val);
    }

    public Object getAttribute(String key) {
       return attributes.get(key);
    }
    
    public String getResponseCode(){
    	return responseCode;
    }
    
    public void setResponseCode(String code){
    	this.responseCode = code;
    }

    public void println(String string) throws IOException {
        // This only fills the writer's buffer; nothing is certain to reach the socket until flush
        // is called.
        writer.write(string+NetConstants.NEW_LINE);
    }
    public void println() throws IOException {
        writer.write(NetConstants.NEW_LINE);
    }

    public void flush() throws IOException{
        writer.flush();
    }

    /**
     * Each call makes a new writer on the same stream, so flush this response's own writer first,
     * or its buffered lines may land after the new writer's output.
     */
    public BufferedWriter getBufferedWriter(String characterSet) throws SafeStreamException, UnsupportedEncodingException {
        return safeSocketManager.createBufferedWriter(outputStream, characterSet);
    }
    
    public BufferedWriter getBufferedWriter() throws SafeStreamException{
       return safeSocketManager.createBufferedWriter(outputStream);
    }

    public BufferedOutputStream getBufferedOutputStream() throws SafeStreamException, UnsupportedEncodingException {
        return safeSocketManager.createBufferedOutputStream(outputStream);
    }
}
