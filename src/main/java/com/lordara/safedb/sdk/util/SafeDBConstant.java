package com.lordara.safedb.sdk.util;

/**
 * The ENV_CONFIG_TYPE values are used as switch case labels in CommonUtil, so they must stay
 * compile-time constant literals.
 */
public class SafeDBConstant {
	
	/**
	 * Default safedb property file name.
	 */
	public static final String PROPERTY_NAME = "SafeDBAccess.properties";
	
	/**
	 * Config handling type. 
	 * 1. Property file
	 */
	public static final int ENV_CONFIG_TYPE_PROPERTY = 1;

	/**
	 * Config handling type.
	 * 2. Log Property file
	 */
	public static final int ENV_CONFIG_TYPE_LOG_PROPERTY = 2;

	/**
	 * config file path.
	 */
	public static final String ENV_CONFIG_PATH_NAME = "safedb.property.path";

	/**
	 * config file path.
	 */
	public static final String ENV_CONFIG_LOG_PATH_NAME = "safedb.log.property.path";
	
	/**
	 * Crypto 객체 생성 여부를 판단하기위한 키 값 
	 */
	public static final String CRYPTO_CHECK_KEY = "safedb.use.crypto";

	/** ClassLoader */
	public static final String CLASS_FILE_PATH = "SafeDBforDB2TestFilePath";
	
	/**
	 * 설정되어있는 agent count Number
	 */
	public static final String AGENT_COUNT_NUM_KEY = "safedb.daemon.num";
	
	/**
	 * 설정되어 있는 agent ip 정보의 key 값
	 */
	public static final String AGENT_IP_KEY = "safedb.daemon.ip.";
	
	/**
	 * agent port정보 설정 키 값
	 */
	public static final String AGENT_PORT_KEY = "safedb.daemon.port.";
	
	/**
	 * Socket timeout 설정 키 값
	 */
	public static final String AGENT_SOCKET_KEY = "safedb.socket.timeout.";
	
	/**
	 * SafeDBAccess.property 에 설정되어있는 Tcp Socket type 정보
	 */
	public static final String PROP_SOCKET_TYPE = "safedb.socket.type";
	
	/**
	 * SafeDBAccess.property 에 설정되어있는 crypto module type
	 */
	public static final String PROP_CRYPTO_MODULE_TYPE = "safedb.crypto.module.type";
	
	/**
	 * INISAFENet Path
	 */
	public static final String PROP_INISAFENET_PATH = "safedb.inisafenet.path";
	
	/**
	 * INISAFENet CNF Path
	 */
	public static final String PROP_INISAFENET_CNF_PATH = "safedb.inisafenet.cnf.path";

	/**
	 * 에이전트 인덱스
	 */
	public static final String AGENT_INDEX_KEY = "safedb.agent.index";
	
	/**
	 * Crypto Agent Thread Count
	 */
	public static final String AGENT_THREAD_COUNT = "safedb.crpyto.thread.count";

	/****************************************************************************************
	 * M partial 사용을 위한 상수 값 
	 ****************************************************************************************/
	public static final int M_POLICY_YYYY_MIN		= 9999999;
	public static final int M_POLICY_YYYY_MAX		= 100000000;
	/**
	 * A leading zero makes a Java literal octal. 0000 is still 0, but a value written like 0100
	 * would mean 64.
	 */
	public static final int M_POLICY_HHMM_MIN		= 0000;
	public static final int M_POLICY_HHMM_MAX		= 2400;
	
	/**
	 * Each flag is a single distinct bit, so flags are combined with | and tested with &: 0x03
	 * means both.
	 */
	public static final int MDFLAGS_RAND			= 0x01;     // prefix  Rand 연산 수행     
	public static final int MDFLAGS_MD 				= 0x02;     // Rand 연산결과에 대한 mac 연산 수행.

	/**
	 * 0x4000 and 0x8000 are bits 14 and 15 and do not overlap the MDFLAGS bits.
	 */
	public static final int DOUBLEENCRYPT			= 0x4000;
	public static final int MASKING					= 0x8000;

	public static final int ENC_REQ					= 6;
	public static final int DEC_REQ					= 7;

	public static final int PRI_ENC					= 1;
	public static final int PRI_DEC					= 2;


	/**
	 * 사용자가 따로 package 설정을 하지 않는다면 해당 패키지를 설정한다.
	 */
	public static final String DEFAULT_PACKAGE = "Safedb.com.lordara.safedb";

	/**
	 * Safedb_log.property 파일명.
	 */
	public static final String SAFEDB_LOG_PROPERTY_NAME           = "Safedb_log.properties";
	
	/**
	 * safedb XML MAP 파일명
	 */
	public static final String SAFEDB_MAP_XML_NAME = "SafeDBMap_config.xml";

	/**
	 * JDBCDriver SDK 로부터 암복호화가 요청되었을 때 암복호화 log에 남기기 위한 커맨드. 
	 */
	public static final String SDK_CRYPT_CMD = "5";
	/**
	 * Agent 암호화 커맨드
	 */
	public static final String AGENT_ENCRYPT_CMD = "1";
	/**
	 * Agent 복호화 커맨드
	 */
	public static final String AGENT_DECRYPT_CMD = "2";
	/**
	 * 네트워크 프로토콜의 AcuSocket과 DaemonBootStrap 사이에 데이터가 송수신 되었을 때 던져주는 상황 신호
	 */
	public static final String NET_ENCRYPT_CMD = "3";
	/**
	 * 네트워크 프로토콜의 AcuSocket과 DaemonBootStrap 사이에 데이터가 송수신 되었을 때 던져주는 상황 신호
	 * 복호화
     * */
	public static final String NET_DECRYPT_CMD = "4";

	/**
	 * Command codes are distinct strings "0" to "6"; a new command must not reuse one of them.
	 */
	public static final String SDK_SEND_MAIL_CMD  = "6";

	public static final String SDK_REQUEST_THRESHOLD = "999";

	/**
	 * 서버에서 변경요청 커맨드
	 */
	public static final String POLCHG_CMD = "0";

	/**
	 * Log 파일의 확장자명.
	 */
	public static final String LOG_FILE_FORMAT_NAME = ".csv";

	/**
	 * Log 파일을 생성하기 위해서 사용하는 시간 구분 문자열.
	 */
	public static final String LOG_TIME_FORMAT = "yyyy-MM-dd,HH:mm:ss";
	
	/**
	 * Log 파일을 생성하기 위해서 사용하는 시간 구분 문자열.
	 */
	public static final String LOG_TIME_FORMAT_SPLIT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Log 파일을 생성하기 위해서 사용하는 시간 구분 문자열.
	 */
	public static final String LOG_TIME_FORMAT_SPLIT_SSS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * Keeps only the date and the hour, so all times within the same hour format to the same
	 * string.
	 */
	public static final String LOG_TIME_FORMAT_BULK = "yyyy-MM-dd HH";
	
	/**
	 * M partial를 위한 데이터 처리
	 * 
	 * M Partial의 데이터 사이즈를 표현하기 위한 데이터는 4 바이트 이다.
	 */
	public static final int SDB_SDK_M_PART_LENGTH_BYTE_LENGTH = 4;


	/**
	 * M Partial 데이터 생성을 위한 Rand 사이즈
	 */
	public static final int SDB_SDK_M_RAND_SIZE = 4;

	/**
	 * M Partial 데이터 길이를 구분하기 위한 타입
	 * B (Byte형 데이터 길이)
	 * S (String형 데이터 길이)
	 */
	public static final char BYTE_TYPE = 'B';
	/**
	 * Tags that tell whether a length counts bytes ('B') or string characters ('S').
	 */
	public static final char STRING_TYPE = 'S';
	
	
	/**
	 * crypto를 위한 MAC 알고리즘 길이.
	 */
	public static final int SDB_SDK_M_PROVEN_HASH_LENGTH = 32;
	
	/**
	 * crypto를 위한 MAC 알고리즘의 Hash 알고리즘.
	 */
	public static final String SDB_SDK_M_PROVEN_HASH_ALGORITHM = "SHA256";
	
	
	/**
	 * 암호화/복호화 구분.
	 */
	public static final int SDB_SDK_M_ENC = 0;
	/**
	 * Numbered 0 and 1, while PRI_ENC and PRI_DEC are 1 and 2, so values from the two sets are not
	 * interchangeable.
	 */
	public static final int SDB_SDK_M_DEC = 1;

}
