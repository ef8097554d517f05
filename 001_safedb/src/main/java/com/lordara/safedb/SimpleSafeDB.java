/*
 * Keeps one process-wide instance that logs configured SafeDB users in, holds one SafeDBAccess per
 * logged-in user in a shared list, and sends encrypt, decrypt and policy lookups to the access
 * whose id matches the caller's user id. Each login first runs init, which takes the properties
 * path from the JNDI entry java:comp/env/SafeDBPropertiesPath when present, loads
 * SafeDBConfigManager and sets up SafeDBLogger; only then do the login helpers read the user list
 * from that manager. A successful login with an update period of at least one minute starts a
 * Timer that calls run on the same instance. run logs every configured user in again and swaps in
 * the new list only if all of them succeed. Encrypt and decrypt raise SafeDBException until a
 * login has created the list and the user's access reports it is logged in.
 */
package com.lordara.safedb;

import com.lordara.safedb.client.dbmap.AuthorityInfo;
import com.lordara.safedb.client.dbmap.SafeDBUserInfo;
import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.logger.LordaraLogger;
import com.lordara.safedb.logger.SafeDBLogger;

import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The class is its own TimerTask, so the single instance both serves callers and is the task the
 * refresh Timer runs; a TimerTask can be scheduled only once, which is why every scheduling step
 * is guarded by tmr being null.
 */
public class SimpleSafeDB extends TimerTask implements Runnable {
	private boolean DEBUG = false;
	/**
	 * Set only by bg_login(); login() returns early while it is true, and a failed full login sets
	 * it back to false.
	 */
	private boolean isLogin = false;	
	private SafeDBConfigManager safeDBConfigMgr = null;
	/**
	 * Null until the first login, which getDBAccess treats as an error; volatile so the list that
	 * run swaps in from the Timer thread is seen by threads calling encrypt or decrypt.
	 */
	private volatile Vector safeDBAccesses;
	
	/**
	 * Built when the class loads, before logger and property_name below are initialised, so the
	 * constructor must not touch them; the path argument is ignored and the path actually used is
	 * property_name, read when a login runs init.
	 */
	private static SimpleSafeDB _instance = new SimpleSafeDB("SafeDBAccess.properties");
	/**
	 * Created by the first login that schedules the refresh and never reset here, so later logins
	 * never schedule a second task.
	 */
	private Timer tmr = null;
	static LordaraLogger logger = LordaraLogger.getLogger(SimpleSafeDB.class);
	
	private final String version="2.1.0.0";
	/**
	 * Static, so getInstance(String) and a JNDI entry in init change it for every caller; it is
	 * passed to SafeDBConfigManager together with isPropertyChange on each init.
	 */
	private static String property_name="SafeDBAccess.properties";
	private static boolean isPropertyChange =false;
	
	/**
	 * Only stores itself in _instance; no configuration is loaded until a login calls init.
	 */
	private SimpleSafeDB(String propPath) {
		_instance = this;
	}
	
	public static SimpleSafeDB getInstance() throws SafeDBException {
		return _instance;
	}
	
	/**
	 * Returns the same instance; the new path takes effect at the next init, and login() skips
	 * init while isLogin is true, so an already logged-in instance keeps its old configuration
	 * until login(userId) is called.
	 */
	public static SimpleSafeDB getInstance(String property_name) throws SafeDBException {
		SimpleSafeDB.property_name = property_name;
		isPropertyChange = true;
		return _instance;
	}
	
	
	public String getVersion() {
		return version;
	}
	
	private void init(String propPath) throws SafeDBException {
		
		try{
			
			// When there is no JNDI environment or no such entry, lookup throws NamingException
			// and the given path stays in use.
			InitialContext ic = new InitialContext();
			Context ctx = (Context) ic.lookup("java:comp/env");		
			// Written to the static field, so the container's path also replaces any path set
			// through getInstance(String) on every later init.
			property_name = (String) ctx.lookup("SafeDBPropertiesPath");
			propPath = property_name;
			isPropertyChange = true;
			
			// 웹어플리케이션 서버 내부에서 정의된 Resource를 찾는다.
			logger.info("[LORDARA][SAFEDB][PropertiesInfo] Properties in WEB.XML");
		}
		catch(NamingException ne){
			// no path in the environment: keep the given properties path
		}
		
			try {
				
				// The logger settings are copied from the loaded configuration before
				// SafeDBLogger.Init, so Init sees the configured log path and switch.
				safeDBConfigMgr = SafeDBConfigManager.getInstance(propPath,isPropertyChange);
				SafeDBLogger.logpath = safeDBConfigMgr.getLogPath();
				
				SafeDBLogger.setlog = safeDBConfigMgr.getLoggerSetLog();
				SafeDBLogger.Init();
				
			} catch(SafeDBException e) {
				throw e;
			}
		
	}
	
	/**
	 * Runs init on every call, unlike login(), then logs in only this user and leaves other users'
	 * accesses in place.
	 */
	public boolean login(String userId) throws SafeDBException {
		init(property_name);
		return bg_login(userId);
	}
	
	public boolean login() throws SafeDBException {
		if(isLogin) return isLogin;
		init(property_name);
		return bg_login();
	}
	    
	/**
	 * All or nothing: the first user whose login fails empties the list and makes the method
	 * return false, even if earlier users succeeded.
	 */
	private boolean bg_login() throws SafeDBException {
		
		boolean result = false;
		
		logger.debug("inner_SimpelSafeDB - login called");
		
		// A fresh list replaces any earlier one, dropping accesses that login(userId) added.
		this.safeDBAccesses = new Vector();
		
		SafeDBAccess dbAccess;
		Vector safeDBUsers = this.safeDBConfigMgr.getSafeDBUsers();
		
		logger.debug(new StringBuffer("User count : ").append(safeDBUsers.size()).toString());
		
		try {
			for (int i = 0; i < safeDBUsers.size(); i++){
				SafeDBUserInfo tempInfo = (SafeDBUserInfo)(safeDBUsers.get(i));
				logger.debug(new StringBuffer("i:").append(i).append(":SimpleSafeDB - login - DBUserInfo:").append(tempInfo.getId()).append("/ip:").append(tempInfo.getIp()).append("/port:").append(tempInfo.getPort()).toString());
				dbAccess = new SafeDBAccess(tempInfo.getIp(), tempInfo.getPort(), tempInfo.getSid());
				dbAccess.setSafeDBConfigManager(this.safeDBConfigMgr);
				    
				if(dbAccess.login(this, tempInfo.getId(), tempInfo.getPassword(), tempInfo.getToken())){
					this.safeDBAccesses.add(dbAccess);
					isLogin = true;
				} else {
					this.safeDBAccesses.clear();
					isLogin = false;
					return false;
				}
			}
			
			if (isLogin && tmr == null) {
	
				// The update period is in minutes: a value of 5 gives 1000*60*5 = 300000 ms, used
				// as both the first delay and the interval. Zero or negative values give a period
				// under 60000 and no timer; values above 35791 overflow int, so the result no
				// longer matches the minutes given.
				int period = 1000 * 60 * _instance.safeDBConfigMgr.getUpdatePeriod();
				logger.debug(new StringBuffer("Scheduling period : ").append(period).toString());
				
				if (period != 0 && period >= 60000 && tmr == null) {
					tmr = new Timer();
					// _instance is this same object, so the Timer thread calls run on it;
					// scheduleAtFixedRate keeps the runs spaced from the first run's start rather
					// than from the end of the previous run.
					tmr.scheduleAtFixedRate(_instance, period, period);
				}
			}
		} catch(SafeDBException e){
			throw e;
		} catch (Exception e) {
			throw new SafeDBException("SafeDB LOGIN FAIL", e);
		}
		// With an empty user list the loop never runs, isLogin stays false and true is still
		// returned, so the next login() runs the whole login again.
		result =  true;
		
		return result;
	}
	
	/**
	 * Absent users are logged in and appended; users already logged in are left as they are; users
	 * whose access reports not logged in get a new access in its place. isLogin is never set here,
	 * so a later login() still runs a full login and rebuilds the list.
	 */
	private boolean bg_login(String userId) throws SafeDBException {
		boolean result = false;
		
		logger.debug(new StringBuffer("inner_SimpelSafeDB - login called with ").append(userId).toString());
		
		// The list is created only before the first login, so accesses that other users gained in
		// an earlier login are kept.
		if (this.safeDBAccesses == null) {
			this.safeDBAccesses = new Vector();
		}
		
		SafeDBAccess dbAccess;
		Vector safeDBUsers = this.safeDBConfigMgr.getSafeDBUsers();
		
		logger.debug(new StringBuffer("User count : ").append(safeDBUsers.size()).toString());
		
		try {
			SafeDBAccess sdbAccess = getDBAccess(userId);
			if(sdbAccess == null){
				logger.debug("No User is logined ");
				for (int i = 0; i < safeDBUsers.size(); i++){
					SafeDBUserInfo tempInfo = (SafeDBUserInfo)(safeDBUsers.get(i));
					if(tempInfo.getId().equals(userId)){
						logger.debug(new StringBuffer("i:").append(i).append(":SimpleSafeDB - login - DBUserInfo:").append(tempInfo.getId()).append("/ip:").append(tempInfo.getIp()).append("/port:").append(tempInfo.getPort()).toString());
						dbAccess = new SafeDBAccess(tempInfo.getIp(), tempInfo.getPort(), tempInfo.getSid());
						dbAccess.setSafeDBConfigManager(this.safeDBConfigMgr);
						   
						if(dbAccess.login(this, tempInfo.getId(), tempInfo.getPassword(), tempInfo.getToken())){
							this.safeDBAccesses.add(dbAccess);
						} else {
							// A failure empties the whole list, so every other user must log in
							// again before encrypt or decrypt works for them.
							this.safeDBAccesses.clear();
							return false;
						}
						// Scheduling here does not depend on isLogin, so one successful
						// single-user login starts the refresh, and each refresh then logs in
						// every configured user.
						if (tmr == null) {
							int period = 1000 * 60 * _instance.safeDBConfigMgr.getUpdatePeriod();
							logger.debug(new StringBuffer("Scheduling period : ").append(period).toString());
								
							if (period != 0 && period >= 60000 && tmr == null) {
								tmr = new Timer();
								tmr.scheduleAtFixedRate(_instance, period, period);
							}
						}
						return true;
					}
				}
				// No configured user has this id, so nothing is added.
				return false;
			} else {
				if(sdbAccess.isLogin()){
					logger.debug(new StringBuffer("User is logined : ").append(userId).toString());
					return true;
				} else {
					logger.debug(new StringBuffer("User isn't logined : ").append(userId).toString());
					for (int i = 0; i < safeDBUsers.size(); i++){
						SafeDBUserInfo tempInfo = (SafeDBUserInfo)(safeDBUsers.get(i));
						if(tempInfo.getId().equals(userId)){
							logger.debug(new StringBuffer("i:").append(i).append(":SimpleSafeDB - login - DBUserInfo:").append(tempInfo.getId()).append("/ip:").append(tempInfo.getIp()).append("/port:").append(tempInfo.getPort()).toString());
							dbAccess = new SafeDBAccess(tempInfo.getIp(), tempInfo.getPort(), tempInfo.getSid());
							dbAccess.setSafeDBConfigManager(this.safeDBConfigMgr);
							   
							if(dbAccess.login(this, tempInfo.getId(), tempInfo.getPassword(), tempInfo.getToken())){
								// The old entry is removed only after the new login succeeds; the
								// replacement is appended, so this user moves to the end of the
								// list.
								this.safeDBAccesses.remove(sdbAccess);
								this.safeDBAccesses.add(dbAccess);
							} else {
								this.safeDBAccesses.clear();
								return false;
							}
							if (tmr == null) {
								int period = 1000 * 60 * _instance.safeDBConfigMgr.getUpdatePeriod();
								logger.debug(new StringBuffer("Scheduling period : ").append(period).toString());
									
								if (period != 0 && period >= 60000 && tmr == null) {
									tmr = new Timer();
									tmr.scheduleAtFixedRate(_instance, period, period);
								}
							}
							return true;
						}
					}
				}
			}
		} catch(SafeDBException e){
			throw e;
		} catch (Exception e) {
			throw new SafeDBException("Login Fail ", e);
		}
		result =  true;
			
		return result;
	}
	
	/**
	 * Looks only at the first access in the list, using the table name joined directly to the
	 * column name as key, e.g. table EMP and column SSN give EMPSSN. An existing but empty list
	 * gives false; before any login the list is null and the resulting NullPointerException
	 * surfaces as SafeDBException.
	 */
	public boolean IsEncryptedColumn(String tablename,String columnname) throws SafeDBException{		
		try {
			int i=0;
						   
			if(tablename==null || columnname==null){
				throw new SafeDBException("CAN NOT CHECK POLICY INFO - Input Data is null");
			}
		   
			if(i>=this.safeDBAccesses.size()){
				return false;
			}
			
			HashMap hmp= ((SafeDBAccess)(this.safeDBAccesses.elementAt(i))).getAuthorityInfos();
		   
			return hmp.containsKey(new StringBuffer(String.valueOf(tablename)).append(columnname).toString());
						   
		}catch(SafeDBException e){
			throw e;
		} catch (Exception e) {
			throw new SafeDBException("CAN NOT CHECK POLICY INFO", e);
		}	   
	}
	
	
	/**
	 * Collects a {table, column} pair for every non-null AuthorityInfo of every access, so a
	 * column known to several users appears once per user, in HashMap iteration order. Before any
	 * login the null list is reported as SafeDBException.
	 */
	public Vector GetTableColumnInfo() throws SafeDBException{	   
		Vector vct=null;		   
		try {
			vct=new Vector();		   
			for(int i=0;i<this.safeDBAccesses.size();i++){
			   
				HashMap hmp= ((SafeDBAccess)(this.safeDBAccesses.elementAt(i))).getAuthorityInfos();
							
				Set s = hmp.keySet();
				Object[] arr = s.toArray();
				int arrlen = arr.length;
							
				for(int j=0;j<arrlen;j++){
					AuthorityInfo ai=(AuthorityInfo) hmp.get(arr[j]);
							   
					if(ai!=null){							   
						vct.add(new String[]{ai.getTable(),ai.getColumn()});
					}
				}
			} 
						
			return vct;
		   
		}catch(Exception e){		
			throw new SafeDBException("CAN NOT GET POLICY INFO", e);
		}	   	
	}

    int tmr_cnt = 0; 
    /**
     * Timer callback: a new list is built while the current one keeps serving requests.
     */
    public void run() {
        SafeDBLogger.Notice("[SCHEDULE][DODO|||" + SafeDBLogger.hostip + ":$:$:$::::$$:]");
        
        try {
            logger.debug("inner_SimpelSafeDB - Scheduling Called");
            
            Vector safeDBAccessesTmp = new Vector();
            SafeDBAccess dbAccess;
            Vector safeDBUsers = this.safeDBConfigMgr.getSafeDBUsers(); 
            
            for (int i = 0; i < safeDBUsers.size(); i++){
                SafeDBUserInfo tempInfo = (SafeDBUserInfo)(safeDBUsers.get(i));
                dbAccess = new SafeDBAccess(tempInfo.getIp(), tempInfo.getPort(), tempInfo.getSid());
                dbAccess.setSafeDBConfigManager(this.safeDBConfigMgr);
                
    if(dbAccess.login(this, tempInfo.getId(), tempInfo.getPassword(), tempInfo.getToken())){
       safeDBAccessesTmp.add(dbAccess);
    } else {
       // Any failed login abandons this refresh and keeps the current list; the early return also
       // skips the DONE notice at the end.
       safeDBAccessesTmp.clear();
       return;
    }
                
            }
           
            // The volatile write publishes the new list to other threads; the readers in this
            // class do not take this lock.
            synchronized (this) {
                this.safeDBAccesses = safeDBAccessesTmp;
                SafeDBLogger.Notice("[SCHEDULE][DODO|SUCC||(IP):$:$:$::::$$:]");
            }
        } catch(SafeDBException e){
            SafeDBLogger.Error("[SCHEDULE][DODO|ERRR||(IP):$:$:$::::$" +  e.getMessage() + "$:]"); 
        }
        SafeDBLogger.Notice("[SCHEDULE][DONE|||(IP):$:$:$::::$$:]");
    }
    
    /**
     * Encrypt a Data
     * 
     * @param safeDBUserID
     * @param table
     * @param column
     * @param plainData
     * @return Encrypted data
     * @throws SafeDBException
     */
    public byte[] encrypt(String safeDBUserID, String table, String column, byte[] plainData) throws SafeDBException {
        
        byte[] result = (byte[])null;
        
        try{
            
            // getDBAccess throws before any login and returns null for an unknown user; both end
            // as SafeDBException.
            SafeDBAccess userAccess = getDBAccess(safeDBUserID);
            if(userAccess == null){
                throw new SafeDBException(new StringBuffer("CAN NOT ENCRYPT - SafeDB User isn't login (").append(safeDBUserID).append(")").toString());
            }
               
            if(plainData == null){
                throw new SafeDBException("CAN NOT ENCRYPT - Input Data is NULL");
            }
            
            logger.debug(new StringBuffer("[").append(Thread.currentThread().getName()).append("]Encrypt:").append("/table:").append(table).append("/col:").append(column).append("/length:").append(plainData.length).toString());
                    
            // A zero-length array decodes to an empty string and is rejected here.
            if(new String(plainData).length() == 0){
                throw new SafeDBException("CAN NOT ENCRYPT - Input data's length is ZERO");
            }
               
            // The login state is checked after the data checks, so a logged-out user sending empty
            // data gets the length error rather than the login error.
            if(!userAccess.isLogin()){
                throw new SafeDBException(new StringBuffer("CAN NOT ENCRYPT - SafeDB User isn't login (").append(safeDBUserID).append(")").toString());
            }
           
            result = userAccess.encrypt(table, column, plainData);
            
        } catch(SafeDBException se){
            throw se;
        } catch (Exception e) {
            throw new SafeDBException("ENCRYPT FAIL", e);
        }
        
        return result;
    }

    /**
     * Decrypt a Data
     * 
     * @param safeDBUserID
     * @param table
     * @param column
     * @param encryptedData
     * @return Decrypted Data
     * @throws SafeDBException
     */
    public byte[] decrypt(String safeDBUserID, String table, String column, byte[] encryptedData) throws SafeDBException {
       
        byte[] result = (byte[])null;
       
        try{
            // User checks come first here: a missing user and a logged-out user get the same
            // message.
            SafeDBAccess sdbAccess = getDBAccess(safeDBUserID);
            if(sdbAccess == null){
                throw new SafeDBException(new StringBuffer("CAN NOT DECRYPT - SafeDB User isn't login (").append(safeDBUserID).append(")").toString());
            } else {
                if(!sdbAccess.isLogin()){
                    throw new SafeDBException(new StringBuffer("CAN NOT DECRYPT - SafeDB User isn't login (").append(safeDBUserID).append(")").toString());
                }
            }
            if(encryptedData == null){
                throw new SafeDBException("CAN NOT DECRYPT - Input Data is NULL");
            }
            
            // At debug level the whole ciphertext is logged as text, whereas encrypt logs only the
            // data length.
            logger.debug(new StringBuffer("[").append(Thread.currentThread().getName()).append("]Decrypt:").append("/table:").append(table).append("/col:").append(column).append("/data:").append(new String(encryptedData)).toString());
                   
            if(new String(encryptedData).length() == 0){
                throw new SafeDBException("CAN NOT DECRYPT - Input data's length is ZERO");
            }
               
            result = sdbAccess.decrypt(table, column, encryptedData);
        } catch(SafeDBException se){
            throw se;
        } catch (Exception e) {
            throw new SafeDBException("DECRYPT FAIL", e);
        }
        return result;
    }

    /**
     * Encrypt a Data; the query type is not used
     * 
     * @param safeDBUserID
     * @param table
     * @param column
     * @param QueryType
     * @param plainData
     * @return Encrypted data
     * @throws SafeDBException
     */
    public byte[] encrypt(String safeDBUserID, String table, String column, String QueryType, byte[] plainData) throws SafeDBException {
       
        byte[] result = (byte[])null;
        
        try{
            
            // Same as the four-argument encrypt except that the login check comes before the data
            // checks; QueryType is not passed on.
            SafeDBAccess sdbAccess = getDBAccess(safeDBUserID);
            if(sdbAccess == null){
                throw new SafeDBException(new StringBuffer("CAN NOT ENCRYPT - SafeDB User isn't login (").append(safeDBUserID).append(")").toString());
            } else {
                if(!sdbAccess.isLogin()){
                    throw new SafeDBException(new StringBuffer("CAN NOT ENCRYPT - SafeDB User isn't login (").append(safeDBUserID).append(")").toString());
                }                    
            }
            
            
            if(plainData == null){
                throw new SafeDBException("CAN NOT ENCRYPT - Input Data is NULL");
            }
            
            logger.debug(new StringBuffer("[").append(Thread.currentThread().getName()).append("]Encrypt:").append("/table:").append(table).append("/col:").append(column).append("/length:").append(plainData.length).toString());
            
            if(new String(plainData).length() == 0){
                throw new SafeDBException("CAN NOT ENCRYPT - Input data's length is ZERO");
            } 
               
            result = sdbAccess.encrypt(table, column, plainData);
            
        }catch(SafeDBException se){
            throw se;
        } catch (Exception e) {
            throw new SafeDBException("ENCRYPT FAIL", e);
        }
        return result;
    }

    /**
     * Decrypt a Data; the query type is not used
     * 
     * @param safeDBUserID
     * @param table
     * @param column
     * @param QueryType
     * @param encryptedData
     * @return Decrypted Data
     * @throws SafeDBException
     */
    public byte[] decrypt(String safeDBUserID, String table, String column, String QueryType, byte[] encryptedData) throws SafeDBException {
        
        byte[] result = (byte[])null;
        
        try{
            
            // Same checks in the same order as the four-argument decrypt; QueryType is not passed
            // on.
            SafeDBAccess sdbAccess = getDBAccess(safeDBUserID);
            if(sdbAccess == null){
                throw new SafeDBException(new StringBuffer("CAN NOT DECRYPT - SafeDB User isn't login (").append(safeDBUserID).append(")").toString());
            } else {
                if(!sdbAccess.isLogin()){
                    throw new SafeDBException(new StringBuffer("CAN NOT DECRYPT - SafeDB User isn't login (").append(safeDBUserID).append(")").toString());
                }                    
            }
            if(encryptedData == null){
                throw new SafeDBException("CAN NOT DECRYPT - Input Data is NULL");
            }
            
            logger.debug(new StringBuffer("[").append(Thread.currentThread().getName()).append("]Decrypt:").append("/table:").append(table).append("/col:").append(column).append("/data:").append(new String(encryptedData)).toString());
            
            if(new String(encryptedData).length() == 0){
                throw new SafeDBException("CAN NOT DECRYPT - Input data's length is ZERO");
            } 
            
            result = sdbAccess.decrypt(table, column, encryptedData);
       
        } catch(SafeDBException se){
            throw se;
        } catch (Exception e) {
            throw new SafeDBException("DECRYPT FAIL", e);
        }
        return result;
    }
    
    /**
     * SafeDBUserID 값을 갖는 SafeDBAccess 객체를 구함
     * @param safeDBUserID
     * @return the matching SafeDBAccess, or null if none
     * @throws SafeDBException
     */
    private SafeDBAccess getDBAccess(String safeDBUserID) throws SafeDBException {
        SafeDBAccess result = null;
        
        // A null list means no login has run yet and is an error; an empty list or no matching id
        // returns null, which callers turn into a not-logged-in error.
        if(this.safeDBAccesses == null){
            throw new SafeDBException("There is not a logined SafeDBAccess");
        }
        // Linear scan that returns the first access whose id equals the argument.
        for(int i = 0; i < this.safeDBAccesses.size(); i++){
            SafeDBAccess temp = (SafeDBAccess)(this.safeDBAccesses.get(i));
            if(temp.getId().equals(safeDBUserID)){
                result = temp;
                break;
            }   
        }
        
        return result;
    }


}
