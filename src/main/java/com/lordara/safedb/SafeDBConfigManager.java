/*
 * Loads SafeDB client settings from a properties file and keeps one configured manager for each
 * properties path in a static map. getInstance(path, isPathFile) builds a manager on first request
 * by running init. init reads the logging, debug, crypto, socket and scheduler keys, then
 * connectInfoInit builds one ConnectInfo (and, with pooling, one SocketPool) per daemon, and
 * userInfoNmapInfo parses the user XML and every map XML it lists. The first path ever requested
 * becomes the default that the no-argument getInstance returns. getSafeDBMap hands out maps wired
 * to this manager and its users.
 */
package com.lordara.safedb;

import com.lordara.inibase.logger.PropertyConfigurator;
import com.lordara.safedb.client.dbmap.ConfigContentHandler;
import com.lordara.safedb.client.dbmap.MapContentHandler;
import com.lordara.safedb.client.dbmap.SafeDBMap;
import com.lordara.safedb.client.dbmap.SafeDBMapWithCrypto;
import com.lordara.safedb.client.dbmap.SafeDBMapWithDaemon;
import com.lordara.safedb.common.SafeDBConfigManagerIF;
import com.lordara.safedb.common.SafeDBConstants;
import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.common.Scheduler;
import com.lordara.safedb.common.SocketPool;
import com.lordara.safedb.logger.LordaraLogger;
import com.lordara.safedb.util.ResourcesUtil;
import com.lordara.safedb.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SafeDBConfigManager extends SafeDBConfigManagerIF{

    static LordaraLogger logger = LordaraLogger.getLogger(SafeDBConfigManager.class);

	/**
	 * Static cache keyed by the properties path string exactly as passed, so two spellings of the
	 * same file give two managers.
	 */
	private static HashMap confMgr = new HashMap();
    /**
     * Users from the user-info XML; stays null when safedb.map.user.info.path is empty.
     */
    private Vector safeDBUsers = null;
	/**
	 * 복호화 Map Table Handler List
	 * <br> - (key ,value) - > ( 파일명, 테이블정보 )
	 */
    private Hashtable mapHandlerList = new Hashtable();
    private boolean doInit = false;
    private boolean doDebug = false;
	private String version = null;	// version
    private boolean doUseCrypto;

    private String logpath = null;  // log path

	private Scheduler scheduler;
	private boolean doUseScheduler;



    /**
     * Count from safedb.daemon.num; values below 1 are rejected, and connectInfoPool gets one
     * entry per daemon.
     */
    private int daemonNum;              // connect count
    private int updateperiod;        // 업데이트 주기
    private boolean loggersetlog = false;
    /**
     * Index i-1 holds the ConnectInfo for daemon i, added in order from 1 to daemonNum.
     */
    private Vector connectInfoPool = new Vector(); 
	private Hashtable socketPoolTable = null; 
	private boolean doUseSocketPool;
	private boolean doLogin = false;
    private Vector safeDBAccesses;
	/**
	 * Index into SafeDBConstants.SOCKET_TYPE_LIST; stays 0 when safedb.socket.type is absent or
	 * matches nothing, and type 0 makes safedb.inisafenet.cnf.path required.
	 */
	private int sockettype = 0;
	private String INISAFENet_cnf_path = null;

    //prePropPath는 첫번째 getInstance()에 의해서
    //생성될 propPath를 알기위해서 쓰임
    private static String prePropPath = null;

    /**
     * Synchronized on the class, so concurrent first calls for one path build a single manager.
     */
    public static synchronized SafeDBConfigManager getInstance(String propPath, boolean isPathFile) throws SafeDBException {

      if (confMgr.containsKey(propPath)) {
          return (SafeDBConfigManager)confMgr.get(propPath);
      }

      // Fixed by the very first call even if the init below throws; in that case nothing is cached
      // under it and the no-argument getInstance returns null.
      if (prePropPath == null) prePropPath = propPath;

		SafeDBConfigManager sm = new SafeDBConfigManager();
		try{
		  sm.init(propPath, isPathFile);
		} catch(SafeDBPropertyException e) {
		  throw new SafeDBException("SafeDB INIT FAIL", e);
		}
      // Cached only after init succeeds, so a path that failed is built from scratch on the next
      // call.
      confMgr.put(propPath, sm);
		init = true;
		return sm;
	}


	/**
	 * Returns the manager for the first path ever requested, or null before any request.
	 */
	public static synchronized SafeDBConfigManager getInstance() throws SafeDBException {

      //인자를 안주면, 처음 생성된 것을 리턴.
      //만약, 처음호출이면, null을 리턴.

      if (prePropPath == null) return null;

      if (confMgr.containsKey(prePropPath) ) {
          init = true;
          return (SafeDBConfigManager)confMgr.get(prePropPath);
      } else {
          return null;
      }

	}


    /**
     * A new map on each call, SafeDBMapWithCrypto when safedb.use.crypto was Y and
     * SafeDBMapWithDaemon otherwise, sharing this manager's user vector.
     */
    public SafeDBMap getSafeDBMap(Object appObject) {
		SafeDBMap tempSafeDBMap = null;

		if (doUseCrypto) {
			tempSafeDBMap = new SafeDBMapWithCrypto();
		} else {
			tempSafeDBMap = new SafeDBMapWithDaemon();
		}

		tempSafeDBMap.setSafeDBUsers(safeDBUsers);
		tempSafeDBMap.setAppObject(appObject);
		tempSafeDBMap.setSafeDBConfigManager(this);
		return tempSafeDBMap;
	}
	/**
	 * Prefixes are matched case-sensitively, so "Linux" gives false while "LINUX 2.6" gives true.
	 */
	private boolean verify_os_name(String os_name)
	{
		boolean return_value=false;
		if(os_name.startsWith("LINUX"))
		{
			return_value=true;
		}
		else if(os_name.startsWith("AIX"))
		{
			return_value=true;
		}
		else if(os_name.startsWith("HP-UX"))
		{
			return_value=true;
		}
		else if(os_name.startsWith("SUN"))
		{
			return_value=true;
		}
		else if(os_name.startsWith("WINDOWS"))
		{
			return_value=true;
		}
		return return_value;

	}

	/**
	* @param fileName filename of properties
	* @exception SafeDBPropertyException FileNotFound Exception
	*/
	private void init(String fileName, boolean isPathFile) throws SafeDBPropertyException {
		Properties props=null;
		String config = null;

		// With isPathFile false the name is loaded as a classpath resource, with true as a file
		// path; any load failure keeps only its message.
		try {
			logger.info(new StringBuffer("[LORDARA][SAFEDB][PropertiesInfo] : ").append(isPathFile).append(" , ").append(fileName).toString());
			if(isPathFile == false) {
			  props = ResourcesUtil.getResourceAsProperties(fileName);
			} else {
              props = ResourcesUtil.getResourceAsPropertiesFromFile(fileName);
			}
		} catch (Exception e) {
			throw new SafeDBPropertyException(e.getMessage());
		}
        //safedb log set
        try{
        	//logger add
        	if (props.getProperty("safedb.set.log").toUpperCase().equalsIgnoreCase("YES")) {
				// Runs when safedb.set.log is YES in any case; if the key is absent, getProperty
				// returns null, the call on it throws, and the catch below reports the key as
				// missing.
				config = props.getProperty("safedb.inilog4j.properties.file.path");
 				if (config == null) {
 					config = "inilog4j.properties";
 				}
				// Tries the logging config as a resource URL first and, on IOException, as a plain
				// file; only a second failure aborts init.
				try {
					PropertyConfigurator.configure(ResourcesUtil.getResourceURL(config));
					init = true;
				} catch(IOException e) {
					try {
					    PropertyConfigurator.configure(ResourcesUtil.getResourceAsPropertiesFromFile(config));
						init = true;
					} catch(IOException ioe2) {
						throw new SafeDBPropertyException(ioe2.getMessage());
					}
				}
			}
        }catch(SafeDBPropertyException se){
            // Rethrown unchanged so the load message is not replaced by the generic missing-key
            // text.
            throw se;
        } catch (Exception e) {
            throw new SafeDBPropertyException("The property safedb.set.log must be in properties file. Please check safedb.set.log");
        }
        //Log(debug) set
		try {
			// Each key below follows one pattern: an absent key yields null, the call on it
			// throws, and the catch names the key; an empty value leaves the field at its default.
			if (props.getProperty("safedb.set.debug").equalsIgnoreCase("YES")) {
				doDebug =true;
			}
		}catch (Exception e) {
            throw new SafeDBPropertyException("The property safedb.set.debug must be in properties file. Please check safedb.set.debug");
        }

        //version
    	try {
			if (!props.getProperty("safedb.version").equalsIgnoreCase("")) {
				// version add
				version = props.getProperty("safedb.version");
			}
		} catch (Exception e) {
            throw new SafeDBPropertyException("The property safedb.version must be in properties file. Please check safedb.version");
        }

        try {
			if (!props.getProperty("safedb.log.path").equalsIgnoreCase("")) {
                logpath = props.getProperty("safedb.log.path");
            }
        } catch (Exception e) {
            throw new SafeDBPropertyException("The property safedb.log.path must be in properties file. Please check safedb.log.path");
        }
        
        try {
        	if (props.getProperty("safedb.logger.set.log").equalsIgnoreCase("YES")){
                loggersetlog = true;
			}
        }catch (Exception e) {
            throw new SafeDBPropertyException("The property safedb.logger.set.log must be in properties file. Please check safedb.logger.set.log");
        }

		try {
			// Only "Y" in any case turns crypto on; "YES" leaves it off, unlike the YES-valued
			// keys above.
			if (props.getProperty("safedb.use.crypto").equalsIgnoreCase("Y")) {
				doUseCrypto = true;			}
		} catch (Exception e) {
			throw new SafeDBPropertyException("The property safedb.use.crypto must be in properties file. Please check safedb.use.crypto");
		}

		try {
			if (!props.getProperty("safedb.crypto.module.type").equalsIgnoreCase("")) {
				crypto_module_type=props.getProperty("safedb.crypto.module.type");
				// Compared case-sensitively, so "java" is rejected; this exception passes the
				// first catch unchanged, keeping its message.
				if(!crypto_module_type.equals("C") && !crypto_module_type.equals("JAVA"))
					throw new SafeDBPropertyException("Unknown Module Type. Module Type should be 'JAVA' or 'C'");

			}
		}catch(SafeDBPropertyException e){
			throw e;
		}catch (Exception e) {
			throw new SafeDBPropertyException("The property safedb.crypto.module.type must be in properties file. Please check safedb.crypto.module.type");
		}

		try {
			if (!props.getProperty("safedb.update.period").equalsIgnoreCase("")) {
				// A non-numeric period throws NumberFormatException and is reported with the
				// missing-key message.
				updateperiod = Integer.parseInt(props.getProperty("safedb.update.period"));
			}
		} catch (Exception e) {
			throw new SafeDBPropertyException("The property safedb.update.period must be in properties file. Please check safedb.update.period");
		}

		try {
	        if(props.getProperty("safedb.use.socket.pool").equalsIgnoreCase("Y")){
		    	// Must exist before connectInfoInit, which puts one pool per daemon into it.
		    	socketPoolTable=new Hashtable();
		    	doUseSocketPool = true;
	        }
		} catch (Exception e) {
			throw new SafeDBPropertyException("The property safedb.use.socket.pool must be in properties file. Please check safedb.use.socket.pool");
		}

		try{
			// Compared ignoring case with every list entry, so when several match, the last index
			// wins; an absent key is ignored and keeps type 0.
			for (int i = 0; i < SafeDBConstants.SOCKET_TYPE_LIST.length; i++) {
				if (props.getProperty("safedb.socket.type").equalsIgnoreCase(SafeDBConstants.SOCKET_TYPE_LIST[i])) {
					sockettype=i;
					logger.debug(new StringBuffer("SOCEKT TYPE : ").append(SafeDBConstants.SOCKET_TYPE_LIST[sockettype]).toString());
				}
			}
		} catch (Exception e) {}

		try{
			if (sockettype==0) {
				if (!props.getProperty("safedb.inisafenet.cnf.path").equalsIgnoreCase("")) {
					INISAFENet_cnf_path = props.getProperty("safedb.inisafenet.cnf.path");
				}
				logger.info(new StringBuffer("[LORDARA][SAFEDB][INISAFENet CNF PATH] : ").append(INISAFENet_cnf_path).toString());
			}
		} catch (Exception e) {
			throw new SafeDBPropertyException("The property safedb.inisafenet.cnf.path must be in properties file. Please check safedb.inisafenet.cnf.path");
		}
		try {
			if (props.getProperty("safedb.use.scheduler").equalsIgnoreCase("Y")) {
				doUseScheduler = true;
				scheduler = new Scheduler();
			}
		} catch (Exception e) { throw new SafeDBPropertyException("The property safedb.use.scheduler must be in properties file. Please check safedb.use.scheduler."); }

		// Runs after the pool and scheduler flags are known, since each daemon is registered with
		// them; any failure leaves doInit false and the manager uncached.
		connectInfoInit(props, doUseScheduler, doUseSocketPool);
		userInfoNmapInfo(props);
		doInit = true;
	}// end of init property

	/**
	* 서비스 연결 정보값을 설정한다.
	* @param props props에서 서비스서버 리스트 정보를 가져오기 위한 프로퍼티
	**/
	private void connectInfoInit(Properties props, boolean doUseScheduler, boolean doUseSocketPool) throws SafeDBPropertyException {
		try {

			try {
				// An empty value leaves daemonNum 0, which the check below rejects; non-numeric
				// text is reported as the missing key.
				if (!props.getProperty("safedb.daemon.num").equalsIgnoreCase("")) {
					daemonNum = Integer.parseInt(props.getProperty("safedb.daemon.num"));
				}
			} catch (Exception e) {
                throw new SafeDBPropertyException("The property safedb.daemon.num must be in properties file. Please check safedb.daemon.num.");
			}

			if(daemonNum < 1) {
                throw new SafeDBPropertyException( "AGENT INFO INIT FAIL - safedb.daemon.num must bigger than 0");
            }

			// Daemons are numbered from 1, so a count of 2 reads safedb.daemon.ip.1, .port.1 and
			// .socket.timeout.1, then the .2 keys.
			for (int i=1; i <= daemonNum; i++) {
				ConnectInfo tempConnectInfo = new ConnectInfo();
                String tempIP = null, tempPort = null;
                int intTempPort = 0;
                int intTempSocketTimeout = 0;

                try {
	                tempIP = props.getProperty(new StringBuffer("safedb.daemon.ip.").append(String.valueOf(i)).toString());
	                // An absent IP key throws here and is reported as a count mismatch with
	                // safedb.daemon.num.
	                if (!tempIP.equalsIgnoreCase("")) {
	                    tempConnectInfo.setDaemon_ip(tempIP);
	                }


                    tempPort = props.getProperty(new StringBuffer("safedb.daemon.port.").append(String.valueOf(i)).toString());
                    try {
                        // Absent or empty port text also fails this parse, so every daemon needs a
                        // numeric port; the timeout below follows the same rule.
                        intTempPort = (new Integer(tempPort)).intValue();
                    } catch (NumberFormatException e) {
                        throw new SafeDBPropertyException(new StringBuffer("Check safedb.daemon.port.").append(String.valueOf(i)).append(" is number").toString());
                    }
	                if (!tempPort.equalsIgnoreCase("")) {
	                    tempConnectInfo.setDaemon_port(intTempPort);
	                }


					String tempSocktTimeout = props.getProperty(new StringBuffer("safedb.socket.timeout.").append(String.valueOf(i)).toString());

                    try {
                        intTempSocketTimeout = (new Integer(tempSocktTimeout)).intValue();
                    } catch (NumberFormatException e) {
                        throw new SafeDBPropertyException(new StringBuffer("Check safedb.socket.timeout.").append(String.valueOf(i)).append(" is number").toString());
                    }
	                if (!tempSocktTimeout.equalsIgnoreCase("")) {
	                    tempConnectInfo.setTimeOut(intTempSocketTimeout);
	                }
                } catch (SafeDBPropertyException e) {
                    throw e;
                } catch (Exception e) {
                    throw new SafeDBPropertyException("The property safedb.daemon.num must be same count with count of (safedb.daemon.ip.X, safedb.daemon.port.X, safedb.socket.timeout.X)");
                }

                // These pool keys are outside the inner try, so an absent one surfaces as AGENT
                // INFO INIT FAIL; empty count values mean 0.
                if (doUseSocketPool) {
					SocketPool tempSocketPool = null;

					String tempPoolMaxCnt = props.getProperty(new StringBuffer("safedb.socket.pool.max.count.").append(String.valueOf(i)).toString());
					int intTempPoolMaxCnt = 0;
					if(!tempPoolMaxCnt.equalsIgnoreCase("")) {
						intTempPoolMaxCnt = (new Integer(tempPoolMaxCnt)).intValue();
					}

					String tempPoolInitCnt = props.getProperty(new StringBuffer("safedb.socket.pool.initial.count.").append(String.valueOf(i)).toString());
					int intTempPoolInitCnt = 0;
					if(!tempPoolInitCnt.equalsIgnoreCase("")) {
						intTempPoolInitCnt = (new Integer(tempPoolInitCnt)).intValue();
					}

					String tempPoolDoBlock = props.getProperty(new StringBuffer("safedb.socket.pool.do.block.").append(String.valueOf(i)).toString());
					boolean bolTempPoolBlock = false;
					// Blocking is on only for the text TRUE in any case.
					if(tempPoolDoBlock.toUpperCase().equals("TRUE"))
						bolTempPoolBlock = true;

					// The SocketPool opens its initial connections in its constructor, so each
					// daemon is contacted during init when the initial count is above 0.
					tempSocketPool = new SocketPool(tempIP, intTempPort, intTempPoolMaxCnt, intTempPoolInitCnt, intTempSocketTimeout, bolTempPoolBlock);
					tempSocketPool.setTIMEOUT(intTempSocketTimeout);
					socketPoolTable.put(new StringBuffer(String.valueOf(tempIP)).append("_").append(tempPort).toString(), tempSocketPool);
				}

				if (doUseScheduler){
					Scheduler.addObject(tempConnectInfo);
				}
				// the connectors take their daemon from the pool, with or without the scheduler
				connectInfoPool.add(i - 1, tempConnectInfo);
			}
        }
        catch(SafeDBPropertyException e) { throw e; }
		catch(NumberFormatException e){ throw new SafeDBPropertyException("Check safedb.daemon.num is number");}
		catch (Exception e) {
			throw new SafeDBPropertyException("AGENT INFO INIT FAIL", e);
		}
	}

	private void userInfoNmapInfo(Properties props) throws SafeDBPropertyException {
		Vector mapPaths = null;

		try {
			// An absent key throws and is reported as missing; an empty value skips all XML
			// loading, leaving mapHandlerList empty.
			String userInfoFilePath = props.getProperty("safedb.map.user.info.path");
			if(!userInfoFilePath.equalsIgnoreCase("")) {
				SAXParser saxParser = new SAXParser();
				saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				ConfigContentHandler ccHandler = new ConfigContentHandler();
				saxParser.setContentHandler(ccHandler);
			    try {
				    // Read as a classpath resource first, with a file-stream fallback on
				    // IOException.
				    saxParser.parse(new InputSource(ResourcesUtil.getResourceAsReader(userInfoFilePath)));
				} catch (IOException ioe) {
					try {
				        saxParser.parse(new InputSource(ResourcesUtil.getResourceAsFileStream(userInfoFilePath)));
					} catch(IOException ioe2) {
						throw new SafeDBPropertyException("SafeDB User Map parse FAIL", ioe2);
					}
			    }

				safeDBUsers = ccHandler.getDBUsers();

				// The user file also lists the map files, and each one is parsed below with its
				// own parser and MapContentHandler.
				mapPaths = ccHandler.getMapConfig();


				for (int i = 0; i < mapPaths.size(); i++) {

					SAXParser saxParser1 = new SAXParser();
					saxParser1.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxParser1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					MapContentHandler mapHandler = new MapContentHandler();
					saxParser1.setContentHandler(mapHandler);


					String mapFileName = (String)mapPaths.get(i);

					File tempFileName = ResourcesUtil.getResourceAsFile(mapFileName);
					String configFileName = tempFileName.getAbsolutePath();

					// Map files are read only as resources, with no file-stream fallback.
					saxParser1.parse(new InputSource(ResourcesUtil.getResourceAsReader(mapFileName)));
					// Stored under the bare file name, so two map files of the same name in
					// different directories leave only the later one.
					mapHandlerList.put(Util.getOnlyFileName(configFileName), mapHandler);
			    }
			}
		} catch (SafeDBPropertyException e) {
            throw e;
        } catch (SAXException e) {
			throw new SafeDBPropertyException("SafeDB User Map parse FAIL", e);
		} catch (IOException e) {
			throw new SafeDBPropertyException("SafeDB User Map parse FAIL", e);
		} catch (Exception e) {
            throw new SafeDBPropertyException("The property safedb.map.user.info.path must be in properties file. Please check safedb.map.user.info.path.", e);
		}
	}
		public boolean isDoDebug() {
			return doDebug;
		}

        public Hashtable getMapHandlerList() {
			return mapHandlerList;
		}

        public int getConnectCount() {
			return daemonNum;
		}

		public Vector getSafeDBUsers() {
			return safeDBUsers;
		}

		public Hashtable getSocketPoolTable() {
			return socketPoolTable;
		}
		/**
		 * Takes an ip_port key as built in connectInfoInit and returns null for an unknown daemon;
		 * with pooling off the table is null, so the call needs doUserSocketPool() true.
		 */
		public SocketPool getSocketPool(String daemonAddress) {
			return (SocketPool)socketPoolTable.get(daemonAddress);
		}
        public Vector getConnectInfoPool() {
			return connectInfoPool;
		}

        public Scheduler getScheduler() {
			return scheduler;
		}

		public boolean doUserSocketPool() {
			return doUseSocketPool;
		}

		public boolean doUseCrypto() {
			return doUseCrypto;
		}

		public boolean isDoLogin() {
			return doLogin;
		}

		public void setDoLogin(boolean doLogin) {
			this.doLogin = doLogin;
		}
		
		public Vector getSafeDBAccesses(){
			return safeDBAccesses;
		}

        public int getUpdatePeriod() {
            return updateperiod;
        }

        public String getLogPath() {
            return logpath;
        }

        public boolean getLoggerSetLog() {
            return loggersetlog;
        }
        public String getINISAFENetCNFPath() {
			return INISAFENet_cnf_path;
		}

		public void setSafeDBAccesses(Vector safeDBAccesses) {
			this.safeDBAccesses = safeDBAccesses;
		}
		
		public int getSockettype() {
			return sockettype;
		}

}
