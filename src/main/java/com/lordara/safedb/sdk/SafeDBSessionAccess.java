/*
 * Gives a logged-in SafeDB user byte-array and stream encryption and decryption, and rejects every
 * other operation. The four byte-array methods check the inherited login map, build one
 * pipe-delimited text message (command code, the user's nonce, user id, then table and column or a
 * policy name, then the payload and a line separator), and hand it to a new SafeDBConnector, whose
 * result they return. The two stream methods instead run the cipher locally through the inherited
 * crypto object, using the AuthInfo stored under the user for the concatenated table and column.
 * With key change set to "Y", encryptStream puts a four-digit use-sequence in front of the
 * ciphertext and decryptStream strips it to choose the key. The list, batch, file, typed, log and
 * matrix methods all throw SafeDBSDKException with "not support method".
 */
package com.lordara.safedb.sdk;

import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.util.SafeDBEncodingUtil;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;
import com.lordara.safedb.sdk.connect.SafeDBConnector;
import com.lordara.safedb.sdk.exception.SafeDBDataException;
import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;
import com.lordara.safedb.sdk.type.NUMBER;
import com.lordara.safedb.sdk.vo.AuthInfo;
import com.lordara.safedb.sdk.vo.KeyIvInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Login state, per-user authority maps, the config manager, the crypto engine, the agent number
 * and the stream/byte helpers used below are inherited from SafeDBSessionManager, so all session
 * state lives in the parent and this class only reads it.
 */
public class SafeDBSessionAccess extends SafeDBSessionManager {
    /** singleton instance */
    private static SafeDBSessionAccess instance = null;
    /** line feed */
    private String lineFeed = System.getProperty("line.separator");

    /** Encrypt/Decrypt Logic Value **/

    /**
     * <p>
     * Constructor for SafeDBSessionAccess
     * </P>
     * 
     * @param safeDBConfigManager
     *            configuration information which is needed to connect safedb
     * @see SafeDBConfigManager
     */
    public SafeDBSessionAccess(SafeDBConfigManager safeDBConfigManager) {
        // Parent Constructor Call
        super(safeDBConfigManager);
    }

    /**
     * <p>
     * Encrypt plain data with column information and user information
     * </p>
     * 
     * @param user_id
     *            login user information
     * @param table
     *            table name
     * @param column
     *            column name
     * @param plainData
     *            plain text
     * @return encrypt cipher data
     */
    public byte[] encrypt(String user_id, String table, String column, byte[] plainData) throws SafeDBSDKException {
        // Stays null only if the connector returns null; every failure path throws instead of
        // returning.
        byte[] returnVal = null;

        // A user with no entry or with a false entry falls through to the exception below; only an
        // explicit true lets the call proceed.
        if (safeDBLoginCheckMap.containsKey(user_id) && (Boolean) safeDBLoginCheckMap.get(user_id)) {
            // The per-user map is read under the user id itself to get the AuthInfo that carries
            // the session nonce, unlike the stream methods, which read it under table+column.
            HashMap map = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);
            AuthInfo authInfo = (AuthInfo) map.get(user_id);

            // message create
            String cmd = "2";

            // For user "u1", table "EMP", column "SSN" and plain bytes "abc" the message is
            // "2|<nonce>|u1|EMP|SSN|YWJj" followed by lineFeed, where "YWJj" is the Base64 of
            // "abc" and "2" is the encrypt command.
            StringBuffer buffer = new StringBuffer();
            buffer.append(cmd).append("|");
            buffer.append(authInfo.getNonce()).append("|");
            buffer.append(user_id).append("|");
            buffer.append(table).append("|");
            buffer.append(column).append("|");
            try {
                // Base64 keeps arbitrary binary plaintext from containing "|" or line breaks that
                // would split the message fields.
                buffer.append(new String(SafeDBEncodingUtil.Base64Encoding(plainData))).append(lineFeed);
            } catch (IOException e) {
                // The IOException is replaced, not chained, so its cause is not kept in the thrown
                // exception.
                throw new SafeDBDataException("can't base64 encoding...");
            }

            // connect to SafeDB server for encrypt data
            SafeDBConnector connector = new SafeDBConnector(safeDBConfigManager, getAgentNum());
            // A new connector is created for each call with the current agent number; the server's
            // reply is returned unchanged as the cipher bytes.
            returnVal = connector.processingCrypt(buffer.toString());

            // buffer reset
            buffer.setLength(0);

        } else {
            throw new SafeDBSDKException("there is no login info. please login before use encrypt/decrypt.");
        }

        return returnVal;
    }

    /**
     * <p>
     * Encrypt plain data with policy name and user information
     * </p>
     * 
     * @param user_id
     *            login user information
     * @param policyName
     *            policy name
     * @param plainData
     *            plain text
     * @return encrypt cipher data
     */
    public byte[] encrypt(String user_id, String policyName, byte[] plainData) throws SafeDBSDKException {
        // Same protocol as the table/column encrypt, but the target is a single policy-name field,
        // so the message has one field fewer before the payload.
        byte[] returnVal = null;

        // user login status confirm
        if (safeDBLoginCheckMap.containsKey(user_id)) {
            // The two nested checks split the absent and false cases, yet both end in the same
            // "login info not yet" exception.
            if ((Boolean) safeDBLoginCheckMap.get(user_id)) {
                HashMap map = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);
                AuthInfo authInfo = (AuthInfo) map.get(user_id);
                String nonce = authInfo.getNonce();

                // message create
                String cmd = "2";
                // For policy "POL_A", user "u1" and plaintext "abc" the message is
                // "2|<nonce>|u1|POL_A|YWJj" plus lineFeed.
                StringBuffer buffer = new StringBuffer();
                buffer.append(cmd).append("|");
                buffer.append(nonce).append("|");
                buffer.append(user_id).append("|");
                buffer.append(policyName).append("|");
                try {
                    buffer.append(new String(SafeDBEncodingUtil.Base64Encoding(plainData))).append(lineFeed);
                } catch (IOException e) {
                    throw new SafeDBDataException("can't base64 encoding...");
                }

                // connect to SafeDB server for encrypt data
                SafeDBConnector connector = new SafeDBConnector(safeDBConfigManager, getAgentNum());
                // One connector per call, as in the other byte-array methods; nothing is cached
                // between calls.
                returnVal = connector.processingCrypt(buffer.toString());

                // buffer reset
                buffer.setLength(0);
            } else {
                throw new SafeDBSDKException("login info not yet");
            }
        } else {
            throw new SafeDBSDKException("login info not yet");
        }

        return returnVal;

    }

    /**
     * <p>
     * Decrypt encrypted data with table, column name and user information
     * </p>
     * 
     * @param user_id
     *            login user information
     * @param table
     *            table name
     * @param column
     *            column name
     * @param encryptedData
     *            encrypted data
     * @return decrypted plain data
     */
    public byte[] decrypt(String user_id, String table, String column, byte[] encryptedData) throws SafeDBSDKException {
        // Command "3" selects decryption on the server; the login checks and field order match the
        // table/column encrypt.
        byte[] returnVal = null;

        // user login status confirm
        if (safeDBLoginCheckMap.containsKey(user_id)) {
            if ((Boolean) safeDBLoginCheckMap.get(user_id)) {
                HashMap map = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);
                AuthInfo authInfo = (AuthInfo) map.get(user_id);
                String nonce = authInfo.getNonce();

                // message create
                String cmd = "3";
                StringBuffer buffer = new StringBuffer();
                buffer.append(cmd).append("|");
                buffer.append(nonce).append("|");
                buffer.append(user_id).append("|");
                buffer.append(table).append("|");
                buffer.append(column).append("|");
                // Here the encrypted bytes are turned into text with the platform default charset
                // and appended as they are, with no Base64 step, unlike the policy-based decrypt
                // below.
                buffer.append(new String(encryptedData)).append(lineFeed);

                // connect to SafeDB server for decrypt data
                SafeDBConnector connector = new SafeDBConnector(safeDBConfigManager, getAgentNum());
                // The server reply is returned as the decrypted plaintext bytes.
                returnVal = connector.processingCrypt(buffer.toString());
                // buffer reset
                buffer.setLength(0);
            } else {
                throw new SafeDBSDKException("there is no login info. please login before use encrypt/decrypt.");
            }
        } else {
            throw new SafeDBSDKException("there is no login info. please login before use encrypt/decrypt.");
        }

        return returnVal;
    }

    /**
     * <p>
     * Decrypt encrypted data with policy name and user information
     * </p>
     * 
     * @param user_id
     *            login user information
     * @param policyName
     *            policy name
     * @param encryptedData
     *            encrypted data
     * @return decrypted plain data
     */
    public byte[] decrypt(String user_id, String policyName, byte[] encryptedData) throws SafeDBSDKException {
        // Policy-based decrypt: command "3" with the policy name as the only target field.
        byte[] returnVal = null;

        // user login status confirm
        if (safeDBLoginCheckMap.containsKey(user_id)) {
            if ((Boolean) safeDBLoginCheckMap.get(user_id)) {
                HashMap map = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);
                AuthInfo authInfo = (AuthInfo) map.get(user_id);
                String nonce = authInfo.getNonce();

                // message create
                String cmd = "3";
                StringBuffer buffer = new StringBuffer();
                buffer.append(cmd).append("|");
                buffer.append(nonce).append("|");
                buffer.append(user_id).append("|");
                buffer.append(policyName).append("|");
                try {
                    // The encrypted input is Base64-encoded before it is sent, so the caller
                    // passes raw cipher bytes rather than text.
                    buffer.append(new String(SafeDBEncodingUtil.Base64Encoding(encryptedData))).append(lineFeed);
                } catch (IOException e) {
                    throw new SafeDBDataException("can't base64 encoding...");
                }

                // connect to SafeDB server for decrypt data
                SafeDBConnector connector = new SafeDBConnector(safeDBConfigManager, getAgentNum());
                // The reply from processingCrypt is the plaintext returned to the caller.
                returnVal = connector.processingCrypt(buffer.toString());                

                // buffer reset
                buffer.setLength(0);
            } else {
                throw new SafeDBSDKException("login info not yet");
            }

        } else {
            throw new SafeDBSDKException("login info not yet");
        }

        return returnVal;
    }

    /**
     * static singleton instance
     * 
     * @param safeDBConfigManager
     * @return SafeDBSessionAccess instance
     */
    public static synchronized SafeDBSessionAccess getInstance(SafeDBConfigManager safeDBConfigManager) {
        // The first caller's config manager decides the shared instance; later arguments are
        // ignored. Because the constructor is public, other independent instances can still be
        // created.
        if (instance == null) {
            instance = new SafeDBSessionAccess(safeDBConfigManager);
        }

        return instance;
    }
    
    //=================================================================
    // For New Function   
    //=================================================================   
    public ArrayList encryptsMetrix(String user_id, String table, String[] safedbColumn, int[] encryptColumnNums, ArrayList plainDataList) throws SafeDBSDKException {
        // This and the other matrix, list and batch methods below do no work and throw on every
        // call, so callers must use the single-value encrypt and decrypt methods.
        throw new SafeDBSDKException("not support method");
    }  

    public ArrayList decryptsMetrix(String user_id, String table, String[] safedbColumn, int[] encryptColumnNums, ArrayList encDataList) throws SafeDBSDKException {
        throw new SafeDBSDKException("not support method");
    }  

	/**
	 * List variants throw the same exception whatever the arguments, including null lists.
	 */
	public ArrayList encryptList(String user_id, String table, String column, ArrayList plainDataList) throws SafeDBSDKException {
		throw new SafeDBSDKException("not support method");
	}
	
	public ArrayList decryptList(String user_id, String table, String column, ArrayList encDataList) throws SafeDBSDKException {
		throw new SafeDBSDKException("not support method");
	}
	
	public ArrayList encryptList(String policyName, ArrayList plainDataList) throws SafeDBSDKException {
		throw new SafeDBSDKException("not support method");
	}	
	
	public ArrayList decryptList(String policyName, ArrayList encDataList) throws SafeDBSDKException {
		throw new SafeDBSDKException("not support method");
	}
	
    //=================================================================
    // For New Batch Function   
    //=================================================================      

    public String startBatchEncrypts(String user_id, String table, String[] safedbColumn, int[] encryptColumnNums) throws SafeDBSDKException	{  
    	// Batch start, add and end calls all throw, so no batch key is ever issued.
    	throw new SafeDBSDKException("not support method");
    }
    
    public String startBatchEncrypts(String[] policyNames, int[] encryptColumnNums) throws SafeDBSDKException	{
    	throw new SafeDBSDKException("not support method");
    }	    
   
    public void addBatchEncrypts(String key, String[] plainDataArray) throws SafeDBSDKException 	{
    	throw new SafeDBSDKException("not support method");
    }
    
    public ArrayList endBatchEncrypts(String key) throws SafeDBSDKException {
    	throw new SafeDBSDKException("not support method");
    }
    
    public String startBatchDecrypts(String user_id, String table, String[] safedbColumn, int[] encryptColumnNums) throws SafeDBSDKException	{ 
    	throw new SafeDBSDKException("not support method");
    }
    
    public String startBatchDecrypts(String[] policyNames, int[] encryptColumnNums) throws SafeDBSDKException	{  
    	throw new SafeDBSDKException("not support method");
    }	
    
    public void addBatchDecrypts(String key, String[] plainDataArray) throws SafeDBSDKException	{  
    	throw new SafeDBSDKException("not support method");
    }
    
    public ArrayList endBatchDecrypts(String key) throws SafeDBSDKException	{
    	throw new SafeDBSDKException("not support method");
    }
    
    
    //=================================================================
    // For HIT(Log) Encrypt Function  
    //=================================================================    
	public byte[] log_hmac_enc(byte[] plainData) throws SafeDBSDKException {
		// Log HMAC encryption is not available through this class; every call throws.
		throw new SafeDBSDKException("not support method");
	}    

	//=================================================================
    // For Stream Function          
    //=================================================================     
	public NUMBER decryptNumberType(String user_id, String table, String column, byte[] encryptedData) throws SafeDBSDKException{
		// Typed decryption into NUMBER or Date throws; decryptStream or decrypt return only raw
		// bytes.
		throw new SafeDBSDKException("not support method");
	}
	
	public Date decryptDateType(String user_id, String table, String column, byte[] encryptedData) throws SafeDBSDKException{
		throw new SafeDBSDKException("not support method");
	}
	
	public InputStream encryptStream(String user_id, String table, String column, InputStream plainStream) throws SafeDBSDKException {
		byte[] encData = null;
		HashMap authorityInfoMap = null;
		AuthInfo authorityInfo = null;
		// The authority lookup key is the table name immediately followed by the column name, with
		// no separator, e.g. "EMP" and "SSN" give "EMPSSN".
		StringBuffer sb = new StringBuffer();
		sb.append(table).append(column);
		
		// 사용자 로그인 상태 확인
		if (!(safeDBLoginCheckMap.containsKey(user_id) && (Boolean) safeDBLoginCheckMap.get(user_id))) {
			throw new SafeDBSDKException(new StringBuffer("SafeDB User is not logined [").append(user_id).append("]").toString());
		}

		authorityInfoMap = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);
		// Each policy has its own AuthInfo under the table+column key; a missing entry means the
		// user has no policy for that column.
		authorityInfo = (AuthInfo) authorityInfoMap.get(sb.toString());
		if (authorityInfo == null) {
			throw new SafeDBSDKException(new StringBuffer("Encrypt/Decrypt Fail. Policy[").append(table).append("/").append(column).append("] Check requested Policy Name. ").toString());
		}

		// Cipher init
		SafeDBCipherVo cipherInfo = new SafeDBCipherVo(authorityInfo.getTableName(), authorityInfo.getColumnName(), authorityInfo.getAlgorithmName(),
				authorityInfo.getAlgorithmMode(), authorityInfo.getAlgorithmPadding(), authorityInfo.getAlgorithmKey(),
				authorityInfo.getAlgorithmIV());
		// The cipher was built from AuthInfo's current algorithm key and IV; the buffer is cleared
		// only because it is no longer needed.
		sb.setLength(0);
		
		// encryption
		try {
			// The whole input stream is read into memory before encryption; crypto failures are
			// wrapped in SafeDBDataException with the original as cause.
			encData = crypto.encrypt(cipherInfo, stream2Byte(plainStream));
		} catch (SafeDBCryptoException ce) {
			throw new SafeDBDataException(ce);
		}	

		// Key Change Process
		if (safeDBConfigManager.getConfigInfo().getKeyChange().equals("Y")) {
			// This four-byte array is only used to size encByte and is then replaced by the
			// formatted digits.
			byte[] uSeqByte = new byte[4];
			byte[] encByte = new byte[encData.length + uSeqByte.length];		

			// The "0000" pattern left-pads the use-sequence, e.g. 7 becomes "0007", giving four
			// ASCII bytes; encByte holds exactly four prefix bytes, so the layout depends on the
			// value formatting to four digits (0 to 9999).
			NumberFormat nf = new DecimalFormat("0000");
			uSeqByte = (nf.format(authorityInfo.getMaxUseq())).getBytes();

			// prefix setting...	        	  
			System.arraycopy(uSeqByte, 0, encByte, 0, uSeqByte.length);
			// Layout is prefix then ciphertext, e.g. a 16-byte cipher becomes 20 bytes: "0007"
			// followed by the 16 cipher bytes; decryptStream reads this same layout back.
			System.arraycopy(encData, 0, encByte, uSeqByte.length, encData.length);			
			encData = encByte;
		} 		

		// Without key change the raw ciphertext is returned with no prefix, so encryptStream and
		// decryptStream must run under the same keyChange setting.
		return byte2Stream(encData);		
		
	}

	
	public InputStream decryptStream(String user_id, String table, String column, InputStream encStream) throws SafeDBSDKException {
		byte[] decData = null;
		HashMap authorityInfoMap = null;
		// This placeholder is always replaced by the key map lookup below before use.
		KeyIvInfo keyinfo = new KeyIvInfo();
		AuthInfo authInfo = null;
		int uKeyInt = 0;
	
		// Without key change, decryption selects key map entry "1" from the matched AuthInfo.
		uKeyInt = 1;

		// The whole encrypted stream is read before the login check, so the stream is consumed
		// even when the user turns out not to be logged in.
		decData = stream2Byte(encStream);

		// With key change "Y", encryptStream wrote the key use-sequence as four ASCII digits in
		// front of the ciphertext; it selects the key map entry.
		if (safeDBConfigManager.getConfigInfo().getKeyChange().equals("Y")) {
			// Prefix "0007" parses to 7; input shorter than four bytes or with non-digit prefix
			// bytes throws an unchecked exception rather than a SafeDB exception.
			uKeyInt = Integer.parseInt(new String(decData, 0, 4));
			// Only the bytes after the prefix are passed to the cipher.
			decData = Arrays.copyOfRange(decData, 4, decData.length);
		}

		// 사용자 로그인 상태 확인    
		if (safeDBLoginCheckMap.containsKey(user_id) && (Boolean) safeDBLoginCheckMap.get(user_id)) {
			authorityInfoMap = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);

			// Uses the same table+column key as encryptStream; String.valueOf turns a null table
			// into the text "null" instead of failing.
			if (authorityInfoMap.containsKey(new StringBuffer(String.valueOf(table)).append(column).toString())) {
				authInfo = (AuthInfo) authorityInfoMap.get(new StringBuffer(String.valueOf(table)).append(column).toString());
				// The parsed number is turned back into text without padding, so prefix "0007"
				// looks up key map entry "7" and the default case looks up "1".
				keyinfo = authInfo.getKeyMap(Integer.toString(uKeyInt));				
			} else {
				// Same policy-missing message as encryptStream, so both directions report a lookup
				// failure the same way.
				throw new SafeDBSDKException(new StringBuffer("Encrypt/Decrypt Fail. Policy[").append(table).append("/").append(column).append("] Check requested Policy Name. ").toString());
			}

			// Cipher Init
			SafeDBCipherVo cipherInfo = new SafeDBCipherVo(authInfo.getTableName(), authInfo.getColumnName(), authInfo.getAlgorithmName(),
					authInfo.getAlgorithmMode(), authInfo.getAlgorithmPadding(), keyinfo.getuKey(), keyinfo.getuIv());

			try {
				// The input is the raw ciphertext that encryptStream returns, with no Base64. The
				// cipher uses the key and IV from the selected key entry, not AuthInfo's algorithm
				// key and IV.
				decData = crypto.decrypt(cipherInfo, decData);				
			} catch (SafeDBCryptoException ce) {
				// Cipher errors, such as a wrong key entry or corrupt input, come back as
				// SafeDBDataException with the crypto exception as cause.
				throw new SafeDBDataException(ce);
			}
			// The plaintext is returned as a new in-memory stream; the caller's input stream has
			// already been fully consumed.
			return byte2Stream(decData);
		} else {
			// Reached only after the stream was read and any prefix parsed, so a bad prefix
			// surfaces before the login error.
			throw new SafeDBSDKException(new StringBuffer("SafeDB User is not logined [").append(user_id).append("]").toString());
		}
		
		
	}	    
    
    //=================================================================
    // For Encrypt File Function    
    //=================================================================     
	public String encryptFile(String user_id, String table, String column, String filepath) throws SafeDBSDKException {
		// File encryption throws on every call, whatever paths are given.
		throw new SafeDBSDKException("not support method");
	}
	
	public String encryptFile(String user_id, String table, String column, String filepath, String org_path, String enc_path) throws SafeDBSDKException {
		throw new SafeDBSDKException("not support method");
	}
    
	
    //=================================================================
    // For Decrypt File Function    
    //=================================================================    
	public String decryptFile(String user_id, String table, String column, String filepath, String enc_path, String dec_path, String emp_no) throws SafeDBSDKException{
		// File decryption, including the per-file variant below, throws on every call.
		throw new SafeDBSDKException("not support method");
	}
	
	public String file_unit_decrypt(String user_id, String table, String column, String enc_filepath, String dec_filepath) throws SafeDBSDKException {
		throw new SafeDBSDKException("not support method");
	}
}
