/*
 * Shared constants: configuration property keys looked up in the file named by
 * SAFEDB_PROPERTIES_FILE_PATH, socket type names with their indices, request codes and bit flags,
 * bounds for policy date and time values, and element and attribute names for SQL map
 * configuration. Interface fields are implicitly public, static and final, so implementing or
 * importing this interface exposes them all.
 */
package com.lordara.safedb.common;

public interface SafeDBConstants {

	/**
	 * For Properties File Path
	 */
	String SAFEDB_PROPERTIES_FILE_PATH = "SafeDBAccess.properties";

	String PROP_INILOG4J_PROPERTIES_FILE_PATH = "safedb.inilog4j.properties.file.path";
	String PROP_SET_LOG = "safedb.set.log";

	/**
	 * For JSON : json object
	 */
	String PROP_SAFEDB_USER_INFO_FILE_PATH = "safedb.map.user.info.path";
	String PROP_OBJECT_ENC_FILE_PATH = "safedb.map.obj.enc.path";

	/**
	 * For SystemInfo : Environment information
	 */
	String PROP_SET_DEBUG = "safedb.set.debug";
	String PROP_VERSION = "safedb.version";
	String PROP_CRYPTO_MODULE_TYPE = "safedb.crypto.module.type";
	String PROP_RETURN_NULL = "safedb.return.null";
	String PROP_RETURN_AUTHSTR = "safedb.return.authstr";

	/**
	 * For Logger
	 */
	String PROP_LOG_PATH = "safedb.log.path";
	String PROP_LOGGER_SET_LOG = "safedb.logger.set.log";

	/**
	 * For Update Scheduler Period
	 */
	String PROP_UPDATE_PERIOD = "safedb.update.period";

	/**
	 * For Daemon : For Daemon Connection
	 */
	String PROP_DAEMON_NUMBER = "safedb.daemon.num";
	String PROP_DAEMON_IP = "safedb.daemon.ip";
	String PROP_DAEMON_PORT = "safedb.daemon.port";

	String PROP_SOCKET_TIMEOUT = "safedb.socket.timeout";

	String PROP_USE_CRYPTO = "safedb.use.crypto";

	String PROP_USE_SOCKET_POOL = "safedb.use.socket.pool";
	String PROP_SOCKET_POOL_MAX_COUNT = "safedb.socket.pool.max.count";
	String PROP_SOCKET_POOL_INITIAL_COUNT = "safedb.socket.pool.initial.count";
	String PROP_SOCKET_POOL_DO_BLOCK = "safedb.socket.pool.do.block";

	String PROP_USE_SCHEDULER = "safedb.use.scheduler";

	String PROP_KEYSTORE_USE = "safedb.keystore.use";
	String PROP_KEYSTORE_PATH = "safedb.keystore.path";
	String PROP_KEYSTORE_TYPE = "safedb.keystore.type";

	String PROP_INISAFENET_CNF_PATH = "safedb.inisafenet.cnf.path";
	String PROP_JCE_TYPE = "safedb.jce.type";

	String PROP_SOCKET_TYPE = "safedb.socket.type";
	/**
	 * Positions match the index constants below: index 0 ("NET") is SOCKET_TYPE_INISAFENET and
	 * index 1 ("NONE") is SOCKET_TYPE_NONE.
	 */
	String[] SOCKET_TYPE_LIST = { "NET", "NONE" };
	int SOCKET_TYPE_INISAFENET = 0;
	int SOCKET_TYPE_NONE = 1;

	/**
	 * Request Code !!!
	 */

	int LOGIN_REQ = 1;
	int NEW_LOGIN_REQ = 5;
	int LOGOUT_REQ = 2;
	int ENC_REQ = 6;
	int DEC_REQ = 7;
	/**
	 * PRI_ENC and PRI_DEC are separate single bits, so they can be OR-ed together (0x0001 | 0x0002
	 * = 0x0003); their values also equal LOGIN_REQ and LOGOUT_REQ, so the two groups are told
	 * apart only by where they are used.
	 */
	int PRI_ENC = 0x0001;
	int PRI_DEC = 0x0002;

	/**
	 * Single bits like the pair above, so both flags can be set at once as 0x00000003.
	 */
	int MDFLAGS_RAND = 0x00000001;
	int MDFLAGS_MD = 0x00000002;

	int M_RAND_SIZE = 4;

	/**
	 * Bits 14 and 15, clear of the low flag bits, so both combine as 0xC000.
	 */
	int DOUBLEENCRYPT = 0x4000;
	int MASKING = 0x8000;

	/**
	 * Policy Rule config
	 */
	int M_POLICY_YYYY_MIN = 9999999;
	int M_POLICY_YYYY_MAX = 100000000;

	/**
	 * HHMM values run from 0000 up to 2400.
	 */
	int M_POLICY_HHMM_MIN = 0;
	int M_POLICY_HHMM_MAX = 2400;

	int ACCESS_REQ = 0x00000008;

	int RESP_FAILURE = 0;

	// define for SQLMapConfig of Ibatis properties
	String MAP_CONFIG_AUTH = "AUTH";
	String MAP_CONFIG_DB = "DB";
	String MAP_CONFIG_SQLMAP_CONF = "SQLMAPCONF";

	String MAP_RESULT_MAP = "resultMap";
	String MAP_PARAMETER_MAP = "parameterMap";
	String MAP_RESULT = "result";
	String MAP_RESULT_PROPERTY = "property";
	String MAP_RESULT_TABLE = "table";
	String MAP_RESULT_COLUMN = "column";
	String MAP_RESULT_ENCFLAG = "encflag";
	String MAP_RESULT_SAFEID = "safeID";

}
