/*
 * Turns a column type name and value text into a parsed NUMBER through the static check method.
 * The name "number" in any case always yields a DOUBLE after a trial parse. Other names go to
 * type, which returns the first matching candidate, trying int, then long, then double, or throws.
 * The shared instance holds no state, and its own convert and getValue only throw.
 */
package com.lordara.safedb.sdk.type;

public class TypeCheck implements NUMBER{
	
	private static TypeCheck instance;
	
	@SuppressWarnings("unused")
	private TypeCheck(){}
	
	/**
	 * All calls share one lazily created instance; each call keeps its result in a local
	 * variable.
	 */
	public static NUMBER check( String oriType, String value ) throws Exception{

		if( instance == null ) 
			instance = new TypeCheck();

		return instance.execute( oriType, value );
		
	}
	
	private NUMBER execute( String oriType, String value ) throws Exception{
		
		NUMBER type;
		
		if( oriType.equalsIgnoreCase( "number" ) ){
		
			boolean isPossibleDouble = true;

			//** check whether the value can be parsed as double
			try{
				new Double( value );
			}catch(Exception e){
				isPossibleDouble = false;
			}
		
			if( isPossibleDouble ){
				// The literal "double" sets the flag, so convert on the next line accepts the
				// already parsed value.
				type = new DOUBLE("double");
				type.convert( value );
			}else{
				throw new Exception( "Fail to convert value to number : " + value );
			}

		
		}else{
			
			type = instance.type( oriType );
			type.convert( value );
			
		}
		
		return type;
	}
	
	private NUMBER type( String oriType ) throws Exception{
		
		INTEGER intType = new INTEGER( oriType );
		LONG longType = new LONG( oriType );
		DOUBLE doubleType = new DOUBLE( oriType );
		
		if( intType.isInt() ) return intType;
		if( longType.isLong() ) return longType;
		if( doubleType.isDouble() ) return doubleType;
		
		throw new Exception( "Fail to check ColumnType : " + oriType );

	}

	
	
	public void convert( String value ) throws Exception {
		throw new Exception( "not use this method" );
	}

	public Number getValue() throws Exception {
		throw new Exception( "not use this method" );
	}
}
