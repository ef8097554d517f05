/*
 * Wraps a long parsed from text. convert accepts input only when the constructor's type name was
 * "long" in any case, so it throws otherwise and leaves the value null.
 */
package com.lordara.safedb.sdk.type;

import com.lordara.safedb.sdk.exception.SafeDBSDKException;

public final class LONG implements NUMBER{
	
	private Long value;
	private boolean isLong;
	
	@SuppressWarnings("unused")
	private LONG(){}
	
	public LONG( String oriType ){
		// long.class.getName() is "long", so "LONG" matches, but "java.lang.Long" does not.
		isLong = oriType.equalsIgnoreCase( long.class.getName() );
	}

	public boolean isLong() {
		return isLong;
	}

	public long longValue() throws SafeDBSDKException {
		try{
			return value;
		}catch(Exception e){
			throw new SafeDBSDKException( "this data is not type of 'long'" );
		}
	}

	public Number getValue() {
		return value;
	}
	
	
	public void convert( String value ) throws Exception {
		if( isLong ){
			try{
				this.value = new Long(value);
			}catch( NumberFormatException e ){
				throw new Exception( e.getMessage() );			
			}
		}else{
			throw new Exception( "ColumnType do not match 'long'. please, check Manager ColumnType" );
		}
		
	}
}
