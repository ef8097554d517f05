package com.lordara.safedb.sdk.exception;

import com.lordara.safedb.sdk.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * SafeDB 오류 메시지
 */
public class SafeDBErrorMessage {

	private static SafeDBErrorMessage instance = null;
	
	private Map messageMap = null;
	
	/**
	 * The map is created before loading, so getErrorMessage never sees a null map.
	 */
	private SafeDBErrorMessage() {
		messageMap = new HashMap();
		loadErrorMessage();
	}
	
	/**
	 * SafeDBErrorMessage 인스턴스를 반환한다.
	 * 
	 * @return SafeDBErrorMessage
	 */
	public static SafeDBErrorMessage getInstance() {
		if (instance == null) {
			instance = new SafeDBErrorMessage();
		}
		return instance;
	}
	
	/**
	 * 키에 해당하는 오류 메시지를 반환한다. 없으면 키를 그대로 반환한다.
	 * 
	 * @param key
	 * @return 오류 메시지
	 */
	public String getErrorMessage(String key) {
		String message = null;
		
		// An unknown key is returned as-is, so the caller still gets readable text. A null key
		// gives null.
		if (messageMap.containsKey(key)) {
			message = (String) messageMap.get(key); 
		} else {
			message = key;
		}
		return message;
	}
	
	/**
	 * 클래스패스의 ERR_MSG_KR.message 파일을 읽는다.
	 */
	private void loadErrorMessage() {
		// getFilePath returns null when the file is not on the classpath. Inside a jar, the URL
		// path is not a plain file path, and opening it fails with FileNotFoundException below.
		String path = CommonUtil.getFilePath("ERR_MSG_KR.message");
		if (path == null) {
			return;
		}
		File file = new File(path);
		Properties prop = new Properties();
		
		// Load errors are only printed. The constructor still returns an instance.
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			prop.load(in);
			messageMap.putAll(prop);
			String pee = prop.getProperty("permission.error.encrypt");
			System.out.println(pee);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
