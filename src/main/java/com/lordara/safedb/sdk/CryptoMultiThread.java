/*
 * Worker thread that encrypts or decrypts dataList from startIndex up to but not including
 * endIndex through SafeDBSessionManager, then passes the resulting list to
 * CryptoMultiThreadManager under threadIndex. The first constructor handles one column of byte[]
 * or String values with the ENC or DEC flag. The second handles rows of String[] with several
 * columns, for ENC_METRIX and any other flag.
 */
package com.lordara.safedb.sdk;

import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.manager.CryptoMultiThreadManager;

import java.util.ArrayList;

public class  CryptoMultiThread extends Thread {
	
	private String safeDBUserID;
	private String table;
	private String column;
	private int startIndex;
	private int endIndex;
	private int threadIndex;
	private String flagStr;
	private ArrayList dataList;
	private SafeDBSessionManager safedbAccess;
	private CryptoMultiThreadManager cryptoMultiThreadManager;
	private String[] safedbColumns;
	/**
	 * Row positions to process; safedbColumns[j] names the column for position
	 * encryptColumnNums[j], so it needs at least as many entries.
	 */
	private int[] encryptColumnNums;
	
	
	/**
	 * Leaves safedbColumns and encryptColumnNums null, so it only works with ENC or DEC; a matrix
	 * flag would fail on encryptColumnNums.length.
	 */
	public CryptoMultiThread(int startIndex, int endIndex, int threadIndex, String safeDBUserID, String table, String column, ArrayList dataList, SafeDBSessionManager safedbAccess, CryptoMultiThreadManager cryptoMultiThreadManager, String flagStr){
        this.safeDBUserID = safeDBUserID;
        this.table = table;
        this.column = column;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.threadIndex = threadIndex;
        this.dataList = dataList;
        this.safedbAccess = safedbAccess;
        this.cryptoMultiThreadManager = cryptoMultiThreadManager;
        this.flagStr = flagStr;
    }
	
	
	/**
	 * Leaves column null, for use with ENC_METRIX or a decrypt-matrix flag.
	 */
	public CryptoMultiThread(int startIndex, int endIndex, int threadIndex, String safeDBUserID, String table, String[] safedbColumns, int[] encryptColumnNums, ArrayList dataList, SafeDBSessionManager safedbAccess, CryptoMultiThreadManager cryptoMultiThreadManager, String flagStr){
        this.safeDBUserID = safeDBUserID;
        this.table = table;
        this.safedbColumns = safedbColumns;
        this.encryptColumnNums = encryptColumnNums;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.threadIndex = threadIndex;
        this.dataList = dataList;
        this.safedbAccess = safedbAccess;
        this.cryptoMultiThreadManager = cryptoMultiThreadManager;
        this.flagStr = flagStr;
    }

	/**
	 * A null flagStr throws NullPointerException here before any result is stored.
	 */
	public synchronized void run(){
		
		ArrayList returnList = null;
		if(flagStr.equals("ENC") || flagStr.equals("DEC"))
		{
			if(flagStr.equals("ENC"))
				returnList = this.getEncryptList();
			else
				returnList = this.getDecryptList();
		}
		else
		{
			// Any flag other than ENC, DEC or ENC_METRIX, such as DEC_METRIX, falls through to
			// matrix decryption.
			if(flagStr.equals("ENC_METRIX"))
				returnList = this.getEncryptMetrixList();
			else
				returnList = this.getDecryptMetrixList();
		}
		
		// Called once per thread, after the whole slice is done.
		cryptoMultiThreadManager.setCryptValueMap(threadIndex, returnList);
    }
	
	private ArrayList getDecryptMetrixList(){
		ArrayList returnList = new ArrayList();
		// For startIndex 0 and endIndex 3, rows 0, 1 and 2 are copied and returned even when some
		// cells fail.
		for(int i = startIndex; i < endIndex; i++){
			String[] lineArray = (String[])dataList.get(i);
			// Works on a copy so the shared row in dataList is not changed; a shallow copy is
			// enough because cells are immutable Strings.
			String[] cloneArray = lineArray.clone();
			for(int j=0; j < encryptColumnNums.length; j++){
				String decryptStr = cloneArray[encryptColumnNums[j]];
				// Ciphertext turns into bytes with the platform charset; a null cell throws
				// NullPointerException, which is not caught, so the thread ends without storing a
				// result.
				byte[] encryptedBytes = decryptStr.getBytes();
				try {
					String temp = new String(safedbAccess.decrypt(safeDBUserID, table, safedbColumns[j], encryptedBytes));
					cloneArray[encryptColumnNums[j]] = temp;
				} catch (SafeDBSDKException e) {
					// A failed cell is set to null, as in getEncryptMetrixList, and the row is still
					// added.
					e.printStackTrace();
					cloneArray[encryptColumnNums[j]] = null;
				}
			}
			returnList.add(cloneArray);
		}
		return returnList;
	}
	
	private ArrayList getEncryptList(){
		ArrayList returnList = new ArrayList();
		for(int i = startIndex; i < endIndex; i++){
			String plain = null;
			// Elements of any other type leave plain null and then fail the byte[] cast with
			// ClassCastException.
			if(dataList.get(i) instanceof byte[])
			{
				plain = new String((byte[])dataList.get(i));
			}
			else if (dataList.get(i) instanceof String)
			{
				plain = dataList.get(i).toString();
			}
			// String 원소는 바이트로 변환해서 암호화
			byte[] plainBytes = (dataList.get(i) instanceof String) ? plain.getBytes() : (byte[])dataList.get(i);
			try {
				// Ciphertext bytes are stored as a String in the platform default charset.
				returnList.add(new String(safedbAccess.encrypt(safeDBUserID, table,column,plainBytes)));
			} catch (SafeDBSDKException e) {
				// A failed value is added as null, so the list keeps endIndex - startIndex
				// entries and later positions stay aligned.
				e.printStackTrace();
				returnList.add(null);
			}
		}
		return returnList;
	}
	
	private ArrayList getEncryptMetrixList(){
		ArrayList returnList = new ArrayList();
		for(int i = startIndex; i < endIndex; i++){
			String[] lineArray = (String[])dataList.get(i);
			String[] cloneArray = lineArray.clone();
			for(int j=0; j < encryptColumnNums.length; j++){
				String encryptStr = cloneArray[encryptColumnNums[j]];
				byte[] plainBytes = encryptStr.getBytes();
				try {
					String temp = new String(safedbAccess.encrypt(safeDBUserID, table, safedbColumns[j], plainBytes));
					cloneArray[encryptColumnNums[j]] = temp;
				} catch (SafeDBSDKException e) {
					e.printStackTrace();
					cloneArray[encryptColumnNums[j]] = null;
				}
			}
			returnList.add(cloneArray);
		}
		return returnList;
	}
	
	private ArrayList getDecryptList(){
		ArrayList returnList = new ArrayList();
		for(int i = startIndex; i < endIndex; i++){
			// Every element in the range must be a byte[]. Failed values are added as null, as in
			// getEncryptList.
			byte[] plainBytes = (byte[])dataList.get(i);
			try {
				// The plaintext bytes become a String in the platform default charset.
				returnList.add(new String(safedbAccess.decrypt(safeDBUserID, table,column,plainBytes)));
			} catch (SafeDBSDKException e) {
				e.printStackTrace();
				returnList.add(null);
			}
		}
		return returnList;
	}

}
