/*
 * Keeps one lazily created, process-wide map of named values that callers add to, replace or
 * empty.
 */
package com.lordara.safedb.sdk.manager;

import java.util.HashMap;

/**
 * This class holds a singleton map of key values. 
 * 
 */

public class SafeDBKeyManager {
	
	private static SafeDBKeyManager instance;
	
	private HashMap keyManagerMap = new HashMap();
	
	private SafeDBKeyManager(){
		this.keyManagerMap = new HashMap();
	}
	
	/**
	 * Creates the instance on first use; later calls return it.
	 */
	public static SafeDBKeyManager getInstance() {
		if(instance == null)
			instance = new SafeDBKeyManager();
		
		return instance;
	}
	
	public HashMap getKeyManagerMap(){
		return this.keyManagerMap;
	}
	
	/**
	 * Replaces the map reference, so maps handed out earlier stop seeing updates.
	 */
	public void setKeyManagerMap(HashMap keyManagerMap){
		this.keyManagerMap = keyManagerMap;
	}
	
	public void addKeyManagerMap(String key,Object value){
		this.keyManagerMap.put(key, value);
	}
	
	/**
	 * The map ends empty, so the key and value put first are removed too.
	 */
	public void clearKeyManagerMap(String key,Object value){
		this.keyManagerMap.put(key, value);
		keyManagerMap.clear();
	}
	
}
