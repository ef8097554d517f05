/*
 * Holds a command and a map of parameters and turns them into the two text sections that Client
 * and ClientStream send. setCommand also stores the command as the CommandType header, the only
 * header this class ever sets. As a result, generateHeaderString yields a single key=value pair,
 * or an empty string when setCommand was never called. generateBodyString turns the parameters
 * into a JSON string through JsonBuilder.
 */
package com.lordara.safedb.core.net.client;

import org.json.JSONException;
import com.lordara.safedb.core.net.NetConstants;
import com.lordara.safedb.core.utils.JsonBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 타 모듈에서 명령어로 서버에 요청을 보낼 때 Request Format 으로 바꿔줘야하는데
 * 그 역할을 한다.
 * 
 */
public class ClientRequest {

    private String command;
    private final Map headers = new HashMap();
    private final Map params = new HashMap();

    public void setCommand(String command) {
        this.command = command;
        headers.put(NetConstants.KEY_HEADER_COMMAND_TYPE, command);
    }

    public String getCommand() {
        return command;
    }

    public void putParameter(String key, Object val) {
        params.put(key, val);
    }

    public Object getParameter(String key) {
        return params.get(key);
    }

    public String generateBodyString() {
        String paramString = null;
        try {
            // On JSONException the stack trace is only printed, and the body sent becomes an empty
            // string.
            paramString = JsonBuilder.parseMapToJsonString(params);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return (paramString == null) ? "" : paramString;
    }

    public String generateHeaderString() {
        StringBuffer sb = new StringBuffer();
        Iterator it = headers.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String val = (String) headers.get(key);
            sb.append(key + NetConstants.HEADER_DELIMETER + val);
        }

        return sb.toString();
    }
}
