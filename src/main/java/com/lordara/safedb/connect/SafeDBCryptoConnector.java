/*
 * Logs a caller in to a key daemon over a socket, then encrypts or decrypts column values locally
 * using the keys and flags in each access object's policy map. login picks a daemon from the pool,
 * starting at an index derived from the current thread. It sends a length-prefixed request, parses
 * the reply and keeps the resulting policy map in the inherited authorityInfos field. encDecrypt
 * applies a chain of optional steps per policy: a partial-range cut, a 4-byte random prefix, the
 * cipher, an appended SHA-1 digest, a SHA-1 integrity trailer and Base64, and undoes them in
 * reverse on decryption. CheckEncrypted and integerToStringFormat help with the trailer check and
 * the 4-digit length field of partial encryption.
 */
package com.lordara.safedb.connect;

import com.lordara.core.util.Base64Util;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.safedb.ConnectInfo;
import com.lordara.safedb.CrypticInfo;
import com.lordara.safedb.SafeDBAccess;
import com.lordara.safedb.SafeDBConfigManager;
import com.lordara.safedb.client.dbmap.AuthorityInfo;
import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.crypto.SafeDBCrypto;
import com.lordara.safedb.crypto.SafeDBCryptoException;
import com.lordara.safedb.logger.SafeDBLogger;
import com.lordara.safedb.util.Util;

import java.io.IOException;
import java.net.SocketException;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * Relies on fields of the connector base (scm, connInfo, authorityInfos, logger, cmdSize,
 * lengthSize, delimNum, crypto_module_type); login writes connInfo and authorityInfos, and
 * encDecrypt reads connInfo for its log lines.
 */
public class SafeDBCryptoConnector extends SafeDBConnectorIF {

	/**
	 * Returns the policy map parsed from the daemon's reply. A null id, password or token is
	 * rejected before any connection is made, and every failure, checked or not, is rethrown as
	 * the general exception with its cause attached.
	 */
	public HashMap login(Object classObject, String id, String password, String token) throws SafeDBException {
		
		int total_len = 0;
		// Command byte 5 marks a login request; the same 5 is handed to parse so the reply is read
		// as a login reply.
		byte cmd = 5;
		String account = null;
		// The account field is always this fixed value and is sent right after the token.
		account = "LORDARA";
		SafeDBSocketAC socket = null;
		
		try{
			// The caller object's class name and class file path are sent along with the
			// credentials, so they are stored before the request is built.
			this.className = this.getClassName(classObject);
			this.classFilePath = this.getClassFilePath(classObject);
			
			if(id != null && password != null && token !=null){
				
				// toUpperCase makes the comparison case-insensitive, so "java" also registers the
				// provider; Security.addProvider skips a provider whose name is already installed,
				// so repeated logins do not add duplicates.
				if(SafeDBConfigManager.getCryptoModuleType().toUpperCase().equals("JAVA")){
					LordaraProvider lordara = new LordaraProvider();
					Security.addProvider(lordara);
				}
					
				// Sums the command byte and each length field plus string byte length; the total
				// serves only the debug log below and is not sent. For example, an id of "ab" adds
				// lengthSize + 2 bytes.
				total_len = cmdSize + lengthSize + id.getBytes().length + lengthSize+ password.getBytes().length +
							lengthSize + token.getBytes().length + lengthSize + account.getBytes().length + lengthSize + className.getBytes().length + lengthSize + classFilePath.getBytes().length;

				
				// Password and token are masked in the log; only their byte lengths are printed.
				if (scm.isDoDebug()) {
					String []pl = GetProviderList();
					
					if (pl != null) {
						for(int pli = 0; pli < pl.length; pli++) {
							logger.debug("[" + pli + "][" + pl[pli] + "]" );
						}
					}
					else {
						logger.debug("Provider list is null");
					}
					
					logger.debug("");
					logger.debug("****** LOGIN REQ INFORMATION(START) *****");
					logger.debug("REQ TOTAL_LEN : " + total_len + " bytes");
					logger.debug("SafeID : " + id + "(" + id.getBytes().length + " bytes" + ")");
					logger.debug("PASSWORD : " + "********" + "(" + password.getBytes().length + " bytes"  + ")");
					logger.debug("TOKEN : " + "********" + "(" + token.getBytes().length + " bytes"  + ")");
					logger.debug("ACCOUNT : " + account + "(" + account.getBytes().length + " bytes"  + ")");					
					logger.debug("className : " + className + "(" + className.getBytes().length + " bytes" + ")");
					logger.debug("classFilePath : " + classFilePath + "(" + classFilePath.getBytes().length + " bytes" + ")");
					logger.debug("****** LOGIN REQ INFORMATION(END) *****");
					logger.debug("");
				}
				
				// cnt counts connection attempts that failed; index is the pool slot being tried.
				int cnt = 0;
				int ranNum = 0;
				int index = 0;
				// A start slot is drawn only when no daemon is chosen yet, so different threads
				// spread across the pool while a connector that already has connInfo keeps using
				// it.
				if(connInfo == null){
					int tempRanNum = 0;
					// Java's % keeps the sign of the hash code, so a negative remainder is made
					// positive: hash code -7 with delimNum 3 gives -1, which becomes slot 1.
					tempRanNum = Thread.currentThread().hashCode()%delimNum;
					
					if(tempRanNum < 0){
						ranNum = java.lang.Math.abs(tempRanNum);
					}else{ 
						ranNum = tempRanNum;
					}				
					
					index =  ranNum;					
					logger.debug("ranNum:" + ranNum);
				}
				// Each pass tries one daemon. The loop ends with an error once cnt reaches the
				// pool's connect count, or with break after a reply has been parsed.
				while (true) {
					if(connInfo == null){
						// Once index has run past the last slot, it wraps to 0; starting at slot 2
						// of a 3-entry pool therefore tries slots 2, 0 and 1.
						if (cnt < scm.getConnectCount() && index == scm.getConnectCount()) {
							index = 0;
							ConnectInfo tempConnInfo = (ConnectInfo) scm.getConnectInfoPool().get(index);
					
							connInfo = tempConnInfo;
						}
						else if(cnt < scm.getConnectCount()){
							ConnectInfo tempConnInfo = (ConnectInfo) scm.getConnectInfoPool().get(index);
					
							connInfo = tempConnInfo;
						}
						else if (cnt == scm.getConnectCount()){
							throw new SafeDBConnectException("There is not keydaemon to connect. Check keydaemon's information");
						}
					}

					// Also stops a connInfo that was already set from being tried again after all
					// attempts are used.
					if (cnt == scm.getConnectCount()) {
						logger.debug("cnt is " + cnt);
						throw new SafeDBConnectException("There is not keydaemon to connect. Check keydaemon's information");
					}
					
					byte[] tempBody = null;
					byte[] tempRevCmd = null;
					try{
						logger.debug("/cnt:" + cnt + "/DaemonIP:" + connInfo.getDaemon_ip() + "/Port:" + connInfo.getDaemon_port());
						// Socket type 0 builds a socket that also takes the configured path from
						// scm, and type 1 builds a plain socket; any constructor exception moves
						// on to the next daemon.
						if(scm.getSockettype()==0){
							socket = new INISAFENetSocket(scm.getINISAFENetCNFPath(), connInfo.getDaemon_ip(), connInfo.getDaemon_port());
						}else if(scm.getSockettype()==1){
							socket = new PlainSocket(connInfo.getDaemon_ip(), connInfo.getDaemon_port());
						}
					}catch (Exception e) {
						// try the next key daemon
						cnt +=1;
						index +=1;
						connInfo = null;
						continue;
					}


					// The read timeout comes from the chosen daemon's pool entry.
					socket.setSoTimeout(connInfo.getTimeOut());
					socket.setSoLinger(true,0);
			
					if (socket != null) {
						socket.InitRWStream();
					}
			
					// A handshake failure is not retried on another daemon; it ends the login with
					// an error.
					try{
						socket.startHandshake();
					}catch (INISAFENetException ie) {
						throw new SafeDBConnectException("INISAFENET Handshake FAIL", ie);
					}catch (Exception e) {
						throw new SafeDBConnectException("Handshake FAIL", e);
					}
			
							//SEND COMMAND		
							socket.WriteByte(cmd);
				
							//write id
							socket.WriteInt(id.getBytes().length);
							// The request is command byte 5 followed by id, password, token,
							// account, className and classFilePath, each written as an int byte
							// length and then the string; the daemon reads the fields in this
							// order.
							socket.WriteString(id);
				
							//write password
							socket.WriteInt(password.getBytes().length);
							socket.WriteString(password);
				
							//write token
							socket.WriteInt(token.getBytes().length);
							socket.WriteString(token);
							
							//write account
							socket.WriteInt(account.getBytes().length);
							socket.WriteString(account);

							//write className
							socket.WriteInt(className.getBytes().length);
							socket.WriteString(className);

							//write classFilePath
							socket.WriteInt(classFilePath.getBytes().length);
							socket.WriteString(classFilePath);
							
							
							// The flush pushes the buffered request out before the blocking read
							// of the reply.
							socket.FlushWriteStream();
							logger.debug("Write end");
							//read response
							byte[] total = null;
							// The reply is a length followed by that many bytes; the whole body
							// goes to parse, whose third argument is the reply command taken from
							// the body's first byte.
							int totalLen = socket.ReadLen();
							logger.debug("Read Total Len : " + totalLen);
							total = socket.ReadNBytes(totalLen);
							
							tempBody = new byte[totalLen];
							System.arraycopy(total, 0, tempBody, 0, totalLen);
							
							tempRevCmd = new byte[cmdSize];
							System.arraycopy(tempBody, 0, tempRevCmd, 0, 1);
			
							Object result = parse(tempBody, 5, tempRevCmd[0]);
							
							// An error result clears the stored map, logs a failure notice and
							// throws. A map result replaces authorityInfos. Any other result
							// leaves authorityInfos as it was and still leaves the loop.
							if (result instanceof ErrorInfo) {
								authorityInfos = null;
								logger.info("[" + id + "]" + " login failure.");
								SafeDBLogger.Notice("[LOGIN][REQT|FAIL||" + SafeDBLogger.hostip + ":" + "$" + connInfo.getDaemon_ip() + ":" + connInfo.getDaemon_port() + "$" + id + ":" + "$::::$$:]");
								throw new SafeDBConnectException("LOGIN FAIL with (" + id + ")");
							} else if (result instanceof HashMap) {
								authorityInfos = (HashMap) result;
								logger.info("[" + Thread.currentThread().getName() + id + "]" + " login success.");
								SafeDBLogger.Notice("[LOGIN][REQT|SUCC||" + SafeDBLogger.hostip + ":" + "$" + connInfo.getDaemon_ip() + ":" + connInfo.getDaemon_port() + "$" + id + ":" + "$::::$$:]");
							}
							break;
				}//while end	 
			}
			else{
				SafeDBLogger.Error("[LOGIN][REQT|NULL||" + SafeDBLogger.hostip + ":" + "$" + ":" + "$" + id + ":" + "$::::$$:]");
				throw new SafeDBConnectException("Check id or password or token");
			}
			
		}catch(INISAFENetException e){
			throw new SafeDBException("SafeDB LOGIN FAIL", e);
		}catch(SafeDBConnectException e){
			throw new SafeDBException("SafeDB LOGIN FAIL", e);
		}catch(SocketException e){
			e.printStackTrace();
			throw new SafeDBException("SafeDB LOGIN FAIL", e);
		}
		catch(IOException e){
			throw new SafeDBException("SafeDB LOGIN FAIL", e);
		}
		catch(Exception e){
			throw new SafeDBException("SafeDB LOGIN FAIL", e);
		}finally{
			// The socket is closed on every path; an IOException while closing is raised as its
			// own login error, which takes the place of any exception already propagating.
			if(socket != null){
				try{
					socket.CloseRWStream();
					socket.close();
				}catch (IOException ie) {
					throw new SafeDBException("SafeDB LOGIN FAIL - LOGIN_FINAL_SOCKET", ie);
				}
			}
		}
			
		// Returns the inherited field, so the same map stays on the connector after the call.
		return authorityInfos;

	}
	
	/**
	 * Tells whether data already carries the trailer that encDecrypt appends. It Base64-decodes
	 * the data, treats the last 20 bytes as a SHA-1 digest of the bytes before them and compares.
	 * For a decoded length of 52, bytes 0 to 31 are hashed and checked against bytes 32 to 51. A
	 * decoded length of 20 or less, a decode error or a crypto error all give false.
	 */
	private boolean CheckEncrypted(byte[] data){
		boolean rtnValue = false;
		try {
			byte[] b64 = Base64Util.decode(data);
			int p_l = b64.length - 20;
			
			if(p_l > 0){
				byte[] t_d = new byte[p_l];
				byte[] md5d1 = new byte[20];
				
				
				System.arraycopy(b64, 0, t_d, 0, p_l);
				System.arraycopy(b64, p_l, md5d1, 0, 20);
				byte[] md5d2 = new SafeDBCrypto(crypto_module_type).SHA1(t_d);
				
				if(Arrays.equals(md5d1, md5d2)){
					rtnValue = true;
				}
			}
		} 
		catch (IOException e) {
		
		} 
		catch (SafeDBCryptoException e) {
		
		}
		return rtnValue;
	}
	
	/**
	 * Left-pads to the 4-digit length field used by partial encryption: 7 becomes "0007" and 123
	 * becomes "0123". Values of 1000 or more keep all their digits, so 12345 yields five
	 * characters, and a negative number takes the first branch, so -5 yields "000-5".
	 */
	public String integerToStringFormat(int x){
		String sfm = null;
		if(x < 10){
			sfm = "000" + Integer.toString(x);
		}
		else if(x < 100){
			sfm = "00" + Integer.toString(x);
		}
		else if(x < 1000){
			sfm = "0" + Integer.toString(x);
		}
		else{
			sfm = Integer.toString(x);
		}
		
		return sfm;
	}
	
	/**
	 * Looks up each value's policy under table plus column in the matching access object's map.
	 * reqType 6 encrypts, 7 decrypts, and any other value only runs the policy checks. Both arrays
	 * must be the same length. resultCrypticInfo is the very array passed in, so results overwrite
	 * the caller's data in place and that same array is returned. Crypto exceptions are logged and
	 * rethrown wrapped with the policy name.
	 */
	public CrypticInfo[] encDecrypt(SafeDBAccess[] safeDBAccesses, CrypticInfo[] cryptInfos, int reqType) throws SafeDBException {
		
		CrypticInfo[] resultCrypticInfo = null;
		SafeDBAccess[] requestSafeDBAccess = safeDBAccesses;
		int num = 0;
		byte cmd = (byte) reqType;
		String table = null;
		String column = null;

		Vector temp = new Vector();
		
		String[] partEncData = new String[3];
		// These buffers are reused on every iteration; each value overwrites the slots it needs.
		String[] partDecData = new String[4];		
		String oriDecData = null;
		
		num = cryptInfos.length;
		
		
		if (requestSafeDBAccess.length != cryptInfos.length) {
			throw new SafeDBException("Check SafeDBAccess's length or CrypticInfo's length");
		}
		
		try {
			
			resultCrypticInfo = cryptInfos;
			
			for(int i = 0; i < cryptInfos.length; i++) {
				
				table = cryptInfos[i].getTable();
				column = cryptInfos[i].getColumn();
				CrypticInfo tempCrypticInfo = new CrypticInfo(table, column);
				
				AuthorityInfo authorityInfo = null;
			
				// The key is the table and column strings joined with no separator.
				authorityInfo = (AuthorityInfo) requestSafeDBAccess[i].getAuthorityInfos().get(table + column);
				
				if(authorityInfo == null) {
					if (reqType == 6) {
						SafeDBLogger.Notice("[ENCRYPT][REQT|POLI||" + SafeDBLogger.hostip + ":" + "$" + ":" + "$" + requestSafeDBAccess[i].getId() + ":" + "$" + requestSafeDBAccess[i].getDbms_ip() + ":" + requestSafeDBAccess[i].getDbms_port() + ":" + requestSafeDBAccess[i].getDbms_sid()+ ":" + table + ":" + column + "$" + "$" + num + ":" + i + "]");
					} else {
						SafeDBLogger.Notice("[DECRYPT][REQT|POLI||" + SafeDBLogger.hostip + ":" + "$" + ":" + "$" + requestSafeDBAccess[i].getId() + ":" + "$" + requestSafeDBAccess[i].getDbms_ip() + ":" + requestSafeDBAccess[i].getDbms_port() + ":" + requestSafeDBAccess[i].getDbms_sid()+ ":" + table + ":" + column + "$" + "$" + num + ":" + i + "]");
					}
					
					throw new SafeDBException("Encrypt/Decrypt Fail. Policy[" + table + "/" + column + "] Check requested Policy Name. ");
				}
				
				// Both windows are exclusive: a current date equal to either bound fails, and a
				// policy whose from and to values are equal is always rejected. Date and time are
				// checked independently, so the time window applies on every permitted day.
				if(authorityInfo.doCheckValidPeriod()){
					int currentDate = com.lordara.safedb.util.Util.getCurrentDate();
					int currentTime = com.lordara.safedb.util.Util.getCurrentTime();
	
					if (!(	authorityInfo.getValidFromDate() != authorityInfo.getValidToDate()
							&& currentDate > authorityInfo.getValidFromDate()
							&& currentDate < authorityInfo.getValidToDate()))
						throw new SafeDBException("Encrypt/Decrypt Fail. Policy[" + table + "/" + column + "] Date authority is not valid");
	
					if (!(	authorityInfo.getValidFromTime() != authorityInfo.getValidToTime()
							&& currentTime > authorityInfo.getValidFromTime()
							&& currentTime < authorityInfo.getValidToTime()))
						throw new SafeDBException("Encrypt/Decrypt Fail. Policy[" + table + "/" + column + "] Time authority is not valid");
				}
				
				// Encrypt
		        if(cmd == 6){
		           
		           // Check PriviledgeInfo
		           if(!authorityInfo.doCheckFlag(1))
		              throw new SafeDBException("Encrypt/Decrypt Fail. Check Priviledge");
		           SafeDBLogger.Notice("[ENCRYPT][REQT|DODO||" + SafeDBLogger.hostip + ":" + "$" 
		        	+ connInfo.getDaemon_ip() + ":" + connInfo.getDaemon_port() + "$" + requestSafeDBAccess[i].getId() + ":"  + "$" 
		        	+ requestSafeDBAccess[i].getDbms_ip() + ":" + requestSafeDBAccess[i].getDbms_port() + ":" + requestSafeDBAccess[i].getDbms_sid()+ ":" + table + ":" + column + "$" + "$" + num + ":" + "]");
		           CrypticInfo[] resultInfo = null;
		          
		           SafeDBCrypto crypto = new SafeDBCrypto(crypto_module_type);
		           String algorithm = authorityInfo.getAlgorithm();
		           byte[] encData = null;
			       String oriEncData = new String(cryptInfos[i].getData());
			       // Positions are 1-based and the end is inclusive. With start 3, end 6 and
			       // "ABCDEFGH", the prefix is "AB", the middle "CDEF" is the only part encrypted,
			       // and the suffix is "GH". An end at or past the length takes the middle to the
			       // end and leaves the suffix empty, and a value shorter than start is copied
			       // through unchanged.
			       if( authorityInfo.doCheckPartEnc()) {
			    	   oriEncData = new String(cryptInfos[i].getData());
			    	   
			    	   if (oriEncData.length() < authorityInfo.getPartEncIndexStart()) {
			    		   resultCrypticInfo[i].setData(oriEncData.getBytes());
			    		   // A placeholder is still added to temp so that temp's positions keep
			    		   // matching i.
			    		   temp.add(tempCrypticInfo);
			    		   continue;
			    	   }
			    	   else {
			    		   partEncData[0] = oriEncData.substring(0, authorityInfo.getPartEncIndexStart()-1);
			    		   
			    		   if (authorityInfo.getPartEncIndexEnd() < oriEncData.length()) {
				    		   partEncData[1] = oriEncData.substring(authorityInfo.getPartEncIndexStart()-1, authorityInfo.getPartEncIndexEnd());
				    		   partEncData[2] = oriEncData.substring(authorityInfo.getPartEncIndexEnd(), oriEncData.length());
				    	   }
				    	   else {
				    		   partEncData[1] = oriEncData.substring(authorityInfo.getPartEncIndexStart()-1, oriEncData.length());
				    		   partEncData[2] = "";
				    	   }
			    		   cryptInfos[i].setData(partEncData[1].getBytes());
			    	   }

			       }
			       
		           // With this flag, a value that CheckEncrypted already accepts is passed through
		           // unchanged, so it is not wrapped a second time. Otherwise the output gets a
		           // SHA-1 trailer over the whole encrypted block, which is exactly what
		           // CheckEncrypted tests for.
		           if(authorityInfo.doCheckDoubleEncrypt()){
		        	   if(CheckEncrypted(cryptInfos[i].getData())){
		        		   encData = cryptInfos[i].getData();
		               }
		        	   else{

		        		   // Four random bytes are prepended before the cipher runs, so equal
		        		   // plaintexts give different outputs; decryption drops them again.
		        		   if (authorityInfo.doCheckRandEncrypt())
		        		   {
		        			   byte[] oriData = cryptInfos[i].getData();
		        			   byte[] randData = Util.getRandByte(4);
		        					    										
		        			   byte[] byteArr = new byte[oriData.length +randData.length];
		        					    											
		        			   System.arraycopy(randData, 0, byteArr, 0, randData.length);
		        			   System.arraycopy(oriData, 0, byteArr, randData.length, oriData.length);

		        			   cryptInfos[i].setData(byteArr);		        										
		        		   }

		        		   byte[] tmpData = crypto.encrypt(algorithm, cryptInfos[i].getData(), authorityInfo.getKey(), authorityInfo.getIv());
		 					    
		        		   // The digest covers the plaintext as it was encrypted, random prefix
		        		   // included, and is placed after the ciphertext. The layout is
		        		   // ciphertext, then the optional 20-byte digest, then the 20-byte
		        		   // trailer, all Base64-encoded.
		        		   if (authorityInfo.doCheckMessageDigest())
		        		   {
		        			   byte[] MDData = crypto.SHA1(cryptInfos[i].getData());
		        			   byte[] teMDData = new byte[tmpData.length + MDData.length];
		        			   System.arraycopy(tmpData, 0, teMDData, 0, tmpData.length);
		        			   System.arraycopy(MDData, 0, teMDData, tmpData.length, MDData.length);
		        			   tmpData = null;
		        			   tmpData = new byte[teMDData.length];
		        			   System.arraycopy(teMDData, 0, tmpData, 0, teMDData.length);
		        		   }

		        		   byte[] sha1Data = crypto.SHA1(tmpData);
		        		   byte[] teData = new byte[tmpData.length + sha1Data.length];
		        		   System.arraycopy(tmpData, 0, teData, 0, tmpData.length);
		        		   System.arraycopy(sha1Data, 0, teData, tmpData.length, sha1Data.length);

		        		   try {
				
		        			   encData = Base64Util.encode(teData, false);
		        		   }
		        		   catch (Exception e) {
		        			   throw new SafeDBCryptoException("Base64 Encode error.");
		        		   }
		        	   }
		           }
		           else{
		        	   // Same random-prefix, cipher and digest steps as the branch above, but with
		        	   // no trailer, so output is ciphertext plus optional digest, Base64-encoded.
		        	   if (authorityInfo.doCheckRandEncrypt())
					    {
					    	byte[] oriData = cryptInfos[i].getData();
					    	byte[] randData = Util.getRandByte(4);
					    										
					    	byte[] byteArr = new byte[oriData.length +randData.length];
					    											
					    	System.arraycopy(randData, 0, byteArr, 0, randData.length);
					    	System.arraycopy(oriData, 0, byteArr, randData.length, oriData.length);
					    	
					        cryptInfos[i].setData(byteArr);
					        
					    }
		        	   
		        	   byte[] tmpData = crypto.encrypt(algorithm,  cryptInfos[i].getData(), authorityInfo.getKey(), authorityInfo.getIv());
		 					    
					    if (authorityInfo.doCheckMessageDigest())
					    {
					    	byte[] MDData = crypto.SHA1(cryptInfos[i].getData());
					    	byte[] teMDData = new byte[tmpData.length + MDData.length];
					 					    	
					    	System.arraycopy(tmpData, 0, teMDData, 0, tmpData.length);
					    	System.arraycopy(MDData, 0, teMDData, tmpData.length, MDData.length);
					    										
					    	tmpData = null;
					    										
					    	tmpData = new byte[teMDData.length];
					    	System.arraycopy(teMDData, 0, tmpData, 0, teMDData.length);
					    }
					 					    														    										
					    byte[] teData = new byte[tmpData.length];
					    System.arraycopy(tmpData, 0, teData, 0, tmpData.length);
		 									    								
					    try
					    {
		        	       encData = Base64Util.encode(teData, false);
					    }
					    catch (Exception e)
					    {
					       throw new SafeDBCryptoException("Base64 Encode error.");
					    }
					 }
		           
		           // Rebuilds the value as prefix, the 4-digit length of the Base64 text, that
		           // text, and the suffix; for example "AB" + "0024" + 24 characters + "GH". The
		           // length field lets decryption find where the encrypted part ends.
		           if(authorityInfo.doCheckPartEnc()) {
		        	   String tmpEncData = new String(encData);
		        	   StringBuffer comEncData = new StringBuffer();
		        	   
		        	   if (oriEncData.length() < authorityInfo.getPartEncIndexStart()) {
		        		   tempCrypticInfo.setData(oriEncData.toString().getBytes());
		        	   }
		        	   else{
		        		   comEncData.append(partEncData[0]);
			        	   comEncData.append(integerToStringFormat(tmpEncData.length()));
			        	   comEncData.append(tmpEncData);
			        	   comEncData.append(partEncData[2]);
			        	   
			        	   tempCrypticInfo.setData(comEncData.toString().getBytes());
		        	   }
		        	   
		           }
		           else{
		        	   tempCrypticInfo.setData(encData);
		           }
		           temp.add(tempCrypticInfo);
		           
		           // resultInfo is rebuilt from temp on every iteration; because each earlier
		           // index added exactly one entry, resultInfo[i] is the entry just added.
		           resultInfo = new CrypticInfo[temp.size()];
		           
		           for(int j = 0; j<temp.size();j++) {
		        	   resultInfo[j] = (CrypticInfo)temp.get(j);
		           }
		           
		           if(resultInfo[i].getErrorCode() != null){
		        	   throw new SafeDBException("Encrypt/Decrypt Fail. Policy[" + table + "/" + column + "]");
		           }
		           // Writes into the input array's entry, which is also the returned array.
		           resultCrypticInfo[i].setData(resultInfo[i].getData());
		           
		           if (resultInfo[i].getData() == null) {         	           
		        	   SafeDBLogger.Notice("[ENCRYPT][REQT|FAIL||" + SafeDBLogger.hostip + ":" + "$" 
		        			   + connInfo.getDaemon_ip() + ":" + connInfo.getDaemon_port() + "$" + ":" + "$" + ":" + ":" + ":" 
		        			   + ":" + "$" + "RESULT is NULL" + "$" +  num + ":" + i + "]");
		           } 
		           else {
		        	   SafeDBLogger.Notice("[ENCRYPT][REQT|SUCC||" + SafeDBLogger.hostip + ":" + "$" 
		        			   + connInfo.getDaemon_ip() + ":" + connInfo.getDaemon_port() + "$" + ":" + "$" + ":" + ":" + ":" 
		        			   + ":" + "$" + "$" +  num + ":" + i + "]");
		           }
		        }
		        // Decrypt
		        else if(cmd == 7){
		          
		           // Check PriviledgeInfo
		           if(!authorityInfo.doCheckFlag(2))
		              throw new SafeDBException("Encrypt/Decrypt Fail. Check Priviledge");
		           
		           SafeDBLogger.Notice("[DECRYPT][REQT|DODO||" + SafeDBLogger.hostip + ":" + "$" 
			        		+ connInfo.getDaemon_ip() + ":" + connInfo.getDaemon_port() + "$" + requestSafeDBAccess[i].getId() + ":" + "$" + requestSafeDBAccess[i].getDbms_ip() + ":" + requestSafeDBAccess[i].getDbms_port()  + ":" + requestSafeDBAccess[i].getDbms_sid()
			        		+ ":" + table + ":" + column + "$" + "$" + num + ":" + "]");
		           
		           
		           
		           // Reads the 4 digits after the prefix as the length of the encrypted text. With
		           // start 3 and "AB0024" plus 24 characters plus "GH", the prefix is "AB", the
		           // length is 24, the encrypted part is characters 6 to 29, and the suffix is
		           // "GH". A value no longer than start is returned unchanged.
		           if (authorityInfo.doCheckPartEnc())
		           {
		        	   oriDecData = new String(cryptInfos[i].getData());
		           	
		        	   if (oriDecData.length() <= authorityInfo.getPartEncIndexStart()){
		        		   resultCrypticInfo[i].setData(oriDecData.getBytes());
		        		   temp.add(tempCrypticInfo);
		        		   continue;
		        	   }
		        	   else
		        	   {
		        		   partDecData[0] = oriDecData.substring(0, authorityInfo.getPartEncIndexStart()-1);
		                	   		
		        		   partDecData[1] = oriDecData.substring(authorityInfo.getPartEncIndexStart()-1, authorityInfo.getPartEncIndexStart()-1+4);
		                		
		        		   // Only crypto exceptions are wrapped below, so a non-numeric length
		        		   // field or a value too short for it surfaces as the runtime exception
		        		   // from parseInt or substring.
		        		   partDecData[2] = oriDecData.substring(authorityInfo.getPartEncIndexStart()-1+4, 4 + (authorityInfo.getPartEncIndexStart()-1) + Integer.parseInt(partDecData[1]));
		                	   
		        		   partDecData[3] = oriDecData.substring(authorityInfo.getPartEncIndexStart()-1 + Integer.parseInt(partDecData[1].toString()) + 4, oriDecData.length());
		                	   
		        		   cryptInfos[i].setData(partDecData[2].getBytes());
		        	   }		        	   		
		           }
		           
		           
		           CrypticInfo[] resultInfo = null;

		           String algorithm = authorityInfo.getAlgorithm();
				
		           byte[] encData;
		           
		           try {
		        	   // Data that does not decode is not output of the encryption branch; the
		        	   // error message quotes the whole original value.
		        	   encData = Base64Util.decode(cryptInfos[i].getData());
		           }
		           catch (Exception e) {
		        	   if (authorityInfo.doCheckPartEnc())
						     throw new SafeDBCryptoException("Base64 DECODE error. Input data isn't encrypted. Please check data [" + oriDecData.length() + "],[" + oriDecData + "].");
		        	   else
		        		   throw new SafeDBCryptoException("Base64 DECODE error. Input data isn't encrypted. Please check data [" + cryptInfos[i].getData().length + "],[" + new String(cryptInfos[i].getData()) + "].");
		           }
		           
		           
		           byte [] decData = null;
		           byte []mdo = null;
		           byte [] MDData = null;

		           // The trailer is cut off without being verified; only sizes are checked. The
		           // decoded data must exceed 20 bytes, and with a digest also present it must
		           // exceed 40.
		           if (authorityInfo.doCheckDoubleEncrypt()) {
		        	   int bl = encData.length - 20;
				    
		        	   if(bl <= 0) {
		        		   throw new SafeDBCryptoException("Request Data is too short. Please check data [" + cryptInfos[i].getData().length + "],[" + new String(cryptInfos[i].getData()) + "].");
		        	   }
				    
		        	   byte[] tmpData = new byte[bl];
				  		    
		        	   System.arraycopy(encData, 0, tmpData, 0, bl);

		        	   // Splits the stored 20-byte digest off the end, leaving only the ciphertext
		        	   // for the cipher.
		        	   if (authorityInfo.doCheckMessageDigest()) {
		        		   int encol = tmpData.length - 20;
		        		   if(encol <= 0) {
		        			   throw new SafeDBCryptoException("Request Data is too short. Please check data [" + cryptInfos[i].getData().length + "],[" + new String(cryptInfos[i].getData()) + "].");
		        		   }
		        		   mdo = new byte[20];
 
		        		   System.arraycopy(tmpData, encol, mdo, 0,  20);
					    											
		        		   byte[] tMD = new byte[encol];
		        		   System.arraycopy(tmpData, 0, tMD, 0, encol);
					    											
		        		   tmpData = null;
								      
		        		   tmpData = new byte[encol];
		        		   System.arraycopy(tMD, 0, tmpData, 0, encol);
		        	   }
							    											
		        	   SafeDBCrypto crypto = new SafeDBCrypto(crypto_module_type);
		        	   decData = crypto.decrypt(algorithm, tmpData, authorityInfo.getKey(), authorityInfo.getIv());

		        	   // Recomputes SHA-1 over the decrypted bytes, random prefix still attached,
		        	   // which matches what encryption hashed; a mismatch rejects the value.
		        	   if (authorityInfo.doCheckMessageDigest()) {
					  
		        		   MDData = crypto.SHA1(decData);
		        		   int len = 20;
		        		   if(!Util.ByteCompare(mdo, len, MDData, len)) {
		        			   throw new SafeDBCryptoException("Decrypt Compare Fail. Please check data [" + cryptInfos[i].getData().length + "],[" + new String(cryptInfos[i].getData()) + "].");
		        		   }
		        	   }
		           }
		           else {
		        	   // Without the trailer, the digest is the last 20 bytes of the decoded data,
		        	   // so it must exceed 20 bytes.
		        	   if (authorityInfo.doCheckMessageDigest()) {
		        		   int encol = encData.length - 20;
		        		   if(encol <= 0) {
		        			   throw new SafeDBCryptoException("Request Data is too short. Please check data [" + cryptInfos[i].getData().length + "],[" + new String(cryptInfos[i].getData()) + "].");	  
		        		   }
		        		   mdo = new byte[20];
					
		        		   System.arraycopy(encData, encol, mdo, 0, 20);
					    											
		        		   byte[]tMD = new byte[encol];
		        		   System.arraycopy(encData, 0, tMD, 0, encol);
            						
		        		   encData = null;
							    											
		        		   encData = new byte[encol];
		        		   System.arraycopy(tMD, 0, encData, 0, encol);
		        	   }
					    										
		        	   SafeDBCrypto crypto = new SafeDBCrypto(crypto_module_type);
		        	   decData = crypto.decrypt(algorithm, encData, authorityInfo.getKey(), authorityInfo.getIv());

		        	   if (authorityInfo.doCheckMessageDigest()) {
					  		    										
		        		   MDData = crypto.SHA1(decData);
		        		   int len = 20;
		        		   if(!Util.ByteCompare(mdo, len, MDData, len))
		        			   throw new SafeDBCryptoException("Decrypt Compare Fail. Please check data [" + cryptInfos[i].getData().length + "],[" + new String(cryptInfos[i].getData()) + "].");
		        	   }
		           }

		           // With masking, the decrypted bytes are replaced by the policy's masking string
		           // after the digest check. The random-prefix strip below is then skipped, since
		           // the mask carries no prefix.
		           if (authorityInfo.doCheckMasking())
		        	   decData = authorityInfo.getMasking().getBytes();



		           // Drops the 4 random bytes that encryption prepended.
		           if (authorityInfo.doCheckRandEncrypt() && !authorityInfo.doCheckMasking())
		           {
		        	   byte[] tmpData = new byte[decData.length - 4];

		        	   System.arraycopy(decData, 4, tmpData, 0, decData.length - 4);			    										
		        	   decData = null;
		        	   decData = new byte[tmpData.length];

		        	   System.arraycopy(tmpData, 0, decData, 0, tmpData.length);
		           }

		           // Reassembles prefix, decrypted text and suffix; the decrypted bytes become a
		           // String in the platform default charset.
		           if (authorityInfo.doCheckPartEnc()) {
		        	   StringBuffer comDecData = new StringBuffer();
		        	   
		        	   comDecData.append(partDecData[0]);
		        	   comDecData.append(new String(decData));
		        	   comDecData.append(partDecData[3]);

		        	   tempCrypticInfo.setData(comDecData.toString().getBytes());
		           }
		           else
		           {		        	   
		        	   tempCrypticInfo.setData(decData);
		           }
		           
		           temp.add(tempCrypticInfo);
		           resultInfo = new CrypticInfo[temp.size()];
		           
		           for(int j = 0; j <temp.size(); j++) {
		        	   resultInfo[j] = (CrypticInfo) temp.get(j);
		           }

		           // The error code and message of the entry are included in the exception.
		           if(resultInfo[i].getErrorCode() != null){
		        	   throw new SafeDBException("Encrypt/Decrypt Fail. CODE[" + resultInfo[i].getErrorCode() + "],MSG[" +
				    	   resultInfo[i].getErrorString() + "]");
		           } 
		           
		           resultCrypticInfo[i].setData(resultInfo[i].getData());
				
		           // A null result is logged as a failure notice but does not throw.
		           if (resultInfo[i].getData() == null) {
		        	   
		        	   SafeDBLogger.Notice("[DECRYPT][REQT|FAIL||" + SafeDBLogger.hostip + ":" + "$" 
		        			   + connInfo.getDaemon_ip() + ":" + connInfo.getDaemon_port() + "$" + ":" + "$" + ":" + ":" + ":" 
		        			   + ":" + "$" + "RESULT is NULL" + "$" +  num + ":" + i + "]");
		           } else {
		        	   SafeDBLogger.Notice("[DECRYPT][REQT|SUCC||" + SafeDBLogger.hostip + ":" + "$" 
		        			   + connInfo.getDaemon_ip() + ":" + connInfo.getDaemon_port() + "$" + ":" + "$" + ":" + ":" + ":" 
		        			   + ":" + "$" + "$" +  num + ":" + i + "]");
		           }
		        }
			
			}
			// The returned array is the cryptInfos argument, with each entry's data replaced.
			return resultCrypticInfo;
			
		}
		catch (SafeDBCryptoException sce) {
			
			// The error notice uses connInfo, so it names the daemon chosen during login.
			if (reqType == 6) {
				SafeDBLogger.Error("[ENCRYPT][REQT|ERRR||" + SafeDBLogger.hostip + ":" + "$" + 
						connInfo.getDaemon_ip() + ":" + connInfo.getDaemon_port() + "$" + ":" + "$" + ":" + ":" + ":" + ":" + 
						"$" + sce.getMessage() + "$" + ":" + "]");
			} 
			else {
				SafeDBLogger.Error("[DECRYPT][REQT|ERRR||" + SafeDBLogger.hostip + ":" + "$" + 
						connInfo.getDaemon_ip() + ":" + connInfo.getDaemon_port() + "$" + ":" + "$" + ":" + ":" + ":" + ":" + 
						"$" + sce.getMessage() + "$" + ":" + "]");
			}
			
			// table and column hold the policy being processed when the crypto step failed.
			throw new SafeDBException("Encrypt/Decrypt Fail. Policy[" + table + "/" + column + "]", sce);
		}
	}
	
	/**
	   * PartEnc 를 적용에 앞서 암호데이타를 PartEnc 기능에 부합하는 형식으로 처리.
	   * 
	   * @param authorityInfo policy authority info.
	   * @param plainData Plain Data.
	   * @return partEnc 적용된 Data. 
	   */
		private Object[] proccesingPartEnc(AuthorityInfo authorityInfo, byte[] plainData) {
			// Splits plaintext into prefix String, middle bytes and suffix String, using the same
			// 1-based start and inclusive end as encDecrypt. Slots that are not filled stay null.
			// With start 3 and "AB", only slot 0 holds "AB". With start 3, end 10 and "ABCDEFGH",
			// slot 1 is "CDEFGH" and slot 2 is null. With end 6, slot 2 is "GH".
			Object[] returnVal = new Object[3];
			
			String oriEncData = null;
			String[] partEncData = new String[3];
			
			oriEncData = new String(plainData);
			// Converts the 1-based policy start to a 0-based substring index.
			int startIndex = authorityInfo.getPartEncIndexStart() - 1;
	    	
	    		   // A start past the last character leaves the whole value as prefix and nothing
	    		   // to encrypt.
	    		   if (startIndex > oriEncData.length() - 1) {
	    			   partEncData[0] = oriEncData;
	    			   
	    			   returnVal[0] = partEncData[0];    			   		    			   
	    		   }
	    		   else {
	    			   partEncData[0] = oriEncData.substring(0, startIndex);
	    			   
	    			   returnVal[0] = partEncData[0];    			 
	    			   
	    			   // Only an end strictly greater than the length skips the suffix; an end
	    			   // equal to the length gives an empty suffix string rather than null.
	    			   if (authorityInfo.getPartEncIndexEnd() > oriEncData.length()) {
	    				   partEncData[1] = oriEncData.substring(startIndex);
	    				   
	    				   returnVal[1] = partEncData[1].getBytes();
	    			   }
	    			   else {
	    				   partEncData[1] = oriEncData.substring(startIndex, authorityInfo.getPartEncIndexEnd());
	    				   
	    				   returnVal[1] = partEncData[1].getBytes();
	    				   
	    				   partEncData[2] = oriEncData.substring(authorityInfo.getPartEncIndexEnd());
	    				   
	    				   returnVal[2] = partEncData[2];
	    			   }		    
	    		   }

	    	return returnVal;
	    }
}
