package com.lordara.safedb.client.dbmap;

/**
 * SafeDBMap에서 사용하는 상수를 정의하는 인터페이스
 */
public interface SafeDBMapConstants {
	
	/** MAP 파일 suffix  */
	String MAP_OBJ_FILE_SUFFIX = "_enc.xml";
}
