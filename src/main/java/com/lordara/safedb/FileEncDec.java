/*
 * Runs a file encryption and decryption batch against the SafeDB SDK. Parameters come either from
 * positional command-line arguments, where path and name arguments are wrapped in brackets, or
 * from a JSON object read from standard input. main copies them into static fields, then exec logs
 * in to the SDK and looks up the named policy with find_Policy. If the policy matches, it calls
 * file_encrypts, file_decrypts or both, and each of those hands the paths and filters to the SDK.
 * set_logger must run first, because every logging call casts the shared logger to the Log4j 1 or
 * Log4j2 type according to the log4j2 flag it sets.
 */
package com.lordara.safedb;

import org.json.JSONException;
import com.lordara.safedb.core.utils.JsonBuilder;
import com.lordara.safedb.core.utils.LogUtil;
import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;
import org.apache.logging.log4j.LogManager;

/**
 * <pre>
 * SafeDB SDK 파일 암호화 / 복호화 배치
 *
 * 실행 방법 
 * 1. Windows OS에서는 startup.bat 파일을, Linux, Unix OS에서는 startup.sh 파일을 실행한다.
 * 2. 인자 : [ed_type] [policy_name] [enc_path] [dec_path] [enc_exclude_path] [include_name] [exclude_name] [start_seq] [end_seq] [exe_id]
 *          
 *    (ex1) E or D or ED : 암호화 or 복호화 or 암호화 + 복호화 구분 
 *    (ex2) policy_name : 암호화 정책 이름 
 *    (ex3) D:\safedb\test1 : 암호화 or 복호화 원본 파일 디렉토리 패스 
 *    (ex4) D:\safedb\test2 : 암호화 or 복호화 결과 파일 디렉토리 패스 
 *    (ex5) D:\safedb\test1\exclude : 암호화 or 복호화 제외 파일 및 디렉토리 패스 
 *    (ex6) . : 모든 하위 디렉토리 포함 
 *    (ex7) *.bak : .bak 화일은 수행 제외 
 *    
 *    경로 및 파일 이름 인자는 '[' 로 시작하고 ']' 로 끝나야 한다.
 *
 * 3. 인자가 없으면 표준입력으로 JSON 형식의 파라미터를 받는다.
 *
 * 4. OS Account 체크 옵션이 Y 이면 정책의 OS Account 와 실행 OS 계정(System.getProperty("user.name"))이 일치하는 경우에만 수행한다.
 *          정책 키 형식 : policy_name + ":::" + OS Account
 *
 * </pre>
 *
 */
public class FileEncDec {

	/**
	 * Holds either a Log4j 1 Logger or a Log4j2 Logger; each logging call casts it according to
	 * log4j2, so the two fields must always be set together by set_logger.
	 */
	private static Object logger = null;
	/**
	 * True only when the SDK config enables multi-user logging; every log call in this class
	 * branches on it to pick the cast for logger.
	 */
	private static boolean log4j2 = false;

	/**
	 * Single SDK instance shared by set_logger, exec and the file methods; it is fetched lazily
	 * from SimpleSafeDB.getInstance when still null.
	 */
	static SimpleSafeDB safedb = null;
	// osAccount 정보 체크 여부 저장
	String osAccountCheck = "";

	/**
	 * user_name, table and column are empty until find_Policy copies them from the matched policy
	 * entry; file_encrypts and file_decrypts pass them unchanged to the SDK, so they must be
	 * looked up before either runs.
	 */
	String user_name = "";
	String table = "";
	String column = "";

	//	File path info
	static String ed_type = "";
	/**
	 * The static parameter fields are filled by main from JSON input or by exec from positional
	 * arguments, and are then read by every file method; empty string means not given.
	 */
	static String policy_name = "";
	static String enc_path = "";
	static String dec_path = "";
	static String enc_exclude_path = "";
	static String include_name = "";
	static String exclude_name = "";

	/**
	 * Execution ID passed to the SDK file calls; find_Policy also uses it as the account to match
	 * when the OS user name is empty.
	 */
	static String exe_id = "";
	/**
	 * Passed only to decryptFiles; nothing in this class assigns it, so it stays the empty string.
	 */
	static String emp_no = "";

	// 반복 실행 주기(분)
	static int period = 1;
	static int rpt_cnt = -1;	// 0 : 무한반복, 양수 : 수행 횟수, 음수 : 1회 수행

	/**
	 * start_seq and end_seq are passed through to the SDK multi-file calls; they stay 0 when no
	 * value is given or the value fails to parse.
	 */
	static int start_seq = 0;
	static int end_seq = 0;

	/**
	 * Collects the report for one pass of exec; it is cleared at the start and end of each pass
	 * and printed and logged at the end.
	 */
	private StringBuffer sb = new StringBuffer();

	private static final String lineFeed = System.getProperty("line.separator");

	/**
	 * Order matches the positional arguments, so an argument index is also a name index, and the
	 * JSON switch in main uses that same index to pick the field to set.
	 */
	private static final String param_name[] = {"ed_type", "policy_name", "enc_path", "dec_path", "enc_exclude_path", "include_name", "exclude_name", "start_seq", "end_seq", "exe_id"};

	// 로거 생성용 클래스 캐시
	static Class fileEncDecClass;

	/**
	 * <pre>
	 * 로깅 설정
	 * 멀티 유저 로그 설정이 Y 이면 Log4j2, 아니면 Log4j 를 사용한다.
	 * </pre>
	 */
	public static void set_logger()
	{
		// Logger setup needs the SDK config, so the singleton is created here if main has not done
		// so yet.
		if(safedb == null)	safedb = SimpleSafeDB.getInstance();

		// The config value decides which logging library is used for the whole run; a null value
		// falls through to Log4j 1.
		String multi_user_log = SafeDBConfigManager.getInstance(safedb).getConfigInfo().get_multiUserLog();
		System.out.println("\n @ multi_user_log ==> " + multi_user_log);

		if (multi_user_log != null && multi_user_log.equalsIgnoreCase("Y")) {
			log4j2 = true;

			// log4j v2.x
			System.out.println("\n @ FileEncDec : Using Log4j2 for Multi User Log !!! JDK 1.7 or later is required !!! \n");

			// The class object is cached in fileEncDecClass so repeated calls skip the
			// Class.forName lookup.
			Class c = fileEncDecClass;
			if (c == null) {
				try {
					// A lookup failure is rethrown as NoClassDefFoundError, an Error that main's
					// catch of Exception does not stop.
					c = Class.forName("com.lordara.safedb.FileEncDec");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				fileEncDecClass = c;
			}
			logger = LogManager.getLogger(c);

		} else {
			System.out.println("\n @ FileEncDec : Using original Log4j !!! \n");
			// log4j v1.x
			Class c = fileEncDecClass;
			if (c == null) {
				try {
					c = Class.forName("com.lordara.safedb.FileEncDec");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				fileEncDecClass = c;
			}
			// Log4j 1 branch; log4j2 stays false, so every later call casts logger to
			// org.apache.log4j.Logger.
			logger = Logger.getLogger(c);

		}

	}


	/**
	 * exec
	 */
	public void exec(String[] args)
	{
		// seq counts passes from 1 and is compared with rpt_cnt after each pass to decide whether
		// to sleep and repeat.
		long seq = 1;	// 반복 카운트

		// 반복 수행
		while(true)
		{
			// Clears anything a previous pass left in the report before writing this pass's
			// header.
			if(sb != null) sb.delete(0, sb.length());
			sb.append("\n @ FileEncDec : START ! repeat count : ").append(seq);

			try
			{

				// ed_type 이 아직 설정되지 않았으면 인자로부터 설정
				if("".equals(ed_type) && args != null && args.length >= 3)
				{
					// Positional arguments are read only on the first pass and only when ed_type
					// is still empty; on the JSON path exec is called with null and the static
					// fields set by main are used as they are.
					ed_type 			= args[0].trim();
					policy_name 		= args[1].trim();
					enc_path 			= args[2].trim();

					//	Optional 인자가 없어도 실패하지 않도록 Exception 처리
					try { if( !"".equals(args[3].trim()))	dec_path 			= args[3].trim(); System.out.println("\n @ exec() : dec_path ==> " + dec_path); }				catch(Exception err) { }
					// Each optional argument has its own try, so a missing index throws
					// ArrayIndexOutOfBoundsException and only skips that field; blank values keep
					// the field's current value.
					try { if( !"".equals(args[4].trim()))	enc_exclude_path 	= args[4].trim(); System.out.println("\n @ exec() : enc_exclude_path ==> " + enc_exclude_path); }	catch(Exception err) { }
					try { if( !"".equals(args[5].trim()))	include_name 		= args[5].trim(); System.out.println("\n @ exec() : include_name ==> " + include_name); }			catch(Exception err) { }
					try { if( !"".equals(args[6].trim()))	exclude_name 		= args[6].trim(); System.out.println("\n @ exec() : exclude_name ==> " + exclude_name); }			catch(Exception err) { }
					// A non-numeric start_seq or end_seq throws NumberFormatException in its own
					// try, so the field keeps its value, 0 unless already set.
					try { if( !"".equals(args[7].trim()))	start_seq 			= Integer.parseInt( args[7].trim() ); System.out.println("\n @ exec() : start_seq ==> " + start_seq); }	catch(Exception err) { }
					try { if( !"".equals(args[8].trim()))	end_seq 			= Integer.parseInt( args[8].trim() ); System.out.println("\n @ exec() : end_seq ==> " + end_seq); }	catch(Exception err) { }
					try { if( !"".equals(args[9].trim()))	exe_id				= args[9].trim(); System.out.println("\n @ exec() : exe_id ==> " + exe_id); }							catch(Exception err) {  }

					sb.append("\n @ exec() : ed_type ==> ").append(ed_type);
					sb.append("\n @ exec() : policy_name ==> ").append(policy_name);
					sb.append("\n @ exec() : enc_path ==> ").append(enc_path);
					sb.append("\n @ exec() : dec_path ==> ").append(dec_path);
					sb.append("\n @ exec() : enc_exclude_path ==> ").append(enc_exclude_path);
					sb.append("\n @ exec() : include_name ==> ").append(include_name);
					sb.append("\n @ exec() : exclude_name ==> ").append(exclude_name);
					sb.append("\n @ exec() : start_seq ==> ").append(start_seq);
					sb.append("\n @ exec() : end_seq ==> ").append(end_seq);
					sb.append("\n @ exec() : exe_id ==> ").append(exe_id);
				}

				//	1. safeDB Login
				if(safedb == null)	safedb = SimpleSafeDB.getInstance();
				// A failed login ends the loop at once, skipping the END line and the repeat
				// logic; the report built so far is printed after the loop.
				if(!safedb.login()){
					sb.append("\n @ FAIL !!! SDK Login Fail !!! ");
					break;
				}

				// 설정 정보에서 OS 계정 체크 여부 조회
				osAccountCheck = SafeDBConfigManager.getInstance(safedb).getConfigInfo().get_osAccountCheck();
				// The config value is read again on every pass, before find_Policy uses it to
				// decide whether the policy key must match the account.
				System.out.println("\n @ osAccountCheck ==> " + osAccountCheck);

				// The JVM's user.name is the account compared with the part of the policy key
				// after ":::" when the check is on.
				String os_Account = System.getProperty("user.name");
				System.out.println("\n @ os_Account ==> " + os_Account);

				// 2. 정책 확인 후 암호화 or 복호화 
				if(find_Policy(policy_name, os_Account))
				{
					//	암호화
					if("E".equalsIgnoreCase(ed_type))	
					{
						file_encrypts();
					}
					//	복호화
					else if("D".equalsIgnoreCase(ed_type))	
					{
						file_decrypts();
					}
					//	암호화 + 복호화
					else if("ED".equalsIgnoreCase(ed_type))			
					{
						// In ED mode encryption runs before decryption, and both read the same
						// static path fields, including any dec_path that file_encrypts filled in.
						file_encrypts();
						file_decrypts();
					}
					else
					{
						// An unknown ed_type fails only after the policy lookup succeeded; no file
						// method is called.
						sb.append("\n @ FAIL !!! ed_type must be E or D or ED !!! ");	
					}
					// SUCCESS is added for any valid ed_type, because file_encrypts and
					// file_decrypts handle SDK exceptions themselves and do not pass them back
					// here.
					if("E".equalsIgnoreCase(ed_type) || "D".equalsIgnoreCase(ed_type) || "ED".equalsIgnoreCase(ed_type))	sb.append("\n @ SUCCESS !!! ");
				}
				else
				{
					// Any ed_type other than E or ED, including an invalid one, is reported as
					// Decryption in this message.
					String operation = ed_type.equalsIgnoreCase("E") ? "Encryption" : ed_type.equalsIgnoreCase("ED") ? "Encryption + Decryption" : "Decryption";
					sb.append("\n @ FAIL !!! [ OS Account : ").append(os_Account).append(" ] ");
					sb.append(operation).append(" Fail. ");
					sb.append("Can not find Policy or No Authority ::: Policy Name : ").append(policy_name);

					if(log4j2) {
						((org.apache.logging.log4j.Logger)logger).error(new StringBuffer("[ OS Account : ").append(os_Account).append(" ] ").append(operation).append(" Fail !!! ").append("Can not find Policy or No Authority ::: Policy Name : ").append(policy_name).toString());
					}else {
						((Logger)logger).error(new StringBuffer("[ OS Account : ").append(os_Account).append(" ] ").append(operation).append(" Fail !!! ").append("Can not find Policy or No Authority ::: Policy Name : ").append(policy_name).toString());
					}	
				}

			}
			catch(Exception e)
			{
				// Exceptions from login, config lookup or policy lookup end up here; the loop
				// still goes on to the END line and the repeat check.
				sb.append("\n @ FAIL !!! In processing FileEncDec.java occured Exception : ");
				if(log4j2) {
					((org.apache.logging.log4j.Logger)logger).error(LogUtil.printLog(e));
				}else {
					((Logger)logger).error(LogUtil.printLog(e));
				}	
				e.printStackTrace();
			}

			// The report is written to stdout and to the debug log before seq is increased.
			sb.append("\n @ FileEncDec : END !!! repeat count : ").append(seq);

			System.out.println(sb.toString());
			if(log4j2) {
				((org.apache.logging.log4j.Logger)logger).debug(sb.toString());
			}else {
				((Logger)logger).debug(sb.toString());
			}	
			seq++;
			// Clearing here leaves sb empty, so the print after the loop shows output only when
			// the loop ended by the login-failure break.
			sb.delete(0, sb.length());

			// 반복수행 체크 
			if(rpt_cnt == 0 || seq <= rpt_cnt) 
			{
				//	세팅된 시간만큼 Sleep 걸고 반복 수행 
				try 
				{
					// period is in minutes; with period 1 the wait is 1000 * 60 * 1 = 60000 ms.
					Thread.sleep(1000 * 60 * period);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				// With rpt_cnt at -1, seq is 2 after the first pass and 2 <= -1 is false, so the
				// run stops after one pass; rpt_cnt 3 would allow passes 1 to 3.
				System.out.println("\n\n @@@@@@@@@@@@@@ Counter reached limit. FINISH !!! @@@@@@@@@@@@@@ \n\n ");
				break;
			}

		}

		//	수행 결과 출력
		if(sb.length() > 0)	System.out.println(sb.toString());

	}

	/**
	 * <pre>
	 * SafeDB Config 정보에서 사용자 정책 검색 후 user_name, table, column 설정
	 * </pre>
	 * @param policy_name
	 * @param os_Account
	 * @return 정책을 찾았으면 true
	 */
	public boolean find_Policy(String policy_name, String os_Account)
	{
		// Stays false when the policy map is null or no key matches, which exec reports as missing
		// policy or no authority.
		boolean result = false;

		// Keys have the form policy_name + ":::" + account, and each value is a String array of
		// user name, table and column.
		Map cryptoUniqueIdMap = safedb.getSafeDBConfigMgr().getCryptoUniqueIdMap();

		if(cryptoUniqueIdMap != null)
		{
			// The account is compared only when the config flag is Y and there is an account to
			// compare with.
			boolean os_user_check = false;
			if("Y".equalsIgnoreCase(osAccountCheck))
			{
				// With the check on, an empty OS user name falls back to exe_id; if exe_id is also
				// empty, os_user_check stays false and the first key for the policy is accepted.
				if(os_Account == null || os_Account.equals(""))
				{
					// Execution ID 가 있으면 Execution ID 를 OS Account 로 대입한다.
					if(!"".equals(exe_id))
					{
						os_Account = exe_id;
						os_user_check = true;
					}
				}
				else
				{
					os_user_check = true;
				}
			}

			// Iteration stops at the first accepted key.
			Set key = cryptoUniqueIdMap.keySet();
			// The first key in the map's iteration order that starts with policy_name + ":::" wins.
			// Without the account check, the account part of the key is ignored.
			for (Iterator iterator = key.iterator(); iterator.hasNext();)
			{
				String keyName = (String) iterator.next();

				//	policy_name과 일치하는 정책 찾기 
				if(keyName.startsWith(policy_name + ":::"))
				{
					if(!os_user_check)		// OS 계정 체크 없음
					{
						String tempStr[] 	= null;
						tempStr 			= (String[]) cryptoUniqueIdMap.get(keyName);
						// The array indexes are fixed: 0 is the user name, 1 the table, 2 the
						// column; a shorter array throws ArrayIndexOutOfBoundsException, which
						// exec's catch handles.
						user_name 			= tempStr[0];
						table 				= tempStr[1];
						column 				= tempStr[2];

						System.out.println("\n @ find_Policy() : user_name ==> " + user_name);
						System.out.println(" @ find_Policy() : table ==> " + table);
						System.out.println(" @ find_Policy() : column ==> " + column);
						result 				= true;
						break;
					}
					else				// OS 계정 체크
					{
						//	policy_name과 일치하는 정책 찾기 
						if(keyName.indexOf(policy_name + ":::") >= 0)
						{
							//	policy_name + ":::" 뒤의 OS Account 를 추출하여 비교
							String policy_user_id = keyName.substring(policy_name.length() + 3);

							System.out.println("\n @ policy_user_id ==> " + policy_user_id);
							// The account is what follows the prefix: for policy P1 and key
							// "P1:::batch", substring(2 + 3) gives "batch", and the comparison is
							// exact and case-sensitive.
							if(policy_user_id.equals(os_Account))
							{
								// Only a key whose account matches fills the policy fields; keys
								// for the same policy with other accounts are skipped and the loop
								// continues.
								String tempStr[] 	= (String[]) cryptoUniqueIdMap.get(keyName);
								user_name 			= tempStr[0];
								table 				= tempStr[1];
								column 				= tempStr[2];

								System.out.println("\n @ find_Policy() : user_name ==> " + user_name);
								System.out.println(" @ find_Policy() : table ==> " + table);
								System.out.println(" @ find_Policy() : column ==> " + column);
								result 				= true;
								break;
							}
						}
					}
				}
			}
		}

		// On true, user_name, table and column hold the matched entry; on false they keep whatever
		// they held before.
		return result;
	}

	/**
	 * <pre>
	 * 단식 파일 암호화 
	 * </pre>
	 */
	public void file_encrypt()
	{
		// Encrypts the single file at enc_path with the current policy fields; the SDK result is
		// only printed and exceptions are printed, not passed on.
		System.out.println("\n ================ FILE Encryption START !!! ============================ \n");
		System.out.println(" @ file_path for ENC : " + enc_path);

		StopWatch sw = new StopWatch ();
		sw.start();

		String result;
		try
		{
			// result is local and used only for the print below.
			result = safedb.encryptFile(user_name, table, column, enc_path);
			System.out.println(" result ==> " + result);
		}
		catch(SafeDBSDKException e)
		{
			e.printStackTrace();
		}

		sw.stop();
		System.out.println("\n ================ FILE Encryption END !!! Total : " + sw.getTime() + " ms ============== \n");

	}

	/**
	 * <pre>
	 * 단식 파일 복호화 
	 * </pre>
	 */
	public void file_decrypt()
	{
		System.out.println("\n ================ FILE Decryption START !!! ============================ \n");
		// Decrypts the single file at enc_path, the same source path that file_encrypt uses.
		System.out.println(" @ file_path for DEC : " + enc_path);

		StopWatch sw = new StopWatch ();
		sw.start();

		String result;
		try
		{
			result = safedb.decryptFile(user_name, table, column, enc_path);
			System.out.println(" result ==> " + result);
		}
		catch(SafeDBSDKException e)
		{
			e.printStackTrace();
		}

		sw.stop();
		System.out.println("\n ================ FILE Decryption END !!! Total : " + sw.getTime() + " ms ============== \n");

	}

	/**
	 * <pre>
	 * 복식 파일 암호화 
	 * </pre>
	 */
	public void file_encrypts()
	{
		// 결과 경로가 없으면 원본 경로에 암호화
		if("".equals(dec_path))
		{
			// An empty dec_path makes the output directory the same as the source; because
			// dec_path is static, a following file_decrypts in ED mode also gets enc_path as its
			// output.
			dec_path = enc_path;
		}

		//	수행 로깅 
		if(log4j2) {
			((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("FILE Encryption START !!! [ ").append(policy_name).append(" : ").append(user_name).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] [ org_path : ").append(enc_path).append(" ] [ enc_path : ").append(dec_path).append(" ] [ enc_exclude_path : ").append(enc_exclude_path).append(" ]").toString());
		}else {
			((Logger)logger).info(new StringBuffer("FILE Encryption START !!! [ ").append(policy_name).append(" : ").append(user_name).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] [ org_path : ").append(enc_path).append(" ] [ enc_path : ").append(dec_path).append(" ] [ enc_exclude_path : ").append(enc_exclude_path).append(" ]").toString());
		}	

		System.out.println("\n ================ FILE Encryption START !!! ============================ \n");
		System.out.println(" @ ORG file_path for ENC : " + enc_path);
		System.out.println(" @ ENC file_path for ENC : " + dec_path);
		System.out.println(" @ file_path for Exclude ENC : " + enc_exclude_path);

		StopWatch sw = new StopWatch ();
		sw.start();

		try
		{
			// The SDK walks enc_path and writes results under dec_path, applying the exclude path,
			// the include and exclude name patterns, exe_id and the sequence range.
			Map result = safedb.encryptFiles(user_name, table, column, enc_path, dec_path, enc_exclude_path, include_name, exclude_name, exe_id, start_seq, end_seq);

			// A null map is reported as no file to encrypt; a non-null map is not examined
			// further.
			if(result == null)	System.out.println("\n @ There is no file for Encryption !!! ");
		}
		catch(SafeDBSDKException e)
		{
			// The exception is printed and logged here and not rethrown, so exec still marks the
			// pass as SUCCESS.
			e.printStackTrace();
			System.out.println(e);
			if(log4j2) {
				((org.apache.logging.log4j.Logger)logger).error(LogUtil.printLog(e));
			}else {
				((Logger)logger).error(LogUtil.printLog(e));
			}
		}

		// The stopwatch covers only the SDK call and its handling, not the START logging.
		sw.stop();
		System.out.println("\n ================ FILE Encryption END !!! Total : " + sw.getTime() + " ms ============== \n");

		//	수행 로깅 
		if(log4j2) {
			((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("FILE Encryption FINISH !!! [ ").append(policy_name).append(" : ").append(user_name).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] [ org_path : ").append(enc_path).append(" ] [ enc_path : ").append(dec_path).append(" ] [ enc_exclude_path : ").append(enc_exclude_path).append(" ] ::: ").append(sw.getTime()).append(" ms").toString());
		}else {
			((Logger)logger).info(new StringBuffer("FILE Encryption FINISH !!! [ ").append(policy_name).append(" : ").append(user_name).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] [ org_path : ").append(enc_path).append(" ] [ enc_path : ").append(dec_path).append(" ] [ enc_exclude_path : ").append(enc_exclude_path).append(" ] ::: ").append(sw.getTime()).append(" ms").toString());
		}

	}

	/**
	 * <pre>
	 * 복식 파일 복호화 
	 * </pre>
	 */
	public void file_decrypts()
	{
		//수행 로깅 
		if(log4j2) {
			((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("FILE Decryption START !!! [ ").append(policy_name).append(" : ").append(user_name).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] [ enc_path : ").append(enc_path).append(" ] [ dec_path : ").append(dec_path).append(" ] [ enc_exclude_path : ").append(enc_exclude_path).append(" ]").toString());
		}else {
			((Logger)logger).info(new StringBuffer("FILE Decryption START !!! [ ").append(policy_name).append(" : ").append(user_name).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] [ enc_path : ").append(enc_path).append(" ] [ dec_path : ").append(dec_path).append(" ] [ enc_exclude_path : ").append(enc_exclude_path).append(" ]").toString());
		}	

		System.out.println("\n ================ FILE Decryption START !!! ============================ \n");
		System.out.println(" @ file_path for DEC : " + enc_path);
		System.out.println(" @ dec_path for DEC : " + dec_path);
		System.out.println(" @ file_path for Exclude ENC : " + enc_exclude_path);

		StopWatch sw = new StopWatch ();
		sw.start();

		try
		{
			// Unlike file_encrypts, an empty dec_path is passed to the SDK as it is; emp_no is
			// passed only here.
			Map result = safedb.decryptFiles(user_name, table, column, enc_path, dec_path, enc_exclude_path, include_name, exclude_name, exe_id, emp_no, start_seq, end_seq);

			// A null result is both printed and logged at info level.
			if(result == null)	
			{
				System.out.println("\n @ There is no file for Decryption !!! ");
				if(log4j2) {
					((org.apache.logging.log4j.Logger)logger).info("There is no file for Decryption !!!");
				}else {
					((Logger)logger).info("There is no file for Decryption !!!");
				}	
			}
		}
		catch(SafeDBSDKException e)
		{
			// Handled the same way as in file_encrypts: logged, not rethrown.
			e.printStackTrace();
			System.out.println(e);
			if(log4j2) {
				((org.apache.logging.log4j.Logger)logger).error(LogUtil.printLog(e));
			}else {
				((Logger)logger).error(LogUtil.printLog(e));
			}
		}

		sw.stop();
		System.out.println("\n ================ FILE Decryption END !!! Total : " + sw.getTime() + " ms ============== \n");

		//	수행 로깅 
		if(log4j2) {
			((org.apache.logging.log4j.Logger)logger).info(new StringBuffer("FILE Decryption FINISH !!! [ ").append(policy_name).append(" : ").append(user_name).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] [ enc_path : ").append(enc_path).append(" ] [ dec_path : ").append(dec_path).append(" ] [ enc_exclude_path : ").append(enc_exclude_path).append(" ] ::: ").append(sw.getTime()).append(" ms").toString());
		}else {
			((Logger)logger).info(new StringBuffer("FILE Decryption FINISH !!! [ ").append(policy_name).append(" : ").append(user_name).append(", ").append(table).append(", ").append(column).append(", ").append(exe_id).append(" ] [ enc_path : ").append(enc_path).append(" ] [ dec_path : ").append(dec_path).append(" ] [ enc_exclude_path : ").append(enc_exclude_path).append(" ] ::: ").append(sw.getTime()).append(" ms").toString());
		}
	}

	/**
	 * <pre>
	 * Main
	 * </pre>
	 * 
	 * @param args
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void main(String args[]) 
			throws Exception 
	{			
		// Must run before any logging, because all the log calls below cast logger according to
		// the flag set_logger sets.
		set_logger();

		try 
		{
			//	1. Startup 파라미터로 받기 : 경로를 argument로 받는다. 
			if(args != null && args.length > 0)
			{
				// OK ends up as the result for the last argument checked, or false at the first
				// unbracketed path or name argument.
				boolean OK = false;
				System.out.println("\n @ FileEncDec : args.length ==> " + args.length);
				// Arguments beyond the ten parameter names are not checked or listed here.
				for(int i = 0; i < args.length && i < param_name.length; i++)
				{
					System.out.println(param_name[i] + " ==> " + args[i]);

					// 경로 및 파일 이름 인자는 '[' 로 시작하고 ']' 로 끝나야 하며, 괄호는 제거한다.
		        	if(i >= 2 && i <= 6)
		        	{
			        	// Indexes 2 to 6 are the path and name arguments; a blank one is accepted
			        	// without brackets.
			        	if(args[i] == null || "".equals(args[i].trim()))
			        	{
			        		OK = true;
			        	}
			        	else
			        	{
			        		if(args[i].startsWith("[") && args[i].endsWith("]"))
			        		{
			        			OK = true;
				        		// Every bracket in the argument is removed, not only the outer
				        		// pair: "[D:\temp\ORG_Dir]" becomes D:\temp\ORG_Dir, and "[]"
				        		// becomes empty, which exec treats as not given.
				        		String temp = (args[i].replaceAll("\\[", "")).replaceAll("\\]", "");
			        			args[i] = temp;
			        		}
			        		else
			        		{
			        			// The first argument without surrounding brackets stops the check,
			        			// so later arguments stay as they are and the run fails with the
			        			// bracket error.
			        			OK = false;
			        			break;
			        		}
			        	}
		        	}
		        	else
		        	{
		        		OK = true;
		        	}
					
				}

				// Indexes 0, 1 and 7 to 9 are not bracket-checked, and args[0] is read even when
				// only one argument was given.
				if(OK)
				{
					// From the command line, only E or ED with at least three arguments or D with at
					// least four goes on to exec. Anything else prints the usage text.
					if( ("E".equalsIgnoreCase(args[0].trim()) && args.length >= 3) || ("ED".equalsIgnoreCase(args[0].trim()) && args.length >= 3) || ("D".equalsIgnoreCase(args[0].trim()) && args.length >= 4) ) 
					{
						
						if(log4j2) {
							((org.apache.logging.log4j.Logger)logger).info("START !!! ");
						}else {
							((Logger)logger).info("START !!! ");
						}	
						// The arguments are passed to exec with the brackets already stripped, and
						// exec copies them into the static fields.
						FileEncDec sdk = new FileEncDec();
						sdk.exec(args);
						if(log4j2) {
							((org.apache.logging.log4j.Logger)logger).info("END !!! ");
						}else {
							((Logger)logger).info("END !!! ");
						}	
					}
					else
					{
						// This usage text is also printed for D with only three arguments and for
						// any ed_type other than E, D or ED.
						System.out.println("\n Parameters are wrong. At least three arguments are required. Startup FAIL !!! ");
						System.out.println(" If there are spaces in the path, you must enclose the path with \". ");
						System.out.println(" Usage : startup.bat {'E' or 'D' or 'ED'} {name of encryption policy} {\"[absolute path of encryption directory]\"} {\"[absolute path of decryption directory]\"} {\"[absolute path of encryption exclude directorys]\"} {\"[apply files name]\"} {\"[exclude files name]\"}");
						System.out.println(" (ex) startup.bat E policy_name \"[D:\\temp\\ORG_Dir]\" ");
						System.out.println(" (ex) startup.bat E policy_name \"[D:\\temp\\ORG_Dir]\" \"[D:\\temp\\ENC_Dir]\" \"[]\" \"[.;]\" \"[*.bak;]\" ");
						System.out.println(" (ex) startup.bat D policy_name \"[D:\\temp\\ENC_Dir]\" \"[D:\\temp\\DEC_Dir]\" ");
						System.out.println(" (ex) startup.sh E policy_name \"[/home/temp/ORG_Dir]\" ");
						System.out.println(" (ex) startup.sh E policy_name \"[/home/temp/ORG_Dir]\" \"[/home/temp/ENC_Dir]\" \"[]\" \"[.;]\" \"[*.bak;]\" ");
						System.out.println(" (ex) startup.sh D policy_name \"[/home/temp/ENC_Dir]\" \"[/home/temp/DEC_Dir]\" ");				
					}
				}
				else
				{
					// Shown when a path or name argument in positions 2 to 6 lacks brackets.
					System.out.println("\n @ Parameter Error : Path and files name are must starts with '[' and ends with ']' ");
					System.out.println(" If there are spaces in the path or files name, you must enclose with \". ");

					if(log4j2) {
						((org.apache.logging.log4j.Logger)logger).error("Parameter Error : Path Info. must starts with '[' and ends with ']' ");
					}else {
						((Logger)logger).error("Parameter Error : Path Info. must starts with '[' and ends with ']' ");
					}
				}
			}
			else
			{
				//	2. Param Map(표준입력)로 받기 : JSON 형식의 파라미터를 표준입력으로 전달받는다.
				System.out.println("\n @ FileEncDec : Receiving ParameterMap... ");

				// Standard input is read after a one-second wait, and the loop gives up once
				// checkNo passes maxCheckCount.
				int maxCheckCount = 3;		BufferedReader stdin = null;		long wait_time = 1000;
				int checkNo = 0;	String params = null;		boolean checkParam = false;

				// 표준입력을 최대 maxCheckCount 회까지 대기하며 읽는다.
				while(checkParam == false)
		        { 
					try
					{ 
						// If this sleep is interrupted, the catch below adds one to checkNo and
						// the loop tries again.
						Thread.sleep(wait_time);
						
						// checkNo goes up once before the read and again in the catch when the
						// read fails; failures at checkNo 0 and then 2 reach 4, and 4 <= 3 fails,
						// so the loop breaks.
						if(checkParam != true && checkNo <= maxCheckCount)
						{
							// A new reader over System.in is made for each attempt; only the last
							// one is closed after the loop.
							stdin = new BufferedReader(new InputStreamReader(System.in));
							checkNo++;
							
				            if(stdin != null)
				            {
								// Only the chars actually read are kept; empty input leaves params null.
								char[] cbuf = new char[1024];
								StringBuilder input = new StringBuilder();
								// The first read blocks until input or end of stream; end of
								// stream returns -1, so the loop body never runs and params stays
								// null.
								int n = stdin.read(cbuf);
								while(n > 0)
								{
									input.append(cbuf, 0, n);
									// Later reads happen only while ready() reports data already
									// buffered, so input that arrives after a pause is not read.
									n = stdin.ready() ? stdin.read(cbuf) : -1;
								}
								// Empty input gives null, which is reported as null parameters
								// below rather than as a JSON error.
								params  = input.length() > 0 ? input.toString() : null;
	
								checkParam = true;
				            }
							
						}
						else
						{
				        	break;
						}
					}
					catch(Exception bex)
					{ 
						// Counts a failed attempt; the while condition stays true, so the loop
						// retries until the count check breaks it.
						checkNo++;
					}
		        }

				// Only the reader from the last attempt is closed; a close failure is ignored.
				if(stdin != null)
				{
					try{ stdin.close(); }
					catch(IOException e) {}
				}

				// The JSON must be an object whose keys are the entries of param_name; keys are
				// matched ignoring case.
				if(params != null)
				{
					System.out.println("\n @ FileEncDec : param : parameters != null !!! ");
					System.out.println("\n @ FileEncDec : params length ==> " + params.trim().length());

					if(log4j2) {
						((org.apache.logging.log4j.Logger)logger).debug(" @ param : parameters != null !!! ");
					}else {
						((Logger)logger).debug(" @ param : parameters != null !!! ");
					}						

					Map para_map = null;

					try
					{
						// Parse failures throw JSONException, which the catch at the end of this
						// block handles.
						para_map = JsonBuilder.parseJsonStringToMap(params);
						
						if(para_map != null)
						{
							Set key = para_map.keySet();
							for (Iterator iter = key.iterator(); iter.hasNext();)			
							{
								String keyName = (String) iter.next(); 
								String value = "";	

								String temp = "";
								try 
								{
									// A value that is not a String throws ClassCastException,
									// which the empty catch swallows, so that key keeps the value
									// "".
									value = (String)para_map.get(keyName);
									if(value != null)	value = value.trim();
									// All brackets are removed from every value, matching the
									// command-line form: "[/home/temp/ORG_Dir]" becomes
									// /home/temp/ORG_Dir.
									temp = value.replaceAll("\\[", "").replaceAll("\\]", "");
									value = temp;
								} 
								catch(Exception e) {}

								// password 는 로그에 노출하지 않음
								if(keyName.equals("exe_pw"))
								{
									// Both branches print and log the same mask, so the length of
									// exe_pw never shows.
									if(value != null && value.length() >= 3)
									{
										System.out.println(" @ FileEncDec : ParameterMap : " + keyName + " ==> " + "*****");

										if(log4j2) {
											((org.apache.logging.log4j.Logger)logger).debug((new StringBuffer("ParameterMap : ")).append(keyName).append(" ==> ").append("*****").toString());
										}else {
											((Logger)logger).debug((new StringBuffer("ParameterMap : ")).append(keyName).append(" ==> ").append("*****").toString());
										}

									}
									else
									{
										System.out.println(" @ FileEncDec : ParameterMap : " + keyName + " ==> " + "*****");

										if(log4j2) {
											((org.apache.logging.log4j.Logger)logger).debug((new StringBuffer("ParameterMap : ")).append(keyName).append(" ==> ").append("*****").toString());
										}else {
											((Logger)logger).debug((new StringBuffer("ParameterMap : ")).append(keyName).append(" ==> ").append("*****").toString());
										}
									}									
								}
								else
								{
									System.out.println(" @ FileEncDec : ParameterMap : " + keyName + " ==> " + value);

									if(log4j2) {
										((org.apache.logging.log4j.Logger)logger).debug((new StringBuffer("ParameterMap : ")).append(keyName).append(" ==> ").append(value).toString());
									}else {
										((Logger)logger).debug((new StringBuffer("ParameterMap : ")).append(keyName).append(" ==> ").append(value).toString());
									}
								}

								// Finds the key's position in param_name; keys not in the list,
								// such as exe_pw, set no field.
								for(int i = 0; i < param_name.length; i++)
								{
									if(param_name[i].equalsIgnoreCase(keyName))
									{
										switch(i)
										{
										case 0:
											ed_type = value;
											break;
										case 1:
											policy_name = value;
											break;
										case 2:
											enc_path = value;
											break;
										case 3:
											dec_path = value;
											break;
										case 4:
											enc_exclude_path = value;
											break;
										case 5:
											include_name = value;
											break;
										case 6:
											exclude_name = value;
											break;
										case 7:
											// A start_seq or end_seq that is not an integer is
											// logged, and the field keeps its earlier value.
											try { start_seq = Integer.parseInt(value); } catch(Exception e){  if(log4j2) {((org.apache.logging.log4j.Logger)logger).error(LogUtil.printLog(e));}else {((Logger)logger).error(LogUtil.printLog(e));}	  }
											break;
										case 8:
											try { end_seq = Integer.parseInt(value); } catch(Exception e){  if(log4j2) {((org.apache.logging.log4j.Logger)logger).error(LogUtil.printLog(e));}else {((Logger)logger).error(LogUtil.printLog(e));}	 }
											break;
										case 9:
											exe_id = value;
											break;
										}
										// Stops the search after the first matching name.
										break;
									}
								}								
							}

							// Only ed_type, policy_name and enc_path are required here; D without
							// a dec_path is passed on to exec, unlike on the command line.
							if( "".equals(ed_type) || "".equals(policy_name) || "".equals(enc_path) )
							{
								System.out.println("\n @ FAIL !!! Parameters are wrong. parameters ==> ed_type=" + ed_type + ", policy_name=" + policy_name + ", enc_path=" + enc_path);

								if(log4j2) {
									((org.apache.logging.log4j.Logger)logger).error("FAIL !!! Parameters are wrong. parameters ==> ed_type=" + ed_type + ", policy_name=" + policy_name + ", enc_path=" + enc_path);
								}else {
									((Logger)logger).error("FAIL !!! Parameters are wrong. parameters ==> ed_type=" + ed_type + ", policy_name=" + policy_name + ", enc_path=" + enc_path);
								}

							}
							else
							{
								if(log4j2) {
									((org.apache.logging.log4j.Logger)logger).info("START !! ");
								}else {
									((Logger)logger).info("START !! ");
								}
								FileEncDec sdk = new FileEncDec();
								// With null arguments, exec skips positional parsing and uses the
								// static fields set from the JSON.
								sdk.exec(null);
								if(log4j2) {
									((org.apache.logging.log4j.Logger)logger).info("END !! ");
								}else {
									((Logger)logger).info("END !! ");
								}
							}
						}
						else
						{
							// A null map from the parser is logged at debug level, not as an
							// error.
							System.out.println(" @ FAIL !!! ParameterMap is null !!! ");

							if(log4j2) {
								((org.apache.logging.log4j.Logger)logger).debug("FAIL !!! ParameterMap is null !!! ");
							}else {
								((Logger)logger).debug("FAIL !!! ParameterMap is null !!! ");
							}
						}
					}
					catch (JSONException e)
					{
						// Invalid JSON ends the run after printing and logging; exec is not
						// called.
						e.printStackTrace();
						System.out.println(" @ FAIL !!! " + e);

						if(log4j2) {
							((org.apache.logging.log4j.Logger)logger).error(LogUtil.printLog(e));
						}else {
							((Logger)logger).error(LogUtil.printLog(e));
						}
					}

				}					
				else
				{
					// Reached when nothing was read from standard input or every read attempt
					// failed.
					System.out.println(" @ FAIL !!! Parameters are null.");

					if(log4j2) {
						((org.apache.logging.log4j.Logger)logger).error("FAIL !!! Parameters are null.");
					}else {
						((Logger)logger).error("FAIL !!! Parameters are null.");
					}
				}			
			}


		}
		catch(Exception e)
		{
			// Catches any exception from parameter handling or exec that was not handled earlier;
			// main then returns normally.
			e.printStackTrace(); 
			System.out.println(" @ FAIL !!! " + e); 
			if(log4j2) {
				((org.apache.logging.log4j.Logger)logger).error(LogUtil.printLog(e));
			}else {
				((Logger)logger).error(LogUtil.printLog(e));
			}	
		}		
	}

}
