/*
 * Wraps an int parsed from text, but only once the constructor's type name equals "int" in any
 * case. Before convert succeeds, getValue returns null and intValue throws SafeDBSDKException.
 */
package com.lordara.safedb.sdk.type;

import com.lordara.safedb.sdk.exception.SafeDBSDKException;

final public class INTEGER implements NUMBER{
	
	private Integer value;
	private boolean isInt;
	
	@SuppressWarnings("unused")
	private INTEGER(){}
	
	public INTEGER( String oriType ){

		isInt = oriType.equalsIgnoreCase( int.class.getName() );
	
	}

	public boolean isInt() {
		return isInt;
	}

	public int intValue() throws SafeDBSDKException {
		try{
			return value;
		}catch(Exception e){
			throw new SafeDBSDKException( "this data is not type of 'int'" );
		}
	}
	
	public Number getValue() {
		return value;
	}
	
	public void convert( String value ) throws Exception{
		
		if( isInt ){
			try{
				this.value = new Integer(value);
			}catch( NumberFormatException e ){
				// Text past the int range, such as "2147483648", fails here, so the message adds
				// the maximum as a hint.
				throw new Exception( e.getMessage()+". check int range - max(" + Integer.MAX_VALUE + ") or else" );		
			}
		}else{
			throw new Exception( "ColumnType do not match 'int'. please, check Manager ColumnType" );
		}
	}

}
