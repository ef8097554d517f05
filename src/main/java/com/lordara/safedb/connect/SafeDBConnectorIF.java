/*
 * Defines the shared base for connectors that talk to a SafeDB server. Subclasses supply login and
 * the encrypt/decrypt exchange. The base class turns binary replies into results: each reply is a
 * run of fields, and each field has a lengthSize-byte length prefix. parse turns a login-style
 * reply into a map of AuthorityInfo records or an ErrorInfo, and crypticParse writes encrypted or
 * decrypted payloads back into CrypticInfo objects. encrypt and decrypt unpack a Vector of
 * RequestMsgContext and pass it to encDecrypt with type 6 or 7. setSafeDBConfigManager must run
 * before either parser, because both read the debug flag from scm.
 */
package com.lordara.safedb.connect;

import com.lordara.safedb.ConnectInfo;
import com.lordara.safedb.CrypticInfo;
import com.lordara.safedb.RequestMsgContext;
import com.lordara.safedb.SafeDBAccess;
import com.lordara.safedb.SafeDBConfigManager;
import com.lordara.safedb.client.dbmap.AuthorityInfo;
import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.logger.LordaraLogger;
import com.lordara.safedb.util.Util;

import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Holds connection state and SSL holders for subclasses, plus the byte-level decoding of server
 * replies that every subclass shares.
 */
public abstract class SafeDBConnectorIF {

	// Flag Property
	protected boolean DEBUG = false;

	// SSL Secrets
	protected char[] passPhrase = "CHANGE_ME".toCharArray();

	// SSL Variables
	protected KeyStore keystore = null;
	protected TrustManagerFactory tmf = null;
	protected SSLContext context = null;
	protected TrustManager[] trustManagers = null;
	protected SSLSocketFactory sf = null;

	/**
	 * Width in bytes of every length prefix in a reply; parse and crypticParse step their read
	 * position by this value, so changing it changes the wire layout they expect.
	 */
	protected int lengthSize = 4;
	protected int cmdSize = 1;

	protected String className = null;
	protected String classFilePath = null;
	public byte[] nonce = null;

	/*
	 * key : table name + column name
	 * value : AuthorityInfo(Class)
	 */
	protected HashMap authorityInfos = null;
	protected HashMap authorityInfosBacks = null;

	/**
	 * Copied from the config manager's connect count in setSafeDBConfigManager; nothing in this
	 * class reads it afterwards.
	 */
	protected int delimNum;

	/**
	 * Stays null until setSafeDBConfigManager is called; parse and crypticParse call
	 * scm.isDoDebug(), so they fail with a NullPointerException if it is still unset.
	 */
	protected SafeDBConfigManager scm = null;

	protected ConnectInfo connInfo = null;

	static boolean isInit = false;

	static LordaraLogger logger =
			LordaraLogger.getLogger(com.lordara.safedb.connect.SafeDBConnectorIF.class);

	/**
	 * Starts as "JAVA" and is replaced by the config manager's static crypto module type when
	 * setSafeDBConfigManager runs.
	 */
	protected String crypto_module_type = "JAVA";
	
	public SafeDBConnectorIF() {}	

	/**
	 * Rejects a field before any array is allocated for it. It throws when len or pos is negative,
	 * when pos is past the end, or when len exceeds the bytes left. Comparing against data.length
	 * - pos instead of pos + len keeps the check from overflowing with huge lengths. Example: data
	 * length 10, pos 8, len 3 throws because 3 > 2, while len 2 passes.
	 */
	private static void checkLength(byte[] data, int pos, int len) throws SafeDBConnectException {
		if(len < 0 || pos < 0 || pos > data.length || len > data.length - pos) {
			throw new SafeDBConnectException ("Invalid length in response data");
		}
	}

    /**
     * Ignores its argument and always returns the same fixed class name.
     */
    public String getClassName(Object classObject) {
        return "com.lordara.safedb.SimpleSafeDB";
    }

    /**
     * Ignores its argument and always returns the same fixed path string.
     */
    public String getClassFilePath(Object classObject) {
        return "SafeDBforDB2TestFilePath";
    }

	/**
	 * Must be called before parsing. It stores the manager and copies the crypto module type and
	 * connect count from it into this connector.
	 */
	public void setSafeDBConfigManager(SafeDBConfigManager scm) {
		this.scm = scm;
		this.crypto_module_type = SafeDBConfigManager.getCryptoModuleType();
		this.delimNum = scm.getConnectCount();
	}

	/**
	 * Subclasses perform the login exchange here and return the authority map, presumably the one
	 * parse builds from the reply.
	 */
	public abstract HashMap login(Object connectionObject, 
			String dbName, String dbAuth, String hostname) throws SafeDBException;

	/**
	 * Subclasses send the batch to the server here; type is 6 for encrypt and 7 for decrypt, as
	 * chosen by encrypt and decrypt below.
	 */
	public abstract CrypticInfo[] encDecrypt(SafeDBAccess[] safeDBAccess,
					 CrypticInfo[] crypticInfo, int type) throws SafeDBException;

    /**
     * Lists each installed JCA security provider as "name : version", in the order
     * Security.getProviders returns them.
     */
    public String[] GetProviderList()
    {
    	Provider[] pa =Security.getProviders();
    	String[] pl = new String[pa.length];
    	pa =Security.getProviders();
    	for(int i=0;i<pa.length;i++)
    	{
    		pl[i] = pa[i].getName() + " : " + pa[i].getVersion();
    	}
    	return pl; 

    }	

	/**
	 * Decodes a reply to request type 5 or 1. A revCmd of 0 means an error reply: for those two
	 * types it yields an ErrorInfo, and for any other type it yields null. Any other revCmd must
	 * equal reqType, or the reply is rejected. Type 5 then yields a HashMap of AuthorityInfo keyed
	 * by table + column, and type 1 yields a one-entry placeholder map.
	 */
	protected Object parse(byte[] revData, int reqType, int revCmd)
			throws SafeDBConnectException {
		
		byte[] errCodeLen = null;
		int errCodeLength = 0;
		byte[] errorCode = null;
		String errCode = null;

		byte[] errStrLen = null;
		int errStrLength = 0;
		byte[] errorStr = null;
		String errString = null;
		HashMap authorityInfos = null;
		Object resultObject = null;

		// In the error layout, the code's length prefix starts at offset 0. Example with
		// lengthSize 4: code length 4 at bytes 0-3, code at 4-7, string length at 8-11, string
		// from 12.
		if(revCmd == 0) {	
			// 권한이 없거나 불일치 할때
			if(reqType == 5 || reqType == 1) {			
				//errCodeLen
				errCodeLen = new byte[lengthSize];
				// Only the 4-byte prefixes are copied without checkLength; a reply shorter than a
				// prefix fails inside System.arraycopy with an IndexOutOfBoundsException.
				System.arraycopy(revData, 0, errCodeLen, 0, lengthSize);
				errCodeLength = Util.byteToint(errCodeLen);				
				//errorCode
				checkLength(revData, lengthSize, errCodeLength);
				errorCode = new byte[errCodeLength];
				System.arraycopy(revData, lengthSize, errorCode, 0, errCodeLength);
				errCode = "";
				errString = "";
	
				// A zero-length error code leaves both errCode and errString as empty strings and
				// skips reading the string field, so the ErrorInfo still gets non-null values.
				if(errCodeLength > 0) {
					errCode = String.valueOf(Util.byteToint(errorCode)); 			
					//errStrLen
					errStrLen = new byte[lengthSize];
					System.arraycopy(revData, lengthSize + errCodeLength, errStrLen, 0, lengthSize);
					errStrLength = Util.byteToint(errStrLen);
					//errorStr
					checkLength(revData, lengthSize + errCodeLength + lengthSize, errStrLength);
					errorStr = new byte[errStrLength];
					System.arraycopy(revData, lengthSize + errCodeLength + lengthSize, errorStr, 
							0, errStrLength);
					errString = new String(errorStr);
					
		        	if(scm.isDoDebug()) {
		        		logger.debug("");
		        		logger.debug("LOGIN ERR CODE : " + errCode);
		        		logger.debug("LOGIN ERR STRING : " + errString);
		        		logger.debug("");
		        	}					
				}
	            // Built for both type 5 and type 1 errors, with either the decoded values or the
	            // empty strings.
	            resultObject = new ErrorInfo (errCode, errString); 
			}	
		} else {
			// A nonzero command that does not echo the request type means the reply belongs to
			// another request, so it is refused rather than decoded with the wrong layout.
			if(revCmd != reqType) {
				throw new SafeDBConnectException ("There is wrong response command");
			}
			// This local map shadows the authorityInfos field, so parsing fills only the returned
			// map and leaves the field untouched.
			authorityInfos = new HashMap ();
			// 권한 Type
			if(reqType == 5) {
				int num = 0;
			 
				byte[] bNum = new byte[lengthSize];
				// The record count comes from bytes 1-4, after the reply's first byte, so records
				// start at offset 5 (1 + lengthSize).
				System.arraycopy(revData, 1, bNum, 0, lengthSize);
				
				num = Util.byteToint(bNum);
				int startPos = 5;

				// Reads num records one after another; startPos carries the read position from
				// each field to the next, so the fields must be read in exactly this order. A
				// count of 0 or less yields an empty map.
				for(int i = 0; i < num; i++) {
					logger.debug("num:" + num + ", startPos:" + startPos);
					int tableLen = 0;
					String table = null;
	
					// Each field is a lengthSize-byte length followed by that many bytes. The
					// length is checked against the remaining data before the bytes are copied;
					// the text fields are decoded with the platform default charset.
					byte[] tempTableLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempTableLen, 0, lengthSize);
					tableLen = Util.byteToint(tempTableLen);
					startPos += lengthSize;
	
					checkLength(revData, startPos, tableLen);
					byte[] bTable = new byte[tableLen];
					System.arraycopy(revData, startPos, bTable, 0, tableLen);
					table = new String(bTable);
					logger.debug("table[" + table);
					startPos += tableLen;
					bTable = null;
	
					int columnLen = 0;
					String column = null ;
	
					byte[] tempColumnLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempColumnLen, 0, lengthSize);
					columnLen = Util.byteToint(tempColumnLen);
					startPos += lengthSize;
	
					checkLength(revData, startPos, columnLen);
					byte[] bColumn = new byte[columnLen];
					System.arraycopy(revData, startPos, bColumn, 0, columnLen);
					column = new String(bColumn);
					logger.debug("column[" + column);
					startPos += columnLen;
					bColumn = null;
	
	
					int from_yyyyLen = 0;
					int fromYYYY = 0;
	
					byte[] tempFrom_yyyyLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempFrom_yyyyLen, 0, lengthSize);
					from_yyyyLen = Util.byteToint(tempFrom_yyyyLen);
					startPos += lengthSize;
	
					checkLength(revData, startPos, from_yyyyLen);
					byte[] bFromYYYY = new byte[from_yyyyLen];
					System.arraycopy(revData, startPos, bFromYYYY, 0, from_yyyyLen);
					fromYYYY = Util.byteToint(bFromYYYY);
					startPos += lengthSize;
					bFromYYYY = null;
	
					int to_yyyyLen = 0;
					int toYYYY = 0;
	
					byte[] tempTo_yyyyLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempTo_yyyyLen, 0, lengthSize);
					to_yyyyLen = Util.byteToint(tempTo_yyyyLen);
					startPos += lengthSize;
	
					checkLength(revData, startPos, to_yyyyLen);
					byte[] bToYYYY = new byte[to_yyyyLen];
					System.arraycopy(revData, startPos, bToYYYY, 0, to_yyyyLen);
					toYYYY = Util.byteToint(bToYYYY);
					startPos += lengthSize;
					bToYYYY = null;
	
					int from_hhmmLen = 0;
					int fromHHMM = 0;
	
					byte[] tempFrom_hhmmLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempFrom_hhmmLen, 0, lengthSize);
					from_hhmmLen = Util.byteToint(tempFrom_hhmmLen);
					startPos += lengthSize;
	
					checkLength(revData, startPos, from_hhmmLen);
					byte[] bFromHHMM = new byte[from_hhmmLen];
					System.arraycopy(revData, startPos, bFromHHMM, 0, from_hhmmLen);
					fromHHMM = Util.byteToint(bFromHHMM);
					startPos += lengthSize;
					bFromHHMM = null;
	
					int to_hhmmLen = 0;
					int toHHMM = 0;
	
					byte[] tempTo_hhmmLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempTo_hhmmLen, 0, lengthSize);
					to_hhmmLen = Util.byteToint(tempTo_hhmmLen);
					startPos += lengthSize;
	
					checkLength(revData, startPos, to_hhmmLen);
					byte[] bToHHMM = new byte[to_hhmmLen];
					System.arraycopy(revData, startPos, bToHHMM, 0, to_hhmmLen);
					toHHMM = Util.byteToint(bToHHMM);
					startPos += lengthSize;
					bToHHMM = null;
	
					int algorithmLen = 0;
					String algorithm = null;
	
					byte[] tempAlgorithmLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempAlgorithmLen, 0, lengthSize);
					algorithmLen = Util.byteToint(tempAlgorithmLen);
					startPos += lengthSize;
	
					checkLength(revData, startPos, algorithmLen);
					byte[] bAlgorithm = new byte[algorithmLen];
					System.arraycopy(revData, startPos, bAlgorithm, 0, algorithmLen);
					algorithm = new String(bAlgorithm);
					logger.debug("alg[" + algorithm);
					startPos += algorithmLen;
					bAlgorithm = null;
	
					int mdFlagLen = 0;
					int mdFlag = 0;
	
					byte[] tempMdFlagLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempMdFlagLen, 0, lengthSize);
					mdFlagLen = Util.byteToint(tempMdFlagLen);
					startPos += lengthSize;
	
					checkLength(revData, startPos, mdFlagLen);
					byte[] bMdFlag = new byte[mdFlagLen];
					System.arraycopy(revData, startPos, bMdFlag, 0, mdFlagLen);
					mdFlag = Util.byteToint(bMdFlag);
					logger.debug("mdFlag[" + mdFlag);
					startPos += lengthSize;
					bMdFlag = null;

					int flagLen = 0;
					int flag = 0;
	
					byte[] tempFlagLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempFlagLen, 0, lengthSize);
					flagLen = Util.byteToint(tempFlagLen);
					startPos += lengthSize;
	
					logger.debug("flagLen[" + flagLen);
					checkLength(revData, startPos, flagLen);
					byte[] bFlag = new byte[flagLen];
					System.arraycopy(revData, startPos, bFlag, 0, flagLen);
					flag = Util.byteToint(bFlag);
					logger.debug("flag[" + flag);
					startPos += lengthSize;
					bFlag = null;
	
					byte[] tempMaskingLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempMaskingLen, 0, lengthSize);
					int maskingLen = Util.byteToint(tempMaskingLen);
					startPos += lengthSize;

					logger.debug("maskinglen[" + maskingLen);
					checkLength(revData, startPos, maskingLen);
					byte[] bMasking = null;
					String masking = null;
					// Masking text is kept only when its length is above 1; a length of 0 or 1
					// leaves masking null, but startPos still moves past those bytes.
					if(maskingLen > 1) {
						bMasking = new byte[maskingLen];
						System.arraycopy(revData, startPos, bMasking, 0, maskingLen);
						masking = new String(bMasking);
						logger.debug("masking[" + masking);
					}
					startPos += maskingLen;
					bMasking = null;
	
					int keyLen = 0 ;
	
					byte bKey[] = null;
					byte[] tempKeyLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempKeyLen, 0, lengthSize);
					keyLen = Util.byteToint(tempKeyLen);
					startPos += lengthSize;
					logger.debug("keylen[" + keyLen);
					checkLength(revData, startPos, keyLen);
					// Key and IV bytes are copied into fresh arrays of the stated length and
					// handed to AuthorityInfo as they are; a zero length gives an empty array, not
					// null.
					bKey = new byte[keyLen];
					System.arraycopy(revData, startPos, bKey, 0, keyLen);
					startPos += keyLen;

					int ivLen = 0;
					byte bIv[] = null;
					byte[] tempIvLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempIvLen, 0, lengthSize);
					ivLen = Util.byteToint(tempIvLen);
					logger.debug("ivlen[" + ivLen);
					startPos += lengthSize;
					checkLength(revData, startPos, ivLen);
					bIv = new byte[ivLen];
					System.arraycopy(revData, startPos, bIv, 0, ivLen);
					startPos += ivLen;



					// PARTIALLY ENCRYPT
					int usepartencLen = 0;
					byte[] bUsePartEnc = null;
					byte[] tempUsepartencLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempUsepartencLen, 0, lengthSize);
					usepartencLen = Util.byteToint(tempUsepartencLen);
					logger.debug("usepartencLen[" + usepartencLen);
					startPos += lengthSize;
					checkLength(revData, startPos, usepartencLen);
					bUsePartEnc = new byte[usepartencLen];
					System.arraycopy(revData, startPos, bUsePartEnc, 0, usepartencLen);
					logger.debug("usepartenc[" + new String(bUsePartEnc));
					startPos += usepartencLen;

					int partEncIndexStartLen = 0;
					int partEncIndexStart = 0;
					byte[] bPartEncIndexStart = null;
					byte[] tempPartEncIndexStartLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempPartEncIndexStartLen, 0, lengthSize);
					partEncIndexStartLen = Util.byteToint(tempPartEncIndexStartLen);
					logger.debug("tempPartEncIndexStartLen[" + tempPartEncIndexStartLen);
					startPos += lengthSize;
					checkLength(revData, startPos, partEncIndexStartLen);
					bPartEncIndexStart = new byte[partEncIndexStartLen];
					System.arraycopy(revData, startPos, bPartEncIndexStart, 0, partEncIndexStartLen);
					partEncIndexStart = Util.byteToint(bPartEncIndexStart);
					logger.debug("tempPartEncIndexStart[" + partEncIndexStart);
					startPos += partEncIndexStartLen;

					int partEncIndexEndLen = 0;
					int partEncIndexEnd = 0;
					byte[] bPartEncIndexEnd = null;
					byte[] tempPartEncIndexEndLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempPartEncIndexEndLen, 0, lengthSize);
					partEncIndexEndLen = Util.byteToint(tempPartEncIndexEndLen);
					logger.debug("partEncIndexEndLen[" + partEncIndexEndLen);
					startPos += lengthSize;
					checkLength(revData, startPos, partEncIndexEndLen);
					bPartEncIndexEnd = new byte[partEncIndexEndLen];
					System.arraycopy(revData, startPos, bPartEncIndexEnd, 0, partEncIndexEndLen);
					partEncIndexEnd = Util.byteToint(bPartEncIndexEnd);
					logger.debug("tempPartEncIndexEnd[" + partEncIndexEnd);
					startPos += partEncIndexEndLen;

					int encryptIndexTypeLen = 0;
					byte[] bEncryptIndexTypeLen = null;
					byte[] tempEncryptIndexTypeLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempEncryptIndexTypeLen, 0, lengthSize);
					encryptIndexTypeLen = Util.byteToint(tempEncryptIndexTypeLen);
					logger.debug("encryptIndexTypeLen[" + encryptIndexTypeLen);
					startPos += lengthSize;
					checkLength(revData, startPos, encryptIndexTypeLen);
					bEncryptIndexTypeLen = new byte[encryptIndexTypeLen];
					System.arraycopy(revData, startPos, bEncryptIndexTypeLen, 0, encryptIndexTypeLen);
					startPos += encryptIndexTypeLen;

					int hashIndexStartLen = 0;
					int hashIndexStart = 0;
					byte[] bHashIndexStart = null;
					byte[] tempHashIndexStartLen = new byte[lengthSize];
					System.arraycopy(revData, startPos, tempHashIndexStartLen, 0, lengthSize);
					hashIndexStartLen = Util.byteToint(tempHashIndexStartLen);
					logger.debug("hashIndexStartLen[" + hashIndexStartLen);
					startPos += lengthSize;
					checkLength(revData, startPos, hashIndexStartLen);
					bHashIndexStart = new byte[hashIndexStartLen];
					System.arraycopy(revData, startPos, bHashIndexStart, 0, hashIndexStartLen);
					hashIndexStart = Util.byteToint(bHashIndexStart);
					startPos += hashIndexStartLen;


					// Combines the decoded fields into one column record. flag, mdFlag, masking
					// and the part-encryption and hash start indexes are set afterwards through
					// setters.
					AuthorityInfo authInfo = new AuthorityInfo
							(table, column, fromYYYY, toYYYY, fromHHMM, toHHMM, algorithm, bKey, bIv);
		            authInfo.setFlag(flag);
		            authInfo.setMdFalg(mdFlag);

		            authInfo.setMasking(masking);

		            authInfo.setPartEncIndexStart(partEncIndexStart);
		            authInfo.setPartEncIndexEnd(partEncIndexEnd);
		            authInfo.setHashIndexStart(hashIndexStart);

					// The key is table and column joined with no separator; a later record with
					// the same key replaces the earlier one in the map.
					authorityInfos.put(table + column, authInfo);
				}	// end for(num)

				resultObject = authorityInfos;
			} else if(reqType == 1) {
				// A successful type 1 reply carries no column data; the map gets one entry keyed
				// "nonenone" with zero time bounds, the "SEED" algorithm and null key and IV.
				String table = "none";
				String column = "none";
	
				AuthorityInfo authInfo = new AuthorityInfo (table, column, 0, 0,
						0, 0, "SEED", null, null);
				authorityInfos.put(table + column, authInfo);
				resultObject = authorityInfos;
			}
		}

		// Null when an error reply comes for a type other than 5 or 1.
		return resultObject;
	}	
	
	/**
	 * Splits the request contexts into parallel CrypticInfo and SafeDBAccess arrays, so index i in
	 * each belongs to the same request, then sends them as type 6.
	 */
	public CrypticInfo[] encrypt(Vector temp) throws SafeDBException {
		
		CrypticInfo[] crypticInfos = getCrypticInfos(temp);
		
		SafeDBAccess[] safeDBAccesses = getSafeDBAccesses(temp);

		// An empty Vector gives zero-length arrays, and that is refused here before any server
		// call.
		if(safeDBAccesses.length == 0) {
			throw new SafeDBException("There is not SafeDBAccess was login");
		}
		
		return encDecrypt(safeDBAccesses, crypticInfos, 6);
	}
		
	/**
	 * Same as encrypt, but sends type 7, which crypticParse treats as decryption.
	 */
	public CrypticInfo[] decrypt(Vector temp) throws SafeDBException {
		
		CrypticInfo[] crypticInfos = getCrypticInfos(temp);
		
		SafeDBAccess[] safeDBAccesses = getSafeDBAccesses(temp);

		if(safeDBAccesses.length == 0) {
			throw new SafeDBException("There is not SafeDBAccess was login");
		}
		
		return encDecrypt(safeDBAccesses, crypticInfos, 7);
	}
	
	/**
	 * Decodes the reply to an encrypt (6) or decrypt (7) batch. A cmd of 0 gives a new one-element
	 * array holding only the error code and string. Any other cmd writes one result per entry into
	 * the crypticInfos that were passed in, and returns that same array.
	 */
	protected CrypticInfo[] crypticParse(byte [] revData, int reqType,
			CrypticInfo[] crypticInfos, int cmd) throws SafeDBConnectException {
		
		CrypticInfo[] resutInfos = null;	
		CrypticInfo tempCrypticInfo = null;	
		byte[] encDecLen = null;
		int encDecLength = 0;
		byte[] resultData = null;
		byte[] orgData = revData;
		int startPos = 0;
		
		// Error layout matches parse's, starting at offset 0.
		if(cmd == 0) {
				resutInfos = new CrypticInfo[1];
				tempCrypticInfo = new CrypticInfo();
				resutInfos[0] = tempCrypticInfo;

				byte[] errCodeLen = null;
				int errCodeLength = 0;
				byte[] errorCode = null;
				String errCode = null;

				byte[] errStrLen = null;
				int errStrLength = 0;
				byte[] errorStr = null;
				String errString = null;
					
				errCodeLen = new byte[lengthSize];
				System.arraycopy(revData, 0, errCodeLen, 0, lengthSize);
				errCodeLength = Util.byteToint(errCodeLen);

				// errorCode
				checkLength(revData, lengthSize, errCodeLength);
				errorCode = new byte[errCodeLength];
				System.arraycopy(revData, lengthSize, errorCode, 0, errCodeLength);
				// Unlike parse, the code is converted even when its length is 0, and the string
				// field is always read.
				errCode = String.valueOf(Util.byteToint(errorCode)); 			

				// errStrLen
				errStrLen = new byte[lengthSize];
				System.arraycopy(revData, lengthSize + errCodeLength, errStrLen, 0, lengthSize);
				errStrLength = Util.byteToint(errStrLen);

				// errorStr
				checkLength(revData, lengthSize + errCodeLength + lengthSize, errStrLength);
				errorStr = new byte[errStrLength];
				System.arraycopy(revData, lengthSize + errCodeLength + lengthSize, errorStr, 
						0, errStrLength);
				errString = new String(errorStr);
				
				if(scm.isDoDebug()) {
					logger.debug("");
					logger.debug("========== [SafeDBConnectorIF.parse] START DEBUG ==========");
					logger.debug("ERR CODE : " + errCode);
					logger.debug("ERR STRING : " + errString);
					logger.debug("========== [SafeDBConnectorIF.parse] END DEBUG ==========");					
					logger.debug("");
				}
				
				tempCrypticInfo.setErrorCode(errCode);
				tempCrypticInfo.setErrorString(errString);
		} else {
			// The results go into the caller's own objects, so the caller sees them through its
			// original array as well.
			resutInfos = crypticInfos;
			// Only the encrypt and decrypt types have this payload layout; any other type throws,
			// even with a nonzero cmd.
			if(reqType != 6 &&
					reqType != 7) {
				throw new SafeDBConnectException ("Requested wrong type.");
			}
			
			encDecLen = new byte[lengthSize];
			resultData = null;
			orgData = revData;
			startPos = 0;
			// Results are read in request order; each uses lengthSize + its length bytes. Example
			// with two results of 3 and 5 bytes: 4 + 3 + 4 + 5 = 16 bytes. The reply must hold at
			// least one result per entry, or checkLength or arraycopy throws.
			for(int i = 0; i < resutInfos.length; i++) {
				// 암복호화 결과 len 파싱
				System.arraycopy(orgData, startPos, encDecLen, 0, lengthSize);
				encDecLength = Util.byteToint(encDecLen);
				startPos += lengthSize;
				
				// 암복호화 결과 data 파싱
				checkLength(orgData, startPos, encDecLength);
				resultData = new byte[encDecLength];
				System.arraycopy(orgData, startPos, resultData, 0, encDecLength);
				startPos += encDecLength;
				
				// Each result gets its own new array, so later iterations do not overwrite earlier
				// results.
				resutInfos[i].setData(resultData);

				// In debug mode the result bytes are logged as default-charset text under the
				// matching ENCRYPTED or DECRYPTED label.
				if(scm.isDoDebug()) {
					logger.debug("");
					logger.debug("========== [SafeDBConnectorIF.crypticParse] START DEBUG ==========");
					if(reqType == 6) {
						logger.debug("ENCRYPTED DATA : " + new String (resultData));
					} else if(reqType == 7) {
						logger.debug("DECRYPTED DATA : " + new String (resultData));
					}
					logger.debug("========== [SafeDBConnectorIF.crypticParse] END DEBUG ==========");
					logger.debug("");
				}
			}
		}
		
		return resutInfos;
	}	
	
	/**
	 * Each Vector element must be a RequestMsgContext or the cast throws ClassCastException; the
	 * array keeps the Vector's order, which encDecrypt and crypticParse rely on to pair results
	 * with requests.
	 */
	public CrypticInfo[] getCrypticInfos(Vector reqMsgCtxVct)
	{
		CrypticInfo[] tmpCrypticInfos = new CrypticInfo[reqMsgCtxVct.size()];
		for(int i = 0; i < reqMsgCtxVct.size(); i++) {
			tmpCrypticInfos[i] = ((RequestMsgContext)reqMsgCtxVct.get(i)).getCrypticInfo();			
		}
		return tmpCrypticInfos;
	
	}

	/**
	 * Follows the same order as getCrypticInfos, so the SafeDBAccess at index i serves the
	 * CrypticInfo at index i.
	 */
	public SafeDBAccess[] getSafeDBAccesses(Vector reqMsgCtxVct)
	{
		SafeDBAccess[] tmpSafeDBAccesses = new SafeDBAccess[reqMsgCtxVct.size()];
		for(int i = 0; i < reqMsgCtxVct.size(); i++) {
			tmpSafeDBAccesses[i] = ((RequestMsgContext) reqMsgCtxVct.get(i)).getSafeDBAccess();
		}
		return tmpSafeDBAccesses;
	}

}
