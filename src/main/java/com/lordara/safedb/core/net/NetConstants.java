/*
 * Constants for the line-based socket protocol used by Client and ClientStream: header lines of
 * key=value, SEND_END_MSG ending each section, ContentType choosing text or binary body handling,
 * and the keys and codes for results.
 */
package com.lordara.safedb.core.net;

public class NetConstants {

    public static final String CHARACTER_SET = "UTF-8";
    /**
     * 2097152 is 2 × 1024 × 1024 bytes, that is 2 MiB.
     */
    public static final int MAX_BYTE_BUFFER_SIZE = 2097152;
    public static final String SEND_END_MSG = "SEND_END_MSG";

    public static final String HEADER_DELIMETER = "=";
    public static final String KEY_HEADER_COMMAND_TYPE = "CommandType";
    public static final String KEY_HEADER_CONTENT_TYPE = "ContentType";
    public static final String KEY_HEADER_CONTENT_LENGTH = "ContentLength";
    public static final String KEY_HEADER_FILENAME = "FileName";
    public static final String KEY_HEADER_FILESIZE = "FileSize";

    public static final String KEY_COMMAND_METHOD = "method";

    public static final String RESPONSE_CODE = "result_code";
    public static final String RESPONSE_RESULT_MSG = "result_message";

    public static final String RESPONSE_CODE_SUCCESS = "200";
    public static final String RESPONSE_COMMAND_NOT_FOUND = "300";
    public static final String RESPONSE_INTERNAL_ERROR = "301";
    // line.separator 프로퍼티 는 jvm이 실행되고있는 os에 따라 결정이 된다.
    public static final String NEW_LINE = System.getProperty("line.separator");

    public static final String CONTENT_TYPE_TEXT = "text";
    public static final String CONTENT_TYPE_BINARY = "binary";

    public static final int SOCKET_TYPE_PLAIN = 1;
    public static final int SOCKET_TYPE_INISAFENET = 2;
}
