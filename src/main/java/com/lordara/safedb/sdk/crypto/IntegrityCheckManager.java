/*
 * Checks a file against a stored HMAC. compareHMAC picks a target file and its '<codeNum>-bincon'
 * companion in dirPath, then computes an HMAC-SHA256 of the target with a fixed key from the
 * policy constants. It hex-encodes both the new HMAC and the stored bytes and compares the two
 * strings. The config's view setting decides whether progress lines are printed, and any exception
 * is wrapped in SafeDBSDKException.
 */
package com.lordara.safedb.sdk.crypto;

import com.lordara.pki.util.Hex;
import com.lordara.safedb.crypto.SafeDBCrypto;
import com.lordara.safedb.crypto.SafeDBPolicyConstants;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.util.FileUtil;
import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.vo.ConfigInfo;

import java.io.File;
import java.io.IOException;

public class IntegrityCheckManager {
	
	ConfigInfo configInfo = null;
	
	public IntegrityCheckManager(ConfigInfo configInfo) {
		this.configInfo = configInfo;
	}

	/**
	 * 실행 대상 파일의 HMAC 검증
	 * @param codeNum 파일 구분
	 * @param dirPath 검증 대상 파일이 존재하는 경로
	 * @return
	 * @throws SafeDBSDKException
	 */
	public boolean compareHMAC(String codeNum, String dirPath) throws SafeDBSDKException {
		// Only a view setting of Y or y turns on the progress lines; the failure line below is
		// printed whatever the setting.
		boolean print_OK = "Y".equalsIgnoreCase(this.configInfo.getViewConfig());
		boolean result = false;
		try {

			// static value.
			byte[] hmac_key = Hex.parseHexaString(SafeDBPolicyConstants.SafeDB_DRV);
			SafeDBCrypto crypto = new SafeDBCrypto(1);
			String binFilePath = "";
			String hmacFile = "";
			
			// 구분자에 따라 파일 콘텍스트 로드
			if("31".equals(codeNum)) {// SafeDBSDK_version.jar
				File dir = new File(dirPath);
				// A dirPath that is not a readable directory makes listFiles return null, so the
				// loop throws and the caller gets SafeDBSDKException.
				File[] fileList = dir.listFiles();
				
				String fileName = "";
				for(int i=0; i<fileList.length; i++) {
					File file = fileList[i];
					if(file.isFile()) {
						fileName = file.getName();
						if(fileName.startsWith("SafeDBSDK_v") && fileName.endsWith(".jar")) {
							binFilePath = dirPath + File.separator + fileName;
							break;
						}
					} else {
						continue;
					}
				}
				hmacFile = dirPath + File.separator + codeNum +"-bincon";
			} else {// SafeDBMap_config.xml
				binFilePath = dirPath + File.separator + "SafeDBMap_config.xml";
				hmacFile = dirPath + File.separator + codeNum +"-bincon";
			}
			
			if(print_OK) {
				System.out.println("\n @ Target File : "+binFilePath);
				System.out.println(" @ HMAC File : "+hmacFile);
			}
			byte[] file_context = FileUtil.loadFromFile(binFilePath);
			
			// 신규 생성 HMAC 값.
			byte[] hmac_value = crypto.hmac("HMACwithSHA256", hmac_key, file_context);
			String new_hash = Hex.dumpHex(hmac_value); 
			// Only the first 32 hex characters are printed, so a 64-character SHA-256 hex string
			// shows as its first half plus '...'.
			if(new_hash != null && new_hash.length() > 32) {
				if(print_OK)
					System.out.println("\n @ NEW HMAC VALUE : "+new_hash.substring(0, 32)+"...");
			} else {
				if(print_OK)
					System.out.println("\n @ NEW HMAC VALUE : "+new_hash);
			}
			
			// 원본 HMAC 값.
			byte[] org_value = FileUtil.loadFromFile(hmacFile);
			// The stored file is dumped with the same hex routine, so it must hold the raw HMAC
			// bytes for the strings below to match.
			String org_hash = Hex.dumpHex(org_value);
			if(org_value != null && org_hash.length() > 32) {
				if(print_OK)
					System.out.println(" @ ORG HMAC VALUE : "+org_hash.substring(0, 32)+"...");
			} else {
				if(print_OK)
					System.out.println(" @ ORG HMAC VALUE : "+org_hash);
			}

			// Success is an exact match of the two hex strings; any difference, including a
			// different length, returns false.
			if(new_hash.equals(org_hash)) {
				result = true;
				if(print_OK)
					System.out.println("\n @ Integrity Check Success ! : "+binFilePath);

			} else {
				System.out.println("\n @ Integrity Check Fail !!! : "+binFilePath);
			}

			return result;

		} catch(IOException e) {
			throw new SafeDBSDKException(e);
		} catch(SafeDBCryptoException e) {
			throw new SafeDBSDKException(e);
		} catch(Exception e) {
			throw new SafeDBSDKException(e);
		}
	}
}
