/*
 * Checked exception for agent failures that can carry an integer error code and a wrapped cause.
 * getMessage appends the cause's message on a new line after its own.
 */
package com.lordara.safedb.common;

/**
 * SafeDB Agent에서 발생하는 예외 객체를 선언한다.
 */
public class SafeDBException extends Exception
{
    private Exception cause;
    private int errcode;

    public SafeDBException(String s)
	{
		super(s);
	}

    public SafeDBException(String s, Exception e)
    {
        super(s);
        cause = e;
    }

    public SafeDBException(int errcode, String s)
    {
        super(s);
        this.errcode = errcode;
    }

    /**
     * The code string must parse as an int, or this constructor throws NumberFormatException. The
     * constructors without a code leave errcode at 0.
     */
    public SafeDBException(String errcode, String s)
    {
        super(s);
        this.errcode = new Integer(errcode).intValue();
    }

    public Throwable getCause()
    {
        return cause;
    }

    public String getMessage()
    {
        if (cause != null)
        {
            return new StringBuffer(String.valueOf(super.getMessage())).append("\n     caused by [ ").append(cause.getMessage()).append(" ]").toString();
        } else
        {
            return super.getMessage();
        }
    }

    public int getErrorCode()
    {
        return errcode;
    }
}
