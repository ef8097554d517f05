/*
 * Wraps a double parsed from text, but only after the constructor's type name matched "double" in
 * any case. convert fills the value, while doubleValue and getValue read it.
 */
package com.lordara.safedb.sdk.type;

import com.lordara.safedb.sdk.exception.SafeDBSDKException;

final public class DOUBLE implements NUMBER{

	private Double value;
	private boolean isDouble;
	
	
	@SuppressWarnings("unused")
	private DOUBLE(){}
	
	public DOUBLE( String oriType ){
		isDouble = oriType.equalsIgnoreCase( double.class.getName() );
	}
	
	public boolean isDouble() {
		return isDouble;
	}

	public double doubleValue() throws SafeDBSDKException {
		try{
			// Before a successful convert the value is null, so unboxing throws
			// NullPointerException, which this catch turns into SafeDBSDKException.
			return value;
		}catch(Exception e){
			throw new SafeDBSDKException( "this data is not type of 'double'" );
		}
	}

	public Number getValue() {
		return value;
	}
	
	
	public void convert( String value ) throws Exception {
		
		if( isDouble ){
			try{
				this.value = new Double(value);
			}catch( NumberFormatException e ){
				throw new Exception( e.getMessage() );		
			}
		}else{
			throw new Exception( "ColumnType do not match 'double'. please, check Manager ColumnType" );
		}
		
	}
}
