/*
 * Splits an encryption or decryption job into index ranges and starts one CryptoMultiThread worker
 * per range. The "ENC" and "DEC" flags use the single-column worker; any other flag uses the
 * multi-column worker. Each worker gets this manager and reports its results through
 * setCryptValueMap, keyed by its position in the range arrays.
 */
package com.lordara.safedb.sdk.manager;

import com.lordara.safedb.sdk.CryptoMultiThread;
import com.lordara.safedb.sdk.SafeDBSessionManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class CryptoMultiThreadManager extends Thread{
	private String safeDBUserID;
	private String table;
	private String column;
	private int startIndexs[];
	private int endIndexs[];
	private ArrayList plainDataList;
	private SafeDBSessionManager safedbAccess;
	/**
	 * Collects worker results, keyed by the thread index as a String, for example "0" and "1";
	 * Hashtable synchronizes each put.
	 */
	private Hashtable cryptValueMap;
	private String flagStr; 
	private int encryptColumnNums[];
	private String safedbColumns[];
	
	/**
	 * Single-column form; safedbColumns and encryptColumnNums stay null, so it is meant for the
	 * "ENC" or "DEC" flags.
	 */
	public CryptoMultiThreadManager(String safeDBUserID, String table, String column, int startIndexs[], int endIndexs[], ArrayList plainDataList, SafeDBSessionManager safeDBAccess, String flagStr){
		this.safeDBUserID = safeDBUserID ;
		this.table = table;
		this.column = column;
		this.startIndexs = startIndexs;
		this.endIndexs = endIndexs;
		this.plainDataList = plainDataList;
		this.safedbAccess = safeDBAccess ;
		this.flagStr = flagStr;
		cryptValueMap = new Hashtable() ;
	}
	/**
	 * Multi-column form; column stays null, so it is meant for flags other than "ENC" and "DEC".
	 */
	public CryptoMultiThreadManager(String safeDBUserID, String table, String safedbColumn[],int encryptColumnNums[], int startIndexs[], int endIndexs[], ArrayList plainDataList, SafeDBSessionManager safeDBAccess, String flagStr){
		this.safeDBUserID = safeDBUserID ;
		this.table = table;
		this.safedbColumns = safedbColumn;
		this.encryptColumnNums = encryptColumnNums;
		this.startIndexs = startIndexs;
		this.endIndexs = endIndexs;
		this.plainDataList = plainDataList;
		this.safedbAccess = safeDBAccess ;
		this.flagStr = flagStr;
		cryptValueMap = new Hashtable() ;
	}
	/**
	 * Starts one worker per entry of startIndexs, pairing it with endIndexs at the same position,
	 * and returns without waiting for the workers to finish.
	 */
	public void run(){
		for(int i=0;i<startIndexs.length;i++){
			if(flagStr.equals("ENC") || flagStr.equals("DEC")){
				CryptoMultiThread multiThread = new CryptoMultiThread(startIndexs[i], endIndexs[i], i, safeDBUserID, table, column, plainDataList, safedbAccess, this, flagStr) ;
				multiThread.start();
			}else{
				CryptoMultiThread multiThread = new CryptoMultiThread(startIndexs[i], endIndexs[i], i, safeDBUserID, table, safedbColumns, encryptColumnNums, plainDataList, safedbAccess, this,flagStr) ;
				multiThread.start() ;
			}
		}
	}
	
	/**
	 * Returns the live map, so entries can keep arriving after a caller reads it.
	 */
	public Hashtable getCryptValueMap(){
		return cryptValueMap;
	} 
	
	/**
	 * Called by each worker; a repeated threadIndex replaces the earlier list.
	 */
	public synchronized void setCryptValueMap(int threadIndex, ArrayList list){
		cryptValueMap.put(String.valueOf(threadIndex), list);
	}
 }
