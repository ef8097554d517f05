/*
 * Declares the agent's shared constants. These are the properties file name and the keys read from
 * it, the numeric codes of messages sent to the server, request flags, policy masks and bounds,
 * and the names used in the map configuration. Interface fields are implicitly public static
 * final, so any implementing class can use them without qualification.
 */
package com.lordara.safedb.common;

/**
 * SafeDB Agent에서 사용하는 상수를 선언한다.
 */
public interface SafeDBConstants
{
	/* for SafeDB Agent */
	public final String SAFEDB_PROPERTIES_FILE_PATH =  "SafeDBAccess.properties";

 	/* 프로퍼티 중 SafeDB Agent가 사용하는 key. */
 	public final String PROP_INILOG4J_PROPERTIES_FILE_PATH = "safedb.inilog4j.properties.file.path";
	public final String PROP_SET_LOG = "safedb.set.log";
	public final String PROP_SAFEDB_USER_INFO_FILE_PATH = "safedb.map.user.info.path";
	public final String PROP_OBJECT_ENC_FILE_PATH = "safedb.map.obj.enc.path";
	public final String PROP_SET_DEBUG = "safedb.set.debug";
	public final String PROP_VERSION = "safedb.version";
    public final String PROP_CRYPTO_MODULE_TYPE = "safedb.crypto.module.type";
    public final String PROP_LOG_PATH = "safedb.log.path";
    public final String PROP_LOGGER_SET_LOG = "safedb.logger.set.log";
    public final String PROP_UPDATE_PERIOD = "safedb.update.period";
    public final String PROP_DAEMON_NUMBER = "safedb.daemon.num";
    public final String PROP_DAEMON_IP = "safedb.daemon.ip";
    public final String PROP_DAEMON_PORT = "safedb.daemon.port";
    public final String PROP_SOCKET_TIMEOUT = "safedb.socket.timeout";
    public final String PROP_USE_CRYPTO = "safedb.use.crypto";
    public final String PROP_USE_SOCKET_POOL = "safedb.use.socket.pool";
    public final String PROP_SOCKET_POOL_MAX_COUNT = "safedb.socket.pool.max.count";
    public final String PROP_SOCKET_POOL_INITIAL_COUNT = "safedb.socket.pool.initial.count";
    public final String PROP_SOCKET_POOL_DO_BLOCK = "safedb.socket.pool.do.block";
    public final String PROP_USE_SCHEDULER = "safedb.use.scheduler";
    public final String PROP_KEYSTORE_USE = "safedb.keystore.use";
    public final String PROP_KEYSTORE_PATH = "safedb.keystore.path";
    public final String PROP_KEYSTORE_TYPE = "safedb.keystore.type";
    public final String PROP_INISAFENET_CNF_PATH = "safedb.inisafenet.cnf.path";
    public final String PROP_JCE_TYPE = "safedb.jce.type";
    public final String PROP_SOCKET_TYPE = "safedb.socket.type";
    /**
     * This array is indexed by the SOCKET_TYPE_* values below, so 0 gives "NET" and 1 gives
     * "NONE". Its order must stay in step with those two numbers.
     */
    public final String SOCKET_TYPE_LIST[] = {"NET", "NONE"};
    public final int SOCKET_TYPE_INISAFENET = 0;
    public final int SOCKET_TYPE_NONE = 1;

	/* SafeDB Agent가 SafeDB Server로 보하는 message */
	public final int LOGIN_REQ = 1;
	public final int NEW_LOGIN_REQ = 5;
	public final int LOGOUT_REQ = 2;
	public final int ENC_REQ = 6;
    public final int DEC_REQ = 7;
    /**
     * PRI_ENC and PRI_DEC reuse the values 1 and 2, as do the MDFLAGS pair, so which set a value
     * belongs to depends on where it is read.
     */
    public final int PRI_ENC = 1;
    public final int PRI_DEC = 2;
	public final int MDFLAGS_RAND = 1;
	public final int MDFLAGS_MD = 2;

    public final int M_RAND_SIZE = 4;

	/* 일반정책의 잂맨 마스크 */
	public final int DOUBLEENCRYPT = 16384;
	public final int MASKING = 32768;

    /* 날자정책의 최소-최대값 */
	public final int M_POLICY_YYYY_MIN = 9999999;
	public final int M_POLICY_YYYY_MAX = 100000000;
	public final int M_POLICY_HHMM_MIN = 0;
	public final int M_POLICY_HHMM_MAX = 2400;

    public final int ACCESS_REQ = 8;

	/* SafeDB Server가 보하는 message */
	public final int RESP_FAILURE = 0;

    /**
     * These are the key and element names of the map configuration. Entries under resultMap carry
     * the property, table, column, encflag and safeID names.
     */
    public final String MAP_CONFIG_AUTH = "AUTH";
    public final String MAP_CONFIG_DB = "DB";
    public final String MAP_CONFIG_SQLMAP_CONF = "SQLMAPCONF";
    public final String MAP_RESULT_MAP = "resultMap";
    public final String MAP_PARAMETER_MAP = "parameterMap";
    public final String MAP_RESULT = "result";
    public final String MAP_RESULT_PROPERTY = "property";
    public final String MAP_RESULT_TABLE = "table";
    public final String MAP_RESULT_COLUMN = "column";
    public final String MAP_RESULT_ENCFLAG = "encflag";
    public final String MAP_RESULT_SAFEID = "safeID";
}
