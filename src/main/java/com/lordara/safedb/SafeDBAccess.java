package com.lordara.safedb;

import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.connect.SafeDBBasicConnector;
import com.lordara.safedb.connect.SafeDBConnectorIF;
import com.lordara.safedb.connect.SafeDBCryptoConnector;
import com.lordara.safedb.logger.LordaraLogger;

import java.util.HashMap;
import java.util.Vector;

/**
 * Client session bound to one DBMS, identified by ip, port and sid. Call setSafeDBConfigManager
 * first, then login, before encrypt or decrypt.
 */
public class SafeDBAccess {
	protected String id = null;
	protected byte[] nonce = null;
	protected String dbms_ip = null;
	protected int dbms_port = 0;
	protected String dbms_sid = null;
	private HashMap authorityInfos = null;
	private boolean isLogin = false;
	private int lengthSize = 4;
	
	/**
	 * SafeDBConfigManager Class Object
	 */
	private SafeDBConfigManager scm = null;
	SafeDBConnectorIF connector = null;

	static LordaraLogger logger = LordaraLogger.getLogger(SafeDBAccess.class);
	
	/**
	 * 
	 * @param dbms_ip
	 * @param dbms_port
	 * @param dbms_sid
	 * @throws SafeDBException
	 */
	public SafeDBAccess(String dbms_ip, String dbms_port,
				String dbms_sid) throws SafeDBException  {
		// The null check must come before trim(), so the blank check below cannot throw
		// NullPointerException.
		if (dbms_ip == null || dbms_sid == null || dbms_port == null) {
			throw new SafeDBException("SafeDB INIT FAIL - Check whether dmbs_ip, dbms_port, dbms_sid are null");
		}
		if (dbms_ip.trim().equals("") || dbms_sid.trim().equals("") || dbms_port.trim().equals("")) {
			throw new SafeDBException("SafeDB INIT FAIL - Check whether dmbs_ip, dbms_port, dbms_sid are blank");
		}

		this.dbms_ip = dbms_ip;
		try {
			// The port is not trimmed, so a value with surrounding spaces passes the blank check
			// but fails to parse here and raises SafeDBException.
			this.dbms_port = Integer.parseInt(dbms_port);
		} catch (Exception e) {
			throw new SafeDBException("SafeDB INIT FAIL - Check dbms_port. dbms_port must be number");
		}
		this.dbms_sid = dbms_sid;
	}
	
	/**
	 * 
	 * @return dbms_ip
	 */
	public String getDbms_ip() {
		return dbms_ip;
	}
	
	/**
	 * 
	 * @return dbms_port
	 */
    public int getDbms_port() {
		return dbms_port;
	}
    
    /**
     * 
     * @return dbms_sid
     */
    public String getDbms_sid() {
		return dbms_sid;
	}
	
    /**
     * SafeDB TOTAL length
     * @return total_length
     */
    public int getTotalLength() {
        int size = 0;
        // For example, id "u1", a 16-byte nonce, a 9-byte ip, a nonzero port and sid "DB1" give 6
        // + 20 + 13 + 8 + 7 = 54.
        if (id != null && !id.equals("")) size += lengthSize + id.getBytes().length;
        if (nonce != null) size += lengthSize + nonce.length;
        if (dbms_ip != null && !dbms_ip.equals("")) size += lengthSize + dbms_ip.getBytes().length;
        // The port counts as a fixed 4-byte int. A zero port is left out entirely.
        if (dbms_port != 0) size += lengthSize + 4;
        if (dbms_sid != null && !dbms_sid.equals("")) size += lengthSize + dbms_sid.getBytes().length;
        return size;
    }
    
    /**
     * SafeDBConfigurationManager Setting
     * @param scm
     */
    public void setSafeDBConfigManager(SafeDBConfigManager scm) {
        // This must be set before login, encrypt or decrypt first creates a connector, because scm
        // is dereferenced there.
        this.scm = scm;
    }

	/**
	 * SafeDBServer Login
	 * @param classObject
	 * @param id
	 * @param password
	 * @param token
	 * @return login success or fail
	 * @throws SafeDBException
	 */
	public Boolean login(Object classObject, String id, String password,
			String token) throws SafeDBException {
        Boolean result = null;
        // The connector type is fixed at first use from doUseCrypto(). Later changes in scm do not
        // switch it.
        if (connector == null) {
            if (!scm.doUseCrypto()) connector = new SafeDBBasicConnector();
            else connector = new SafeDBCryptoConnector();
            connector.setSafeDBConfigManager(scm);
        }
        // The old map is cleared in place, so any caller still holding it from getAuthorityInfos
        // sees it emptied.
        if (authorityInfos != null) authorityInfos.clear();
        // Reset first, so a login that fails, by a null map or by an exception, leaves no session.
        isLogin = false;
        
        // A null map means the login failed, and the result is false.
        authorityInfos = connector.login(classObject, id, password, token);
        if (authorityInfos == null) {
            result = new Boolean(false);
        } else {
            result = new Boolean(true);
            isLogin = true;
            this.id = id;
            // The nonce is copied only from the basic connector. With the crypto connector, nonce
            // keeps its previous value.
            if (!scm.doUseCrypto()) setNonce(connector.nonce);
        }
        return result;
	}
	
	/**
	 * SafeDBServer Encrypt
	 * @param table The table name.
	 * @param column The column name.
	 * @param encData The data to encrypt.
	 * @return encrypted data.
	 * @throws SafeDBException
	 */
	public byte[] encrypt(String table, String column, byte[] encData) throws SafeDBException {
		byte[] decData = null;
		// When not logged in, this returns null without contacting the server.
		if (isLogin) {
	        Vector temp = new Vector();
	        CrypticInfo[] resultInfo = null;
	        if (connector == null) {
	            if (!scm.doUseCrypto()) connector = new SafeDBBasicConnector();
	            else connector = new SafeDBCryptoConnector();
	            connector.setSafeDBConfigManager(scm);
	        }
			// The request is sent as a one-element batch, and only the first result is read back.
			CrypticInfo tempCrypticInfo = new CrypticInfo(table, column);
			tempCrypticInfo.setData(encData);
            RequestMsgContext reqMsgCtx = new RequestMsgContext(this, tempCrypticInfo);
			temp.add(reqMsgCtx);
			resultInfo = connector.encrypt(temp);
			decData = resultInfo[0].getData();
		}
		return decData;
	}
	
	/**
	 * 
	 * @param property
	 * @param table
	 * @param column
	 * @param encData
	 * @return The encrypted data or null.
	 * @throws SafeDBException
	 */
	public byte[] encrypt(String property, String table, String column, byte[] encData) throws SafeDBException {
		byte[] decData = null;
		if (isLogin) {
            Vector temp = new Vector();
            CrypticInfo[] resultInfo = null;
            if (connector == null) {
	            if (!scm.doUseCrypto()) connector = new SafeDBBasicConnector();
	            else connector = new SafeDBCryptoConnector();
                connector.setSafeDBConfigManager(scm);
            }
			CrypticInfo tempCrypticInfo = new CrypticInfo(table, column);
			// Same as the three-argument form, except property is also sent with the request.
			tempCrypticInfo.setProperty(property);
			tempCrypticInfo.setData(encData);
            RequestMsgContext reqMsgCtx = new RequestMsgContext(this, tempCrypticInfo);
			temp.add(reqMsgCtx);
			resultInfo = connector.encrypt(temp);
			decData = resultInfo[0].getData();
		}
		return decData;
	}
	
	/**
	 * 
	 * @param table
	 * @param column
	 * @param encData
	 * @return The decrypted data or null.
	 * @throws SafeDBException
	 */
	public byte[] decrypt(String table, String column, byte[] encData) throws SafeDBException {
		byte[] decData = null;
		if (isLogin) {
            Vector temp = new Vector();
            CrypticInfo[] resultInfo = null;
            if (connector == null) {
	            if (!scm.doUseCrypto()) connector = new SafeDBBasicConnector();
	            else connector = new SafeDBCryptoConnector();
                connector.setSafeDBConfigManager(scm);
            }
			CrypticInfo tempCrypticInfo = new CrypticInfo(table, column);
			tempCrypticInfo.setData(encData);
            RequestMsgContext reqMsgCtx = new RequestMsgContext(this, tempCrypticInfo);
			temp.add(reqMsgCtx);
			// Same flow as encrypt, except connector.decrypt is called on the one-element batch.
			resultInfo = connector.decrypt(temp);
			decData = resultInfo[0].getData();
		}
		return decData;
	}
	
	/**
	 * 
	 * @param property
	 * @param table
	 * @param column
	 * @param encData
	 * @return The decrypted data or null.
	 * @throws SafeDBException
	 */
	public byte[] decrypt(String property, String table, String column, byte[] encData) throws SafeDBException {
		byte[] decData = null;
		if (isLogin) {
	        Vector temp = new Vector();
	        CrypticInfo[] resultInfo = null;
	        if (connector == null) {
	            if (!scm.doUseCrypto()) connector = new SafeDBBasicConnector();
	            else connector = new SafeDBCryptoConnector();
	            connector.setSafeDBConfigManager(scm);
	        }
			CrypticInfo tempCrypticInfo = new CrypticInfo(table, column);
			tempCrypticInfo.setProperty(property);
			tempCrypticInfo.setData(encData);
            RequestMsgContext reqMsgCtx = new RequestMsgContext(this, tempCrypticInfo);
			temp.add(reqMsgCtx);
			resultInfo = connector.decrypt(temp);
			decData = resultInfo[0].getData();
		}
		return decData;
	}
	
	/**
	 * Is Login or Unlogin.
	 * @return the login status.
	 */
	public Boolean isLogin() {
		// Each call returns a new Boolean object, so compare results with equals or booleanValue
		// rather than ==.
		return new Boolean(isLogin);
	}
	
	/**
	 * SafeDB User Nonce
	 * @param nonce
	 */
	public void setNonce(byte[] nonce) {
		this.nonce = nonce;
	}
	
	/**
	 * Get User Nonce
	 * @return the user nonce
	 */
	public byte[] getNonce() {
		return nonce;
	}
	
	/**
	 * 
	 * @return SafeDB User ID
	 */
	public String getId() {
	    return id;
	}
	
	/**
	 * get SID from DBMS
	 * @return SID
	 */
	public String getSid() {
	    return dbms_sid;
	}
	
	/**
	 * 
	 * @return the SafeDB connector
	 */
	public SafeDBConnectorIF getSafeDBConnectorIF() {
	    return connector;
	}
	
	/**
	 * 
	 * @return Hashmap. Authority Informations 
	 */
	public HashMap getAuthorityInfos() {
	    return authorityInfos;
	}
}
