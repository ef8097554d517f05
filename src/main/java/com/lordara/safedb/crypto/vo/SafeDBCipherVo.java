/*
 * Holds the cipher settings for one table column (algorithm name, mode, padding, key and IV) plus
 * the identifiers used to look the entry up. Constructors accept the key and IV either as raw
 * bytes or as Base64 strings, which the private string setters decode. getPK and getKey build
 * lookup strings from the table and column, and getKey adds sdkName and a dot in front. toString
 * gives a multi-line dump with the key masked.
 */
package com.lordara.safedb.crypto.vo;

import com.lordara.cryptox.util.Hex;
import com.lordara.safedb.crypto.util.SafeDBEncodingUtil;

import java.io.IOException;

public class SafeDBCipherVo {

	/**
	 * Starts at 1 and changes only through setCryptType, since no constructor sets it.
	 */
	private int cryptType= 1;
	
	private String algorithmName = null;
	private String algorithmMode = null;
	private String algorithmPadding = null;
	private byte[] algorithmKey = null;
	private byte[] algorithmIV = null;
	
	private String table = null;
	private String column = null;
	
	private String u_seq = null;
	
	/**
	 * Only the eight-argument constructors set this. Otherwise it stays null, and getKey then
	 * returns a string that starts with "null.".
	 */
	private String sdkName = null;

	
	public String getU_seq() {
		return u_seq;
	}

	public void setU_seq(String u_seq) {
		this.u_seq = u_seq;
	}
	
	public String getPK() {
		// Joins the two parts with no separator, so table "ORDERS" and column "CARD" give
		// "ORDERSCARD". A null part appears as the text "null".
		return table + column;
	}
	

	public String getKey(){
		// With sdkName "s1", table "T" and column "C", the result is "s1.TC", because the dot goes
		// only after the SDK name.
		return String.format("%s.%s%s", sdkName, table, column);
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}
	
	public SafeDBCipherVo(){
		
	}

	/**
	 * Passes the Base64 key and IV through the private decoding setters and leaves sdkName null.
	 */
	public SafeDBCipherVo(String table, String column, String algorithmName,
			String algorithmMode, String algorithmPadding, String algorithmKey,
			String algorithmIV) {
		this.setTable(table);
		this.setColumn(column);
		this.setAlgorithmName(algorithmName);
		this.setAlgorithmMode(algorithmMode);
		this.setAlgorithmPadding(algorithmPadding);
		this.setAlgorithmKey(algorithmKey);
		this.setAlgorithmIV(algorithmIV);
	}
	
	/**
	 * Stores the key and IV arrays as given, without copying them, and leaves sdkName null.
	 */
	public SafeDBCipherVo(String table, String column, String algorithmName,
			String algorithmMode, String algorithmPadding, byte[] algorithmKey,
			byte[] algorithmIV) {
		this.setTable(table);
		this.setColumn(column);
		this.setAlgorithmName(algorithmName);
		this.setAlgorithmMode(algorithmMode);
		this.setAlgorithmPadding(algorithmPadding);
		this.setAlgorithmKey(algorithmKey);
		this.setAlgorithmIV(algorithmIV);
	}

	/**
	 * Works like the seven-argument string form but also records sdkName, so getKey returns the
	 * full prefixed key.
	 */
	public SafeDBCipherVo(String table, String column, String algorithmName, String algorithmMode, String algorithmPadding, 
			 			  String algorithmKey, String algorithmIV, String sdkName) {
		this.table = table;
		this.column = column;
		this.algorithmName = algorithmName;
		this.algorithmMode = algorithmMode;
		this.algorithmPadding = algorithmPadding;
		this.setAlgorithmKey(algorithmKey);
		this.setAlgorithmIV(algorithmIV);
		this.sdkName = sdkName;
	}
	public SafeDBCipherVo(String table, String column, String algorithmName, String algorithmMode, String algorithmPadding, 
						   byte[] algorithmKey, byte[] algorithmIV, String sdkName) {
		this.table = table;
		this.column = column;
		this.algorithmName = algorithmName;
		this.algorithmMode = algorithmMode;
		this.algorithmPadding = algorithmPadding;
		this.setAlgorithmKey(algorithmKey);
		this.setAlgorithmIV(algorithmIV);
		this.sdkName = sdkName;
	}

	public int getCryptType() {
		return cryptType;
	}

	public void setCryptType(int cryptType) {
		this.cryptType = cryptType;
	}



	public String getAlgorithmName() {
		return algorithmName;
	}



	public void setAlgorithmName(String algorithmName) {
		this.algorithmName = algorithmName;
	}



	public String getAlgorithmMode() {
		return algorithmMode;
	}



	public void setAlgorithmMode(String algorithmMode) {
		this.algorithmMode = algorithmMode;
	}



	public String getAlgorithmPadding() {
		return algorithmPadding;
	}



	public void setAlgorithmPadding(String algorithmPadding) {
		this.algorithmPadding = algorithmPadding;
	}



	public byte[] getAlgorithmKey() {
		return algorithmKey;
	}



	/**
	 * Keeps the caller's array reference, so later changes to that array also change the key held
	 * here.
	 */
	public void setAlgorithmKey(byte[] algorithmKey) {
		this.algorithmKey = algorithmKey;
	}



	public byte[] getAlgorithmIV() {
		return algorithmIV;
	}



	/**
	 * Keeps the caller's array reference, so later changes to that array also change the IV held
	 * here.
	 */
	public void setAlgorithmIV(byte[] algorithmIV) {
		this.algorithmIV = algorithmIV;
	}
	
	// The string form is Base64-encoded.
	private void setAlgorithmIV(String algorithmIV) {
		try {
			// A null argument keeps the previous IV. A failed decode raises an
			// IllegalArgumentException.
			if (algorithmIV !=null) {
				this.algorithmIV = SafeDBEncodingUtil.Base64Decoding(algorithmIV.getBytes());
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid Base64 IV", e);
		}
	}

	// The string form is Base64-encoded.
	private void setAlgorithmKey(String algorithmKey) {
		try {
			// A null argument leaves the current key as it is.
			if (algorithmKey!=null) {
				this.algorithmKey = SafeDBEncodingUtil.Base64Decoding(algorithmKey.getBytes());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The IV is written as a hex dump and the key is masked. A null key or IV shows as an empty value, while
	 * other null fields print as "null".
	 */
	@Override
	public String toString() {
		String algKey = null;
		String algIv = null;;
		
		if (algorithmKey == null) {
			algKey = "";
		}else {
			algKey = "****";
		}
		
		if (algorithmIV == null) {
			algIv = "";
		} else {
			algIv = Hex.dumpHex(algorithmIV);
		}
		
		StringBuffer msg = new StringBuffer();
		msg.append("SafeDBCipherVo [");
		msg.append("\n\t u_seq=").append(u_seq);
		msg.append("\n\t cryptType=").append(cryptType);
		msg.append("\n\t algorithmName=").append(algorithmName);
		msg.append("\n\t algorithmMode=").append(algorithmMode);
		msg.append("\n\t algorithmPadding=").append(algorithmPadding);
		msg.append("\n\t algorithmKey=").append(algKey);
		msg.append("\n\t algorithmIV=").append(algIv);
		msg.append("\n\t table=").append(table);
		msg.append("\n\t column=").append(column);
		msg.append("\n\t sdkName=").append(sdkName);
		msg.append("\n]");
		return msg.toString();
	}

	
	
}
