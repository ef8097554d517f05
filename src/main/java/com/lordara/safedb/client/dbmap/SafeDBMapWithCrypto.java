/*
 * Encrypts and decrypts selected fields of caller data on the client side, using the algorithm
 * name, key and IV that each logged-in SafeDBAccess holds per table and column. isLogin must
 * succeed first, because every other method looks up a SafeDBAccess by safe ID and reads its
 * authority entries. A map file is found either from the data object's class or from a name the
 * caller supplies. For a given map ID, that file lists which properties are flagged for encryption
 * and which safe ID, table and column govern each one. Each flagged, non-blank String value then
 * goes through the same steps: authority lookup, an optional validity-window check, cipher setup,
 * and Base64 coding of the ciphertext. Objects and maps are changed in place, while the byte-array
 * methods work on one value with no map file.
 */
package com.lordara.safedb.client.dbmap;

import com.lordara.core.util.Base64Util;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.provider.crypto.cipher.SeedKey;
import com.lordara.safedb.CrypticInfo;
import com.lordara.safedb.SafeDBAccess;
import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.util.Util;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class to use SafeDBMap securely. Column values are encrypted and decrypted on the client side.
 */

public class SafeDBMapWithCrypto extends SafeDBMap
{

	/**
	 * This API is used to log-in SafeDB. As it were, SafeDB server uses safeDBUsers to login SafeDB.
	 * You can verify this API return value, you can get the result is doing log-in SafeDB or not.
	 * This API implicitly uses <U>appObject</U> to SafeDB Server.
	 */			
	public Boolean isLogin() throws SafeDBException
	{	
		// The whole login runs while holding the lock on scm, so callers that share it cannot log
		// in concurrently. The first caller to finish sets the shared done flag, and later callers
		// take the early return below.
		Boolean result = null;
		synchronized (scm) {
			// Once any instance sharing scm has logged in, this instance adopts the stored
			// accesses instead of opening new sessions.
			if( scm.isDoLogin() ) 
			{
				result = new Boolean(true);
				safeDBAccesses = scm.getSafeDBAccesses();
				return result;
			}
			
			// A fresh list is built on every real attempt, so accesses from an earlier call cannot
			// remain mixed into this one.
			safeDBAccesses = new Vector();
			// Users are logged in in list order. With an empty user list the loop does nothing,
			// and login is still recorded as done with no accesses.
			for(int i=0; i<safeDBUsers.size(); i++)
			{
				SafeDBUserInfo tempInfo = (SafeDBUserInfo)safeDBUsers.get(i);
				SafeDBAccess dbAccess = new SafeDBAccess(tempInfo.getIp(),tempInfo.getPort(),tempInfo.getSid());
				dbAccess.setSafeDBConfigManager(scm);
				// Each login combines this instance's appObject with the id, password and token of
				// the current user entry.
				if(!dbAccess.login(this.appObject,tempInfo.getId(),tempInfo.getPassword(),tempInfo.getToken()))
				{			
					// On the first failed login, every access added so far is dropped and false is
					// returned without setting the shared flag. A later call therefore starts over
					// from the first user.
					safeDBAccesses.clear();
					result = new Boolean(false);
					return result;
				}
				safeDBAccesses.add(dbAccess);
				// This is overwritten on each pass, so after a full loop the connector belongs to
				// the last user in the list.
				this.connector = dbAccess.getSafeDBConnectorIF();
			}
				
			// The flag and the list are stored only after every user has logged in; this is what
			// lets other callers take the early return above.
			scm.setDoLogin(true);
			scm.setSafeDBAccesses(safeDBAccesses);
			result = new Boolean(true);
		}
		return result;
	}
		
	/**
	 * Encrypts in place the flagged String properties of one object, using the map file resolved
	 * from the object's class and the entry stored under parameterMapID, and returns that same
	 * object. Null or blank properties are left as they are. Any failure in the loop, including
	 * the SafeDBExceptions thrown inside it, is wrapped again in a SafeDBException. Properties
	 * encrypted before the failure therefore stay encrypted.
	 */
	public Object encrypt(String parameterMapID , Object org_object) throws SafeDBException
	{
		Vector results = null;
		Class resultClass = org_object.getClass();
		// Handlers are held in the configuration manager scm, keyed by map file name.
		Hashtable tempMapHandlerList = scm.getMapHandlerList();
		String mapFileName = Util.getMapFileName(resultClass);
		MapContentHandler tempMapContentHandler  = (MapContentHandler) tempMapHandlerList.get(mapFileName);
		if( tempMapContentHandler == null)
			throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure fil");
		// The entry for the map ID is a Vector of ResultInfo, one per mapped property, processed
		// in the order stored.
		results =(Vector)	tempMapContentHandler.getMap().get(parameterMapID);
		try
		{
			for(int i=0; i<results.size(); i++)
			{
				ResultInfo resultInfo = (ResultInfo)results.get(i);
				// Only entries whose encflag equals YES in any letter case are processed; all
				// others are left untouched.
				if(resultInfo.getEncflag().equalsIgnoreCase("YES"))
				{
					// The property is read through its getter and cast to String. A mapped
					// property of another type ends in a ClassCastException, which the outer catch
					// wraps.
					Method getMethod = Util.findGetMethod(resultClass,resultInfo.getProperty());
					String orgValue = (String)getMethod.invoke(org_object,null);
					// Null, empty and whitespace-only values are skipped; for example, "  " stays
					// "  " and gets no ciphertext.
					if(orgValue == null || orgValue.trim().length() == 0)continue;

					// Each property names its own safe ID, so one object may be encrypted with
					// keys from several SafeDBAccess instances.
					SafeDBAccess tempAccess =getDBAccess(resultInfo.getSafeID());
					String table = resultInfo.getTable();
					String column = resultInfo.getColumn();				
					// Authority entries are keyed by the table name followed directly by the
					// column name; for example, table "EMP" and column "SSN" give the key
					// "EMPSSN".
					AuthorityInfo authorityInfo =(AuthorityInfo) tempAccess.getAuthorityInfos().get(table+column);
					if(authorityInfo == null)
					{
						throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Check requested table name or column name");
					}
					
					/** valid period check **/
					if(authorityInfo.doCheckValidPeriod())
					{
						// The window is checked only when the entry asks for it. The date and time
						// bounds are inclusive, and each pair is tested separately, so an equal
						// from/to pair turns that test off. For example, with times from 100 to
						// 200, a current time of 250 fails, 200 passes, and from and to both 0
						// skips the time test.
						int currentDate = Util.getCurrentDate();
						int currentTime = Util.getCurrentTime();
						if(authorityInfo.getValidFromDate() != authorityInfo.getValidToDate())
						{
							if(currentDate < authorityInfo.getValidFromDate() || currentDate > authorityInfo.getValidToDate())
								throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Date is not valid");
						}					
						
						// The time window applies within each day and does not wrap past midnight.
						// A pair such as from 2200 to 600 rejects every current time, because any
						// value is either below 2200 or above 600.
						if(authorityInfo.getValidFromTime() != authorityInfo.getValidToTime())
						{
							if(currentTime < authorityInfo.getValidFromTime()  || currentTime > authorityInfo.getValidToTime())
								throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Time is not valid");
						}	
					}
									
					String algorithm = authorityInfo.getAlgorithm();
					// Any algorithm name starting with SEED in any case, such as "seed" or
					// "SEED128", is replaced by "SEED/CBC"; other names reach Cipher.getInstance
					// unchanged.
					if(algorithm.toUpperCase().startsWith("SEED"))
					{
						algorithm = "SEED/CBC";
					}
					Cipher tempCipher = null;
					try{
						// A fresh Cipher is created for every property, so no cipher state carries
						// over from one value to the next.
						tempCipher = Cipher.getInstance(algorithm);
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"  ,e);
					}
					// The key bytes are wrapped in SeedKey whatever the algorithm name is, and the
					// IV comes from the same authority entry as the key.
					try{
						// mode 1: encrypt
						tempCipher.init(1,new SeedKey(authorityInfo.getKey()),new IvParameterSpec(authorityInfo.getIv()));
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"  ,e);
					}

					byte[] encData = null;
					try{
						// The plaintext is encoded as UTF-8 before encryption, and the ciphertext
						// is Base64-coded so it can be stored in a String property; decrypt
						// reverses both steps in the opposite order.
						encData = Base64Util.encode(tempCipher.doFinal(orgValue.getBytes("UTF-8")), false);
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Base64Util ENCODE"   ,e);
					}

					// The setter is looked up by the same property name as the getter and receives
					// the Base64 text as a String.
					Method setMethod = Util.findSetMethod(resultClass,resultInfo.getProperty());
					Object[] obj = new Object[1];
					obj[0] = new String(encData);
					setMethod.invoke(org_object, obj);
				}
			}
		}catch(Exception e)
		{	
			// This catch wraps everything, including the tagged SafeDBExceptions above, so callers
			// get an extra layer whose cause carries the table and column details.
			throw new SafeDBException("[MapWithCrypto][ENCRYPT]",e);
		}
		return org_object;
	}		

	/**
	 * Mirrors encrypt(Object) with the same map lookup, flag test, blank skip, authority lookup
	 * and window check. It then Base64-decodes, decrypts and UTF-8-decodes each value and writes
	 * it back through the setter. The outer catch keeps the original exception as its cause.
	 */
	public Object decrypt(String resultMapID , Object org_object) throws SafeDBException
	{
		Vector results = null;
		Class resultClass = org_object.getClass();
		Hashtable tempMapHandlerList = scm.getMapHandlerList();
		String mapFileName = Util.getMapFileName(resultClass);
		MapContentHandler tempMapContentHandler  = (MapContentHandler) tempMapHandlerList.get(mapFileName);
		if( tempMapContentHandler == null)
			throw new SafeDBException("[MapWithCrypto][DECRYPT]"+"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure fil");
		results =(Vector)	tempMapContentHandler.getMap().get(resultMapID);
		try
		{	
			int resultsLen = results.size();
			for(int i=0; i<resultsLen; i++)
			{
				ResultInfo resultInfo = (ResultInfo)results.get(i);
				if(resultInfo.getEncflag().equalsIgnoreCase("YES"))
				{
					Method getMethod = Util.findGetMethod(resultClass,resultInfo.getProperty());				
					String orgValue = (String)getMethod.invoke(org_object,null);
					// Blank stored values are left blank rather than being decoded.
					if(orgValue == null || orgValue.trim().length() == 0)continue;

					SafeDBAccess tempAccess =getDBAccess(resultInfo.getSafeID());
					String table = resultInfo.getTable();
					String column = resultInfo.getColumn();
					AuthorityInfo authorityInfo =(AuthorityInfo) tempAccess.getAuthorityInfos().get(table+column);
					if(authorityInfo == null)
					{
						throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Check requested table name or column name");
					}
								
					/** valid period check **/
					if(authorityInfo.doCheckValidPeriod())
					{
						int currentDate = Util.getCurrentDate();
						int currentTime = Util.getCurrentTime();
						if(authorityInfo.getValidFromDate() != authorityInfo.getValidToDate())
						{
							if(currentDate < authorityInfo.getValidFromDate() || currentDate > authorityInfo.getValidToDate())
								throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Date is not valid");
						}					
						
						if(authorityInfo.getValidFromTime() != authorityInfo.getValidToTime())
						{
							if(currentTime < authorityInfo.getValidFromTime()  || currentTime > authorityInfo.getValidToTime())
								throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Time is not valid");
						}	
					}
					String algorithm = authorityInfo.getAlgorithm();
					if(algorithm.toUpperCase().startsWith("SEED"))
					{
						algorithm = "SEED/CBC";
					}
			
					byte[] encData	= null;				
					try{
						// The stored text is turned into bytes with the platform default charset
						// before Base64 decoding.
						encData = Base64Util.decode(orgValue.getBytes());
					}catch(Exception e)
					{
						// Only the table and column reach the caller from here; the decoding
						// exception itself is not attached as a cause.
						throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Base64Util DECODE" );
					}
					
					Cipher tempCipher = null;
					try{			
						tempCipher = Cipher.getInstance(algorithm);
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]" ,e);
					}
										
					try{
						// mode 2: decrypt
						tempCipher.init(2,new SeedKey(authorityInfo.getKey()),new IvParameterSpec(authorityInfo.getIv()));
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"  ,e);
					}
					byte[] decData = null;
					// This step has no try of its own, so a padding or key failure reaches the
					// caller only through the outer catch, without table or column in the message.
					decData = tempCipher.doFinal(encData);							
					
					// Leading and trailing whitespace of the decrypted text is removed, so a value
					// encrypted as " abc " comes back as "abc".
					String tDecData = new String(decData,"UTF-8");
					decData = tDecData.trim().getBytes("UTF-8");

					Method setMethod = Util.findSetMethod(resultClass,resultInfo.getProperty());
					Object[] obj = new Object[1];
					obj[0] = new String(decData,"UTF-8");

					setMethod.invoke(org_object, obj);					
				}
			}
		}catch(Exception e)
		{	
			throw new SafeDBException("[MapWithCrypto][DECRYPT]",e);
		}
		return org_object;
	}

	/**
	 * Map form of encrypt, where properties are map keys and the map file is named by uniqueID
	 * rather than derived from a class. A first pass only collects CrypticInfo results, and the
	 * map is written only in a second pass, so a failure during the first pass leaves the map
	 * unchanged. Returns the same map instance it was given.
	 */
	public Map encrypt(String parameterMapID, Map orgMap ,String uniqueID) throws SafeDBException 
	{
		Map resultMap = orgMap;
		Vector results = null;
		CrypticInfo[] resultInfos = null;	
		Hashtable tempMapHandlerList = scm.getMapHandlerList();
		// The suffix test ignores case, so "user" becomes "user.xml" while "user.XML" is kept as
		// it is; the handler table must hold the name in exactly that form.
		if(!uniqueID.toUpperCase().endsWith(".XML"))
			uniqueID = uniqueID+".xml";
		String mapFileName = uniqueID ;
		MapContentHandler tempMapContentHandler  = (MapContentHandler) tempMapHandlerList.get(mapFileName);
		if( tempMapContentHandler == null)
			throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file");
		results =(Vector)	tempMapContentHandler.getMap().get(parameterMapID);
		Vector temp = new Vector();

		for(int i=0; i<results.size(); i++)
		{
			ResultInfo resultInfo = (ResultInfo)results.get(i);
			if(resultInfo.getEncflag().equalsIgnoreCase("YES") )
			{
				String tempKey = resultInfo.getProperty();
				// Every flagged property must be present as a key even if its value would later be
				// skipped as blank; a missing key fails the whole call.
				if(resultMap.containsKey(tempKey) == false)throw new SafeDBException("[MapWithCrypto][ENCRYPT]Map does not have key in which is maching map xml file");

				// Values are cast to String. A non-String value throws ClassCastException
				// unwrapped, because this method has no outer catch.
				String orgValue = (String)resultMap.get(tempKey);							
				if(orgValue == null || orgValue.trim().length() == 0)continue;
			

				SafeDBAccess tempAccess =getDBAccess(resultInfo.getSafeID());
				String table = resultInfo.getTable();
				String column = resultInfo.getColumn();
				// Holds the table, column, property name and ciphertext, so the write-back loop
				// can find the key again.
				CrypticInfo tempCrypticInfo = new CrypticInfo(resultInfo.getTable(),resultInfo.getColumn());
				tempCrypticInfo.setProperty(resultInfo.getProperty());

				AuthorityInfo authorityInfo =(AuthorityInfo) tempAccess.getAuthorityInfos().get(table+column);
				if(authorityInfo == null)
				{
					throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Check requested table name or column name");
				}

				/** valid period check **/
				if(authorityInfo.doCheckValidPeriod())
				{
					int currentDate = Util.getCurrentDate();
					int currentTime = Util.getCurrentTime();
					if(authorityInfo.getValidFromDate() != authorityInfo.getValidToDate())
					{
						if(currentDate < authorityInfo.getValidFromDate() || currentDate > authorityInfo.getValidToDate())
							throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Date is not valid");
					}					
					
					if(authorityInfo.getValidFromTime() != authorityInfo.getValidToTime())
					{
						if(currentTime < authorityInfo.getValidFromTime()  || currentTime > authorityInfo.getValidToTime())
							throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Time is not valid");
					}	
				}

				String algorithm = authorityInfo.getAlgorithm();
				if(algorithm.toUpperCase().startsWith("SEED"))
				{
					algorithm = "SEED/CBC";	
				}		

				Cipher tempCipher = null;
				try{
					tempCipher = Cipher.getInstance(algorithm);
				}catch(Exception e)
				{
					throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"  ,e);
				}
				
				try{
					// mode 1: encrypt
					tempCipher.init(1,new SeedKey(authorityInfo.getKey()),new IvParameterSpec(authorityInfo.getIv()));
				}catch(Exception e)
				{
					throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"  ,e);
				}
				
				byte[] encData = null;
				try{
					encData = Base64Util.encode(tempCipher.doFinal(orgValue.getBytes("UTF-8")), false);				
				}catch(Exception e)
				{
					throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Base64Util ENCODE"   ,e);
				}

				tempCrypticInfo.setData(encData);
				temp.add(tempCrypticInfo);
			}
		}

		// When nothing was encrypted, for example because every flagged value was blank, the map
		// is returned untouched.
		if(temp.size() == 0) return resultMap;

		// The collected results are copied into an array in the order of the map file entries.
		resultInfos = new CrypticInfo[temp.size()];
		for(int k=0 ; k<temp.size() ; k++)
		{
			resultInfos[k] =(CrypticInfo) temp.get(k);
		}

		// The error code is inspected only when exactly one value was collected; with two or more
		// entries this check is passed over.
		if (resultInfos.length == 1 && resultInfos[0].getErrorCode() != null)
		{
			resultMap = null;
			throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+"CODE["+resultInfos[0].getErrorCode()+"],MSG["+resultInfos[0].getErrorString()+"]");
		}
		
		for(int i=0; i < resultInfos.length; i ++)
		{
			// Each result's property names the map key that receives the Base64 ciphertext text.
			String tempKey = resultInfos[i].getProperty();
			if(resultMap.containsKey(tempKey) == false)throw new SafeDBException("[MapWithCrypto][ENCRYPT]Map does not have key in which is maching map xml file");
			
			String encValue = null;
			encValue = new String(resultInfos[i].getData());
			// The log line holds the Base64 ciphertext and its length; for example, 16 ciphertext
			// bytes give 24 Base64 characters.
			logger.info("ENC_RESP[ "+i+"] : " +new String(resultInfos[i].getData())+"("+resultInfos[i].getData().length+")");
			resultMap.put(tempKey,encValue);
		}				
		
		return resultMap;	
	}
		
	/**
	 * Reverses the map form of encrypt in two passes. The first pass Base64-decodes, decrypts and
	 * trims each flagged non-blank value into a CrypticInfo. The second writes the UTF-8 text back
	 * under the same keys. The map file name is completed with ".xml" as in encrypt, and a failure
	 * in the first pass leaves the map untouched.
	 */
	public Map decrypt(String resultMapID, Map orgMap,String uniqueID) throws SafeDBException 
	{
		Map resultMap = orgMap;
		Vector results = null;
		CrypticInfo[] resultInfos = null;
		Hashtable tempMapHandlerList = scm.getMapHandlerList();
		if(!uniqueID.toUpperCase().endsWith(".XML"))
			uniqueID = uniqueID+".xml";
		String mapFileName =uniqueID ;
		MapContentHandler tempMapContentHandler  = (MapContentHandler) tempMapHandlerList.get(mapFileName);
		if( tempMapContentHandler == null)
			throw new SafeDBException("[MapWithCrypto][DECRYPT]"+"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file");
		results =(Vector)tempMapContentHandler.getMap().get(resultMapID);
		Vector temp = new Vector();

		for(int i=0; i<results.size(); i++)
		{
			ResultInfo resultInfo = (ResultInfo)results.get(i);
			if(resultInfo.getEncflag().equalsIgnoreCase("YES"))
			{
				String tempKey = resultInfo.getProperty();
				// A flagged key must exist even when its value is null, or the call fails before
				// any value is changed.
				if(resultMap.containsKey(tempKey) == false)throw new SafeDBException("[MapWithCrypto][DECRYPT]Map does not have key in which is maching map xml file");

				String orgValue = (String)resultMap.get(tempKey);
				if(orgValue ==null || orgValue.trim().length() ==0)continue;

				SafeDBAccess tempAccess =getDBAccess(resultInfo.getSafeID());
				String table = resultInfo.getTable();
				String column = resultInfo.getColumn();
				CrypticInfo tempCrypticInfo = new CrypticInfo(table,column);
				tempCrypticInfo.setProperty(resultInfo.getProperty());				

				AuthorityInfo authorityInfo =(AuthorityInfo) tempAccess.getAuthorityInfos().get(table+column);
				if(authorityInfo == null)
				{
					throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Check requested table name or column name");
				}

				/** valid period check **/
				if(authorityInfo.doCheckValidPeriod())
				{
					int currentDate = Util.getCurrentDate();
					int currentTime = Util.getCurrentTime();
					if(authorityInfo.getValidFromDate() != authorityInfo.getValidToDate())
					{
						if(currentDate < authorityInfo.getValidFromDate() || currentDate > authorityInfo.getValidToDate())
							throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Date is not valid");
					}					
					
					if(authorityInfo.getValidFromTime() != authorityInfo.getValidToTime())
					{
						if(currentTime < authorityInfo.getValidFromTime()  || currentTime > authorityInfo.getValidToTime())
							throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Time is not valid");
					}	
				}

				String algorithm = authorityInfo.getAlgorithm();
				if(algorithm.toUpperCase().startsWith("SEED"))
				{
					algorithm = "SEED/CBC";
				}

				byte[] encData	= null;
				try{
					// The stored text becomes bytes in the platform default charset before Base64
					// decoding, as in decrypt(Object).
					encData = Base64Util.decode(orgValue.getBytes());
				}catch(Exception e)
				{
					throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Base64Util DECODE" , e);
				}

				Cipher tempCipher = null;
				try{			
					tempCipher = Cipher.getInstance(algorithm);
				}catch(Exception e)
				{
					throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]" ,e);
				}

				try{
					// mode 2: decrypt
					tempCipher.init(2,new SeedKey(authorityInfo.getKey()),new IvParameterSpec(authorityInfo.getIv()));
				}catch(Exception e)
				{
					throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"     , e);
				}
				
				byte[] decData = null;
				try{
					// Decryption and trimming share one try, so a bad key, IV or ciphertext is
					// reported with the table and column and the original cause.
					decData = tempCipher.doFinal(encData);
					String tDecData = new String(decData,"UTF-8");
					decData = tDecData.trim().getBytes("UTF-8");
				}catch(Exception e)
				{
					throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"   , e);
				}

				tempCrypticInfo.setData(decData);
				temp.add(tempCrypticInfo);
			}
		}

		// With no flagged non-blank values, the map comes back exactly as given.
		if( temp.size() == 0) return resultMap;

		resultInfos = new CrypticInfo[temp.size()];
		for(int k=0 ; k<temp.size() ; k++)
		{
			resultInfos[k] =(CrypticInfo) temp.get(k);
		}

		// As in encrypt, the error code is looked at only when a single value was collected.
		if( resultInfos.length == 1 && resultInfos[0].getErrorCode() != null )
		{
			resultMap = null;
			throw new SafeDBException("[MapWithCrypto][DECRYPT]"+"CODE["+resultInfos[0].getErrorCode()+"],MSG["+resultInfos[0].getErrorString()+"]");
		}

		for(int i=0; i < resultInfos.length; i ++ )
		{
			String tempKey = resultInfos[i].getProperty();
			if(resultMap.containsKey(tempKey) == false)throw new SafeDBException("[MapWithCrypto][DECRYPT]Map does not have key in which is maching map xml file");

			String decValue = null;
			try{
				// The trimmed bytes are decoded back to text as UTF-8, so "x  " encrypted earlier
				// is stored as "x".
				decValue = new String(resultInfos[i].getData(),"UTF-8");
			}catch(Exception e)
			{	
				// Only the message of a decoding failure is carried over here, not the exception
				// itself.
				throw new SafeDBException(e.getMessage());
			}
			// Unlike the encrypt log, only the byte length is logged, not the decrypted value.
			logger.info("DEC_RESP[ "+i+"] : ("+resultInfos[i].getData().length+")");
			resultMap.put(tempKey,decValue);
		}

		return resultMap;
	}
		
	/**
	 * Encrypts each element object in place with the map file of its own class, so one list can
	 * mix classes. Returns a new Vector holding the same element instances in the same order. Map
	 * elements are rejected; lists of maps go through the overload that takes map file names.
	 * Failures are rethrown as a SafeDBException that holds only the original message.
	 */
	public List encrypt(String paramMapID, List orgList) throws SafeDBException 
	{	
		List resultList = new Vector();
		
		int size = orgList.size();
		for(int i=0; i<size ; i++)
		{
			Vector results = null;
			Object result = orgList.get(i);
			// A null element fails here with a NullPointerException before the Map test, and it is
			// not wrapped.
			Class resultClass = result.getClass();
			
			// A Map element stops the whole call, and elements before it have already been
			// encrypted in place.
			if(result instanceof Map)
				throw new SafeDBException("This API have to use Object in List.");
			else
			{
				// The handler is looked up again for each element, because each element's class
				// picks its own map file.
				Hashtable tempMapHandlerList = scm.getMapHandlerList();
				String mapFileName = Util.getMapFileName(resultClass);
				MapContentHandler tempMapContentHandler  = (MapContentHandler) tempMapHandlerList.get(mapFileName);
				if( tempMapContentHandler == null)
					throw new SafeDBException("There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file and Map configure file");
				results =(Vector)	tempMapContentHandler.getMap().get(paramMapID);

				try
				{	
					int resultsLen = results.size();
					for(int j=0; j < resultsLen; j++)
					{
						ResultInfo resultInfo = (ResultInfo)results.get(j);
						if(resultInfo.getEncflag().equalsIgnoreCase("YES"))
						{
							Method getMethod = Util.findGetMethod(resultClass,resultInfo.getProperty());
							String orgValue = (String)getMethod.invoke(result,null);
							// Blank or null properties are skipped, as in encrypt(Object).
							if(orgValue == null || orgValue.trim().length() == 0)continue;

							SafeDBAccess tempAccess =getDBAccess(resultInfo.getSafeID());
							String table = resultInfo.getTable();
							String column = resultInfo.getColumn();				
							String tableColumn = table + column;
							// The same concatenated table-and-column key as the other methods
							// selects the authority entry.
							AuthorityInfo authorityInfo =(AuthorityInfo) tempAccess.getAuthorityInfos().get(tableColumn);
							if(authorityInfo == null)
							{
								throw new SafeDBException("Check requested table name or column name");
							}

							/** valid period check **/
							if(authorityInfo.doCheckValidPeriod())
							{
								int currentDate = Util.getCurrentDate();
								int currentTime = Util.getCurrentTime();
								if(authorityInfo.getValidFromDate() != authorityInfo.getValidToDate())
								{
									// Messages here carry no table or column tag, unlike the
									// single-object methods.
									if(currentDate < authorityInfo.getValidFromDate() || currentDate > authorityInfo.getValidToDate())
										throw new SafeDBException("Date is not valid");
								}					
								
								if(authorityInfo.getValidFromTime() != authorityInfo.getValidToTime())
								{
									if(currentTime < authorityInfo.getValidFromTime()  || currentTime > authorityInfo.getValidToTime())
										throw new SafeDBException("Time is not valid");
								}	
							}

							String algorithm = authorityInfo.getAlgorithm();
							if(algorithm.toUpperCase().startsWith("SEED"))
							{
								algorithm = "SEED/CBC";
							}

							Cipher tempCipher = null;
							try{
								tempCipher = Cipher.getInstance(algorithm);
							}catch(Exception e)
							{
								// Only the message of the library exception is kept.
								throw new SafeDBException(e.getMessage());
							}

							try{
								// mode 1: encrypt
								tempCipher.init(1,new SeedKey(authorityInfo.getKey()),new IvParameterSpec(authorityInfo.getIv()));
							}catch(Exception e)
							{
								throw new SafeDBException(e.getMessage());
							}

							byte[] encData = null;
							try{
								encData = Base64Util.encode(tempCipher.doFinal(orgValue.getBytes("UTF-8")), false);
							}catch(Exception e)
							{
								throw new SafeDBException(e.getMessage());
							}

							Method setMethod = Util.findSetMethod(resultClass,resultInfo.getProperty());
							Object[] obj = new Object[1];
							obj[0] = new String(encData);
							setMethod.invoke(result, obj);
						}
					}
				}catch(Exception e)
				{
					// Everything thrown in the loop, including the SafeDBExceptions above, is
					// reduced to its message here.
					throw new SafeDBException(e.getMessage());
				}
				// An element is added only after all its properties are done; on failure no list
				// is returned, though earlier elements stay encrypted.
				resultList.add(result);
			}	
		}
		return resultList;
	}
		
	/**
	 * Decrypts each element object in place with the map file of its own class and returns a new
	 * Vector of the same instances. It follows decrypt(Object) step for step, including trimming.
	 * Any failure is reduced to a SafeDBException carrying only the original message.
	 */
	public List decrypt(String resultMapID , List orgList) throws SafeDBException
	{
		List resultList = new Vector();
		
		int size = orgList.size();
		for(int i=0; i< size ; i++)
		{
			Vector results = null;
			Object result = orgList.get(i);
			Class resultClass = result.getClass();
			// As in the encrypt overload, a Map element ends the call, and earlier elements stay
			// decrypted.
			if(result instanceof Map)
				throw new SafeDBException("This API have to use Object in List.");
			else
			{
				Hashtable tempMapHandlerList = scm.getMapHandlerList();
				String mapFileName = Util.getMapFileName(resultClass);
				MapContentHandler tempMapContentHandler  = (MapContentHandler) tempMapHandlerList.get(mapFileName);
				if( tempMapContentHandler == null)
					throw new SafeDBException("There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file and Map configure file");
				results =(Vector)	tempMapContentHandler.getMap().get(resultMapID);

				try
				{	
					for(int j=0; j < results.size(); j++)
					{
						ResultInfo resultInfo = (ResultInfo)results.get(j);
						if(resultInfo.getEncflag().equalsIgnoreCase("YES"))
						{
							Method getMethod = Util.findGetMethod(resultClass,resultInfo.getProperty());				
							String orgValue = (String)getMethod.invoke(result,null);
							// Blank stored values are left as they are.
							if(orgValue == null || orgValue.trim().length() == 0)continue;

							SafeDBAccess tempAccess =getDBAccess(resultInfo.getSafeID());
							String table = resultInfo.getTable();
							String column = resultInfo.getColumn();
							String tableColumn = table + column;
							AuthorityInfo authorityInfo =(AuthorityInfo) tempAccess.getAuthorityInfos().get(tableColumn);
							if(authorityInfo == null)
							{
								throw new SafeDBException("Check requested table name or column name");
							}
										
							/** valid period check **/
							if(authorityInfo.doCheckValidPeriod())
							{
								int currentDate = Util.getCurrentDate();
								int currentTime = Util.getCurrentTime();
								if(authorityInfo.getValidFromDate() != authorityInfo.getValidToDate())
								{
									if(currentDate < authorityInfo.getValidFromDate() || currentDate > authorityInfo.getValidToDate())
										throw new SafeDBException("Date is not valid");
								}					
								
								if(authorityInfo.getValidFromTime() != authorityInfo.getValidToTime())
								{
									if(currentTime < authorityInfo.getValidFromTime()  || currentTime > authorityInfo.getValidToTime())
										throw new SafeDBException("Time is not valid");
								}	
							}

							String algorithm = authorityInfo.getAlgorithm();
							if(algorithm.toUpperCase().startsWith("SEED"))
							{
								algorithm = "SEED/CBC";
							}

							byte[] encData	= null;
							// The decoding and cipher steps here have no try blocks of their own,
							// so any failure goes straight to the outer catch, which keeps only
							// its message.
							encData = Base64Util.decode(orgValue.getBytes());
							
							Cipher tempCipher = null;
							tempCipher = Cipher.getInstance(algorithm);
							// mode 2: decrypt
							tempCipher.init(2,new SeedKey(authorityInfo.getKey()),new IvParameterSpec(authorityInfo.getIv())) ;

							byte[] decData = null;
							decData = tempCipher.doFinal(encData);
							String tDecData = new String(decData,"UTF-8");
							// Whitespace around the plaintext is trimmed before it is written
							// back, as in the other decrypt methods.
							decData = tDecData.trim().getBytes("UTF-8"); 																			

							Method setMethod = Util.findSetMethod(resultClass,resultInfo.getProperty());
							Object[] obj = new Object[1];
							obj[0] = new String(decData,"UTF-8");
							setMethod.invoke(result, obj);
						}
					}
				}catch(Exception e)
				{	
					// Tags, table, column and cause are all dropped; only the message text
					// survives.
					throw new SafeDBException(e.getMessage());
				}
				resultList.add(result);
			}	
		}
		return resultList;
	}
			
	/**
	 * Encrypts a list of maps, where element i uses map file mapFilesName[i], so the array needs
	 * at least as many names as the list has elements. Each map goes through the same collect pass
	 * and write-back pass as encrypt(Map), is changed in place, and is then added to a new result
	 * list.
	 */
	public List encrypt(String paramMapID, List orgList, String[] mapFilesName) throws SafeDBException
	{
		List resultList = new Vector();
		int size = orgList.size();

		for(int i=0; i< size; i++)
		{
			Object tmpElement = orgList.get(i);
			// Any non-Map element ends the call, and maps before it are already encrypted.
			if(! (tmpElement instanceof Map) )
				throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+"Parameter List must have elememnts of the Map type");
			Map resultMap = (Map)tmpElement;
			// Names are paired by index; for example, element 0 uses mapFilesName[0] and element 2
			// uses mapFilesName[2].
			String mapFileName = mapFilesName[i];
		
			Vector results = null;
			CrypticInfo[] resultInfos = null;	
			Hashtable tempMapHandlerList = scm.getMapHandlerList();
			// The ".xml" suffix is added unless the name already ends with it in any case.
			if(!mapFileName.toUpperCase().endsWith(".XML"))
				mapFileName = mapFileName+".xml";
			MapContentHandler tempMapContentHandler  = (MapContentHandler) tempMapHandlerList.get(mapFileName);
			if( tempMapContentHandler == null)
				throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file and Map configure file");
			results =(Vector)	tempMapContentHandler.getMap().get(paramMapID);
			Vector temp = new Vector();

			for(int j=0; j<results.size(); j++)
			{
				ResultInfo resultInfo = (ResultInfo)results.get(j);
				if(resultInfo.getEncflag().equalsIgnoreCase("YES") )
				{
					String tempKey = resultInfo.getProperty();
					// A flagged property missing from the current map fails the whole call, even
					// if earlier maps are finished.
					if(resultMap.containsKey(tempKey) == false)throw new SafeDBException("[MapWithCrypto][ENCRYPT]Map does not have key in which is maching map xml file");

					String orgValue = (String)resultMap.get(tempKey);							
					if(orgValue == null || orgValue.trim().length() == 0)continue;
				

					SafeDBAccess tempAccess =getDBAccess(resultInfo.getSafeID());
					String table = resultInfo.getTable();
					String column = resultInfo.getColumn();						
					String tableColumn = table + column;
					CrypticInfo tempCrypticInfo = new CrypticInfo(table,column);
					tempCrypticInfo.setProperty(resultInfo.getProperty());

					AuthorityInfo authorityInfo =(AuthorityInfo) tempAccess.getAuthorityInfos().get(tableColumn);
					if(authorityInfo == null)
					{
						throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Check requested table name or column name");
					}

					/** valid period check **/
					if(authorityInfo.doCheckValidPeriod())
					{
						int currentDate = Util.getCurrentDate();
						int currentTime = Util.getCurrentTime();
						if(authorityInfo.getValidFromDate() != authorityInfo.getValidToDate())
						{
							if(currentDate < authorityInfo.getValidFromDate() || currentDate > authorityInfo.getValidToDate())
								throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Date is not valid");
						}					
						
						if(authorityInfo.getValidFromTime() != authorityInfo.getValidToTime())
						{
							if(currentTime < authorityInfo.getValidFromTime()  || currentTime > authorityInfo.getValidToTime())
								throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Time is not valid");
						}	
					}

					String algorithm = authorityInfo.getAlgorithm();
					if(algorithm.toUpperCase().startsWith("SEED"))
					{
						algorithm = "SEED/CBC";	
					}		
					
					Cipher tempCipher = null;
					try{
						tempCipher = Cipher.getInstance(algorithm);
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"  ,e);
					}
					
					try{
						// mode 1: encrypt
						tempCipher.init(1,new SeedKey(authorityInfo.getKey()),new IvParameterSpec(authorityInfo.getIv()));
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"  ,e);
					}
				
					byte[] encData = null;
					try{
						encData = Base64Util.encode(tempCipher.doFinal(orgValue.getBytes("UTF-8")), false);				
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+",T["+table+"]"+",C["+column+"]"+"Base64Util ENCODE"   ,e);
					}

					tempCrypticInfo.setData(encData);
					temp.add(tempCrypticInfo);
				}
			}						
					

			// A map with nothing to encrypt is still added unchanged, so the result list keeps one
			// entry per input element.
			if(temp.size() != 0)
			{
				resultInfos = new CrypticInfo[temp.size()];
				for(int k=0 ; k<temp.size() ; k++)
				{
					resultInfos[k] =(CrypticInfo) temp.get(k);
				}

				// The error code is checked only when this map produced exactly one result.
				if (resultInfos.length == 1 && resultInfos[0].getErrorCode() != null)
				{
					resultMap = null;
					throw new SafeDBException("[MapWithCrypto][ENCRYPT]"+"CODE["+resultInfos[0].getErrorCode()+"],MSG["+resultInfos[0].getErrorString()+"]");
				}

				for(int k=0; k < resultInfos.length; k++)
				{
					String tempKey = resultInfos[k].getProperty();
					if(resultMap.containsKey(tempKey) == false)throw new SafeDBException("[MapWithCrypto][ENCRYPT]Map does not have key in which is maching map xml file");
					
					String encValue = null;
					encValue = new String(resultInfos[k].getData());
					// As in encrypt(Map), the Base64 ciphertext appears in the log.
					logger.info("ENC_RESP[ "+k+"] : " +new String(resultInfos[k].getData())+"("+resultInfos[k].getData().length+")");
					resultMap.put(tempKey,encValue);
				}
				resultList.add(resultMap);
			}
			else
			{
				resultList.add(resultMap);
			}
		}
		return resultList;		
	}

	/**
	 * Decrypts a list of maps, pairing element i with map file mapFilesName[i]. Each map follows
	 * decrypt(Map): values are decoded, decrypted and trimmed in a first pass, then written back,
	 * and the map is changed in place. Every input element appears once in the returned list,
	 * whether or not anything in it was decrypted.
	 */
	public List decrypt(String resultMapID, List orgList , String[] mapFilesName) throws SafeDBException 
	{
		List resultList = new Vector();
		int size = orgList.size();
		for(int i=0 ; i< size ; i++)
		{
			Object tmpElement = orgList.get(i);
			if(! (tmpElement instanceof Map) )
				throw new SafeDBException("[MapWithCrypto][DECRYPT]"+"Parameter List must have elememnts of the Map type");
			
			Map resultMap = (Map)tmpElement;
			// The name array is indexed by list position, so it must not be shorter than the list.
			String mapFileName = mapFilesName[i];

			Vector results = null;
			CrypticInfo[] resultInfos = null;
			Hashtable tempMapHandlerList = scm.getMapHandlerList();
			if(!mapFileName.toUpperCase().endsWith(".XML"))
				mapFileName = mapFileName+".xml";
			MapContentHandler tempMapContentHandler  = (MapContentHandler) tempMapHandlerList.get(mapFileName);
			if( tempMapContentHandler == null)
				throw new SafeDBException("[MapWithCrypto][DECRYPT]"+"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file and Map configure file");
			results =(Vector)tempMapContentHandler.getMap().get(resultMapID);
			Vector temp = new Vector();

			for(int j=0; j<results.size(); j++)
			{
				ResultInfo resultInfo = (ResultInfo)results.get(j);
				if(resultInfo.getEncflag().equalsIgnoreCase("YES"))
				{
					String tempKey = resultInfo.getProperty();
					if(resultMap.containsKey(tempKey) == false)throw new SafeDBException("[MapWithCrypto][DECRYPT]Map does not have key in which is maching map xml file");

					String orgValue = (String)resultMap.get(tempKey);
					if(orgValue ==null || orgValue.trim().length() ==0)continue;

					SafeDBAccess tempAccess =getDBAccess(resultInfo.getSafeID());
					String table = resultInfo.getTable();
					String column = resultInfo.getColumn();
					String tableColumn = table + column;
					CrypticInfo tempCrypticInfo = new CrypticInfo(table,column);
					tempCrypticInfo.setProperty(resultInfo.getProperty());				

					AuthorityInfo authorityInfo =(AuthorityInfo) tempAccess.getAuthorityInfos().get(tableColumn);
					if(authorityInfo == null)
					{
						throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Check requested table name or column name");
					}

					/** valid period check **/
					if(authorityInfo.doCheckValidPeriod())
					{
						int currentDate = Util.getCurrentDate();
						int currentTime = Util.getCurrentTime();
						if(authorityInfo.getValidFromDate() != authorityInfo.getValidToDate())
						{
							if(currentDate < authorityInfo.getValidFromDate() || currentDate > authorityInfo.getValidToDate())
								throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Date is not valid");
						}					
						
						if(authorityInfo.getValidFromTime() != authorityInfo.getValidToTime())
						{
							if(currentTime < authorityInfo.getValidFromTime()  || currentTime > authorityInfo.getValidToTime())
								throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Time is not valid");
						}	
					}

					String algorithm = authorityInfo.getAlgorithm();
					if(algorithm.toUpperCase().startsWith("SEED"))
					{
						algorithm = "SEED/CBC";
					}
					
					byte[] encData	= null;
					try{
						encData = Base64Util.decode(orgValue.getBytes());
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"+"Base64Util DECODE" , e);
					}

					Cipher tempCipher = null;
					try{			
						tempCipher = Cipher.getInstance(algorithm);
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]" ,e);
					}

					try{
						// mode 2: decrypt
						tempCipher.init(2,new SeedKey(authorityInfo.getKey()),new IvParameterSpec(authorityInfo.getIv()));
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"     , e);
					}

					byte[] decData = null;
					try{
						// Failures in decryption or trimming keep the table, column and cause in
						// the rethrown exception.
						decData = tempCipher.doFinal(encData);						
						String tDecData = new String(decData,"UTF-8");
						decData = tDecData.trim().getBytes("UTF-8");
					}catch(Exception e)
					{
						throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",T["+table+"]"+",C["+column+"]"   , e);
					}
					tempCrypticInfo.setData(decData);
					temp.add(tempCrypticInfo);
				}
			}
					
			// Maps with no flagged non-blank values skip the write-back and are added as they were
			// given.
			if( temp.size() != 0)
			{	
				resultInfos = new CrypticInfo[temp.size()];
				
				for(int k=0 ; k<temp.size() ; k++)
				{
					resultInfos[k] =(CrypticInfo) temp.get(k);
				}
							
				if( resultInfos.length == 1 && resultInfos[0].getErrorCode() != null )
				{
					resultMap = null;
					throw new SafeDBException("[MapWithCrypto][DECRYPT]"+",CODE["+resultInfos[0].getErrorCode()+"],MSG["+resultInfos[0].getErrorString()+"]");
				}

				for(int k=0; k < resultInfos.length; k++ )
				{
					String tempKey = resultInfos[k].getProperty();
					if(resultMap.containsKey(tempKey) == false)throw new SafeDBException("[MapWithCrypto][DECRYPT]Map does not have key in which is maching map xml file");

					String decValue = null;
					try{
						decValue = new String(resultInfos[k].getData(),"UTF-8");
					}catch(Exception e)
					{	
						throw new SafeDBException("[MapWithCrypto][DECRYPT]",e);
					}
					// Only the decrypted byte length is logged, never the value itself.
					logger.info("DEC_RESP[ "+k+"] : ("+resultInfos[k].getData().length+")");
					resultMap.put(tempKey,decValue);
				}		
				resultList.add(resultMap);
			}
			else
			{
				resultList.add(resultMap);
			}	
		}													
		
		return resultList;
	}

	/**
	 * Encrypts one raw byte array with the authority entry for the given safe ID, table and
	 * column, with no map file or property involved. Returns the Base64 ciphertext as bytes rather
	 * than as text. The window check and algorithm renaming match the other methods, while
	 * failures carry only their messages.
	 */
	public byte[] encrypt(String safeID, String table, String column, byte[] plainData) throws SafeDBException
	{	
		SafeDBAccess		tempAccess = null;
		CrypticInfo[]  	resultInfo = null;
		byte[] encryptedData = null;

		tempAccess = getDBAccess( safeID );
		// The access must exist here, since its authority entries are read right after.
		if( tempAccess == null)
			throw new SafeDBException(  "There is no SafeDBAccess matching with safeID"  );
		Vector temp = new Vector();
		// The single result is held in a CrypticInfo inside a one-entry array, the same form the
		// map methods use.
		CrypticInfo tempCrypticInfo = new CrypticInfo(table,column);

		AuthorityInfo authorityInfo = (AuthorityInfo) tempAccess.getAuthorityInfos().get(table+column);		
		if(authorityInfo == null)
		{
			throw new SafeDBException("Check requested table name or column name");
		}

		/** valid period check **/
		if(authorityInfo.doCheckValidPeriod())
		{
			int currentDate = Util.getCurrentDate();
			int currentTime = Util.getCurrentTime();
					
			if(authorityInfo.getValidFromDate() != authorityInfo.getValidToDate())
			{
				if(currentDate < authorityInfo.getValidFromDate() || currentDate > authorityInfo.getValidToDate())
					throw new SafeDBException("Date is not valid");
			}					
			if(authorityInfo.getValidFromTime() != authorityInfo.getValidToTime())
			{
				if(currentTime < authorityInfo.getValidFromTime()  || currentTime > authorityInfo.getValidToTime())
					throw new SafeDBException("Time is not valid");
			}	
		}

		String algorithm = authorityInfo.getAlgorithm();
		if(algorithm.toUpperCase().startsWith("SEED"))
		{
			algorithm = "SEED/CBC";
		}		

		Cipher tempCipher = null;
		try{
			tempCipher = Cipher.getInstance(algorithm);
		}catch(Exception e)
		{
			throw new SafeDBException(e.getMessage());
		}
		
		try{
			// mode 1: encrypt
			tempCipher.init(1,new SeedKey(authorityInfo.getKey()),new IvParameterSpec(authorityInfo.getIv()));
		}catch(Exception e)
		{
			throw new SafeDBException(e.getMessage());
		}
		
		byte[] encData = null;
		try{
			// The bytes are encrypted as given, with no charset conversion. An empty array is not
			// skipped here, unlike blank strings in the property methods.
			encData = Base64Util.encode(tempCipher.doFinal(plainData), false);
		}catch(Exception e)
		{
			throw new SafeDBException(e.getMessage());
		}

		tempCrypticInfo.setData(encData);
		temp.add(tempCrypticInfo);
		resultInfo = new CrypticInfo[temp.size()];

		for(int i=0 ; i<temp.size() ; i++)
		{
			resultInfo[i] =(CrypticInfo) temp.get(i);
		}	

		// With only one entry, a set error code on it always raises an exception carrying that
		// code and its text.
		if(resultInfo[0].getErrorCode() != null)
		{
			throw new SafeDBException(resultInfo[0].getErrorCode(),resultInfo[0].getErrorString());
		}
	
		// The returned Base64 bytes, passed to the byte-array decrypt with the same safe ID, table
		// and column, give back the plaintext.
		encryptedData = resultInfo[0].getData();
		
		return encryptedData;				
	}
	
	
	/**
	 * Expects Base64 bytes such as those returned by the byte-array encrypt. Returns the raw
	 * decrypted bytes with no trimming or charset conversion, unlike the property methods. The
	 * same access, authority, window and cipher steps apply, with failures reduced to their
	 * messages.
	 */
	public byte[] decrypt(String safeID, String table , String column, byte[] encryptedData) throws SafeDBException
	{
		SafeDBAccess      tempAccess = null;
		CrypticInfo[] resultInfo = null;
		byte[] decryptedData = null;

		tempAccess = getDBAccess( safeID );
		if( tempAccess == null)
			throw new SafeDBException("There is no SafeDBAccess matching with safeID");
		
		Vector temp = new Vector();
		CrypticInfo tempCrypticInfo = new CrypticInfo(table,column);

		AuthorityInfo authorityInfo =(AuthorityInfo) tempAccess.getAuthorityInfos().get(table+column);
		if(authorityInfo == null)
		{
			throw new SafeDBException("Check requested table name or column name");
		}

		/** valid period check **/
		if(authorityInfo.doCheckValidPeriod())
		{
			int currentDate = Util.getCurrentDate();
			int currentTime = Util.getCurrentTime();
			if(authorityInfo.getValidFromDate() != authorityInfo.getValidToDate())
			{
				if(currentDate < authorityInfo.getValidFromDate() || currentDate > authorityInfo.getValidToDate())
					throw new SafeDBException("Date is not valid");
			}					
			
			if(authorityInfo.getValidFromTime() != authorityInfo.getValidToTime())
			{
				if(currentTime < authorityInfo.getValidFromTime()  || currentTime > authorityInfo.getValidToTime())
					throw new SafeDBException("Time is not valid");
			}	
		}

		String algorithm = authorityInfo.getAlgorithm();
		if(algorithm.toUpperCase().startsWith("SEED"))
		{
			algorithm = "SEED/CBC";
		}

		byte[] encData	= null;
		try{
			// The input is Base64-decoded directly, with no charset step, because it is already
			// bytes.
			encData = Base64Util.decode(encryptedData);
		}catch(Exception e)
		{
			throw new SafeDBException(e.getMessage());
		}

		Cipher tempCipher = null;
		
		try{
			tempCipher = Cipher.getInstance(algorithm);
		}catch(Exception e)
		{
			throw new SafeDBException(e.getMessage());
		}
		
		try{
			// mode 2: decrypt
			tempCipher.init(2,new SeedKey(authorityInfo.getKey()),new IvParameterSpec(authorityInfo.getIv())) ;
		}catch(Exception e)
		{
			throw new SafeDBException(e.getMessage());
		}

		
		byte[] decData = null;
		try{
			decData = tempCipher.doFinal(encData);
		}catch(Exception e)
		{
			// The stack trace is printed to standard error before only the message is rethrown.
			e.printStackTrace();
			throw new SafeDBException(e.getMessage());
		}
		tempCrypticInfo.setData(decData);
		temp.add(tempCrypticInfo);
		resultInfo = new CrypticInfo[temp.size()];
		
		for(int i=0 ; i<temp.size() ; i++)
		{
			resultInfo[i] =(CrypticInfo) temp.get(i);
		}

		if(resultInfo[0].getErrorCode() != null)
		{
			throw new SafeDBException(resultInfo[0].getErrorCode(),resultInfo[0].getErrorString());
		}

		// These are the decrypted bytes exactly as the cipher returned them, so whitespace in the
		// plaintext is preserved here.
		decryptedData = resultInfo[0].getData();
		
		return decryptedData;	
				
	}		
	
}
