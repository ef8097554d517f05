/*
 * Static helpers used across the SDK. They look up JavaBean getters and setters and per-class
 * mapping file names by reflection and name rules, memoising each result in a static map keyed by
 * class name. They also convert between an int and a 4-byte array in both byte orders, trim paths
 * down to file names, give the date and time as ints, and produce secure random bytes. The caches
 * fill lazily on the first lookup and are never evicted.
 */
package com.lordara.safedb.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class Util{
	public static byte[] getRandByte(int len) {
		byte[] d = new byte[len];
		// Fills len bytes from a new SecureRandom; a len of zero yields an empty array.
		java.security.SecureRandom r = new java.security.SecureRandom();
		r.nextBytes(d);
		return d;
	}
	
	private static final Map GET_METHODS = new HashMap (100);
	private static final Map SET_METHODS = new HashMap (100);
	private static final Map MAP_FILE_NAME = new HashMap (20);
	/**
	 * The one String parameter that every setter found by findSetMethod must take.
	 */
	private static Class[] paramTypes = new Class[] {String.class};
	
	public static Method findGetMethod (Class clazz, String prop)
	throws NoSuchMethodException
	{
		// The cache key joins class name and property, e.g. com.a.User::name. A missing getter
		// throws NoSuchMethodException and is not cached, so it is looked up again on the next
		// call.
		String key = clazz.getName() + "::" + prop;
		Method result = (Method)Util.GET_METHODS.get (key);
		if (result == null)
		{
			String getterMethodName = getGetterName (prop);
			// getMethod finds only public methods, inherited ones included, here with no
			// arguments; for prop name this is getName.
			result = clazz.getMethod (getterMethodName, new Class[] {});
			Util.GET_METHODS.put (key, result);
		}
		return result;
	}
	
	public static Method findSetMethod (Class clazz, String prop)
	throws NoSuchMethodException
	{
		String key = clazz.getName() + "::" + prop;
		Method result = (Method)Util.SET_METHODS.get (key);
		if (result == null)
		{
			String setterMethodName = getSetterName (prop);
			// Only a setter taking one String matches, so for prop age a setAge(int) is not found.
			result = clazz.getMethod (setterMethodName, paramTypes);
			Util.SET_METHODS.put (key, result);
		}
		return result; 
	}
	
	
	public static String getMapFileName (Class clazz)
	{
		String result = (String)Util.MAP_FILE_NAME.get (clazz.getName());
		if (result == null)
		{
			// For example, com.a.User maps to User_enc.xml.
			result = getClassName(clazz.getName())+ "_enc.xml";
			Util.MAP_FILE_NAME.put (clazz.getName(), result);
		}
		return result;
	}
	
	public static String getClassName(String fullPkgName) {
		// With no dot, lastIndexOf gives -1, so the whole name is returned.
		return fullPkgName.substring(fullPkgName.lastIndexOf('.')+1);
	}
	
	public static String getMapFilePath(Vector names, String className) 
	{
		String path = null;
		for (int i = 0; i < names.size(); i++) 
		{
			String temp = (String)names.get(i);
			// Only the part after the last slash is compared. If several entries match, the last
			// one wins, and null means none matched.
			if (getLastName(temp).equals(className + "_enc.xml")) 
			{
				path = temp;
			}
		}
		return path;
	}
	
	// 디렉토리를 포함한 전체 파일명에서 파일명만을 Return
	public static String getLastName(String fullName) 
	{
		String lastName = null;		
		// The tokenizer skips empty tokens, so a/b/ gives b, and an empty or all-slash name gives
		// null.
		StringTokenizer st = new StringTokenizer(fullName, "/");
		
		while (st.hasMoreElements()) 
		{
			lastName = (String)st.nextElement();
		}
		
		return lastName;
	}

	public static String getSetterName(String value) {
		return new StringBuffer("set").append(Character.toUpperCase(value.charAt(0))).append(value.substring(1)).toString();
	}

	public static String getGetterName(String value) {
		return new StringBuffer("get").append(Character.toUpperCase(value.charAt(0))).append(value.substring(1)).toString();
	}

	public static int byteToint(byte[] b) 
	{
		// Big-endian: b[0] is the most significant byte, so {0,0,1,2} gives 258, and b must hold
		// at least four bytes. Masking with 0xFF stops negative bytes from sign-extending into the
		// higher bits.
		return ( ((b[0] & 0xFF) << 24) |
				 ((b[1] & 0xFF) << 16) |
				 ((b[2] & 0xFF) << 8 ) |
				 (b[3] & 0xFF) );
	}
	
	public static int byteTointForHL(byte[] b) { // Order of High byte to Low byte 
		// Here b[0] is the least significant byte, so {2,1,0,0} gives 258.
		return ( ((b[3] & 0xFF) << 24) |
				 ((b[2] & 0xFF) << 16) |
				 ((b[1] & 0xFF) << 8 ) |
				 (b[0] & 0xFF) );
	}

	public static byte[] intTobyte(int v) 
	{
		// Inverse of byteToint: 258 gives {0,0,1,2}.
		byte[] ba = new byte[4];
		ba[0] = (byte)((v >> 24) & 0xFF );			       
		ba[1] = (byte)((v >> 16) & 0xFF);
		ba[2] = (byte)((v >> 8) & 0xFF);
		ba[3] = (byte)( v & 0xFF);

		return ba;
	}
	
	public static byte[] intTobyteForNL(int v) 
	{ // Order of Normal to Low byte
		// Inverse of byteTointForHL: 258 gives {2,1,0,0}.
		byte[] ba = new byte[4];
		ba[3] = (byte)((v >> 24) & 0xFF);
		ba[2] = (byte)((v >> 16) & 0xFF);
		ba[1] = (byte)((v >> 8) & 0xFF);
		ba[0] = (byte)( v & 0xFF);
		
		return ba;
	}

	public static String getOnlyFileName(String fullFileName) {
		String result = fullFileName;
		// Splits on the platform separator, so where that is a backslash, a forward-slash path
		// comes back whole; getRemoveSepaator does the same with '/'.
		return result.substring(result.lastIndexOf(java.io.File.separator) + 1);
	}
	
	public static String getRemoveSepaator(String fullFileName) {
		String result = fullFileName;
		return result.substring(result.lastIndexOf("/") + 1);
	}
	

	public static java.text.SimpleDateFormat getDateFormat()
	{
		// Returns a new formatter on each call, so callers never share one.
		return new java.text.SimpleDateFormat("yyyyMMdd");
	}

	public static java.text.SimpleDateFormat getTimeFormat()
	{
		return new java.text.SimpleDateFormat("hhmm");
	}
	
	public static int getCurrentDate() 
	{
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMdd");
		// yyyyMMdd read as an int keeps date order, so two dates compare with plain < and >.
		return Integer.valueOf(sdf.format(new java.util.Date()));
	}
	/**
	 * HHmm on the 24-hour clock, as the policy windows are; the int drops leading zeros: 13:05
	 * returns 1305 and 00:30 returns 30.
	 */
	public static int getCurrentTime() 
	{
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HHmm");
		return Integer.valueOf(sdf.format(new java.util.Date()));
	}
	
	public static void main(String[] args)
	{
		System.out.println(getCurrentDate());
		System.out.println(getCurrentTime());
	}
	
	public static String _replaceFirst(String source, String search, String replace) {
		int start = source.indexOf(search);
		int len = search.length();
		
		// Replaces only the first literal occurrence, without regex. An empty search matches at 0,
		// so replace is simply put in front of source.
		if(start == -1) {
			return source;
		}
			
		else if(start == 0) {
			return new StringBuffer(String.valueOf(replace)).append(source.substring(len)).toString();
		}
		else 
			return new StringBuffer(source.substring(0, start)).append(replace).append(source.substring(start+len)).toString();
	}

	public static boolean ByteCompare(
			byte[] 	first,
			int 	firstLen,
			byte[] 	second,
			int 	secondLen) 
	{
		int idx = 0;
		// The lengths must match. After that, first and second must each hold at least firstLen
		// bytes, or an ArrayIndexOutOfBoundsException is thrown. Bytes beyond firstLen are
		// ignored.
		if(secondLen != firstLen) return false;

		for(idx=0; idx<firstLen; idx++)
		{
			if(first[idx] != second[idx]) return false;
		}
		
		return true;
	}    


}
