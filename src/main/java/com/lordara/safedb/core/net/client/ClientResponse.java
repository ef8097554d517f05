/*
 * Collects a reply: header lines are parsed into a map while Client or ClientStream reads the
 * header section, and a text body is stored afterwards as the response string. It also keeps the
 * socket input stream and the SafeSocketManager that set it up, so a caller can open a reader or
 * buffered stream on the unread body. Each getBuffered call asks the manager for a new wrapper.
 */
package com.lordara.safedb.core.net.client;

import com.lordara.safedb.core.net.stream.SafeSocketManager;
import com.lordara.safedb.core.net.stream.SafeStreamException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ClientResponse {

    private final static Logger logger = Logger.getLogger(ClientResponse.class);
    private final Map headers;
    private String responseString;
    private SafeSocketManager safeSocketManager = null;
    private InputStream inputStream = null;

    public ClientResponse(SafeSocketManager safeSocketManager, InputStream inputStream) {
        this.headers = new HashMap();
        this.safeSocketManager = safeSocketManager;
        this.inputStream = inputStream;
    }

    public String putHeader(String key, String val) {
        // A repeated key replaces the earlier value, and the earlier value is returned.
        String oldVal = (String) headers.put(key, val);
        return oldVal;
    }

    /**
     * split takes a regex, and '=' in it matches literally: ContentType=text gives key ContentType
     * and value text. A line with no '=' or ending in '=' yields one piece, so keyVal[1] throws
     * and the line is only logged and dropped. For a=b=c only b is kept.
     */
    public void putHeaderSourceLine(String src, String delimeter) {
        try {
            String[] keyVal = src.split(delimeter);
            putHeader(keyVal[0], keyVal[1]);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public String getHeader(String key) {
        return (String) headers.get(key);
    }

    /**
     * Returns the map field itself, so changes made through it show up in getHeader.
     */
    public Map getHeaderMap() {
        return headers;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public String toString() {
        return headers.toString();
    }

    public BufferedReader getBufferedReader(String characterSet) throws UnsupportedEncodingException, SafeStreamException {
        return this.safeSocketManager.createBufferedReader(inputStream, characterSet);
    }

    public BufferedInputStream getBufferedInputStream() throws SafeStreamException {
        return this.safeSocketManager.createBufferedInputStream(inputStream);
    }

    /**
     * The out argument is handed to the manager; the stored socket stream plays no part here.
     */
    public BufferedOutputStream getBufferedOutputStream(BufferedOutputStream out) throws SafeStreamException, UnsupportedEncodingException {
        return this.safeSocketManager.createBufferedOutputStream(out);

    }
}
