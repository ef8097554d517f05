/*
 * Exception subtype of SafeDBException that hands its message, and optionally a cause, straight to
 * the parent.
 */
package com.lordara.safedb;

import com.lordara.safedb.common.SafeDBException;

public class SafeDBPropertyException extends SafeDBException
{

   /**
    * The cause parameter is typed Exception, so an Error cannot be passed as the cause.
    */
   public SafeDBPropertyException(String message, Exception cause) {
       super(message, cause);
   }

	public SafeDBPropertyException(String message)
	{
		super(message);
	}


}
