/*
 * Connects to agent daemons over sockets wrapped by SafeSocketManager. It sends pipe-delimited,
 * line-terminated text commands and splits each reply on '|'. login sends a login packet and turns
 * the returned policy lines into AuthInfo entries in the config manager; success is judged by
 * whether any authority info is registered. processingCrypt, sendMail, requestUsage and
 * processingLogout each open a fresh connection to the agent at index agentCount. Key material is
 * shared through the SafeDBKeyManager singleton map, and the xorCode and configInfo fields set
 * during login are read by the policy parsers, so login must run before them. checkPolicyChange
 * polls agents in random order and logs out when one answers "Y".
 */
package com.lordara.safedb.sdk.connect;

import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.provider.crypto.LordaraProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lordara.safedb.core.net.stream.SafeSocketManager;
import com.lordara.safedb.core.net.stream.SafeStreamException;
import com.lordara.safedb.crypto.SafeDBCrypto;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.sphere.SafeDBKeyGenerator;
import com.lordara.safedb.crypto.util.SafeDBCryptoUtil;
import com.lordara.safedb.crypto.util.SafeDBEncodingUtil;
import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.exception.SafeDBSessionException;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;
import com.lordara.safedb.sdk.manager.SafeDBKeyManager;
import com.lordara.safedb.sdk.util.CryptoUtil;
import com.lordara.safedb.sdk.util.SafeDBLogUtil;
import com.lordara.safedb.sdk.util.SafeDBUtil;
import com.lordara.safedb.sdk.vo.AuthInfo;
import com.lordara.safedb.sdk.vo.ConfigInfo;
import com.lordara.safedb.sdk.vo.ConnectInfo;
import com.lordara.safedb.sdk.vo.KeyIvInfo;
import com.lordara.safedb.sdk.vo.LogInfo;
import com.lordara.safedb.sdk.vo.SafeDBUserInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SafeDBConnector {
	
	/**
	 * Logger used for the usage record in requestUsage and the LOGOUT record in processingLogout.
	 */
	private final SafeDBLogUtil safeDBLogUtil = SafeDBLogUtil.getLogger(getClass());
	protected boolean DEBUG = false;
	/**
	 * Null until processingLogin loads it from the key manager map or generates 16 random bytes;
	 * processingLogKeyPolicy and policy key parsing pass it to CryptoUtil.xCode when keyXor is
	 * "Y".
	 */
	private byte[] xorCode =null;
	
	private final String lineFeed = System.getProperty("line.separator");
	/**
	 * Copied from the user info in processingCryptoConnector and written as the fifth field of the
	 * login packet.
	 */
	private String className = null;
	private SafeDBConfigManager safeDBConfigManager = null;
	/**
	 * Filled lazily by processingCryptoConnector or pol_chg_check; makeLoginPacket and the policy
	 * parsers dereference it, so they need one of those to have run.
	 */
	private ConfigInfo configInfo;
	/**
	 * Set only by the three-argument constructor; processingLogin reads it on the SDK path.
	 */
	private SafeDBKeyManager safeKeyManager = null;
	static boolean isInit = false;
	private SafeDBUserInfo safedbUserInfo;
	/**
	 * Snapshotted at construction, so login branches on the access type configured at that moment.
	 */
	private final String accessType;
	private final int socketType;
	/**
	 * Index into the config manager's agent list; selects the agent for processingCrypt, sendMail,
	 * requestUsage and processingLogout.
	 */
	private final int agentCount;
	private final LogInfo logInfo;
	/**
	 * Created in processingLogin only when keyXor is "N".
	 */
	protected SafeDBCrypto crypto = null;
	
	/**
	 * SafeDBConnector 생성시 
	 * SafeDBUserInfo, ConfigInfo, agentCount 입력받음
	 * 
	 * @param safedbUserInfo : SafeDBUserInfo
	 * @param safeDBConfigManager : ConfigInfo 및 AuthorityInfo Handler
	 * @param agentCount : current Agent 접근 번호  
	 */
	public SafeDBConnector(SafeDBUserInfo safedbUserInfo, SafeDBConfigManager safeDBConfigManager, int agentCount) {
		this.safedbUserInfo = safedbUserInfo;
		this.safeDBConfigManager = safeDBConfigManager;
		this.agentCount = agentCount;
		
		// The config manager's getConfigInfo and getSimpleSafeDB must be non-null here or
		// construction fails.
		this.accessType = safeDBConfigManager.getConfigInfo().getAccessType();
		this.socketType = safeDBConfigManager.getConfigInfo().getSocketType();
		this.logInfo = safeDBConfigManager.getSimpleSafeDB().getLogInfo();
		safeKeyManager = SafeDBKeyManager.getInstance();
	}
	
	/**
	 * Leaves safedbUserInfo and safeKeyManager null, so login and checkPolicyChange, which read
	 * them, need the three-argument constructor.
	 */
	public SafeDBConnector(SafeDBConfigManager safeDBConfigManager, int agentCount) {
		this.safeDBConfigManager = safeDBConfigManager;
		this.agentCount = agentCount;
		
		this.accessType = safeDBConfigManager.getConfigInfo().getAccessType();
		this.socketType = safeDBConfigManager.getConfigInfo().getSocketType();
		this.logInfo = safeDBConfigManager.getSimpleSafeDB().getLogInfo();
	}
	
	/**
	 * 암복호화 접근 제어를 위한 SDK 로그인 요청시
	 * ConnectInfo 입력받음
	 * 
	 * @param connectInfo : Agent 접속 정보
	 * @return boolean : SDK 로그인 처리 성공 여부 
	 * 
	 */
	public boolean login(ConnectInfo connectInfo) throws SafeDBSDKException {
		boolean returnVal = false;
		
		// The command is written into the caller's ConnectInfo and becomes the first field of the
		// login packet: "5" for SDK, "1" for AGENT. Any other access type returns false without
		// contacting an agent.
		if(accessType.equals("SDK")) {
			connectInfo.setCommand("5");
			returnVal = processingCryptoConnector(connectInfo);
		} else if(accessType.equals("AGENT")) {
			connectInfo.setCommand("1");
			returnVal = processingCryptoConnector(connectInfo);
		}
		
		return returnVal;
	}
	
	/**
	 * 임의의 Agent에 정책 변경 여부를 확인함
	 * 
	 * @return boolean : Agent 확인 성공 여부
	 */
	public boolean checkPolicyChange () throws SafeDBSDKException {
		
		boolean returnVal = false;
		
		//Agent choice
		List agentList = safeDBConfigManager.getAgentList();
		// Holds indices, as strings, of agents whose pol_chg_check returned false.
		List failList = new ArrayList();
		
		try {
			// At most one attempt per agent; with an empty list the body never runs and false is
			// returned.
			for(int i = 0; i < agentList.size(); i++){
				int randomNumber = -1;
				// Redraws until it hits an index not yet failed; with three agents and failures
				// {"0","2"}, only index 1 ends the loop.
				do {
					Random random = new Random();
					randomNumber = random.nextInt(agentList.size());
				} while (failList.contains(String.valueOf(randomNumber)));
				
				ConnectInfo agent = (ConnectInfo)agentList.get(randomNumber);
				
				System.out.println("\n @@@@@ sdkName >> " + safedbUserInfo.getSdkName());
				System.out.println("\n @ agentDaemonIp() ==> "+ agent.getDaemon_ip());
				System.out.println("\n @ agentDaemonPort() ==> "+ agent.getDaemon_port());
				
				// pol_chg_check is true when the exchange completes, whatever the agent answered,
				// so true means an agent was reached.
				if( pol_chg_check(agent.getDaemon_ip(), agent.getDaemon_port()) ) {
					returnVal = true;
				} else {
					failList.add(String.valueOf(randomNumber));
				}
				
				// Waits 500 ms after every attempt, including a successful one, before breaking.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(returnVal) {
					break;
				} else {
					// Stops once every index has failed.
					if(failList.size() == agentList.size()) {
						System.out.println("===========================");
						System.out.println("==All Agent Connect Fail.==");
						System.out.println("===========================");
						break;
					}
				}
			}
		} catch(SafeDBSDKException se) {
			returnVal = false;
			throw se;
		}
			
		return returnVal;
	}
	
	/**
	 * Sends "0|sdkName" to one agent and reads its answer lines; a "Y" line triggers an automatic
	 * logout. Returns true only if the read loop ends without a caught socket or stream exception.
	 */
	private boolean pol_chg_check(String ip, int port) throws SafeDBSDKException {
		Socket socket = null;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		String readLine = null;
		
		boolean returnbool = false;
		
		try {
			socket = new Socket(ip, port);
			// 30-second read timeout; linger 0 makes close reset the connection instead of waiting
			// for unsent data.
			socket.setSoTimeout(30 * 1000);
			socket.setSoLinger(true, 0);
			
			// Socket Manager 생성 
			if(configInfo == null){
				configInfo = this.safeDBConfigManager.getConfigInfo();
			}
			SafeSocketManager ssm = new SafeSocketManager( 1, configInfo.getSocketType(), configInfo.getSocketPropertyPath() );
			// The manager must be initialized on the socket streams before the reader and writer
			// are created from it.
			ssm.initialize(socket.getInputStream(), socket.getOutputStream(), false);
			
			reader = ssm.createBufferedReader(socket.getInputStream());
			writer = ssm.createBufferedWriter(socket.getOutputStream());
			
			writer.write( new StringBuffer("0").append("|").append(safedbUserInfo.getSdkName()).append(lineFeed).toString() );
			writer.flush();
			
			// Reads until the agent closes its side or the timeout fires; each line is judged on
			// its own, so several "Y" lines call logout several times.
			while(true) {
				readLine = reader.readLine();
				if ( readLine == null ) {
					break;
				}
				System.out.println("\n @ pol_chg_check() readLine ==>" + readLine );
				
				if("Y".equalsIgnoreCase(readLine)) {
					//정책변경요청 확인 시 자동 로그아웃
					safeDBConfigManager.getSimpleSafeDB().logout();
					System.out.println("\n\n\n @ pol_chg_check() : Auto Logout !!!");
					System.out.println("=====================================================\n\n\n ");
				} else {
					System.out.println("\n @ pol_chg_check() : PASSED !!!");
				}
				
			}
			
			// Reached only when the loop ended normally; a timeout lands in the catch blocks and
			// leaves false.
			returnbool = true;
			
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (INISAFENetException e) {
			e.printStackTrace();
		} catch (SafeStreamException e) {
			e.printStackTrace();
		} finally {
		
			// Close failures are ignored so the remaining resources are still closed.
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e5) {
				}
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e6) {
				}

			if (socket != null)
				try {
					socket.close();
				} catch (IOException e7) {
				}
		}
		
		return returnbool;
	}
	
	
	/**
	 * SafeDB CryptoModule Connect
	 * @param connectInfo : Agent 접속 정보
	 * @return boolean : CryptoModule 연결 성공 여부
	 */
	private boolean processingCryptoConnector(ConnectInfo connectInfo) throws SafeDBSDKException {
		boolean returnVal = false;
		
		// Must be cached before processingLogin because makeLoginPacket writes this field.
		className = safedbUserInfo.getClassName();
		
		//계정 확인 및 Provider 등록
		accessingAgentHandler(connectInfo);
		
		// 로그인 정보 처리
		configInfo = safeDBConfigManager.getConfigInfo();
		
		
		// Returns nothing; connection failures inside it are printed and swallowed, so the check
		// below is the only success signal.
		processingLogin( connectInfo );
		
		// True when the config manager holds at least one authority entry, whether added by this
		// login or already present.
		if(safeDBConfigManager.getAuthorityInfos().size() != 0) {
			returnVal = true;
		}
		return returnVal;
	}
	
	/**
	 * connectInfo 를 이용하여 Login Message를 생성함
	 * 
	 * @param connectInfo : Agent 접속 정보 
	 * @return String : Login Message
	 */
	private String makeLoginPacket(ConnectInfo connectInfo, String className) {
		// Layout:
		// command|id|password|mac|className|sdkName|logOption|alertLogPath|loggingPath|amhoType
		// plus the line separator. An SDK login for id "u1" starts "5|u1|". Null values are
		// written as the text "null".
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(connectInfo.getCommand()).append("|");
		buffer.append(this.safedbUserInfo.getId()).append("|");
		buffer.append(this.safedbUserInfo.getPassword()).append("|");
		buffer.append(connectInfo.getMacAddress()).append("|");
		buffer.append(this.className).append("|");
		buffer.append(this.safedbUserInfo.getSdkName()).append("|");
		buffer.append(this.configInfo.getLogOption()).append("|");
		buffer.append(this.configInfo.getAlertLogPath()).append("|");
		buffer.append(this.configInfo.getLoggingPath()).append("|");
		buffer.append(this.safedbUserInfo.getAmhoType()).append(lineFeed);
		
		return buffer.toString();
	}
	
	/**
	 * Socket으로 Login 처리 후 Login Message 정책 정보를 읽음 
	 * 
	 * @param reader : BufferedReader
	 * @return String[] : Policy 배열 
	 * @throws IOException
	 */
	private String[] readPolicyArray(BufferedReader reader) throws IOException {
		// Reads until end of stream, so the agent must close its side after the last policy line.
		// An empty response yields an empty array.
		ArrayList policyList = new ArrayList();
		String readLine = null;
		int lineNumber = 1;
		while((readLine = reader.readLine()) != null){
			policyList.add(readLine);
			// With viewPolicy "Y", each line is echoed with a 1-based number, e.g. " @ No.1 ==>
			// ...".
			if("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getViewPolicy())) {
				System.out.println(new StringBuffer(" @ No.").append(lineNumber).append(" ==> ").append(readLine).toString());
			}
			lineNumber++;
		}
		return (String[])policyList.toArray(new String[policyList.size()]);
	}
	
	/**
	 * Agent와 Socket 연결을 생성하고, 
	 * Socket 기반의 통신 구조를 통해 CryptoModule와의 통신을 수행
	 * 
	 * @param connectInfo : Agent 접속 정보
	 * @throws SafeDBSDKException
	 */
	private void processingLogin(ConnectInfo connectInfo) throws SafeDBSDKException {
		// Sends the login packet and reads every policy line. AGENT mode keeps only the session
		// line; SDK mode first sets up shared key material, then parses each line into authority
		// info.
		Socket socket = null;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		boolean flagNonce = false;
		byte[] oneDayKey = null;
		byte[] oneDayIV = null;
		
		try {
			socket = new Socket(connectInfo.getDaemon_ip(), connectInfo.getDaemon_port());

			if("Y".equals(safeDBConfigManager.getConfigInfo().getViewConfig())) {
				
				System.out.println(new StringBuffer("\n @ safeDBConfigManager.getSimpleSafeDB().setAgent_ip() ==> ").append(connectInfo.getDaemon_ip()).toString());
				System.out.println(new StringBuffer("\n @ safeDBConfigManager.getSimpleSafeDB().setAgent_port() ==> ").append(connectInfo.getDaemon_port()).toString());
				System.out.println(new StringBuffer("\n @ configInfo.getSocketPropertyPath() : ").append(configInfo.getSocketPropertyPath()).toString());
			}
			
			// The read timeout comes from the agent's own ConnectInfo, unlike the fixed 30 s in
			// pol_chg_check.
			socket.setSoTimeout(connectInfo.getTimeOut());
			socket.setSoLinger(true, 0);

			// Socket Manager 생성 
			SafeSocketManager ssm = new SafeSocketManager( 1, configInfo.getSocketType(), configInfo.getSocketPropertyPath() );
			// Initialization must precede creating the reader and writer from the same manager.
			ssm.initialize(socket.getInputStream(), socket.getOutputStream(), false);
			
			reader = ssm.createBufferedReader(socket.getInputStream());
			writer = ssm.createBufferedWriter(socket.getOutputStream());
			
			//Login Message 생성 및 write
			writer.write(makeLoginPacket(connectInfo, className));
			writer.flush();
			
			String []arrPol = null;
			//Login Policy Message Read
			String[] policyList = readPolicyArray(reader);
			
			
			// The loop keeps only the last line's fields, so the session line must come last. With
			// no lines arrPol stays null and nothing is registered.
			if(configInfo.getAccessType().equals("AGENT")) {
				for(int i = 0; i < policyList.length; i++) {
					arrPol = policyList[i].split("\\|");
				}
				// 마지막 정책 라인으로 Session 정보 처리
				flagNonce = arrPol != null && procssingLoginSessionInfo(arrPol);
				// Skips all key handling; the finally block still closes the socket.
				return;
			}
			
			// xor Code Load
			
			HashMap keyMap = safeKeyManager.getKeyManagerMap();
			byte[] storedXorCode = (byte[]) keyMap.get("xorCode");

			if(storedXorCode == null) {
				xorCode = SafeDBKeyGenerator.generateRandomByte(16);
				
				oneDayKey = SafeDBKeyGenerator.generateRandomByte();
				oneDayIV = SafeDBKeyGenerator.generateRandomByte(16);
				
				if(safeDBConfigManager.getMasterKey() == null) {
					safeDBConfigManager.setMasterKey(oneDayKey, oneDayIV);
				}
			}else {
				xorCode = storedXorCode;
				// The stored values are the xCode results put in the map below, not the raw random
				// bytes generated above.
				oneDayKey = (byte[]) keyMap.get("oneDayKey");
				oneDayIV = (byte[]) keyMap.get("oneDayIV");
			}

			// Stores only when "oneDayKey" is absent, so the first login's values persist; key and
			// IV are passed through xCode with xorCode before storing.
			if(!safeKeyManager.getKeyManagerMap().containsKey("oneDayKey")) {
				safeKeyManager.addKeyManagerMap("xorCode", xorCode);
				safeKeyManager.addKeyManagerMap("oneDayKey", CryptoUtil.xCode(xorCode, oneDayKey));
				safeKeyManager.addKeyManagerMap("oneDayIV", CryptoUtil.xCode(xorCode, oneDayIV));
			}
			
			if(configInfo.getKeyXor().equals("N")){
				crypto = new SafeDBCrypto(configInfo.getCryptoType());
			}
			
			// Every line except a final log-key line goes to processingLoginNotSessionPolicyInfo;
			// a SAFEDB_ERROR line there throws and stops the remaining lines.
			for(int i = 0; i < policyList.length; i++){
				arrPol = policyList[i].split("\\|");
				
				//Login Message Info 분리 작업
				if( (i == policyList.length - 1) && arrPol[2].equals("-99")){
					processingLogKeyPolicy(arrPol);
				} else {
					if(policyList == null) {
						System.out.println("SafeDBConnector PolicyLine Size Zero !!");
					} else {
						flagNonce = processingLoginNotSessionPolicyInfo(arrPol);
					}
				}
			}
			
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (INISAFENetException e) {
			e.printStackTrace();
		} catch (SafeStreamException e) {
			e.printStackTrace();
		} catch (SafeDBSDKException se) {
			throw se;
		} finally {
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					
				}
			}
			
			if (writer != null){
				try {
					writer.close();
				} catch (IOException e1) {
					
				}
			}
			
			if (socket != null){
				try {
					socket.close();
				} catch (IOException e) {
					
				}
			}
		}
	}
	
	/**
	 * Log Key 정책 처리
	 * 
	 * @param arrPol
	 */
	public void processingLogKeyPolicy(String [] arrPol){
		// Field 3 is a Base64 key. keyXor "Y" passes it through xCode with xorCode, so it needs
		// the xorCode loaded by processingLogin. "N" encrypts it with the config manager; any
		// other value stores it raw.
		KeyIvInfo keyInfo = new KeyIvInfo();
		String keyXor = configInfo.getKeyXor();

		byte[] key = arrPol[3].getBytes(); 
		
		try {
			byte[] base64DecodeKey = SafeDBEncodingUtil.Base64Decoding(key);
			
			if("Y".equals(keyXor)){
				keyInfo.setuKey(CryptoUtil.xCode(xorCode, base64DecodeKey));
			} else if("N".equals(keyXor)){
				keyInfo.setuKey(safeDBConfigManager.encrypt(base64DecodeKey));
			} else {
				keyInfo.setuKey(base64DecodeKey);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SafeDBCryptoException e) {
			e.printStackTrace();
		}
		
		safeDBConfigManager.setLogKeyInfo(keyInfo);
	}
	
	/**
	 * Agent로 암복호화 요청 패킷 전송
	 * 
	 * @param packetData : socket으로 전송할 Data
	 * @return byte[] : Agent로 Read한 Data
	 */
	public byte[] processingCrypt(String packetData) throws SafeDBSessionException {
		
		// Sends packetData unchanged, so the caller supplies the line terminator. Reads one reply
		// line; field 2 selects how the result is extracted.
		Socket socket = null;
		String readPacket = null;
		String []packetArray = null;
		ConnectInfo connectInfo = null;
		ConfigInfo configInfo = null;
		String chkData = null;
		byte[] returnVal = null;
		
		BufferedReader reader = null;
		BufferedWriter writer = null;
		
		try {
			// Each call opens a new connection to the agent at agentCount; nothing is reused
			// between calls.
			connectInfo = (ConnectInfo) safeDBConfigManager.getAgentList().get(agentCount);
			configInfo = safeDBConfigManager.getConfigInfo();
			
			socket = new Socket(connectInfo.getDaemon_ip(), connectInfo.getDaemon_port());
			socket.setSoTimeout(connectInfo.getTimeOut());
			socket.setSoLinger(true, 0);

			// Socket Manager 생성 
			SafeSocketManager ssm = new SafeSocketManager( 1, configInfo.getSocketType(), configInfo.getSocketPropertyPath() );
			ssm.initialize(socket.getInputStream(), socket.getOutputStream(), false);
			
			reader = ssm.createBufferedReader(socket.getInputStream());
			writer = ssm.createBufferedWriter(socket.getOutputStream());
			
			writer.write(packetData);
			writer.flush();
			
			readPacket = reader.readLine();
			
			// An agent that closes without replying becomes a SafeDBSessionException through the
			// IOException handler.
			if(readPacket == null) {
				throw new IOException("No response from agent");
			}
			// The reply must carry at least five fields; fewer raise an index exception that these
			// handlers do not wrap.
			packetArray = readPacket.split("\\|");
			chkData = packetArray[2];
			
			if(chkData.equals("SAFEDB_DEC")){
				// A literal "null" payload yields a null result; otherwise field 4 is
				// Base64-decoded to the plaintext bytes.
				if(packetArray[4] != null && !"null".equals(packetArray[4])){
					
					returnVal = SafeDBEncodingUtil.Base64Decoding(packetArray[4].getBytes());
					
				} else {
					returnVal = null;
				}
				
			}else if(chkData.equals("SAFEDB_ENC")){
				// Encrypt replies return field 4's text bytes, in the platform default charset,
				// without decoding.
				returnVal = packetArray[4].getBytes();
			} else {
				// Other reply types return "field3|field4" as bytes; for a reply "a|b|X|E1|msg"
				// this gives "E1|msg".
				returnVal = new StringBuffer(packetArray[3]).append("|")
						   								 .append(packetArray[4]).toString().getBytes();
			}
			
		} catch (SocketException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} catch (INISAFENetException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} catch (SafeStreamException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} finally {
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			
			if (writer != null){
				try {
					writer.close();
				} catch (IOException e1) {
				}
			}
			
			if (socket != null){
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
		return returnVal;
	}
	
	/**
	 * Send Mail 요청
	 * 
	 * @param SDKname : SDK Name
	 * @param msg : 전송할 Data
	 * @return boolean 수신 확인 여부
	 */
	public boolean sendMail(String SDKname,  String msg) throws SafeDBSessionException{
		Socket socket = null;
		String readPacket = null;
		ConnectInfo connectInfo = null;
		ConfigInfo configInfo = null;
		boolean result = false;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		
		try {
			// The command "6" is set on the agent list's own ConnectInfo object, which
			// processingCrypt and others also read.
			connectInfo = (ConnectInfo) safeDBConfigManager.getAgentList().get(agentCount);
			connectInfo.setCommand("6");
			configInfo = safeDBConfigManager.getConfigInfo();
			
			socket = new Socket(connectInfo.getDaemon_ip(), connectInfo.getDaemon_port());
			socket.setSoTimeout(connectInfo.getTimeOut());
			socket.setSoLinger(true, 0);

			// Socket Manager 생성 
			SafeSocketManager ssm = new SafeSocketManager( 1, configInfo.getSocketType(), configInfo.getSocketPropertyPath() );
			ssm.initialize(socket.getInputStream(), socket.getOutputStream(), false);
			
			reader = ssm.createBufferedReader(socket.getInputStream());
			writer = ssm.createBufferedWriter(socket.getOutputStream());
			
			// Packet is "6|SDKname|msg" plus the line separator; msg is reassigned to the full
			// packet.
			msg = new StringBuffer(connectInfo.getCommand()).append("|")
					 .append(SDKname).append("|")
					 .append(msg).append(lineFeed).toString();
			
			System.out.println(new StringBuffer("\n @ sendMail() : msg ==> ").append(msg).toString());

			writer.write(msg);
			writer.flush();

			readPacket = reader.readLine();
			System.out.println(new StringBuffer("\n @ readPacket ==> ").append(readPacket).toString());
			
			// Only an exact "Y" reply counts as received; a null or other reply returns false.
			if("Y".equals(readPacket)){
				result = true;
			}
			
		} catch (SocketException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} catch (INISAFENetException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} catch (SafeStreamException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e5) {
				}
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e6) {
				}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e7) {
				}
			}
		}
		
		return result;
	}
	
	/**
	 * ES 사용량 요청
	 * 
	 * @return boolean : 사용량 초과 여부
	 */
	public boolean requestUsage() throws SafeDBSessionException {
		Socket socket = null;
		ConnectInfo connectInfo = null;
		String readPacket = null;
		ConfigInfo configInfo = null;
		
		boolean result = false;
		
		BufferedReader reader = null;
		BufferedWriter writer = null;
		
		try{
			connectInfo = (ConnectInfo) safeDBConfigManager.getAgentList().get(agentCount);
			// Sets command "999" on the shared ConnectInfo; the packet is
			// "999|sdkName|agentIndex".
			connectInfo.setCommand("999");
			
			configInfo = safeDBConfigManager.getConfigInfo();
			
			socket = new Socket(connectInfo.getDaemon_ip(), connectInfo.getDaemon_port());
			socket.setSoTimeout(connectInfo.getTimeOut());
			socket.setSoLinger(true, 0);

			// Socket Manager 생성 
			SafeSocketManager ssm = new SafeSocketManager( 1, configInfo.getSocketType(), configInfo.getSocketPropertyPath() );
			ssm.initialize(socket.getInputStream(), socket.getOutputStream(), false);
			
			reader = ssm.createBufferedReader(socket.getInputStream());
			writer = ssm.createBufferedWriter(socket.getOutputStream());
			
			System.out.println("\n @ request ES usage ");
			writer.write(new StringBuffer(connectInfo.getCommand()).append("|")
																   .append(configInfo.get_SDKname()).append("|")
																   .append(connectInfo.getAgentIndex()).append(lineFeed).toString());
			writer.flush();
			
			readPacket = reader.readLine();
			
			System.out.println(new StringBuffer("\n @ readPacket ==> ").append(readPacket).toString());
			
			String[] ret = new String[2];
			
			// Reply is "esUrl|flag": field 0 becomes the ES url and field 1 equal to "true" in any
			// case marks usage as over. A reply "host|TRUE" returns true. A reply with no '|'
			// raises an unwrapped index exception.
			if(readPacket != null) {
				ret = readPacket.split("\\|");
				//isOver 값 Result에 넣어 return
				result = ret[1].equalsIgnoreCase("true");
				
				//ES url, isOver 값 셋팅
				safeDBConfigManager.getConfigInfo().setEsUrl(ret[0]);
				safeDBConfigManager.getConfigInfo().setOver(result);
			}
			
			// Runs even when the reply was null, in which case the config keeps its previous url
			// and over flag.
			safeDBLogUtil.writeUsageInfo(configInfo);
		} catch(SocketException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} catch (INISAFENetException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} catch (SafeStreamException e) {
			e.printStackTrace();
			throw new SafeDBSessionException(e.getMessage());
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e5) {
				}
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e6) {
				}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e7) {
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 사용자 계정 확인 및 Crypto Provider 등록
	 * 
	 * @param connectInfo : Agent 접속 정보
	 */
	private void accessingAgentHandler(ConnectInfo connectInfo) throws SafeDBSDKException {
		
		// Null id or password fails the login with "Check id or password"; empty strings pass this
		// check.
		String id = safedbUserInfo.getId();
		String password = safedbUserInfo.getPassword();
		
		if(id == null || password == null){
			try {
				throw new Exception("Check id or password ");
			} catch (Exception e) {
				e.printStackTrace();
				throw new SafeDBSDKException(e.getMessage());
			}
		}
		
		// Registers the provider only for crypto type "JAVA". Security.addProvider does nothing
		// and returns -1 if a provider with the same name is already installed, so repeated logins
		// do not stack providers.
		if(safeDBConfigManager.getConfigInfo().getCryptoType().equals("JAVA")){
			LordaraProvider provider = new LordaraProvider();
			Security.addProvider(provider);
		}
		
		// getViewPolicy must be non-null, since equals is called on it.
		if(safeDBConfigManager.getConfigInfo().getViewPolicy().equals("Y")){
			System.out.println(new StringBuffer("\n @ SafeDBUser id : ").append(id).toString());
		}
		
	}
	
	/**
	 * Policy String Message Parsing 하여 Nonce Value 처리
	 * 
	 * @param policyList : Policy String 배열
	 * @return boolean : 성공 여부 처리
	 */
	private boolean procssingLoginSessionInfo(String[] policyList) {
		// Accepts only a line whose field 2 is "SAFEDB_LOGIN" and field 3 is "0". It stores an
		// AuthInfo carrying the nonce from field 4 under the user id; any other line stores
		// nothing and returns false.
		boolean returnVal = false;
		if(policyList[2].equals("SAFEDB_LOGIN") && policyList[3].equals("0")) {
			AuthInfo auth = new AuthInfo();
			auth.setNonce(policyList[4]);
			auth.setAgentCryptoFlag(true);
			safeDBConfigManager.addAuthorityInfos(safedbUserInfo.getId(), auth);
			returnVal = true;
		}
		
		return returnVal;
	}
	
	/**
	 * 정책 라인을 파싱하여 AuthInfo를 생성하고 등록한다.
	 */
	private boolean processingLoginNotSessionPolicyInfo(String[] policyList) throws SafeDBSDKException {
		// Parses one pipe-split policy line into an AuthInfo. It stores it under table+column and
		// records the policy/user pair, or throws SafeDBSDKException on an error line or malformed
		// field.
		boolean returnVal = false;
		
		try {
			AuthInfo auth = new AuthInfo();
			// An error line becomes an exception whose text carries field 3, the code, and field
			// 4, the message.
			if(policyList[2].equals("SAFEDB_ERROR") ) {
				throw new SafeDBSDKException(new StringBuffer("Parsing Policy Exception : Error Code ")
										.append(policyList[3])
										.append(", ").append(policyList[4])
										.toString());
			}
			
			// A non-numeric count raises NumberFormatException, wrapped by the final catch as a
			// parse exception.
			auth.setCryptoCount(Integer.parseInt(policyList[2]));
			auth.setStartDate(policyList[3]);
			auth.setEndDate(policyList[4]);
			auth.setStartTime(policyList[5]);
			auth.setEndTime(policyList[6]);
			
			// Field 7 "null" disables masking. A comma list with two or more items is stored under
			// "masking"; a single item only sets the flag.
			String maskingOption = policyList[7];

			if(null == maskingOption || maskingOption.equals("null") ) {
				auth.setCheckMasking(false);
			} else {
				auth.setCheckMasking(true);
				
				if(maskingOption.split("\\,").length > 1) {
					String[] maskingOptionArray = maskingOption.split("\\,");
					HashMap userMap = auth.getUserEncMap();
					
					if(userMap == null) {
						userMap  = new HashMap();
						userMap.put("masking", maskingOptionArray);
						auth.setUserEncMap(userMap);
					} else {
						userMap.put("masking", maskingOptionArray);
						auth.setUserEncMap(userMap);
					}
				}
			}
			
			
			//flag Enc & Dec
			
			if(policyList[8].equals("Y")) {
				auth.setCanEnc(true);
			} else {
				auth.setCanEnc(false);
			}
			
			if(policyList[9].equals("Y")) {
				auth.setCanDec(true);
			} else {
				auth.setCanDec(false);
			}
			

			// colum-options

			HashMap columnEncMap = null;
			
			if(auth.getColumnEncMap() == null) {
				columnEncMap = new HashMap();
			} else {
				columnEncMap = auth.getColumnEncMap();
			}
			
			// Field 10 is colon-separated options, each a comma list headed by its name:
			// "rand,Y:no_padding,Y" stores the rand array and "Y" for no_padding. enc_null,
			// no_padding and not_base64_encode need a second item; unknown names are ignored.
			String[] columnEncOptions = policyList[10].split("\\:");
			
			for (int j = 0; j < columnEncOptions.length; j++) {
				String[] columnEncOption = columnEncOptions[j].split("\\,");
				if (columnEncOption[0].equals("enc_sub")) {
					auth.setCheckPartEnc(true);
					columnEncMap.put("enc_sub", columnEncOption);
					auth.setColumnEncMap(columnEncMap);
				} else if (columnEncOption[0].equals("prev_dup")) {
					auth.setCheckDoubleEnc(true);
					columnEncMap.put("prev_dup", columnEncOption);
					auth.setColumnEncMap(columnEncMap);
				} else if (columnEncOption[0].equals("rand")) {
					auth.setCheckRandomIV(true);
					columnEncMap.put("rand", columnEncOption);
					auth.setColumnEncMap(columnEncMap);
				} else if (columnEncOption[0].equals("md5")) {
					auth.setCheckMessageDigest(true);
					columnEncMap.put("md5", columnEncOption);
					auth.setColumnEncMap(columnEncMap);
				} else if (columnEncOption[0].equals("enc_null")) {
					auth.setCheckNull(true);
					columnEncMap.put("enc_null", columnEncOption[1]);
					auth.setColumnEncMap(columnEncMap);
				} else if (columnEncOption[0].equals("no_padding")) {
					auth.setCheckNoPadding(true);
					columnEncMap.put("no_padding", columnEncOption[1]);
					auth.setColumnEncMap(columnEncMap);
				}else if (columnEncOption[0].equals("not_base64_encode")) {
					setNoBase64Opt(auth, columnEncMap, columnEncOption[1]);
				}
			}
			
			// "null:" is the marker for a column with no options.
			if("null:".equals(policyList[10])){
				auth.setNoOption(true);
			}
			
			// "TripleDES" is renamed to "DESede", the name the Java crypto API uses for that
			// cipher.
			if("TripleDES".equals(policyList[11])) {
				auth.setAlgorithmName("DESede");
			} else {
				auth.setAlgorithmName(policyList[11]);
			}
			
			/*
			 ** column_options 항목에 no_padding 옵션이 있으면 padding 값을 NoPadding 으로 설정한다.
			 */
			String padding = "";
			// "no_padding,Y" anywhere in field 10 forces NoPadding; otherwise padding comes from
			// the mode in field 12, and OPE or FPE* modes also force not_base64_encode "Y".
			if(policyList[10].indexOf("no_padding,Y") >= 0 ) {
				padding = "NoPadding";
			} else {
				padding = SafeDBCryptoUtil.getPaddingByMode( policyList[12] );
				if(policyList[12].equals("OPE") || policyList[12].startsWith("FPE")) {
					setNoBase64Opt(auth, columnEncMap, "Y");
				}
			}
			
			auth.setAlgorithmMode(policyList[12]);
			auth.setAlgorithmPadding(padding);
			
			try{
				// Field 13 is a JSON array of key entries whose u_seq, key, iv, start_dt,
				// expiry_dt and key_status are read as strings; "null:" means no keys.
				if(!"null:".equals(policyList[13])){
					JSONArray jsonArry = new JSONArray(policyList[13].toString());
					
					/*
					 ** AutoKeyChange 옵션 'Y' 일때는 현재 날자 기준 유효하고 관리 상태가 'Y'인 가장 큰 u_seq를 현재 키로 사용
					 ** AutoKeyChange 옵션이 'N'일때는 u_seq 1을 현재 암호화 키 값으로 설정한다.
					 */
					int maxUkey   = 0;
					// With key change "Y", maxUkey is the largest u_seq among entries with status
					// "Y" that getDiffDate accepts for start, expiry and today's yyyyMMdd date;
					// "null" dates widen to 19000101 and 99991231. Entries 1 and 2 accepted plus 3
					// with status "N" give 2. If none qualify it stays 0.
					if("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())){
						for(int idx = 0; idx< jsonArry.length();idx++){
							JSONObject jsonStr2 = jsonArry.getJSONObject(idx);
							
							if( ((String)jsonStr2.get("key_status")).equals("Y")){
								
								String startDate = (String) jsonStr2.get("start_dt");
								String expiryDate = (String) jsonStr2.get("expiry_dt");
								
								if("null".equals(startDate) || "\"null\"".equals(startDate)){
									startDate = "19000101";
								}
								if("null".equals(expiryDate) || "\"null\"".equals(expiryDate)){
									expiryDate = "99991231";
								}
								
								if(SafeDBUtil.getDiffDate(SafeDBUtil.toDateForamat(startDate )
										, SafeDBUtil.toDateForamat(expiryDate)
										, SafeDBUtil.toDateForamat( SafeDBUtil.getSimpleDate("yyyyMMdd")))){
									int tmp_seq = Integer.parseInt((String) jsonStr2.get("u_seq"));
									maxUkey = ( maxUkey < tmp_seq ) ? tmp_seq : maxUkey;
								}
							}
						}
					}else{
						// Without automatic key change, u_seq 1 is the current key.
						maxUkey = 1;
					}
					
					auth.setMaxUseq(maxUkey);
					/*
					 ** maxUkey 값 설정 END...
					 */
					
					for(int h = 0 ; h < jsonArry.length(); h++){
						KeyIvInfo keyInfo = new KeyIvInfo();
						JSONObject jsonStr = jsonArry.getJSONObject(h);
						
						keyInfo.setuSeq((String)jsonStr.get("u_seq"));
						
						
						// Without automatic key change, any u_seq above 1 fails the whole policy
						// with code -51015.
						if(!"Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())) {
							if( Integer.parseInt((String)jsonStr.get("u_seq")) > 1 ){
								throw new SafeDBSDKException(new StringBuffer("SDK KeyChange value is 'N', but received more Policy Key Seq. Please check setup file (SafeDBMap_config.xml). -51015").toString());
							}
						}
						
						try{
							String getKey 		= (String)jsonStr.get("key");
							String getIv 		= (String)jsonStr.get("iv");
							String getKeyXor 	= configInfo.getKeyXor();
							
							byte[] decodeKey = SafeDBEncodingUtil.Base64Decoding(getKey.getBytes());
							byte[] decodeIv = SafeDBEncodingUtil.Base64Decoding(getIv.getBytes());
							
							// keyXor "P" and unrecognised values keep decoded bytes raw. "Y"
							// passes them through xCode with xorCode and "N" encrypts them with
							// the config manager; both skip an empty or "null" key or IV.
							if("P".equals(getKeyXor)){
								
								keyInfo.setuKey(decodeKey);
								keyInfo.setuIv(decodeIv);
								
							}else if("Y".equals(getKeyXor)){
								
								if("".equals(getKey) || "null".equals(getKey)){
									//Key 값이 없음.
								}else{
									keyInfo.setuKey(CryptoUtil.xCode(xorCode, decodeKey));
								}
								
								if("".equals(getIv) || "null".equals(getIv)){
									//IV 값이 없음.
								}else{
									keyInfo.setuIv(CryptoUtil.xCode(xorCode, decodeIv));
								}
								
							}else if("N".equals(getKeyXor)){
								
								if("".equals(getKey) || "null".equals(getKey)){
									//Key 값이 없음.
								}else{
									keyInfo.setuKey(safeDBConfigManager.encrypt(decodeKey));
								}
								
								if("".equals(getIv) || "null".equals(getIv)){
									//IV 값이 없음.
								}else{
									keyInfo.setuIv(safeDBConfigManager.encrypt(decodeIv));
								}
							}else{
								keyInfo.setuKey(decodeKey);
								keyInfo.setuIv(decodeIv);
							}
							
						}catch(SafeDBCryptoException e){
							e.printStackTrace();
							throw new SafeDBSDKException(new StringBuffer("Policy key processing failed : ").append(e.getMessage()).toString());
						}
						
						keyInfo.setuStartDt((String)jsonStr.get("start_dt"));
						keyInfo.setuExpiryDt((String)jsonStr.get("expiry_dt"));
						keyInfo.setuKeyStatus((String)jsonStr.get("key_status"));
						
						auth.addKeyInfo(keyInfo.getuSeq(), keyInfo);
			
						// The entry whose u_seq is 1 (no key change) or equals maxUkey becomes the
						// current algorithm key and IV; when none matches, no current key is set.
						if(!"Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())){
							//////////////////  AutoKeyChange 옵션 'N' ////////////////////////		
							if(Integer.parseInt(keyInfo.getuSeq()) == 1){ // u_seq 가 1인 값을 현재 키값으로 설정함.
								auth.setAlgorithmKey(keyInfo.getuKey());
								auth.setAlgorithmIV(keyInfo.getuIv());
							}
						}else{
							//////////////////  AutoKeyChange 옵션 'Y' ////////////////////////
							if(maxUkey == Integer.parseInt(keyInfo.getuSeq())) { // 유효한 유키값 (--> maxUkey: 유효한 가장큰 u_seq) 일치할때 현재 암호화 키 설정한다.
								auth.setAlgorithmKey(keyInfo.getuKey());
								auth.setAlgorithmIV(keyInfo.getuIv());
							}
						}
					}
				}
			} catch(JSONException je) {
				System.out.println(new StringBuffer("SafeDB CONNECTION FAIL - POLICY_JSON_OPTION :: ").append(je).toString());
				throw new SafeDBSDKException(new StringBuffer("SafeDB CONNECTION FAIL - POLICY_JSON_OPTION :: ").append(je).toString());
			}
			
			// Fields 15 and 16 are key and IV lengths and must be integers; field 17 "Y" marks a
			// keyless algorithm.
			auth.setAlgorithmKeylen(Integer.parseInt(policyList[15]));
			auth.setAlgorithmIVlen(Integer.parseInt(policyList[16]));
			
			if(policyList[17].equals("Y")) {
				auth.setAlgorithmIsNoKey(true);
			} else {
				auth.setAlgorithmIsNoKey(false);
			}
	
			auth.setDatabaseName(policyList[18]);
			//Check Schema
			auth.setTableName(new StringBuffer(policyList[19]).append(".").append(policyList[20]).toString());
			auth.setColumnName(policyList[21]);
			
			// 오리지널 사이즈 설정부분
			if(!"".equals(policyList[22]) && !policyList[22].equalsIgnoreCase("null")){
				if(policyList[22].indexOf(",") >= 0){
					try{
						String total_leng = policyList[22].split(",")[0];
						String decimal_leng = policyList[22].split(",")[1];
						auth.setOriSize(Integer.parseInt(total_leng) - Integer.parseInt(decimal_leng));
					}catch(Exception e){
						e.printStackTrace();
						auth.setOriSize(1);
					}
				}else{
					auth.setOriSize(Integer.parseInt(policyList[22]));
				}
			}else{
				auth.setOriSize(1);
			}
			
			auth.setOriType(policyList[23]);
			auth.setPolicyName(policyList[24]);
			
			auth.setCryptoModuleType(safeDBConfigManager.getConfigInfo().getCryptoType());
			
			// The key joins table and column without a separator: schema SCOTT, table EMP, column
			// SAL gives "SCOTT.EMPSAL".
			safeDBConfigManager.addAuthorityInfos(new StringBuffer(auth.getTableName()).append(auth.getColumnName()).toString(), auth);
			
			
			String[] tempStr = new String[3];
			
			tempStr[0] = safedbUserInfo.getId();
			tempStr[1] = auth.getTableName();
			tempStr[2] = auth.getColumnName();
			
			
			// {정책이름:::ID : (ID, 테이블이름, 컬럼이름)} 형식으로 등록
			
			safeDBConfigManager.addCryptoUniqueIdMap(
													new StringBuffer(policyList[24]).append(":::").append(tempStr[0])
																					.toString(), tempStr);	
			returnVal = true;
		} catch(SafeDBSDKException se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SafeDBSDKException(new StringBuffer("Parsing Policy Exception : ").append(e).toString());
		}
		
		return returnVal;
	}
	
	/**
	 * Sets the flag, stores the value under "not_base64_encode" and reattaches the map; shared by
	 * the column option and the OPE/FPE mode rule.
	 */
	public void setNoBase64Opt(AuthInfo auth, HashMap columnEncMap, String str){
		auth.setCheckNoBase64(true);
		columnEncMap.put("not_base64_encode", str);
		auth.setColumnEncMap(columnEncMap);
	}
	
	/**
	 * Logout Packet Send
	 * 
	 * @param logoutInfo : 전송할 logout String
	 * @return String
	 */
	public String processingLogout(String logoutInfo) {
		
		// Sends logoutInfo unchanged and reads one reply line. A SAFEDB_LOGOUT reply returns field
		// 4; anything else returns "field3|field4".
		Socket socket = null;
		String readPacket = null;
		String []packetArray = null;

		String chkData = null;
		String returnVal = null;
		
		BufferedReader reader = null;
		BufferedWriter writer = null;
		
		try{
			ConnectInfo connectInfo = (ConnectInfo) safeDBConfigManager.getAgentList().get(agentCount);
			ConfigInfo configInfo = safeDBConfigManager.getConfigInfo();
			
			socket = new Socket(connectInfo.getDaemon_ip(), connectInfo.getDaemon_port());
			socket.setSoTimeout(connectInfo.getTimeOut());
			socket.setSoLinger(true, 0);

			// Socket Manager 생성 
			SafeSocketManager ssm = new SafeSocketManager( 1, configInfo.getSocketType(), configInfo.getSocketPropertyPath() );
			ssm.initialize(socket.getInputStream(), socket.getOutputStream(), false);
			
			reader = ssm.createBufferedReader(socket.getInputStream());
			writer = ssm.createBufferedWriter(socket.getOutputStream());
			
			writer.write(logoutInfo);
			writer.flush();
			
			readPacket = reader.readLine();
			if(readPacket == null) {
				throw new IOException("No response from agent");
			}
			packetArray = readPacket.split("\\|");
			
			chkData = packetArray[2];
			
			if(chkData.equals("SAFEDB_LOGOUT")){
				returnVal = packetArray[4];
			} else {
				returnVal = new StringBuffer(packetArray[3]).append("|").append(packetArray[4]).toString();
			}
			
			// With file logging "Y", fills the shared logInfo with the agent address, action
			// LOGOUT and message code "40", then logs it.
			if(safeDBConfigManager.getConfigInfo().getFileLog().equals("Y")) {
				logInfo.setAgentIP(connectInfo.getDaemon_ip());
				logInfo.setAgentPort(String.valueOf(connectInfo.getDaemon_port()));
				logInfo.setActionType("LOGOUT");
				logInfo.setMessage("40");
				safeDBLogUtil.info(logInfo.toString());
			}
			
		} catch(SocketException e) {
			e.printStackTrace();
			returnVal = "socket error";
		} catch (IOException e) {
			e.printStackTrace();
			returnVal = "socket error";
		} catch (INISAFENetException e) {
			e.printStackTrace();
		} catch (SafeStreamException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e5) {
				}
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e6) {
				}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e7) {
				}
			}
		}
		
		return returnVal;
	}
}
