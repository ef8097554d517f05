package com.lordara.safedb.sdk;

import com.lordara.safedb.SimpleSafeDB;
import com.lordara.safedb.core.CodeConstants;
import com.lordara.safedb.crypto.SafeDBCrypto;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.util.Util;
import com.lordara.safedb.crypto.util.SafeDBEncodingUtil;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;
import com.lordara.safedb.sdk.connect.SafeDBConnector;
import com.lordara.safedb.sdk.exception.SafeDBDataException;
import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.file.FileSecurityHandler;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;
import com.lordara.safedb.sdk.manager.SafeDBKeyManager;
import com.lordara.safedb.sdk.type.NUMBER;
import com.lordara.safedb.sdk.util.CommonUtil;
import com.lordara.safedb.sdk.util.CryptoUtil;
import com.lordara.safedb.sdk.util.SafeDBLogUtil;
import com.lordara.safedb.sdk.util.SafeDBUtil;
import com.lordara.safedb.sdk.vo.AuthInfo;
import com.lordara.safedb.sdk.vo.ConfigInfo;
import com.lordara.safedb.sdk.vo.ConnectInfo;
import com.lordara.safedb.sdk.vo.LogInfo;
import com.lordara.safedb.sdk.vo.SafeDBUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * <p>
 * <code>SafeDBSessionManager.java</code>
 * <p/>
 * SimpleSafeDB 핵심 처리 Wrapper.<br>
 *
 */
public abstract class SafeDBSessionManager {
	protected SafeDBLogUtil safeDBLogUtil = SafeDBLogUtil.getLogger(this.getClass());
	protected SafeDBConfigManager safeDBConfigManager;
	protected LogInfo logInfo = null;

	protected HashMap safeDBLoginCheckMap = null; /* Agent 접속상태 Map */
	protected HashMap safeDBUserAuthorityInfoMap = null; /* 접속된 Agent에서 인가받은 SafeDB 사용자별 인증 정보를 저장하는 Map */
	protected HashMap cryptoIdMap = null; /* 복호화시 암호화에 사용된 암호키의 CRYPTO_ID를 구하기위한 Map */
	protected int agentNum = 0;
	protected String currentUserId = null;
	protected static SafeDBKeyManager safeKeyManager = null;
	protected HashMap keyMap = null;
	protected SafeDBCrypto keyCrypto = null;
	protected SafeDBCipherVo keyCipherInfo = null;
	protected SafeDBCrypto crypto = null;
	protected FileSecurityHandler fileEncDecHandler;
	protected String ENC_DEC_TYPE;
	protected ArrayList deced_files = null;

	/**
	 * <p>
	 * SafeDBSessionManager Constructor.<br>
	 *
	 * @param safeDBConfigManager SafeDB Config 관련 정보를 관리하는 Class
	 */
	@SuppressWarnings("unchecked")
	public SafeDBSessionManager(SafeDBConfigManager safeDBConfigManager) {
		this.safeDBConfigManager = safeDBConfigManager;
		logInfo = safeDBConfigManager.getSimpleSafeDB().getLogInfo();
		safeDBLoginCheckMap = new HashMap();
		safeDBUserAuthorityInfoMap = new HashMap();

		// "P" loads no key manager and leaves keyMap null. keyDecrypt then returns values
		// unchanged for "P". "Y" and "N" both load the shared key map. The key manager is static,
		// so all instances share it.
		if (!safeDBConfigManager.getConfigInfo().getKeyXor().equals("P")) {
			if (safeDBConfigManager.getConfigInfo().getKeyXor().equals("Y")) {
				safeKeyManager = SafeDBKeyManager.getInstance();
				keyMap = safeKeyManager.getKeyManagerMap();
			} else if (safeDBConfigManager.getConfigInfo().getKeyXor().equals("N")) {
				safeKeyManager = SafeDBKeyManager.getInstance();
				keyMap = safeKeyManager.getKeyManagerMap();
			}
		}
		crypto = new SafeDBCrypto(safeDBConfigManager.getConfigInfo().getCryptoType());
		fileEncDecHandler = new FileSecurityHandler(crypto);
	}

	/**
	 * Agent 접속을 갱신하기 위한 메소드 <br>
	 * <p>
	 * 만약 Config 파일의 refresh option 값이 "Y"로 설정되어 있으면 safeDBLoginCheckMap, safeDBUserAuthorityInfoMap
	 * 을 초기화하고  connectionAgent() 메소드를 호출하여 Agent에 접속합니다.
	 *
	 * @return boolean Agent 접속 성공시 true, 접속실패시 false return
	 * @throws SafeDBSDKException
	 */
	public boolean refreshLoginCheck() throws SafeDBSDKException {
		boolean refreshCheck = false;

		// Only "Y" replaces the maps and reconnects. Callers that hold maps from the getters keep
		// the old instances.
		if (safeDBConfigManager.getConfigInfo().getRefreshOption() != null) {
			if (safeDBConfigManager.getConfigInfo().getRefreshOption().equals("Y")) {
				safeDBLoginCheckMap = new HashMap();
				safeDBUserAuthorityInfoMap = new HashMap();
				refreshCheck = connectionAgent();
			} else {
				refreshCheck = true;
			}
		} else {
			refreshCheck = true;
		}
		return refreshCheck;
	}

	/**
	 * Agent 접속여부를 확인하기 위한 메소드 <br>
	 *
	 * @return boolean
	 */
	public boolean isLoginCheck() {
		boolean returnVal = false;
		// True if any user is logged in, not a particular one.
		if (!safeDBLoginCheckMap.isEmpty()) {
			if (!safeDBUserAuthorityInfoMap.isEmpty()) {
				returnVal = true;
			}
		}
		return returnVal;
	}

	/**
	 * sdkUser의 Agent 접속여부를 확인하기 위한 메소드 <br>
	 *
	 * @return boolean
	 */
	public boolean isLoginCheck(String userID) {
		// Performs a fresh login for that user, not just a lookup.
		return connectionAgent(userID);
	}

	/**
	 * config에 설정된 agentlist 에서 임의의 agent 정보를 얻어와 config의 모든 sdkUser로 로그인 시도
	 *
	 * @return boolean 연결 성공시 true, 실패이면 false
	 */
	public boolean connectionAgent() {
		return connectionAgent(null);
	}

	/**
	 * 인자값으로 받은 sdkUser의 agent연결 정보를 config에 설정된 agentlist와 비교하여 연결정보를 획득한 뒤 소켓을 생성 후
	 * 로그인 시도
	 *
	 * @param userID :agent정보를 획득할 sdkUser
	 * @return boolean 지정된 id의 연결 성공시 true, 실패이면 false
	 */
	public boolean connectionAgent(String userID) {
		boolean agentCheck = false;
		ArrayList agentList = safeDBConfigManager.getAgentList();
		Random random = new Random();
		int agentRandom = 0;

        if(agentList == null || agentList.size() == 0) {
        	System.out.println( "\n ===================================================== " );
        	System.out.println( " @ There is no agent Info. in config xml !!! " );
        	System.out.println( " @ Please check SafeDBMap_config.xml !!! " );
        	System.out.println( " ===================================================== " );
        	return agentCheck;
        }

        String[] failAgents = new String[agentList.size()];
        int seq = 0;

		ArrayList userInfoArrayList = safeDBConfigManager.getUserInfoArrayList();
		ConnectInfo connectInfo = null /* AgentProcess Socket Connect Information Class */;

		// Tries at most one agent per configured entry. Each try picks a random index that has not
		// failed yet. On try k at most k indexes have failed, so a free index always exists and
		// the redraw loop ends.
		for (int k = 0; k < agentList.size(); k++) {
			agentRandom = random.nextInt(agentList.size());
			if (agentList.size() > 1) {
				boolean check = false;
				while (!check) {
					check = true;
					for (int f = 0; f < failAgents.length; f++) {
						if (new StringBuffer(String.valueOf(agentRandom)).toString().equals(failAgents[f])) {
							check = false;
							break;
						}
					}
					if (!check) agentRandom = random.nextInt(agentList.size());
				}
			}

			connectInfo = (ConnectInfo) agentList.get(agentRandom);
			// Keeps the last chosen index. logout(String) reuses it to reach the same agent.
			agentNum = agentRandom;

			if ("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getViewConfig())) {
				System.out.println(new StringBuffer("\n @ Connect Agent Info. ==> ").append(connectInfo).toString());
			}

			try {
				for (int usr = 0; usr < userInfoArrayList.size(); usr++) {
					SafeDBUserInfo userInfo = (SafeDBUserInfo) userInfoArrayList.get(usr);
					boolean OK = false;
					// A null userID logs in every configured user. Otherwise only the matching
					// user is logged in.
					if (userID == null)
						OK = true;
					else {
						if (userInfo.getId().equals(userID))
							OK = true;
					}

					if (OK) {
						SafeDBConnector connector = new SafeDBConnector(userInfo, safeDBConfigManager, agentRandom);
						// Set before the login attempt, so the log records the user that was tried
						// even when it fails.
						currentUserId = userInfo.getId();
						if (connector.login(connectInfo) == true) {
							safeDBLoginCheckMap.put(userInfo.getId(), true);
							safeDBUserAuthorityInfoMap.put(userInfo.getId(), safeDBConfigManager.getAuthorityInfos());
							agentCheck = true;

							if ("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getFileLog())) {
								logInfo.setUserName(currentUserId);
								logInfo.setTable("none.none");
								logInfo.setColumn("none");
								logInfo.setPolicyName("none");
								logInfo.setAgentIP(connectInfo.getDaemon_ip());
								logInfo.setAgentPort(String.valueOf(connectInfo.getDaemon_port()));
								logInfo.setActionType("Login");
								logInfo.setLevel("debug");
								logInfo.setMessage("10");
								safeDBLogUtil.debug(logInfo.toString());
							}
						} else {
							System.out.println(" ============================================================== ");
							System.out.println(new StringBuffer(" User ID : ").append(userInfo.getId()).append(", SDK Login Fail. ").toString());
							System.out.println(" ============================================================== ");
							agentCheck = false;
							if ("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getFileLog())) {
								logInfo.setUserName(currentUserId);
								logInfo.setTable("none.none");
								logInfo.setColumn("none");
								logInfo.setPolicyName("none");
								logInfo.setAgentIP(connectInfo.getDaemon_ip());
								logInfo.setAgentPort(String.valueOf(connectInfo.getDaemon_port()));
								logInfo.setActionType("Login");
								logInfo.setLevel("debug");
								logInfo.setMessage("11");
								safeDBLogUtil.debug(logInfo.toString());
							}
							// One user's failure drops the login state of all users. The user loop
							// then stops, and another agent is tried.
							safeDBLoginCheckMap.clear();
							safeDBUserAuthorityInfoMap.clear();
							// Failed indexes are recorded only when more than one agent is
							// configured. With a single agent the redraw loop is skipped.
							if (agentList.size() > 1) {
								failAgents[seq] = new StringBuffer(String.valueOf(agentRandom)).toString();
								seq++;
							}
							break;
						}
					}
				}
			} catch (SafeDBSDKException e) {
				System.out.println("\n ============================================================== ");
				System.out.println(new StringBuffer(" [ SDK Login Exception ] : ").append(e.getMessage()).toString());
				System.out.println(" ============================================================== ");
				String extract = e.getMessage();
				// Every digit and minus sign in the message is kept, in order. "code -1203 error"
				// gives "-1203", but "err 12 at 3" gives "123". A message with no digits is logged
				// as "-9999".
				extract = extract.replaceAll("[^\\d-]", "");
				extract = extract.equals("") ? "-9999" : extract;
				agentCheck = false;
				if ("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getFileLog())) {
					logInfo.setUserName(currentUserId);
					logInfo.setTable("none.none");
					logInfo.setColumn("none");
					logInfo.setPolicyName("none");
					logInfo.setAgentIP(connectInfo.getDaemon_ip());
					logInfo.setAgentPort(String.valueOf(connectInfo.getDaemon_port()));
					logInfo.setActionType("Login");
					logInfo.setLevel("debug");
					logInfo.setMessage(extract);
					safeDBLogUtil.debug(logInfo.toString());
				}
				safeDBLoginCheckMap.clear();
				safeDBUserAuthorityInfoMap.clear();
				if (agentList.size() > 1) {
					failAgents[seq] = new StringBuffer(String.valueOf(agentRandom)).toString();
					seq++;
				}
				// Only the exception path stops early once every agent has failed. The plain
				// login-failure path simply runs out of tries.
				if (agentList.size() == seq) {
					System.out.println("\n ============================================================== ");
					System.out.println(" [ Warning !!! SDK Login Fail ] Can not connect to Agent or Problem of user's policy Info. !!! ");
					System.out.println(" Please check Agent process & SafeDBUser Info. in SafeDBMap_config.xml !!! ");
					System.out.println(" ============================================================== ");
					break;
				}
				continue;
			}
			if (agentCheck) break;
		}
		return agentCheck;
	}

	public boolean sendMailAgent(String SDKname, String msg) {
		boolean agentCheck = false;
		ArrayList agentList = safeDBConfigManager.getAgentList();
		Random random = new Random();
		int agentRandom = 0;

		if (agentList == null || agentList.size() == 0) {
			System.out.println("\n ===================================================== ");
			System.out.println(" @ sendMailAgent() : There is no agent Info. in config xml !!! ");
			System.out.println(" @ Please check SafeDBMap_config.xml !!! ");
			System.out.println(" ===================================================== ");
			return agentCheck;
		}

		String[] failAgents = new String[agentList.size()];
		int seq = 0;

		safeDBConfigManager.getUserInfoArrayList();
		ConnectInfo connectInfo = null /* AgentProcess Socket Connect Information Class */;

		for (int k = 0; k < agentList.size(); k++) {
			agentRandom = random.nextInt(agentList.size());
			if (agentList.size() > 1) {
				boolean check = false;
				while (!check) {
					check = true;
					for (int f = 0; f < failAgents.length; f++) {
						if (new StringBuffer(String.valueOf(agentRandom)).toString().equals(failAgents[f])) {
							check = false;
							break;
						}
					}
					if (!check) agentRandom = random.nextInt(agentList.size());
				}
			}
			
			connectInfo = (ConnectInfo) agentList.get(agentRandom);
			agentNum = agentRandom;

			if ("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getViewConfig())) {
				System.out.println(new StringBuffer("\n @ sendMailAgent() : Connect Agent Info. ==> ").append(connectInfo).toString());
			}

			try {
				SafeDBConnector connector = new SafeDBConnector(safeDBConfigManager, agentRandom);
				if (connector.sendMail(SDKname, msg) == true) {
					agentCheck = true;					
				} else {
					System.out.println(" ============================================================== ");
					System.out.println(" SEND MAIL : Fail !!! ");
					System.out.println(" ============================================================== ");
					agentCheck = false;
					// A failed send drops all login state, but an exception during send does not.
					safeDBLoginCheckMap.clear();
					safeDBUserAuthorityInfoMap.clear();
					if (agentList.size() > 1) {
						failAgents[seq] = new StringBuffer(String.valueOf(agentRandom)).toString();
						seq++;
					}
				}
			} catch (SafeDBSDKException e) {
				System.out.println("\n ============================================================== ");
				System.out.println(new StringBuffer(" [ SDK SEND MAIL Exception ] : ").append(e.getMessage()).toString());
				System.out.println(" ============================================================== ");
				agentCheck = false;
				if (agentList.size() > 1) {
					failAgents[seq] = new StringBuffer(String.valueOf(agentRandom)).toString();
					seq++;
				}
				if (agentList.size() == seq) {
					System.out.println("\n ============================================================== ");
					System.out.println(" [ Warning !!! SDK SEND MAIL Fail ] Can not connect to Agent or Occured Network Problem !!! ");
					System.out.println(" Please check Agent process & SafeDBUser Info. in SafeDBMap_config.xml !!! ");
					System.out.println(" ============================================================== ");
					break;
				}
				continue;
			}
			if (agentCheck) break;
		}
		return agentCheck;
	}

	/**
	 * Agent 접속상태를 확인하기 위한 메소드 <br>
	 * config의 첫번째 SafeDBUser 정보로 Agent의 정책 변경 여부를 확인한다.
	 *
	 * @return boolean Agent 접속 상태이면 true, 접속가능하지 않은 상태이면 false
	 */
	public boolean checkAgent() {
		boolean agentCheck = false;

		ArrayList userInfoArrayList = safeDBConfigManager.getUserInfoArrayList();
		SafeDBUserInfo userInfo = null;

		if (userInfoArrayList != null) {
			// Needs at least one configured user. An empty list throws on get(0).
			userInfo = (SafeDBUserInfo) userInfoArrayList.get(0);

			int agentRandom = 1;

			SafeDBConnector connector = new SafeDBConnector(userInfo, safeDBConfigManager, safeDBConfigManager.getSimpleSafeDB().getAgentCount());
			try {
				if (connector.checkPolicyChange() == true) {
					agentCheck = true;
					System.out.println("\n @ checkAgent() : SUCCESS !");
				} else {
					agentCheck = false;
					System.out.println("\n @ checkAgent() : PASS !");
				}
			} catch (SafeDBSDKException e) {
				e.printStackTrace();
				agentCheck = false;
			}

		} else System.out.println("\n @ checkAgent() : userInfoArrayList == null. PASS !!");
		
		return agentCheck;
	}

	/**
	 * baseDir 하위의 모든 파일과 디렉토리를 목록에 저장한다.<br>
	 * <p/>
	 * 
	 * @param parentFile
	 *            file의 최상위 dir
	 */
	public void findAllFiles(File parentFile) {
		// Adds each directory before its children. checkFile reverses this order so deeper
		// directories come first. deced_files must be created before the call.
		if (parentFile.isFile()) {
			deced_files.add(parentFile);
		} else if (parentFile.isDirectory()) {
			deced_files.add(parentFile);
			File[] childFiles = parentFile.listFiles();
			for (int i = 0; i < childFiles.length; i++) {
				File childFile = childFiles[i];
				findAllFiles(childFile);
			}
		}
	}

	public boolean checkFile() {
		try {
			String path = safeDBConfigManager.getConfigInfo().getDecryptedPath();
			System.out.println(new StringBuffer("\n @ checkFile() ::: Dec Files Dir. :: ").append(path).toString());
			// An empty path skips cleanup and still returns true. Any exception during cleanup
			// returns false.
			if (!"".equals(path)) {
				deced_files = new ArrayList();
				File decFilesDir = new File(path);
				if (decFilesDir.exists() == true) findAllFiles(decFilesDir);
				long file_time = 0;
				long now = 0;
				int dir_cnt = 0;
				int file_cnt = 0;
				int f_deleted = 0;
				int d_deleted = 0;
				String file_dir = "";
				String[] dir_list = null;
				String[] Dirs = null;
				if (deced_files.size() > 0) {
					File f = null;
					Calendar cal = Calendar.getInstance();
					now = cal.getTimeInMillis();
					int d = 0;
					dir_list = new String[deced_files.size()];
					for (int i = 0; i < deced_files.size(); i++) {
						f = (File) deced_files.get(i);
						if (f.isDirectory()) {
							// The root of the decrypted-files directory is never listed, so it is
							// never deleted.
							if (!f.getAbsolutePath().equals(decFilesDir.getAbsolutePath())) {
								file_dir = "Dir.";
								dir_cnt++;
								dir_list[d] = f.getAbsolutePath();
								d++;
							}
						} else {
							file_dir = "File";
							file_cnt++;
							file_time = f.lastModified();
							System.out.println(new StringBuffer(" @ checkFile() ::: decFiles Diff Time ::: ").append(now - file_time).append(" miili sec. ").append((now - file_time) / 1000 / 60).append(" min.").toString());
							// Minutes are truncated. With a period of 60, a file last modified 90
							// minutes ago (5,400,000 ms) is deleted, while 59.9 minutes counts as
							// 59 and the file is kept.
							if ((now - file_time) / 1000 / 60 >= safeDBConfigManager.getConfigInfo().getAutoFileCheck_period()) {
								boolean isDel = f.delete();
								if (isDel == true) {
									System.out.println(new StringBuffer(" @ checkFile() ::: Deleted Dec ").append(file_dir).append(" name : ").append(f.getName())
											.toString());
									f_deleted++;
								} else System.out.println(new StringBuffer(" @ checkFile() ::: No Authority or maybe in using... Can Not Delete Dec ").append(file_dir)
										.append(" name : ").append(f.getName()).toString());
							} else {
								System.out.println(new StringBuffer(" @ checkFile() ::: Delete ").append(file_dir).append(" Passed : ").append(f.getName()).toString());
							}
						}
					}

					if (d > 0) {
						safeDBLogUtil.debug("@ encryptFiles() ::: Directory Name Encryption START ");
						/* 하위 디렉토리부터 삭제하기 위해 역순으로 정렬 */
						Dirs = new String[d];
						int seq = 0;
						for (int i = d - 1; i >= 0; i--) {
							Dirs[seq] = dir_list[i];
							seq++;
						}
						f = null;
						for (int i = 0; i < Dirs.length; i++) {
							if (Dirs[i] != null) {
								f = new File(Dirs[i]);
								// A directory is removed only once it is empty, so it survives if
								// any file inside was kept.
								if (f.listFiles().length == 0) {
									f.delete();
									d_deleted++;
								} else {
									System.out.println(new StringBuffer(" @ checkFile() ::: No Authority or maybe not empty... Can Not Delete Dec Dir. name : ").append(
											f.getName()).toString());
								}
							} else break;
						}
					}

					System.out.println(new StringBuffer("\n @ checkFile() ::: Total Number of Decrypted Files ::: ").append(file_cnt).toString());
					System.out.println(new StringBuffer(" @ checkFile() ::: Total Number of Deleted Files ::: ").append(f_deleted).toString());
					System.out.println(new StringBuffer(" @ checkFile() ::: Total Number of Delete Passed Files ::: ").append(file_cnt - f_deleted).toString());
					System.out.println(new StringBuffer("\n @ checkFile() ::: Total Number of Dirs. ::: ").append(dir_cnt).toString());
					System.out.println(new StringBuffer(" @ checkFile() ::: Total Number of Deleted Dirs ::: ").append(d_deleted).toString());
					System.out.println(new StringBuffer(" @ checkFile() ::: Total Number of Delete Passed Dirs ::: ").append(dir_cnt - d_deleted).toString());
				} else System.out.println("\n @ checkFile() ::: Decrypted File Directory is empty !!! ");
			}
		} catch (Exception e) {			
			return false;
		}
		return true;
	}

	/**
	 * Agent 접속상태를 사용자별로 확인하기 위한 메소드
	 *
	 * @param userID SafeDB 사용자 ID
	 * @return boolean Agent 접속 상태이면 true, 접속가능하지 않은 상태이면 false
	 */
	public boolean isUserCheck(String userID) {
		boolean returnVal = false;
		if (safeDBLoginCheckMap.containsKey(userID)) {
			returnVal = ((Boolean) safeDBLoginCheckMap.get(userID)).booleanValue();
		}
		return returnVal;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap getSafeDBLoginCheckMap() {
		return safeDBLoginCheckMap;
	}

	public HashMap getSafeDBUserAuthorityInfoMap() {
		return safeDBUserAuthorityInfoMap;
	}

	/**
	 * 복화화된 데이터에 Masking 처리를 해주기 위한 메소드
	 *
	 * @param authorityInfo 인증처리 된 데이터 정보 VO
	 * @param decData       복호화된 데이터
	 * @return byte[] Masking 처리된 복호화 데이터
	 */
	protected byte[] processingMasking(AuthInfo authorityInfo, byte[] decData) {
		String[] maskingArray = (String[]) authorityInfo.getUserEncMap().get("masking");
		// maskingArray holds a 1-based start, a length and a mask string. "1234567890" with start
		// 3 and size 4 becomes "12****7890". A negative start or size is treated as 0.
		int startIndex = Integer.parseInt(maskingArray[0]) - 1;
		if (startIndex < 0) startIndex = 0;
		int size = Integer.parseInt(maskingArray[1]);
		if (size < 0) size = 0;
		int endIndex = startIndex + size;
		String maskingData = maskingArray[2];
		if (maskingData == null || "".equals(maskingData)) maskingData = "*";
		String data = new String(decData);
		String header = null;
		String body = null;
		String ender = null;
		StringBuffer buffer = new StringBuffer();

		if (startIndex >= 0) {
			if (data.length() > startIndex) {
				if (startIndex > endIndex) endIndex = startIndex;
				header = data.substring(0, startIndex);
				if (data.length() > endIndex) {
					int bodyLength = data.substring(startIndex, endIndex).length();
					String tempBody = "";
					// The mask string is repeated once per masked character, so a mask longer than
					// one character makes the result longer than the input.
					for (int i = 0; i < bodyLength; i++) {
						tempBody = new StringBuffer(String.valueOf(tempBody)).append(maskingData).toString();
					}
					body = tempBody;
					ender = data.substring(endIndex);
				} else {
					// When the masked span reaches past the end, masking runs to the end. For
					// example, "12345" with start 3 and size 10 becomes "12***".
					int bodyLength = data.substring(startIndex, endIndex = data.length()).length();
					String tempBody = "";
					for (int i = 0; i < bodyLength; i++) {
						tempBody = new StringBuffer(String.valueOf(tempBody)).append(maskingData).toString();
					}
					body = tempBody;
				}
			} else header = data;

			buffer.append(header);
			if (body != null) {
				buffer.append(body);
				if (ender != null) {
					buffer.append(ender);
				}
			}
		} else {
			buffer.append(data);
		}
		// Decoding and re-encoding use the platform default charset, not the fixedUTF8 setting.
		return buffer.toString().getBytes();
	}

	/**
	 * 부분암호화된 데이터의 복호화 관련 정보 parsing 메소드
	 *
	 * @param authorityInfo - 인증처리 된 데이터 정보 VO
	 * @param encData       - 암호화된 데이터
	 * @return String[] - 부분복호화 처리를 위한 정보, 실패시 null
	 */
	protected String[] processingDecPart(AuthInfo authorityInfo, byte[] encData) {
		String[] partDecData = new String[4]; //part 1(Header), part 2(4자리 Length), part 3(암복호화된 데이터부분), part 4(Footer)
		String oriDecData = "";
		try {
			// ENC_DEC_TYPE must be set to the encrypt or decrypt history type before this call.
			// Any other value, a non-numeric length, or data too short for the length it announces
			// makes the method return null.
			if (CodeConstants.ENCRYPT_HISTORY_TYPE_ENC.equals(ENC_DEC_TYPE)) {
				oriDecData = (String) fixedUTF8(encData);
			} else if (CodeConstants.ENCRYPT_HISTORY_TYPE_DEC.equals(ENC_DEC_TYPE)) {
				oriDecData = new String(encData);
			} else {
				throw new Exception("Fail to execute processingDecPart method. don't distinguish encrypt from decrypt");
			}

			HashMap map = authorityInfo.getColumnEncMap();
			String[] encOptions = (String[]) map.get("enc_sub");
			// enc_sub holds a 1-based start position in slot 1 and the plain size in slot 2. In
			// the stored form, a 4-digit length follows the header, then the encrypted body of
			// that length, then the footer. For example, "AB0005xxxxxTAIL" with start 3 gives
			// header "AB", length "0005", body "xxxxx" and footer "TAIL".
			int startIndex = Integer.parseInt(encOptions[1]) - 1;
			int size = Integer.parseInt(encOptions[2]);

			String header = null;
			String length = null;
			String body = null;
			String ender = null;
			int decLength = 0;

			if (startIndex >= 0) {
				if (oriDecData.length() > startIndex) {
					header = oriDecData.substring(0, startIndex);
					length = oriDecData.substring(startIndex, startIndex + 4);
					decLength = Integer.parseInt(length);

					// A size of 0 or less means everything after the length field is body and
					// there is no footer.
					if (size > 0) {
						if (oriDecData.length() > startIndex + 4 + decLength) {
							body = oriDecData.substring(startIndex + 4, startIndex + 4 + decLength);
							ender = oriDecData.substring(startIndex + 4 + decLength);
						} else body = oriDecData.substring(startIndex + 4, startIndex + 4 + decLength);
					} else body = oriDecData.substring(startIndex + 4);
				} else {
					header = oriDecData;
				}
			} else {
				body = oriDecData.substring(4);
			}
			partDecData[0] = header;
			if (body == null) {
				partDecData[1] = null;
				partDecData[2] = null;
			} else {
				partDecData[1] = length;
				partDecData[2] = body;
			}
			partDecData[3] = ender;

			// The part-encryption flag is set on the shared AuthInfo only when parsing succeeds.
			authorityInfo.setCombinePartEnc(true);

			return partDecData;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 부분암호화옵션 적용데이터를 복화화 하기위한 메소드
	 *
	 * @param decData     - 복호화된 데이터
	 * @param partDecData - processingDecPart() 로 분리된 부분 정보
	 * @return byte[] - 분리된 정보와 복호화된 데이터를 합친 결과
	 */
	protected byte[] processingDecCombinePartEnc(byte[] decData, String[] partDecData) throws Exception {
		StringBuffer comDecData = new StringBuffer();

		comDecData.append(partDecData[0]);

		// A null decData yields only the header part.
		if (decData != null) {
			String string_data = (String) fixedUTF8(decData);
			comDecData.append(string_data);
			if (partDecData[2] != null) {
				comDecData.append(partDecData[2]);
			}
		}

		return (byte[]) fixedUTF8(comDecData.toString());
	}

	/**
	 * 랜덤패딩된 데이터의 복호화된 결과 전처리를 위한 메소드
	 *
	 * @param decData
	 * @return byte[] 앞4자리 랜덤패딩을 뺀 복호화 결과 값
	 */
	protected byte[] processingDecRandEncrypt(byte[] decData) {
		// Removes the 4-byte random prefix added by processingRandEncrypt. Input must be at least
		// 4 bytes long.
		byte[] tmpData = new byte[decData.length - 4];
		System.arraycopy(decData, 4, tmpData, 0, decData.length - 4);

		return tmpData;
	}

	/**
	 * 2중 암호화 처리를 위한 메소드
	 *
	 * @param decData 복호화할 데이터
	 * @return byte[] 2중 암복호화 검증후의 복호화 데이터
	 * @throws SafeDBSDKException
	 */
	protected byte[] processingDecDoubleEncryptCheck(byte[] decData, AuthInfo authorityInfo, SafeDBCrypto crypto) throws SafeDBSDKException {
		byte[] mdo = null;
		byte[] MDData = null;
		// The last 32 bytes of decData are dropped before decryption. If the message-digest option
		// is on, another trailing 32 bytes are taken as the expected SHA-256 of the plaintext. For
		// example, 100 bytes leave 68, split into 36 cipher bytes and a 32-byte digest. Input of
		// 32 bytes or fewer is returned unchanged.
		int decryptLength = decData.length - 32;
		if (decryptLength > 0) {
			SafeDBCipherVo cipherInfo = null;
			byte[] decryptByte = new byte[decryptLength];
			System.arraycopy(decData, 0, decryptByte, 0, decryptLength);
			if (authorityInfo.isCheckMessageDigest()) {
				
				Object[] obj = processingDecMDCheck(decryptByte);  
				
				decryptByte = (byte[]) obj[0];
				mdo = (byte[]) obj[1];				
			}
			cipherInfo = new SafeDBCipherVo(authorityInfo.getTableName(), authorityInfo.getColumnName(),
					        authorityInfo.getAlgorithmName(), authorityInfo.getAlgorithmMode(),
					        authorityInfo.getAlgorithmPadding(), authorityInfo.getAlgorithmKey(), authorityInfo.getAlgorithmIV());
			try {
				
				decData = crypto.decrypt(cipherInfo, decryptByte);				
			} catch (SafeDBCryptoException ce) {
				throw new SafeDBSDKException(ce);
			}
			
			if (authorityInfo.isCheckMessageDigest()) {
				try {					
					MDData = crypto.SHA256(decData);					
				} catch (SafeDBCryptoException e) {
					e.printStackTrace();
				}
				int len = 32;
				if (!Util.ByteCompare(mdo, len, MDData, len)) {
					throw new SafeDBSDKException(new StringBuffer("Decrypt Compare Fail. Please check data [").append(decData.length).append("],[").append(new String(decData)).append("].").toString());
				}
			}				
		}
		return decData;
	}

	protected Object[] processingDecMDCheck(byte[] decryptByte) {
		byte[] mdByte = null;
		byte[] decByte = null;
		Object[] returnVal = new Object[2];

		// Splits off the trailing 32-byte SHA-256 digest. For input of 32 bytes or fewer, both
		// returned slots are null.
		int decLength = decryptByte.length - 32;

		if (decLength > 0) {
			mdByte = new byte[32];

			System.arraycopy(decryptByte, decLength, mdByte, 0, 32);
			decByte = new byte[decLength];
			System.arraycopy(decryptByte, 0, decByte, 0, decLength);
		}
		returnVal[0] = decByte;
		returnVal[1] = mdByte;

		return returnVal;
	}

	/**
	 * Random 패딩에 따른 암호화 데이터 전처리를 위한 메소드
	 *
	 * @param plainData
	 * @return byte[] 앞4자리에 랜덤 바이트를 붙인 데이터
	 */
	protected byte[] processingRandEncrypt(byte[] plainData) {
		byte[] returnVal = null;
		byte[] oriData = plainData;
		// Four random bytes are put in front so that equal inputs produce different bytes. A
		// 10-byte input becomes 14 bytes. processingDecRandEncrypt strips them again.
		byte[] randData = CommonUtil.getRandByte(4);
		byte[] byteArr = new byte[oriData.length + randData.length];
		System.arraycopy(randData, 0, byteArr, 0, randData.length);
		System.arraycopy(oriData, 0, byteArr, randData.length, oriData.length);

		returnVal = byteArr;

		return returnVal;
	}

	/**
	 * 부분암호화 옵션 적용시 데이터 정보 parsing 메소드
	 *
	 * @param authorityInfo - 인증처리 된 데이터 정보 VO
	 * @param plainData     - 암호화할 데이터
	 * @return Object[] - Header(String), 암호화할 데이터부분(byte[]), Footer(String)
	 */
	protected Object[] proccesingPartEnc(AuthInfo authorityInfo, byte[] plainData) throws SafeDBSDKException {
		Object[] returnVal = new Object[3]; //part 1(Header), part 2(암호화할 데이터부분), part 3(Footer)
		String oriEncData = (String) fixedUTF8(plainData);

		HashMap map = authorityInfo.getColumnEncMap();
		String[] encOptions = (String[]) map.get("enc_sub");
		// The start is 1-based. "ABCDEFGH" with start 3 and size 4 gives header "AB", body "CDEF"
		// and footer "GH". A size of 0 or less, or a body reaching past the end, takes the rest of
		// the data with no footer.
		int startIndex = Integer.parseInt(encOptions[1]) - 1;
		int size = Integer.parseInt(encOptions[2]);

		String header = null;
		String body = null;
		String ender = null;

		if (startIndex >= 0) {
			if (oriEncData.length() > startIndex) {
				header = oriEncData.substring(0, startIndex);
				if (size > 0) {
					if (oriEncData.length() > startIndex + size) {
						body = oriEncData.substring(startIndex, startIndex + size);
						ender = oriEncData.substring(startIndex + size);
					} else body = oriEncData.substring(startIndex);
				} else body = oriEncData.substring(startIndex);
			} else {
				// Data shorter than the start position is kept whole as the header, and the body
				// slot stays null, so nothing is encrypted.
				header = oriEncData;
			}
		} else {
			// A start of 0 or less encrypts the whole value with no header or footer.
			body = oriEncData;
		}
		returnVal[0] = header;
		if (body == null) {
			returnVal[1] = null;
		} else {
			returnVal[1] = (byte[]) fixedUTF8(body);
		}
		returnVal[2] = ender;
		authorityInfo.setCombinePartEnc(true);
		return returnVal;
	}

	/**
	 * 데이터에 대한 2중 암호화 처리를 위한 메소드
	 *
	 * @param plainData - 암호화 할 원문 데이터
	 * @param encData   - 암호화된 데이터
	 * @return byte[] 2중 암호화 처리된 데이터
	 */
	protected byte[] processingEncryptMDCheck(byte[] plainData, byte[] encData) {
		byte[] hashData = null;
		byte[] mdData = null;

		try {
			hashData = crypto.SHA256(plainData);
			// Layout is ciphertext followed by the 32-byte SHA-256 of the plaintext. If hashing
			// throws, null is returned.
			mdData = new byte[encData.length + hashData.length];
			System.arraycopy(encData, 0, mdData, 0, encData.length);
			System.arraycopy(hashData, 0, mdData, encData.length, hashData.length);
		} catch (SafeDBCryptoException e) {
			e.printStackTrace();
		}

		return mdData;
	}
	
	protected boolean checkEncrypted(AuthInfo authInfo, byte[] data) {
		boolean rtnValue = false;
		try {
			byte[] decoded = null;
            // Strips the 4-byte key-change sequence the same way sepUseqBase64Dec does. It is
            // removed before decoding when viewSeq is "Y" and after decoding otherwise.
            if("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())){
            	if("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getViewSeq())){
            		decoded = new byte[data.length - 4];
            		System.arraycopy(data, 4, decoded, 0, data.length - 4);
            		decoded = SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), decoded);
            	}else{
            		byte[] temp = SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), data);
            		decoded = new byte[temp.length - 4];
            		System.arraycopy(temp, 4, decoded, 0, temp.length - 4);
            	}
                		
            }else{
            	decoded = SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), data);
            }
			// The data counts as already processed only when its last 32 bytes equal the SHA-256
			// of the bytes before them. Data of 32 bytes or fewer, or data that fails to decode,
			// gives false.
			int p_l = decoded.length - 32;

			if (p_l > 0) {
				byte[] t_d = new byte[p_l];
				byte[] md5d1 = new byte[32];

				System.arraycopy(decoded, 0, t_d, 0, p_l);
				System.arraycopy(decoded, p_l, md5d1, 0, 32);

				SafeDBCrypto crypto = new SafeDBCrypto(safeDBConfigManager.getConfigInfo().getCryptoType());
				byte[] md5d2 = null;

				try {
					md5d2 = crypto.SHA256(t_d);
				} catch (SafeDBCryptoException ce) {
					ce.printStackTrace();
				}

				if (Arrays.equals(md5d1, md5d2)) {
					rtnValue = true;
				}
			}
		} catch (IOException e) {
			//bypass
		}
		return rtnValue;
	}

	/**
	 * count(*) 사용처리를 위한 숫자 format 변환
	 *
	 * @param x - 변환할 숫자
	 * @return String 형 변환된 숫자
	 */
	protected String integerToStringFormat(int x) {
		String sfm = null;
		// Pads to four digits: 7 gives "0007" and 999 gives "0999". Values of 1000 or more return
		// null.
		if (x < 10) sfm = new StringBuffer("000").append(Integer.toString(x)).toString();
		else if (x < 100) sfm = new StringBuffer("00").append(Integer.toString(x)).toString();
		else if (x < 1000) sfm = new StringBuffer("0").append(Integer.toString(x)).toString();
		return sfm;
	}

	public HashMap getCryptoIdMap() {
		return cryptoIdMap;
	}

	public void setCryptoIdMap(HashMap cryptoIdMap) {
		this.cryptoIdMap = cryptoIdMap;
	}

	public int getAgentNum() {
		return agentNum;
	}

	public void setAgentNum(int agentNum) {
		this.agentNum = agentNum;
	}
	
	/**
	 * SDK 의 logout() 메소드<br>
	 *
	 * @param userId SafeDB 사용자 ID
	 * @return boolean 성공:true<br>
	 *         실패:false
	 */
	public boolean logout(String userId) {
		boolean returnVal = false;

		if (safeDBLoginCheckMap.containsKey(userId) && safeDBUserAuthorityInfoMap.containsKey(userId)) {
			returnVal = true;

			SafeDBConnector connector = new SafeDBConnector(safeDBConfigManager, getAgentNum());
			// The authority map stores, for each user, a map keyed again by user id that holds the
			// AuthInfo.
			HashMap map = (HashMap) safeDBUserAuthorityInfoMap.get(userId);
			AuthInfo authInfo = (AuthInfo) map.get(userId);
			String nonce = authInfo.getNonce();
			// The logout request is "4|nonce|userId|logout" followed by a newline.
			String cmd = "4";
			String msg = "logout";
			StringBuffer buffer = new StringBuffer();
			buffer.append(cmd).append("|");
			buffer.append(nonce).append("|");
			buffer.append(userId).append("|");
			buffer.append(msg).append("\n");
			String value = connector.processingLogout(buffer.toString());

			/* Login Check Map 에서 Logout 처리된 User Id Remove */
			safeDBLoginCheckMap.remove(value);
			safeDBUserAuthorityInfoMap.remove(value);
			returnVal = true;
		}
		return returnVal;

	}

	/**
	 * SDK 의 logout() 메소드<br>
	 *
	 * @return boolean 성공:true<br>
	 *         실패:false
	 */
	public boolean logout() {
		boolean returnVal = false;
		/* SafeDB Log & Filter File Flush */
		try{
			if ("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getFileLog())) {
				logInfo.setUserName("*");
				logInfo.setTable("none.none");
				logInfo.setColumn("none");
				logInfo.setPolicyName("none");
				logInfo.setAgentIP("");
				logInfo.setAgentPort("");
				logInfo.setActionType("Logout");
				logInfo.setLevel("debug");
				logInfo.setMessage("40");
				safeDBLogUtil.debug(logInfo.toString());
				System.out.println(" @ Before LogFlush() !!! ");
				SimpleSafeDB.getInstance().logFlush();
				System.out.println(" @ After LogFlush() !!! ");
			}
		}catch(Exception e){
			System.out.println(" @ Warning ::: SDK Logout LogFlush Failed !!! ");
		}
		// The key entries are overwritten in the shared map before it is cleared. This happens
		// even if the log flush above failed.
		SafeDBKeyManager sdbKeyMng = SafeDBKeyManager.getInstance();
		HashMap keyMap = sdbKeyMng.getKeyManagerMap();
		
		if(!keyMap.isEmpty()) {
			String zeroKey = "";
			String zeroIv = "";
			for(int i = 0;i < 16;i++) zeroKey = new StringBuffer(String.valueOf(zeroKey)).append("0").toString();
			for(int k = 0;k < 16;k++) zeroIv = new StringBuffer(String.valueOf(zeroIv)).append("0").toString();

			sdbKeyMng.getKeyManagerMap().put("xorCode", zeroKey);
			sdbKeyMng.getKeyManagerMap().put("oneDayKey", zeroKey);
			sdbKeyMng.getKeyManagerMap().put("oneDayIV", zeroIv);

			sdbKeyMng.clearKeyManagerMap("xorCode", zeroKey);
			sdbKeyMng.clearKeyManagerMap("oneDayKey", zeroKey);
			sdbKeyMng.clearKeyManagerMap("oneDayIV", zeroIv);
		}
		
		sdbKeyMng.getKeyManagerMap().clear();
		safeDBLoginCheckMap.clear();
		safeDBUserAuthorityInfoMap.clear();
		if(cryptoIdMap != null) cryptoIdMap.clear();
		
		// Success means only that the shared key map ended up empty.
		if (sdbKeyMng.getKeyManagerMap().isEmpty()) returnVal = true;
		
		return returnVal;
	}

	protected byte[] keyDecrypt(String keyOption, byte[] value) throws SafeDBSDKException {
		// "P", any unknown option, and null or empty values pass through unchanged. "Y" XORs with
		// the xorCode entry of keyMap. "N" decrypts through the config manager.
		if (!keyOption.equals("P")) {
			if (value != null && value.length != 0) {
				if (keyOption.equals("Y")) value = CryptoUtil.xCode((byte[]) keyMap.get("xorCode"), value);
				else if (keyOption.equals("N")) {
					try {
						value = safeDBConfigManager.decrypt(value);
					} catch (SafeDBCryptoException e) {
						throw new SafeDBSDKException("Fail to decrypt sdk random key");
					}
				}
			}
		}
		return value;
	}

	protected String checkUserAuth(AuthInfo auth) {
		String msg = "";
		String start_date = auth.getStartDate();
		String end_date = auth.getEndDate();
		String start_time = auth.getStartTime();
		String end_time = auth.getEndTime();

		// The date window is checked unless it is the full range from 1900.01.01 to 9999.12.31.
		// The time window is checked unless it is the full day from 00:00 to 23:59. An empty
		// result means access is allowed.
		if (!"1900.01.01".equals(start_date) || !"9999.12.31".equals(end_date)) {
			String nDate = "";
			nDate = SafeDBUtil.getSimpleDate("yyyy.MM.dd");
			if (SafeDBUtil.getDiffDate(start_date, end_date, nDate) == false) msg = new StringBuffer(String.valueOf(msg)).append(" SafeDB Auth Date Error ").toString();
		}
		if (!"00:00".equals(start_time) || !"23:59".equals(end_time)) {
			String nTime = "";
			nTime = SafeDBUtil.getSimpleDate("HH:mm");
			if (SafeDBUtil.getDiffTime(start_time, end_time, nTime) == false) msg = new StringBuffer(String.valueOf(msg)).append(" SafeDB Auth Time Error ").toString();
		}
		return msg;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	protected byte[] processingDecDoubleEncryptCheck(byte[] decData, AuthInfo authorityInfo, SafeDBCrypto crypto,
			SafeDBCipherVo cipherInfo) throws SafeDBDataException {
		byte[] mdo = null;
		byte[] MDData = null;
		int decryptLength = decData.length - 32;
		if (decryptLength > 0) {
			byte[] decryptByte = new byte[decryptLength];
			System.arraycopy(decData, 0, decryptByte, 0, decryptLength);
			if (authorityInfo.isCheckMessageDigest()) {
				System.out.println(" @ isCheckMessageDigest() !!! ");
				Object[] obj = processingDecMDCheck(decryptByte);
				decryptByte = (byte[]) obj[0];
				mdo = (byte[]) obj[1];
				System.out.println(" @ processingDecMDCheck() !!! ");
			}
			try {
				System.out.println(new StringBuffer(" @ decryptByte.length ==> ").append(decryptByte.length).toString());
				try {
					byte[] decByteArr = SafeDBEncodingUtil.encode(authorityInfo.getAlgorithmPadding(), decryptByte);
					System.out.println(new StringBuffer(" @ decryptByte ==> ").append(fixedUTF8(decByteArr)).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				decData = crypto.decrypt(cipherInfo, decryptByte);
				System.out.println(" @ crypto.decrypt() !!! ");
			} catch (SafeDBCryptoException ce) {
				throw new SafeDBDataException(ce);
			}
			// The 4 random leading bytes are removed before hashing, so the digest is compared
			// against the plaintext without its random prefix.
			if (authorityInfo.isCheckRandomIV()) {
				decData = processingDecRandEncrypt(decData);
			}
			if (authorityInfo.isCheckMessageDigest()) {
				try {
					MDData = crypto.SHA256(decData);
				} catch (SafeDBCryptoException e) {
					e.printStackTrace();
				}
				if (!CommonUtil.compareByte(mdo, MDData)) {
					throw new SafeDBDataException(new StringBuffer("Decrypt Compare Fail. Please check data [")
							.append(decData.length).append("],[").append(new String(decData)).append("].").toString());
				}
			}
		}
		return decData;
	}

	/**
	 * <p>
	 * SDK의 encrypt() 처리 메소드<br>
	 *
	 * @param tableName  SafeDB에서 Encrtpyt Policy 에 등록된 Table Name
	 * @param columnName SafeDB에서 Encrypt Policy 에 등록된 Column Name
	 * @param userId     SafeDB에서 Encrypt Policy에 등록된 Client User ID
	 * @param plainData  Encrypt 대상 평문DATA (java.lang.Byte[])
	 * @return java.lang.Byte[] Encrypt 처리된 DATA (java.lang.Byte[])
	 */
	public abstract byte[] encrypt(String tableName, String columnName, String userId, byte[] plainData) throws SafeDBSDKException;
	
	/**
	 * <p>
	 * SDK의 encrypt() 처리 메소드<br>
	 *
	 * @param tableName  SafeDB에서 Encrtpyt Policy 에 등록된 Table Name
	 * @param columnName SafeDB에서 Encrypt Policy 에 등록된 Column Name
	 * @param plainData  Encrypt 대상 평문DATA (java.lang.Byte[])
	 * @return java.lang.Byte[] Encrypt 처리된 DATA (java.lang.Byte[])
	 */
	public abstract byte[] encrypt(String tableName, String columnName, byte[] plainData) throws SafeDBSDKException;
	
	/**
	 * SafeDB LOG_HMAC 적용 Key 값으로 HMAC Data 생성<br/>
	 * 
	 * @param data
	 * @return HMAC 된 DATA (java.lang.Byte[])
	 * @throws SafeDBSDKException
	 */
	public abstract byte[] log_hmac_enc(byte[] data) throws SafeDBSDKException;
	
	/**
	 * <p>
	 * SDK의 decrypt() 처리 메소드<br>
	 * 
	 * @param userId
	 * @param tableName
	 * @param columnName
	 * @param decData
	 * @return java.lang.Byte[]
	 */
	public abstract byte[] decrypt(String userId, String tableName, String columnName, byte[] decData) throws SafeDBSDKException;
	
	/**
	 * <p>
	 * SDK의 decrypt() 처리 메소드. SDK user를 config.xml에서 가져와 사용한다.<br>
	 * 
	 * @param tableName
	 * @param columnName
	 * @param decData
	 * @return java.lang.Byte[]
	 */
	public abstract byte[] decrypt(String tableName, String columnName, byte[] decData) throws SafeDBSDKException;
	
	/**
	 * 암호화 Data를 NUMBER 타입으로 복호화하기 위한 처리 메소드<br>
	 * 
	 * @param userId
	 * @param tableName
	 * @param columnName
	 * @param decData
	 * @return NUMBER
	 */
	public abstract NUMBER decryptNumberType(String userId, String tableName, String columnName, byte[] decData) throws SafeDBSDKException;
	
	/**
	 * 암호화 Data를 Date 타입으로 복호화하기 위한 처리 메소드<br>
	 * 
	 * @param userId
	 * @param tableName
	 * @param columnName
	 * @param decData
	 * @return java.util.Date
	 */
	public abstract Date decryptDateType(String userId, String tableName, String columnName, byte[]decData) throws SafeDBSDKException;
	
	/**
	 * java.io.inputStream을 java.lang.byte[]으로 변환 처리를 위한 메소드
	 * 
	 * @param is(InputStream)
	 * @return java.lang.byte[]
	 */
	protected byte[] stream2Byte(InputStream is) throws SafeDBDataException {		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// streamBuffer must parse as a positive int. A read that fails part way throws, so no
		// partial data is taken for the whole. The stream is left open.
		byte[] buffer = new byte[Integer.parseInt(safeDBConfigManager.getConfigInfo().getStreamBuffer())];
		int nRead = 0;
		try {
			while ((nRead = is.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, nRead);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw new SafeDBDataException(e);
		}
		return out.toByteArray();
	}

	/**
	 * java.lang.byte[]을 java.io.inputStream으로 변환 처리를 위한 메소드
	 * 
	 * @param arrByte(java.lang.byte[])
	 * @return java.io.inputStream
	 */
	protected InputStream byte2Stream(byte[] arrByte) {
		InputStream in = new ByteArrayInputStream(arrByte);	
		return in;
	}
	
	public SafeDBLogUtil getLogger() {
		return safeDBLogUtil;
	}
	
	/**
	 * 지정된 파일경로 하위의 모든 파일을 지정된 파일정책을 사용하여 암호화 처리를 하는 메소드
	 * 
	 * @param userId
	 * @param tableName
	 * @param columnName 
	 * @param filePath (디렉토리 형태)
	 * @return java.lang.String
	 */	
	public abstract String encryptFile(String userId, String tableName, String columnName, String filePath) throws SafeDBSDKException;
	
	/**
	 * 지정된 파일을 지정된 파일정책을 사용하여 암호화 처리를 하는 메소드
	 * 
	 * @param userId
	 * @param tableName
	 * @param columnName 
	 * @param inputPath (파일경로)
	 * @param outPath (파일경로)
	 * @param opt (P: 사용자 PASSWORD 방식, Y: BOS (기본)키 방식)
	 * @return java.lang.String (성공: P/F, 실패: F)
	 */
	public abstract String encryptFile(String userId, String tableName, String columnName, String inputPath, String outPath, String opt) throws SafeDBSDKException;
	
	/**
	 * 지정된 파일을 지정된 파일정책을 사용하여 복호화 처리를 하는 메소드
	 * 
	 * @param userId
	 * @param tableName
	 * @param columnName 
	 * @param inputPath (파일경로)
	 * @param outPath (파일경로)
	 * @param opt (P: 사용자 PASSWORD 방식, Y: BOS (기본)키 방식)
	 * @param option Y(default) / N
	 * @return java.lang.String (성공: P/F, 실패: F)
	 */
	public abstract String decryptFile(String userId, String tableName, String columnName, String inputPath, String outPath, String opt, String option) throws SafeDBSDKException;
	
	/**
	 * 지정된 파일을 지정된 파일정책을 사용하여 BLOCK 단위로 복호화 처리를 하는 메소드 : 대용량 처리시 사용
	 * 
	 * @param userId
	 * @param tableName
	 * @param columnName 
	 * @param inputPath (파일경로)
	 * @param outPath (파일경로)
	 * @return java.lang.String
	 */
	public abstract String file_unit_decrypt(String userId, String tableName, String columnName, String inputPath, String outPath) throws SafeDBSDKException;
	
	/**
	 * 지정된 InputStream을  SDK의 encrypt() 메소드를 호출와 동일하게 암호화 처리를 하는 메소드
	 * 
	 * @param userId
	 * @param tableName
	 * @param columnName 
	 * @param is (InputStream Data)
	 * @return InputStream
	 */
	public abstract InputStream encryptStream(String userId, String tableName, String columnName, InputStream is) throws SafeDBSDKException;
	
	/**
	 * 지정된 InputStream을  SDK의 decrypt() 메소드를 호출와 동일하게 복호화 처리를 하는 메소드
	 * 
	 * @param userId
	 * @param tableName
	 * @param columnName 
	 * @param is (InputStream Data)
	 * @return InputStream
	 */		
	public abstract InputStream decryptStream(String userId, String tableName, String columnName, InputStream is) throws SafeDBSDKException;
	
	/**
	 * 키체인지 시퀀스 붙이기 및 Base64 인코딩 처리
	 *
	 */
	protected byte[] addUseqBase64Enc(byte[] encData, AuthInfo authInfo)  throws IOException {
        byte[] result = null;
        // A key length of 0 never gets a sequence, whatever the keyChange setting.
        if(authInfo.getAlgorithmKeylen() == 0){
        	result = noBase64Check(authInfo, encData);
        }else{
            ConfigInfo ci = safeDBConfigManager.getConfigInfo();
            // The key-change sequence is only added when keyChange is "Y". The order must match
            // sepUseqBase64Dec and checkEncrypted. With viewSeq "Y" the four digits sit in clear
            // text ahead of the encoded data. Otherwise they are added first and encoded together
            // with the ciphertext.
            if("Y".equalsIgnoreCase(ci.getKeyChange())){            
                if("Y".equalsIgnoreCase(ci.getViewSeq())){             
        			encData = noBase64Check(authInfo, encData);                	
                    result = add_u_seq(encData, authInfo);
                }else{     
                	encData = add_u_seq(encData, authInfo);                	
                    result = noBase64Check(authInfo, encData);
                }
            }else{
            	result = noBase64Check(authInfo, encData);
            }
        }
		return result;
	}
	private byte[] noBase64Check(AuthInfo authInfo, byte[] encData)  throws IOException {
    	// Base64-style encoding is applied unless the no-Base64 option is set.
    	if ( authInfo.isCheckNoBase64() == false )
    		return SafeDBEncodingUtil.encode(authInfo.getAlgorithmPadding(), encData);
    	else
    		return encData;
	}    
    
	/**
	 * Converts in both directions. A String gives byte[] and a byte[] gives String. The result
	 * uses UTF-8 when fixedUTF8 is "Y" and the platform default charset otherwise. Callers cast
	 * the result, so only String or byte[] may be passed.
	 */
	protected Object fixedUTF8(Object data)  throws SafeDBSDKException {
    	Object returnByteData = null;
        String fixedUTF8 = safeDBConfigManager.getConfigInfo().getFixedUTF8();    	
        try {
        	if (data instanceof java.lang.String) {
        		if("Y".equals(fixedUTF8)) {
        			returnByteData = (Object) ((String) data).getBytes("UTF-8");        			
        		}else {
        			returnByteData = (Object) ((String) data).getBytes();
        		}
        	} else { 
            	if("Y".equals(fixedUTF8)) {	                	
                	returnByteData = (Object) new String((byte[])data,"UTF-8");
            	}else {             		
            		returnByteData = (Object) new String((byte[])data);
            	}
        	}    		
			return returnByteData;	
		} catch (UnsupportedEncodingException e) {
			throw new SafeDBSDKException(new StringBuffer("not support charset encoding. ").append(e.getMessage()).toString());
		}
    }
	
	protected byte[] add_u_seq(byte[] encData, AuthInfo authInfo) throws IOException {
        byte[] uSeqByte = new byte[4];
        byte[] addByte = new byte[encData.length + uSeqByte.length];
        
        try {        	
        	// The maximum sequence is written as four ASCII digits, so 7 becomes "0007" and 123
        	// becomes "0123". A value above 9999 gives five digits. It then no longer fits the
        	// 4-byte slot, the copy fails, and the failure is reported as IOException.
        	NumberFormat nf = new DecimalFormat("0000");
        	uSeqByte = (byte[])fixedUTF8(nf.format(authInfo.getMaxUseq()));
        	System.arraycopy(uSeqByte, 0, addByte, 0, uSeqByte.length);
        	System.arraycopy(encData, 0, addByte, uSeqByte.length, encData.length);
        	return addByte;        	
		} catch (Exception e) {
			throw new IOException(new StringBuffer("Fail to add keychange seq. ").append(e.getMessage()).toString());	
		}        
    }
  
    /**
     * Reverses addUseqBase64Enc and returns the 4 sequence bytes in slot 0 and the payload in slot
     * 1. With viewSeq "Y" the sequence is cut off before Base64 decoding; otherwise it is cut off
     * after decoding. The input (or decoded data) must hold at least 4 bytes.
     */
    protected Object[] sepUseqBase64Dec(byte[] encryptedData, AuthInfo authInfo) throws IOException {
        Object[] result = new Object[2];
        byte[] decData = null;
        byte[] uKey = new byte[4];
        byte[] temp = null;
        
        if ("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getViewSeq())){
        	decData = new byte[encryptedData.length - 4];
        	System.arraycopy(encryptedData, 0, uKey, 0, 4);
        	System.arraycopy(encryptedData, 4, decData, 0, encryptedData.length - 4);
        	if (!authInfo.isCheckNoBase64() ) {
        		temp = SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), decData);
        	} else {
        		temp = decData;
        	}
        	result[0] = uKey;
	        result[1] = temp;
        } else {
        	if (!authInfo.isCheckNoBase64() ) {
        		temp = SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), encryptedData);
        	} else {
        		temp = encryptedData;
        	}
        	decData = new byte[temp.length-4];
        	
        	System.arraycopy(temp, 0, uKey, 0, 4);
        	System.arraycopy(temp, 4, decData, 0, temp.length-4);
	        result[0] = uKey;
	        result[1] = decData;
	    }
        return result;
    }
    
    /**
	 * Request Usage Information to Agent
	 *
	 * @return boolean
	 */
	public boolean requestUsage() {
		boolean result = false;
		int agentRandom = 0;

		SafeDBConnector connector = new SafeDBConnector(safeDBConfigManager, safeDBConfigManager.getSimpleSafeDB().getAgentCount());
		
		try {
			if (connector.requestUsage() == true) {
				result = true;
				System.out.println("\n @ checkAgent() : SUCCESS !");
			} else {
				result = false;
				System.out.println("\n @ checkAgent() : PASS !");
			}
		} catch (SafeDBSDKException e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}    
}
