/*
 * Holds one incoming request: header fields kept as strings, plus a parameter map supplied
 * separately, with typed getters over both. Headers come in through put or putSourceLine, and
 * parameters through setParameterMap, which must be called before any parameter getter.
 * getBufferedReader hands the raw input stream to the SafeSocketManager to read the body.
 */
package com.lordara.safedb.core.net.server;

import org.json.JSONObject;
import com.lordara.safedb.core.net.stream.SafeSocketManager;
import com.lordara.safedb.core.net.stream.SafeStreamException;
import com.lordara.safedb.core.utils.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServerRequest {
    private final static Logger logger = Logger.getLogger(ServerRequest.class);
    private final InputStream inputStream;
    private final Map header;
    private Map parameterMap;

    private SafeSocketManager safeSocketManager = null;

    public ServerRequest(SafeSocketManager safeSocketManager, InputStream inputStream) {
        this.safeSocketManager = safeSocketManager;
        this.inputStream = inputStream;
        header = new HashMap();
    }

    public String getCommandType() {
        return (String) header.get("CommandType");
    }

    public String getContentType() {
        return (String) header.get("ContentType");
    }

    /**
     * A missing or non-numeric ContentLength is logged and gives 0, because Long.parseLong throws
     * NumberFormatException, including for null.
     */
    public long getContentLength() {
    	String val = (String) header.get("ContentLength");
    	long contentLength = 0;
    	try {
    		contentLength = Long.parseLong(val);
    	} catch(Exception e){
    		logger.error(e.getMessage());
    	}
        return contentLength;
    }

    public String put(String key, String val) {
        String oldVal = (String) header.put(key, val);
        return oldVal;
    }

    /**
     * delimeter is a regex for String.split. For "CommandType:2" with ":", this stores
     * CommandType=2 and returns the previous value. In "a:b:c" the "c" is dropped, and a line with
     * no delimiter is logged and returns null.
     */
    public String putSourceLine(String src, String delimeter) {
        try {
            String[] keyVal = src.split(delimeter);
            return put(keyVal[0], keyVal[1]);
        } catch (Exception e) {
        	logger.error(e.getMessage());
        }
        return null;
    }

    public String get(String key) {
        return (String) header.get(key);
    }

    public void setParameterMap(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public Map getParameterMap() {
        return this.parameterMap;
    }

    public Object getParameter(String key) {
        return parameterMap.get(key);
    }

    public String getParameterString(String key) {
        Object val = parameterMap.get(key);
        // A parameter that is absent or JSON null reads as "". Any other non-String value throws.
        boolean isNotNull = val != null && val != JSONObject.NULL;
        if (isNotNull && !(val instanceof String)) {
            throw new RuntimeException("Parameter [" + key + "] is not String!! ");
        }
        return isNotNull ? (String) val : "";
    }

    /**
     * An empty string gives an empty list. A List value is returned as the same object, and any
     * other type gives an empty list.
     */
    public List getParameterList(String key) {
        Object val = parameterMap.get(key);
        List list = new ArrayList();
        if (val instanceof String) {
            if (((String) val).length() > 0)
                list.add(val);
        } else if (val instanceof String[]) {
            String[] strArr = (String[]) val;
            for (int i = 0; i < strArr.length; i++) {
                list.add(strArr[i]);
            }
        } else if (val instanceof List) {
            list = (List) val;
        }
        return list;
    }


    /**
     * Returns null when the key is missing, the value is an empty string, or the value has another
     * type. A List holding non-String elements makes toArray throw ArrayStoreException.
     */
    public String[] getParameterStringValues(String key) {
    	
        Object val = parameterMap.get(key);
        System.out.println("getParameterStringValues >> " + key + ":" + val);
        String[] values = null;
        if (val instanceof String) {
            if (((String) val).length() > 0)
                values = new String[] { (String) val };
        } else if (val instanceof String[]) {
            values = (String[]) val ;
        } else if (val instanceof List) {
        	values = (String[]) ((List) val).toArray(new String[((List) val).size()]);
        }
        return values;
    }


    /**
     * "42" gives 42. A value that is empty, missing or contains a sign, such as "-5", gives -1. A
     * long digit string such as "99999999999" passes isDigit, so parseInt then throws
     * NumberFormatException.
     */
    public int getParameterInt(String key) {
        String strValue = getParameterString(key);
        if (!StringUtil.isDigit(strValue)) {
            return -1;
        }
        return Integer.parseInt(strValue);
    }

    public BufferedReader getBufferedReader(String characterSet) throws UnsupportedEncodingException, SafeStreamException{
        return safeSocketManager.createBufferedReader(inputStream, characterSet);
    }

}
