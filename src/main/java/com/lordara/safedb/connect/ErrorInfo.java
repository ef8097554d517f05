/*
 * Pairs an error code, kept as a string, with a message. toString joins the two labelled parts
 * with no separator, so code 5 and "bad" give "* Error Code : 5* Error String : bad".
 */
package com.lordara.safedb.connect;

/**
 * SafeDB Agent에서 Exception 처리시에 사용하는 message를 선언한다.
 */
public class ErrorInfo
{
    private String errorCode;
    private String errorString;

    public ErrorInfo(String code, String str)
    {
        errorCode = code;
        errorString = str;
    }

    public ErrorInfo(int code, String str)
    {
        errorCode = String.valueOf(code);
        errorString = str;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public String getErrorString()
    {
        return errorString;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("* Error Code : ").append(errorCode).toString());
        sb.append(new StringBuffer("* Error String : ").append(errorString).toString());
        return sb.toString();
    }
}
