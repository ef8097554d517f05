/*
 * Writes a per-package CSV log whose settings come from Safedb_log.properties or the config
 * manager's properties, keyed by the caller's package. getLogger records a stack frame of the
 * caller, and the constructor stores that package's level, path and flags in map under rootValue.
 * info, debug and error first load the shared ConfigInfo, then call write. write buffers lines in
 * logList with a hash or HMAC appended, and counts identical messages per hour in
 * forbidBulkDecryptMap; both reach files through writeExecute, either when thresholds are hit or
 * when logFlush is called. Each public level method ends by clearing the shared LogInfo.
 */
package com.lordara.safedb.sdk.util;

import com.lordara.safedb.SimpleSafeDB;
import com.lordara.safedb.crypto.sphere.HashSphere;
import com.lordara.safedb.crypto.sphere.Sha256HashSphere;
import com.lordara.safedb.crypto.util.SafeDBEncodingUtil;
import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;
import com.lordara.safedb.sdk.vo.ConfigInfo;
import com.lordara.safedb.sdk.vo.LogInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * @brief Log 파일을 만들어 줍니다.
 * @see
 * @remark
 *
 * SafeDBLogUtil<br>
 * (Description)<br>
 * Log 파일을 만들어 줍니다.
 * <br>
 * 호출 클래스의 패키지와 Safedb_log.properties 설정을 기반으로 level, logUse 등을 결정한다.
 * <br>
 * level이 정해지면 로그를 발생한다.
 * <br>
 * 1. DEBUG : level <= 1
 * 2. INFO : level <= 2
 * 3. ERROR : level <= 3
 * 4. FATAL : level <= 4
 */
public class SafeDBLogUtil {
	// Log Level DEBUG가 기본
	private final static int DEBUG = 1;
	private final static int INFO = 2;
	private final static int ERROR = 3;
	private final static int FATAL = 4;
	/**
	 * Starts as DEBUG and stays DEBUG when the configured level text matches none of the four
	 * names. It is stored in the property map as a number string, and each log method writes only
	 * when this number is at most its own level: configured ERROR (3) passes error (3) and fatal
	 * (4) but not info (2).
	 */
	private int LEVEL = DEBUG;
	// 호출 위치를 알려주는 변수
	private StackTraceElement trace; 
	// log 설정 관련 멤버 변수
	private String rootValue = "";
	private String packageLevel = "";
	private String logUse = "";
	private String errorStack = "";
	private String packageFilePath = "";
	private String systemLog = "";
	// Logger 설정을 담아둔 HashMap
	private HashMap map = new HashMap();
	// 시간대별 동일 로그 건수
	private HashMap forbidBulkDecryptMap = new HashMap();
	private static final String STR_DEBUG = "DEBUG";
	private static final String STR_INFO = "INFO";
	private static final String STR_ERROR = "ERROR";
	private static final String STR_FATAL = "FATAL";
	@SuppressWarnings("unused")
	private static final String STR_ALERT = "ALERT";
	private static String cryptoType = "JAVA";
	// set parameter logType value 
	public final String LOGIN_SUCC = "10";
	public final String LOGIN_FAIL = "11";
	public final String ENC_SUCC = "20";
	public final String ENC_FAIL = "21";
	public final String DEC_SUCC = "30";
	public final String DEC_FAIL = "31";
	public final String LOGOUT_SUCC = "40";
	public final String LOGOUT_FAIL = "41";
	public final String SEL_ENC_SUCC = "110";
	public final String SEL_ENC_FAIL = "111";
	public final String INS_ENC_SUCC = "120";
	public final String INS_ENC_FAIL = "121";
	public final String UPD_ENC_SUCC = "130";
	public final String UPD_ENC_FAIL = "131";
	public final String DEL_ENC_SUCC = "140";
	public final String DEL_ENC_FAIL = "141";
	public final String UNDEF_ERROR = "-9999";
	/**
	 * Holds finished lines, each already ending with its MAC and a line separator, until
	 * normalLogWrite or logFlush joins them into one append.
	 */
	private ArrayList logList = new ArrayList();
	private ConfigInfo configInfo;
	
	// setting configurations for buffering normal logs
	private int listSize;
	private long criterionLastTime;
	/**
	 * A value of 0 means nothing has been buffered yet, so the idle-time flush cannot fire on the
	 * first message.
	 */
	private long lastLogTime;
	/**
	 * Holds the hour bucket ("yyyy-MM-dd HH") of the counts now in forbidBulkDecryptMap.
	 */
	private String prevForbidBulkTime;

	/**
	 * Failures while reading settings are printed and not thrown, so the logger is still built; it
	 * just has no entry in map, and info, debug, error and fatal then write nothing.
	 */
	private SafeDBLogUtil(Class clazz, StackTraceElement trace) {
		this.trace = trace;
		// 현재 패키지 명 불러오기
		String pack = currentPackageName(clazz.getName());
		// key값 만들기
		String logRootKey = new StringBuffer("Safedb.").append(pack).toString();
		// 환경파일 불러오기
		Properties props = null;
		try {
			if(Thread.currentThread().getContextClassLoader().getResource("Safedb_log.properties") != null) {
				System.out.println("###@@@### exist properties : Safedb_log.properties");
				props = getResourceAsProperties("Safedb_log.properties");
			} else {
				props = SafeDBConfigManager.safedbLogProp;
			}
			
			// "Safedb.<package>" maps to a root name, and that name prefixes the other keys. If
			// the value is "X", the keys read are X.level, X.log.use, X.error.stack, X.path and
			// X.system.out. If any of these is missing, the call throws, the error is printed, and
			// propertyMap is never stored, so this package writes no log.
			if (props.containsKey(logRootKey)) {
				// Collects the resolved settings for this root; the level is stored as its number
				// so callers can compare it with parseInt.
				HashMap propertyMap = new HashMap();
				// Root key 설정
				rootValue = props.get(logRootKey).toString();
				// Key 값들 형식 만들기
				packageLevel = new StringBuffer(rootValue).append(".").append("level").toString();
				
				// The comparison ignores case, so "info" and "INFO" both select INFO.
				if (props.get(packageLevel).toString().equalsIgnoreCase(STR_DEBUG)) {
					LEVEL = DEBUG;
				} else if (props.get(packageLevel).toString().equalsIgnoreCase(STR_INFO)) {
					LEVEL = INFO;
				} else if (props.get(packageLevel).toString().equalsIgnoreCase(STR_ERROR)) {
					LEVEL = ERROR;
				} else if (props.get(packageLevel).toString().equalsIgnoreCase(STR_FATAL)) {
					LEVEL = FATAL;
				}
				// using system variable
				logUse = props.get(new StringBuffer(rootValue).append(".log.use").toString()).toString();
				errorStack = props.get(new StringBuffer(rootValue).append(".error.stack").toString()).toString();
				packageFilePath = props.get(new StringBuffer(rootValue).append(".path").toString()).toString();
				systemLog = props.getProperty(new StringBuffer(rootValue).append(".system.out").toString()).toString();
				// level, logUse, errorStack, file path 
				propertyMap.put("packageLevel", String.valueOf(LEVEL));
				propertyMap.put("logUse", logUse);
				propertyMap.put("errorStack", errorStack);
				propertyMap.put("packageFilePath", packageFilePath);
				propertyMap.put("systemLog", systemLog);
				
				// Only one root is ever stored per instance, so map holds zero or one entry.
				map.put(rootValue, propertyMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps every dot-separated segment except the last. Example: "a.b.C" gives "a.b". A class
	 * with no package gives "", so the lookup key becomes "Safedb.".
	 */
	private String currentPackageName(String traceClass) {
		String className = traceClass;
		String[] name = className.split("\\."); // have to do a split because a dot is considered as a regex.
		String packageName = null;
		StringBuffer buffer = new StringBuffer();
		// The last kept segment is appended without a trailing dot.
		for (int i = 0; i < name.length - 1; i++) {
			if (i == name.length - 2) {
				buffer.append(name[i]);
			} else {
				buffer.append(name[i]).append(".");
			}
		}

		packageName = buffer.toString();

		return packageName;
	}

	/**
	 * Takes the current stack from a new exception and keeps the first frame whose class name
	 * equals clazz; that frame is later read by the message formatters.
	 */
	public static SafeDBLogUtil getLogger(Class clazz) {
		StackTraceElement[] traces = new RuntimeException().getStackTrace();
		StackTraceElement trace = null;
		for (int i = 0; i < traces.length; i++) {
			if (clazz.getName().equals(traces[i].getClassName())) {
				trace = traces[i];
				break;
			}
		}
		if (trace != null) {
			return new SafeDBLogUtil(clazz, trace);
		}

		// When no frame belongs to clazz, the last element, which is the outermost call on the
		// stack, is used.
		return new SafeDBLogUtil(clazz, traces[traces.length - 1]);
	}
	
	/**
	 * Drains both buffers at once, writing the hour counts to the Bulk file and the buffered lines
	 * to the package file. writeExecute reads configInfo, so an earlier info, debug or error call
	 * must have loaded it.
	 */
	public void logFlush() {
		HashMap propertyMap = (HashMap) map.get(rootValue);
		LogInfo logInfo = SimpleSafeDB.getInstance().getLogInfo();
		String sdkName = logInfo.getSdkID();
		String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
		String normalFileName = new StringBuffer(rootValue).append("_").append(sdkName)
				.append("_").append(dateStr).append(".csv").toString();
		String bulkFileName = new StringBuffer("Bulk_").append(sdkName).append("_").append(dateStr).append(".csv").toString();
		String bulkLogTotal = MapToString(forbidBulkDecryptMap);
		String logListTotal = ListToString(logList);
		// The buffers are replaced before writing, so entries added during the writes land in
		// fresh buffers rather than being written twice.
		logList = new ArrayList();
		forbidBulkDecryptMap.clear();
		writeExecute(propertyMap, bulkFileName, bulkLogTotal);
		writeExecute(propertyMap, normalFileName, logListTotal);
	}
	
	/**
	 * name is the root value, so buffered lines go to "<root>_<sdkID>_<date>.csv". The two
	 * ConfigInfo flags decide independently whether the message is buffered, counted, both or
	 * neither.
	 */
	private void write(String name, LogInfo logInfo, Map propertyMap, String dateStr, String log) {
		// This changes the shared LogInfo, so the file names built afterwards use "SDK".
		if(logInfo.getSdkID()==null){
			logInfo.setSdkID("SDK");
		}
		
		// configInfo must already be loaded. Only info(), debug() and error() call setConfigInfo().
		if ("Y".equals(configInfo.getNormalLog())) {
			setLogBufferTime(); // prepare buffering conditions
			normalLogWrite(name, logInfo, propertyMap, dateStr, log);
		}
		if ("Y".equals(configInfo.getCountLog())) {
			logByBulkDecrypt(name, logInfo, propertyMap, dateStr, log);
		}
	}
	
	/**
	 * Counts repeats of the same message within one clock hour. Example: two identical messages in
	 * hour 10 leave the count "2"; the first message in hour 11 appends that line to the Bulk
	 * file, clears the map and starts again at "1".
	 */
	private void logByBulkDecrypt(String name, LogInfo logInfo, Map propertyMap, String dateStr, String log) {
		// 같은 시간대의 동일 로그는 건수를 누적하고, 시간대가 바뀌면 누적된 내용을 파일에 기록
		String fileName = new StringBuffer("Bulk_").append(logInfo.getSdkID())
				.append("_").append(dateStr).append(".csv").toString();
		String logByBulkDecrypt = addTimeForLogMessage(log, "bulk");
		// The bulk timestamp has no comma, so the first field is the whole hour bucket.
		String lastTime = logByBulkDecrypt.split(",")[0];
		if (prevForbidBulkTime == null) {
			prevForbidBulkTime = lastTime;
		}
		// Reaching a new hour writes out the previous hour's counts before the new message is
		// counted.
		if (!lastTime.equals(prevForbidBulkTime)) {
			String bulkLogTotal = MapToString(forbidBulkDecryptMap);
			writeExecute(propertyMap, fileName, bulkLogTotal);
			forbidBulkDecryptMap.clear();
			prevForbidBulkTime = lastTime;
		}
		// Counts are kept as strings and parsed on each repeat; the key is the hour plus the full
		// message.
		Object logObj = forbidBulkDecryptMap.get(logByBulkDecrypt);
		if (logObj != null) {
			int cnt = Integer.parseInt(String.valueOf(logObj));
			forbidBulkDecryptMap.put(logByBulkDecrypt, String.valueOf(cnt+1));
		} else {
			forbidBulkDecryptMap.put(logByBulkDecrypt, "1");
		}
	}

	/**
	 * Appends the timestamped line with its MAC to logList. The whole buffer is written out when
	 * it reaches listSize entries, or when more than criterionLastTime ms passed since the
	 * previous message. Example: with a buffer of 100 and 0.5 minutes, the 100th line or a line
	 * arriving after more than 30000 ms of silence triggers the write.
	 */
	private void normalLogWrite(String name, LogInfo logInfo, Map propertyMap, String dateStr, String log) {
		String fileName = new StringBuffer(name).append("_").append(logInfo.getSdkID())
				.append("_").append(dateStr).append(".csv").toString();
		String generalLog = addTimeForLogMessage(log, "general");
		try {
			String macLog = logToMac(generalLog);
			String logTotal = new StringBuffer(generalLog).append(",").append(macLog)
					.append(System.getProperty("line.separator")).toString();
			logList.add(logTotal);
			// 마지막 로그를 저장한 시간이 기준 시간을 넘거나 버퍼 크기에 도달하면 list에 있는 로그들 write
			if ((lastLogTime != 0 && System.currentTimeMillis() - lastLogTime > criterionLastTime) || logList.size() >= listSize) {
				String logListTotal = ListToString(logList);
				logList = new ArrayList();
				writeExecute(propertyMap, fileName, logListTotal);
			}
			// Updated after the check so that the next call measures the gap from this message.
			lastLogTime = System.currentTimeMillis();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When ConfigInfo reports the storage threshold as over, the text is only announced on the
	 * console and is not written anywhere. Otherwise it is appended to a file under the package
	 * path.
	 */
	private void writeExecute(Map propertyMap, String fileName, String logTotal) {
		BufferedOutputStream bos = null;
		boolean isOver = configInfo.isOver();
		String esUrl = configInfo.getEsUrl();
		if (isOver) {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(" @ [").append(esUrl)
						.append("] storage threshold is over !!");
				System.out.println(stringBuffer.toString()); // for console
				
		} else {
			// An uninitialised ES URL only prints a notice; the write still goes ahead.
			if ("none".equals(esUrl)){
				System.out.println(" @ ES url was not initialized");
			}
			try {
				File file = createNewFileIfNotExisting(propertyMap.get("packageFilePath").toString(), fileName);
				// Write
				bos = new BufferedOutputStream(new FileOutputStream(file, true));
				// getBytes without a charset encodes with the platform default.
				byte[] bytes = logTotal.getBytes();
				bos.write(bytes, 0, bytes.length);
				bos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The zero checks make these values load once per instance, so later ConfigInfo changes do not
	 * reach this logger. Example: a buffer time of "1.5" minutes becomes 1.5 × 60 × 1000 = 90000
	 * ms.
	 */
	private void setLogBufferTime() {
		if(listSize == 0) {
			listSize = Integer.parseInt(configInfo.getLogBuffer());
		}
		if(criterionLastTime == 0l) {
			double bufferTime = Double.parseDouble(configInfo.getLogBufferTime());
			// bufferTime min to millisecond
			criterionLastTime = (long) (bufferTime * 60 * 1000);
		}
	}
	
	/**
	 * Reuses the ConfigInfo once it is loaded. The level methods other than fatal call this first,
	 * because write and writeExecute read it.
	 */
	private void setConfigInfo() {
		if(configInfo == null) {
			configInfo = SimpleSafeDB.getInstance().getSafeDBConfigMgr().getConfigInfo();
		}
	}
	
	// ArrayList -> String (buffer)
	private String ListToString(ArrayList list) {
		// Joins the entries with nothing between them; each entry already ends with a line
		// separator.
		Iterator i = list.iterator();
		StringBuffer sb = new StringBuffer();
	    while(i.hasNext()) {
	    	String e = (String)i.next();
	    	sb.append(e);
	    }
	    return sb.toString();
	}
	
	/**
	 * Writes one line per key as "hour,message,count,hash", where the hash covers
	 * "hour,message,count". HashMap gives no fixed order, so the lines may come out in any order.
	 * A failure stops the loop and keeps the lines built so far.
	 */
	private String MapToString(HashMap map) {
		StringBuffer sb = new StringBuffer();
		Iterator i = map.keySet().iterator();
		try {
			while(i.hasNext()) {
		    	String key = (String)i.next();
		    	String count = String.valueOf(map.get(key)).trim();
				String totalLog = new StringBuffer(key).append(",").append(count).toString();

				String[] keySplit = key.split(",");
				String hashLog = "";
				// The choice depends on the last field of the message. A message ending in "11"
				// gets an unkeyed SHA-256 digest in Base64, and any other gets the config
				// manager's HMAC.
				if(keySplit[keySplit.length-1].equals("11")) {
					HashSphere sha256 = new Sha256HashSphere();
					hashLog = new String(SafeDBEncodingUtil.Base64Encoding(sha256.hash(totalLog.getBytes())));
				} else {
					hashLog = new String(SimpleSafeDB.getInstance().getSafeDBConfigMgr().log_hmac_encrypt(totalLog));
				}
				
				sb.append(totalLog).append(",").append(hashLog)
					.append(System.getProperty("line.separator"));
		    }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SafeDBSDKException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
	    return sb.toString();
	}
	
	public void alert(String message) {
		if (rootValue != null) {
			HashMap propertyMap = (HashMap) map.get(rootValue);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			long currentTime = System.currentTimeMillis();
			String dateStr = dateFormat.format(new Date(currentTime));
		}
	}
	
	/**
	 * Uses the same "11" rule as MapToString, here applied to the timestamped line. On failure the
	 * error is printed and an empty MAC is returned, so the line is still buffered with an empty
	 * last field.
	 */
	private String logToMac(String totalLog) {
		String macLog = "";
		String[] logSplit = totalLog.split(",");
		try {
			if(logSplit[logSplit.length-1].equals("11")) {
				HashSphere sha256 = new Sha256HashSphere();
				macLog = new String(SafeDBEncodingUtil.Base64Encoding(sha256.hash(totalLog.getBytes())));
			} else {
				macLog = new String(SimpleSafeDB.getInstance().getSafeDBConfigMgr().log_hmac_encrypt(totalLog));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SafeDBSDKException e) {
			e.printStackTrace();
		}
		return macLog;
	}

	/**
	 * Each check below needs the package level at INFO or lower. The console copy is printed only
	 * when system.out is "Y".
	 */
	public void info(String message) {
		// config 설정 파일 호출
		setConfigInfo();		
		// No map entry means the constructor found no settings for this package, so the message is
		// dropped; LogInfo is still cleared.
		if (map.containsKey(rootValue)) {
			HashMap propertyMap = (HashMap) map.get(rootValue);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			long currentTime = System.currentTimeMillis();
			String dateStr = dateFormat.format(new Date(currentTime));
			LogInfo logInfo = SimpleSafeDB.getInstance().getLogInfo();
			StringBuffer logFile = new StringBuffer(rootValue).append("_")
					.append(logInfo.getSdkID()).append(dateStr)
					.append(".csv");
			// file write
			if(Integer.parseInt(propertyMap.get("packageLevel").toString()) <= INFO) {
				// The raw message is passed, and write adds its own timestamp; only the console
				// copy goes through infoMessageFormat.
				write(rootValue, logInfo, propertyMap, dateStr, message);
			}
			// system out
			if(propertyMap.get("systemLog").toString().equalsIgnoreCase("Y") &&
					Integer.parseInt(propertyMap.get("packageLevel").toString()) <= INFO) {
				String log = infoMessageFormat(message, STR_INFO, propertyMap);
				System.out.println(new StringBuffer(log).append(System.getProperty("line.separator")).toString());
			}
		}
		// LogInfo is shared, so clearing it here means values set on it apply to one log call
		// only.
		logClear();
	}

	/**
	 * Same flow as info, but the threshold is DEBUG, so it writes only when the configured level
	 * is DEBUG.
	 */
	public void debug(String message) {
		// config 설정 파일 호출
		setConfigInfo();
		if (map.containsKey(rootValue)) {
			HashMap propertyMap = (HashMap) map.get(rootValue);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			long currentTime = System.currentTimeMillis();
			String dateStr = dateFormat.format(new Date(currentTime));
			LogInfo logInfo = SimpleSafeDB.getInstance().getLogInfo();
			// file write
			if(Integer.parseInt(propertyMap.get("packageLevel").toString()) <= DEBUG) {
				write(rootValue, logInfo, propertyMap, dateStr, message);
			}
			// system out
			if(propertyMap.get("systemLog").toString().equalsIgnoreCase("Y") &&
					Integer.parseInt(propertyMap.get("packageLevel").toString()) <= DEBUG) {
				String log = infoMessageFormat(message, STR_DEBUG, propertyMap);
				System.out.println(new StringBuffer(log).append(System.getProperty("line.separator")).toString());
			}

		}
		logClear();
	}
	
	/**
	 * Runs after every level method whether or not anything was written.
	 */
	private void logClear() {
		LogInfo logInfo = SimpleSafeDB.getInstance().getLogInfo();
		logInfo.clear();
	}

	/**
	 * Unlike error(String), the file entry is the exception text with its own timestamp from
	 * errorMessageFormat, plus the full stack when error.stack is "Y". write then prefixes a
	 * second timestamp, and the entry can span several lines.
	 */
	public void error(Exception e) {
		setConfigInfo();
		if (map.containsKey(rootValue)) {
			HashMap propertyMap = (HashMap) map.get(rootValue);
			String packageFilePathValue = packageFilePath.toString();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			long currentTime = System.currentTimeMillis();
			String dateStr = dateFormat.format(new Date(currentTime));
			LogInfo logInfo = SimpleSafeDB.getInstance().getLogInfo();
			StringBuffer logFile = new StringBuffer(rootValue).append("_")
					.append(logInfo.getSdkID()).append(dateStr)
					.append(".csv");
			// file write
			if(Integer.parseInt(propertyMap.get("packageLevel").toString()) <= ERROR) {
				String log = errorMessageFormat(e, STR_ERROR, propertyMap);
				write(rootValue, logInfo, propertyMap, dateStr, log);
			}
			// system out
			if(propertyMap.get("systemLog").toString().equalsIgnoreCase("Y") &&
					Integer.parseInt(propertyMap.get("packageLevel").toString()) <= ERROR) {
				// Formatted a second time, so the console copy carries its own timestamp.
				String log = errorMessageFormat(e, STR_ERROR, propertyMap);
				System.out.println(new StringBuffer(log).append(System.getProperty("line.separator")).toString());
			}
		}
		logClear();
	}

	/**
	 * Same gate as error(Exception), at ERROR or lower, but the message is passed unformatted to
	 * write, as in info.
	 */
	public void error(String message) {
		setConfigInfo();
		if (map.containsKey(rootValue)) {
			HashMap propertyMap = (HashMap) map.get(rootValue);
			String packageFilePathValue = packageFilePath.toString();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			long currentTime = System.currentTimeMillis();
			String dateStr = dateFormat.format(new Date(currentTime));
			LogInfo logInfo = SimpleSafeDB.getInstance().getLogInfo();
			StringBuffer logFile = new StringBuffer(rootValue).append("_")
					.append(logInfo.getSdkID()).append(dateStr)
					.append(".csv");
			// file write
			if(Integer.parseInt(propertyMap.get("packageLevel").toString()) <= ERROR) {
				write(rootValue, logInfo, propertyMap, dateStr, message);
			}
			// system out
			if(propertyMap.get("systemLog").toString().equalsIgnoreCase("Y") &&
					Integer.parseInt(propertyMap.get("packageLevel").toString()) <= ERROR) {
				String log = infoMessageFormat(message, STR_ERROR, propertyMap);
				System.out.println(new StringBuffer(log).append(System.getProperty("line.separator")).toString());
			}
		}
		logClear();
	}
	
	/**
	 * Bypasses buffering, MAC, hour counting and the storage threshold check, and appends straight
	 * away. It does not load ConfigInfo, so it works even before the first info, debug or error
	 * call.
	 */
	public void fatal(Exception e) {
		if (map.containsKey(rootValue)) {
			HashMap propertyMap = (HashMap) map.get(rootValue);
			String filePath = packageFilePath.toString();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			long currentTime = System.currentTimeMillis();
			String dateStr = dateFormat.format(new Date(currentTime));
			LogInfo logInfo = SimpleSafeDB.getInstance().getLogInfo();
			StringBuffer logFile = new StringBuffer(rootValue).append("_")
					.append(logInfo.getSdkID() == null ? "SDK" : logInfo.getSdkID()).append("_").append(dateStr)
					.append(".csv");
			String fileName = logFile.toString();
			
			// file write
			if (Integer.parseInt(propertyMap.get("packageLevel").toString()) <= FATAL) {
				// The target name "<root>_<sdkID or SDK>_<date>.csv" has the same form as the
				// buffered file, so fatal entries interleave there with flushed batches.
				BufferedOutputStream bos = null;

				try {
					File file = createNewFileIfNotExisting(filePath, fileName);
					bos = new BufferedOutputStream(new FileOutputStream(file, true));
					String log = new StringBuffer(errorMessageFormat(e, STR_FATAL, propertyMap))
							.append(System.getProperty("line.separator")).toString();
					byte[] bytes = log.getBytes();
					bos.write(bytes, 0, bytes.length);
					bos.flush();
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			// system out
			if(propertyMap.get("systemLog").toString().equalsIgnoreCase("Y") &&
					Integer.parseInt(propertyMap.get("packageLevel").toString()) <= FATAL) {
				String log = new StringBuffer(errorMessageFormat(e, STR_FATAL, propertyMap))
				.append(System.getProperty("line.separator")).toString();
				System.out.println(log);
			}
		}
		// Cleared even when this package has no settings.
		logClear();
	}
	
	/**
	 * For "general", a splitDate of "N" gives one UTC field with a literal Z, and any other value
	 * gives date and time as two comma-separated fields. For "bulk" it gives one field with hour
	 * precision. Callers pass only these two types.
	 */
	private String addTimeForLogMessage(String message, String type) {
		StringBuffer buffer = new StringBuffer();
		SimpleDateFormat dateFormat = null;
		if("general".equals(type)) {
			if(configInfo != null && "N".equals(configInfo.getSplitDate())){
				dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			}else{
				dateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
			}
		} else if("bulk".equals(type)) {
			// Hour precision makes every message in the same hour share one prefix, which is what
			// lets logByBulkDecrypt count repeats.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
		}
		
		long currentTime = System.currentTimeMillis();
		String dateStr = dateFormat.format(new Date(currentTime));
		buffer.append(dateStr).append(",").append(message);
		return buffer.toString();
	}
	
	// Error format(java, log)
	private String errorMessageFormat(Exception exception, String level, HashMap propertyMap) {
		// The returned text is only a timestamp with milliseconds and the cause (or the
		// exception), plus the stack when enabled.
		String returnVal = null;
		StackTraceElement[] traces = exception.getStackTrace();
		StringBuffer buffer = new StringBuffer();
		// This needs a non-empty stack trace. The logged text is getCause(), or the exception
		// itself when there is no cause.
		int lineNumber = traces[0].getLineNumber();
		String className = traces[0].getClassName();
		String[] classNameArray = trace.getClassName().split("\\.");
		className = classNameArray[classNameArray.length-1];
		String methodName = traces[0].getMethodName();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		long currentTime = System.currentTimeMillis();
		String dateStr = dateFormat.format(new Date(currentTime));
		buffer.append(dateStr).append(",");
		buffer.append(exception.getCause() != null ? exception.getCause() : exception);
		// With error.stack "Y" the stack text follows on new lines, so one entry spans several
		// lines of the CSV.
		if (propertyMap.get("errorStack").toString().equalsIgnoreCase("Y")){
			buffer.append(System.getProperty("line.separator")).append(processingErrorStack(exception));
		}
		returnVal = buffer.toString();
		buffer=null;
		return returnVal;
	}

	// error stack => String process
	private String processingErrorStack(Exception exception) {
		// Renders the stack trace exactly as printStackTrace would, into a string.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		exception.printStackTrace(pw);
		pw.flush();
		sw.flush();
		String errorStack = sw.toString();
		try {
			if (pw != null) {
				pw.close();
			}
			if (sw != null) {
				sw.close();
			}
		} catch (IOException e){
			e.printStackTrace();
		}
		return errorStack;
	}
	
	// ALERT format
	private String alertMessageFormat(String message, String level, String sdkID, HashMap propertyMap){
		// Produces "date,time,level,sdkID,message".
		String returnVal = null;
		StringBuffer buffer = new StringBuffer();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
		long currentTime = System.currentTimeMillis();
		String dateStr = dateFormat.format(new Date(currentTime));
		buffer.append(dateStr).append(",");
		buffer.append(level).append(",");
		buffer.append(sdkID).append(",");
		buffer.append(message);
		returnVal = buffer.toString();
		buffer=null;
		return returnVal;
	}

	// Info format(log)
	private String infoMessageFormat(String message, String level, HashMap propertyMap) {
		// Returns the timestamp and the message only. splitDate "N" joins date and time with a
		// space, and any other value, or no ConfigInfo yet, separates them with a comma.
		String returnVal = null;
		StringBuffer buffer = new StringBuffer();

		int lineNumber = trace.getLineNumber();
		String className = trace.getClassName();
		String[] classNameArray = trace.getClassName().split("\\.");
		className = classNameArray[classNameArray.length-1];
		String methodName = trace.getMethodName();
		
		String logMessage = message;
		SimpleDateFormat dateFormat = null;
		
		if(configInfo != null && "N".equals(configInfo.getSplitDate())){
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}else{
			dateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
		}
		
		long currentTime = System.currentTimeMillis();
		String dateStr = dateFormat.format(new Date(currentTime));
		buffer.append(dateStr).append(",");
		buffer.append(logMessage);
		returnVal = buffer.toString();
		buffer=null;
		return returnVal;
	}

	// properties 파일을 읽어 Properties로 반환
	public Properties getResourceAsProperties(String resource) {
		// A read failure is printed and the Properties built so far are returned, possibly empty.
		Properties props = new Properties();
		InputStream is = null;
		try {
			is = getInputStream(resource);
			props.load(new BufferedInputStream(is));
		} catch (IOException e){
			e.printStackTrace();
		} finally {
			try {
				if (is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	/**
	 * The empty string is passed as the first argument to CommonUtil.getInputStream, which does
	 * the actual lookup.
	 */
	public InputStream getInputStream(String fileName) {
		return CommonUtil.getInputStream("", fileName);
	}
	
	/**
	 * Only the file is created; the directory must already exist, or createNewFile throws
	 * IOException.
	 */
	public File createNewFileIfNotExisting(String filePath, String filename) throws Exception{
		File file = new File(filePath, filename);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Returns "" when the local host name cannot be resolved.
	 */
	public String getHostName() {
		String returnVal = "";
		try {
			InetAddress addr = InetAddress.getLocalHost();
			returnVal = addr.getHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return returnVal;
	}
	
	/**
	 * The field is static, so this sets the value for every instance.
	 */
	public static void setCryptoType(String cryptoType) {
		SafeDBLogUtil.cryptoType = cryptoType;
	}

	/**
	 * Replaces threshold.info in the package path with two lines: the ES URL and the
	 * over-threshold flag. If this package has no settings, the lookup fails inside the try and
	 * only a stack trace is printed.
	 */
	public void writeUsageInfo(ConfigInfo config) {
		String fName = "threshold.info";
		HashMap propertyMap = (HashMap) map.get(rootValue);
		BufferedOutputStream bos = null;
		// The false flag below opens the file without append, so each call overwrites it.
		StringBuffer sb = new StringBuffer();
		sb.append(config.getEsUrl()).append("\n").append(config.isOver());

		try {
			File file = createNewFileIfNotExisting(propertyMap.get("packageFilePath").toString(), fName);
			// Write
			bos = new BufferedOutputStream(new FileOutputStream(file, false));
			byte[] bytes = sb.toString().getBytes();
			bos.write(bytes, 0, bytes.length);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
