/*
 * Holds key bytes per user ID in one process-wide instance; callers add, replace or clear entries
 * and can swap the whole map.
 */
package com.lordara.safedb.sdk.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SafeDBKeyManager2
{
	private Map<String, byte[]> keyManagerMap;
	
	private SafeDBKeyManager2()
	{
		this.keyManagerMap = new ConcurrentHashMap<String, byte[]>();
	}

	/**
	 * The holder class is first initialized when getInstance reads INSTANCE, so the instance is
	 * created lazily and only once.
	 */
	private static class LazyHolder
	{
		private static final SafeDBKeyManager2 INSTANCE = new SafeDBKeyManager2();
	}
	
	/**
	 * SafeDBKeyManager2 Instance 를 반환한다.
	 */
	public static SafeDBKeyManager2 getInstance()
	{
		return LazyHolder.INSTANCE;
	}

	public Map<String, byte[]> getKeyManagerMap()
	{
		return keyManagerMap;
	}
	
	public void setKeyManagerMap(Map<String, byte[]> keyManagerMap)
	{
		// Replaces the map outright, so later adds and clears act on the caller's map.
		this.keyManagerMap = keyManagerMap;
	}
	
	public void addKeyManagerMap(String UserID, String Key)
	{
		// getBytes uses the platform default charset, so the stored bytes depend on the JVM's
		// encoding.
		keyManagerMap.put(UserID, Key.getBytes());
	}
	
	public void addKeyManagerMap(String UserID, byte[] Key)
	{
		keyManagerMap.put(UserID, Key);
	}
	

	/**
	 * Key Information 초기화
	 */
	public void clearKeyManagerMap()
	{
		keyManagerMap.clear();
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		for(Map.Entry<String, byte[]> entry : keyManagerMap.entrySet())
		{
			// Key bytes are never printed; two entries give {u1, ****}{u2, ****} with no
			// separator.
			sb.append("{").append(entry.getKey()).append(", ").append("****").append("}");
		}
		
		return sb.toString();
	}
}
