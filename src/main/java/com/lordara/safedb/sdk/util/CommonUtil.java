package com.lordara.safedb.sdk.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

public class CommonUtil {
	
	/**
	 * SafeDB configuration을 읽는다.
	 * @param type
	 * @param resource
	 * @return
	 * @throws Exception
	 */
	public static Properties getResourceAsProperties( int type, String resource )throws Exception{
		// Throws only when no path can be built. A missing or unreadable file prints a stack trace
		// and returns empty Properties.
		Properties props = new Properties();
		String propfile = getPropertyPath( type, resource );
		
		if(propfile == null) {
			throw new Exception("Property not found " + resource);
		}
		
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream( propfile );

			props.load( new BufferedInputStream( fis ) );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				// The BufferedInputStream wraps fis, so closing fis releases the file handle.
				if( fis != null ) fis.close(); 
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}
	
	/**
	 * SafeDB configuration file의 경로를 읽는다.
	 * 
	 * @param type
	 * @param fileName
	 * @return
	 */
	public static String getPropertyPath( int type, String fileName ){
		// Any type other than the two ENV_CONFIG_TYPE constants leaves this null, and
		// getResourceAsProperties then throws.
		String returnValue = null;
		switch( type ){
		case SafeDBConstant.ENV_CONFIG_TYPE_PROPERTY:
			returnValue = getOptProperyPath( SafeDBConstant.ENV_CONFIG_PATH_NAME, fileName );
			break;
		case SafeDBConstant.ENV_CONFIG_TYPE_LOG_PROPERTY:
			returnValue = getOptProperyPath( SafeDBConstant.ENV_CONFIG_LOG_PATH_NAME, fileName );
			//** log property 에서 설정값을 찾지 못한 경우 일반 property 에서도 찾아 본다.
			if( returnValue == null ){
				returnValue = getOptProperyPath( SafeDBConstant.ENV_CONFIG_PATH_NAME, fileName );
			}
			break;
		}
		return returnValue;
	}
	
	/**
	 * Option name에 설정된 값에서 경로를 찾는다.
	 * 
	 * @param optionName
	 * @param fileName
	 * @return
	 */
	public static String getOptProperyPath( String optionName, String fileName ){
		File file = null;
		// Reads a JVM system property, not a properties-file entry. For
		// -Dsafedb.property.path=conf and "SafeDBAccess.properties" the result is
		// "conf/SafeDBAccess.properties". The file's existence is not checked.
		String value = System.getProperty(optionName);
		if(value == null){
			return null;
		}else{
			file = new File(value, fileName);
			return file.getPath();
		}		
	}
	
	/**
	 * 입력된 파일이 존재하는 경로를 얻는다.
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFilePath(String fileName) {
		// The URL is converted through its URI so escapes such as "%20" are decoded; URL.getPath is
		// used only when that conversion is not possible.
		URL url = Thread.currentThread().getContextClassLoader().getResource(fileName);
		if(url == null){
			System.out.println("Could not find resource : " + fileName);
			return null;
		}
		File file;
		try {
			file = new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			file = new File(url.getPath());
		}
		return file.getPath();	
	}
	
	/**
	 * path가 빈 문자열이면 클래스패스에서 fileName 리소스의 스트림을, 아니면 path 파일의 스트림을 가져온다.
	 * 
	 * @param path - 파일 경로
	 * @param fileName - 파일이름
	 * @return
	 */
	public static InputStream getInputStream(String path, String fileName) {
		InputStream is = null;
		try {
			// Only the exact empty string selects the classpath. A missing file prints a stack
			// trace and returns null, so callers must check.
			if("".equals(path)) {
				is = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
			}else{
				is = new FileInputStream(new File(path));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * M Partial 를 위하여 사용되는 임의의 값을 생성한다.
	 * 
	 * @param len
	 * @return
	 */
	public static byte[] getRandByte( int len ){
		// len must be zero or more; a negative length throws NegativeArraySizeException.
		byte[] bytes = new byte[ len ];
		Random rand = new SecureRandom();
		rand.nextBytes(bytes);
		return bytes;
	}

	/**
	 * 입력된 경로에 입력된 이름으로 파일이 존재하는지 확인하고 존재하지 않는 경우 새로 생성한다.
	 * 
	 * @param filePath
	 * @param filename
	 * @return 
	 * @throws Exception
	 */
	public static File createNewFileIfNotExisting( String filePath, String filename ) throws Exception{
			File file = new File( filePath, filename );
			// createNewFile does not create missing parent directories; it throws IOException
			// instead.
			if( !file.exists() ) file.createNewFile();
		return file;
	}

	/**
	 * 입력된 경로에 입력된 이름으로 파일이 존재하는지 확인하고 존재하지 않는 경우 새로 생성한다.
	 * 
	 * @param filePathName
	 * @return 
	 * @throws Exception
	 */
	public static File createNewFileIfNotExisting( String filePathName ) throws Exception{
		File file = new File( filePathName );
		if( !file.exists() ) file.createNewFile();
		return file;
	}

	/**
	 * 입력된 경로에 입력된 이름으로 파일이 존재여부를 확인한다. 
	 * 
	 * @param filePathName
	 * @return
	 */
	public static boolean isExist(String filePathName) {
		File file = new File(filePathName);
		return file.exists();
	}

	/**
	 * 입력된 경로에 입력된 이름으로 파일의 존재 여부를 확인한다. 
	 * 
	 * @param filePath
	 * @param filename
	 * @return
	 */
	public static boolean isExist(String filePath, String filename) {
		File file = new File(filePath, filename);
		return file.exists();
	}
	
	/**
	 * 입력된 경로에 입력된 이름으로 파일을 생성한다.
	 * 
	 * @param filePathName
	 * @return
	 * @throws IOException
	 */
	public static File createNewFile( String filePathName ) throws IOException{
		File file = new File( filePathName );
		file.createNewFile();
		return file;
	}

	/**
	 * 입력된 문자열이 null 혹은 길이 0 인지 체크한다.
	 * 
	 * @param s The string to test.
	 * @return true if the given string is null or blank.
	 */
	public static boolean isNull(String s) {
		// Whitespace-only strings count as null, because of the trim.
		return s == null || s.trim().length() == 0;
	}
	
	/**
	 * 입력된 두개의 바이트 배열을 비교한다.
	 * 
	 * @param first The first byte array.
	 * @param second The second byte array.
	 * @return true if both arrays are equal.
	 */
	public static boolean compareByte(byte[] first, byte[] second) {
		boolean isCompare = false;
		// Two null arrays compare equal; a null and a non-null array do not.
		isCompare = Arrays.equals(first, second);
		return isCompare;
	}

	/**
	 * The values in Base64, separated by commas; a null value prints as "null".
	 */
	public static String getEncodeValue(byte[][] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(values[i] == null ? "null" : java.util.Base64.getEncoder().encodeToString(values[i]));
		}
		return sb.toString();
	}
}
