/*
 * Shared string constants used as codes across the system: three-digit category codes in
 * CodeCategory, and short status and type codes for agents, policies, logging, encryption options,
 * tables and progress. It also holds the scheduler types, log types, rights-control scopes and Y/N
 * flags. Values are compared as plain strings, so two groups that share a value, such as the index
 * encryption option and the index history type (both idx), cannot be told apart by value alone.
 */
package com.lordara.safedb.core;

public class CodeConstants {

    public static final class CodeCategory {

        /**
         * Category codes are zero-padded three-digit strings from 001 to 012 with no gaps or
         * repeats. They must be compared as strings, since "001" is not equal to 1 or "1".
         */
        public static final String CODE_CATEGORY_DBTYPE = "001";
        public static final String CODE_CATEGORY_ALGORITHM = "002";
        public static final String CODE_CATEGORY_ALGORITHM_KEYLEN = "003";
        public static final String CODE_CATEGORY_ALGORITHM_MODE = "004";
        public static final String CODE_CATEGORY_COLUMN_TYPE = "005";

        public static final String CODE_CATEGORY_SOLUTION_TYPE = "006";
        public static final String CODE_CATEGORY_AGENT_TYPE = "007";

        public static final String CODE_CATEGORY_DBMS_TYPE = "008";
        public static final String CODE_CATEGORY_TABLE_TYPE = "009";

        public static final String CODE_CATEGORY_ENCRYPT_OPTION_TYPE = "010";
        public static final String CODE_CATEGORY_MANAGER_TYPE = "011";

        public static final String CODE_CATEGORY_POLICY_STATUS = "012";
    }

    public static String AGENT_TYPE_PlUGIN = "pg";
    public static String AGENT_TYPE_API = "api";
    public static String AGENT_TYPE_HYBRID = "hybrid";
    public static String AGENT_TYPE_FILE_ENC = "fileENC";
    public static String AGENT_TYPE_AGENT_API = "Agent-API";
    public static String AGENT_TYPE_OS_LAYER = "OS-Layer";

    // 정책 상태값 - 서버 -
    public static String POLICY_STATUS_BEFORE_APPLY = "ba";
    public static String POLICY_STATUS_PROGRESS = "pp";
    public static String POLICY_STATUS_APPLY = "pa";

    // 정책 상태값 - 인덱스서버 -
    public static String INDEX_POLICY_STATUS_BEFORE_APPLY = "iba";
    public static String INDEX_POLICY_STATUS_PROGRESS = "ipp";
    public static String INDEX_POLICY_STATUS_FAIL = "ipf";
    public static String INDEX_POLICY_STATUS_APPLY = "ipa";

    // 암호화 에이전트 상태값
    public static String AGENT_SYNC_STATUS_PROGRESS = "asp"; // 정책 적용 전/적용중
    public static String AGENT_SYNC_STATUS_FAIL = "asf"; // 정책 적용 실패
    public static String AGENT_SYNC_STATUS_APPLY = "asa"; // 정책 적용 완료

    // column encryption logging type
    public static String COLUMN_ENC_LOGGING_SELECT_SUCCESS = "SS";
    public static String COLUMN_ENC_LOGGING_SELECT_FAIL = "SF";
    public static String COLUMN_ENC_LOGGING_INSERT_SUCCESS = "IS";
    public static String COLUMN_ENC_LOGGING_INSERT_FAIL = "IF";
    public static String COLUMN_ENC_LOGGING_UPDATE_SUCCESS = "US";
    public static String COLUMN_ENC_LOGGING_UPDATE_FAIL = "UF";
    public static String COLUMN_ENC_LOGGING_DELETE_SUCCESS = "DS";
    public static String COLUMN_ENC_LOGGING_DELETE_FAIL = "DF";

    // encryption option
    public static String ENC_OPTION_TYPE_INDEX = "idx";
    public static String ENC_OPTION_TYPE_COLUMN = "col";

    // encryption table type
    public static String TABLE_TYPE_TABLE = "table";
    public static String TABLE_TYPE_IOT = "iot";
    public static String TABLE_TYPE_PARTITION = "ptable";

    // encrypt progress status
    public static String ENCRYPT_PROGRESS_STATUS_ING = "ing";
    public static String ENCRYPT_PROGRESS_STATUS_PAUSE = "pause";
    public static String ENCRYPT_PROGRESS_STATUS_COMPLETE = "complete";
    public static String ENCRYPT_PROGRESS_STATUS_ERROR = "error";

    // encrypt history type
    public static String ENCRYPT_HISTORY_TYPE_ENC = "enc";
    public static String ENCRYPT_HISTORY_TYPE_DEC = "dec";
    public static String ENCRYPT_HISTORY_TYPE_IDX = "idx";

    // encrypted 문자열
    public static byte[] ENCED_SIGN = new String("TwKdUsdLsT").getBytes();

    //batch scheduler type
    public static class SchedulerType {

        public static final String SCHEDULER = "SCHEDULER";
        public static final String CRON = "CRON";
    }

    public static final String LOG_TYPE_NORMAL = "normal";
    public static final String LOG_TYPE_AUDIT = "audit";

    //Security System
    public static final String USER_RIGHTS_CONTROL_APPLY_TYPE_ALL = "all";
    public static final String USER_RIGHTS_CONTROL_APPLY_TYPE_GROUP = "group";
    public static final String USER_RIGHTS_CONTROL_APPLY_TYPE_USER = "user";

    /**
     * Y and N are single upper-case letters, so an equals check treats y or n as matching neither.
     */
    public static final String YES = "Y";
    public static final String NO = "N";
}
