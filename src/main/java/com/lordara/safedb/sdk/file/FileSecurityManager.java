/*
 * Provides file encryption and decryption steps on top of a SafeDBCrypto. getCipherVo builds the
 * cipher settings from the caller's key material, and getCipher, getEncResult and getDecResult run
 * the transform. The delRename methods give the processed output its final path, and getTempExt
 * supplies the '_enc' or '_dec' suffix they look for. existEncFile and existDecFile build target
 * paths the same way and return one only if a file already exists there, otherwise an empty
 * string. Paths depend on two config flags: decDirStructure mirrors the source tree under the
 * target folder, and decNameHash gives decrypted files hashed names.
 */
package com.lordara.safedb.sdk.file;

import com.lordara.cryptox.Cipher;
import com.lordara.safedb.core.CodeConstants;
import com.lordara.safedb.crypto.SafeDBCrypto;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.sphere.HashSphere;
import com.lordara.safedb.crypto.sphere.Sha256HashSphere;
import com.lordara.safedb.crypto.util.SafeDBEncodingUtil;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;
import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;
import com.lordara.safedb.sdk.util.CryptoUtil;
import com.lordara.safedb.sdk.vo.AuthInfo;
import com.lordara.safedb.sdk.vo.KeyIvInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class FileSecurityManager {
	
	private SafeDBCrypto crypto;
	
	public FileSecurityManager(SafeDBCrypto crypto) {
		this.crypto = crypto;
	}
	
	/**
	 * SafeDBCipherVo 생성
	 * @param type
	 * @param safedbConfigManager
	 * @param keyMap
	 * @param authorityInfo
	 * @param table
	 * @param column
	 * @param algorithmName
	 * @param algorithmMode
	 * @param algorithmPadding
	 * @return
	 */
	public SafeDBCipherVo getCipherVo(String type, SafeDBConfigManager safedbConfigManager, HashMap keyMap, AuthInfo authorityInfo, String table, String column, String algorithmName, String algorithmMode, String algorithmPadding) throws SafeDBSDKException {
		String keyOption = safedbConfigManager.getConfigInfo().getKeyXor();
		byte[] algorithmKey = null;
		byte[] algorithmIv = null;
		// Encryption takes the key and IV straight from authorityInfo. Any other type reads the
		// key map entry for the highest key sequence, e.g. a max sequence of 3 reads entry "3".
		if (type.equals(CodeConstants.ENCRYPT_HISTORY_TYPE_ENC)) {
			algorithmKey = authorityInfo.getAlgorithmKey();	
			algorithmIv = authorityInfo.getAlgorithmIV();
		} else {
			// the file carries no key sequence: it is decrypted with the key it was encrypted with, the current one
			int uKeyInt = authorityInfo.getMaxUseq();
			KeyIvInfo keyinfo = authorityInfo.getKeyMap(Integer.toString(uKeyInt));
			algorithmKey = keyinfo.getuKey(); 
			algorithmIv = keyinfo.getuIv();
		}
		// Key and IV are each unwrapped by keyDecrypt according to the KeyXor setting before the
		// settings object is built from them.
		algorithmKey = keyDecrypt(keyOption, algorithmKey, safedbConfigManager, keyMap);
		algorithmIv = keyDecrypt(keyOption, algorithmIv, safedbConfigManager, keyMap);

		SafeDBCipherVo cipherInfo = new SafeDBCipherVo(table, column, algorithmName, algorithmMode, algorithmPadding, algorithmKey, algorithmIv);
		return cipherInfo;
	}
	
	/**
	 * 파일 암복호화 수행 시 임시 파일 확장자 return
	 * @param type
	 * @return
	 */
	public String getTempExt(String type) {
		return type.equals(CodeConstants.ENCRYPT_HISTORY_TYPE_ENC)?"_enc":"_dec";
	}
	
	/**
	 * 파일 암복호화 수행 시 Cipher 생성
	 * @param type
	 * @param cipherInfo
	 * @return
	 */
	public Cipher getCipher(String type, SafeDBCipherVo cipherInfo) throws SafeDBCryptoException {
		// Any type other than the encrypt constant gets a decrypt cipher, so a misspelled type
		// silently decrypts.
		return type.equals(CodeConstants.ENCRYPT_HISTORY_TYPE_ENC)?crypto.getEncCipher(cipherInfo):crypto.getDecCipher(cipherInfo);
	}
	
	/**
	 * 파일 암호화 수행
	 * @param cipher
	 * @param cipherInfo
	 * @param execBytes
	 * @return
	 */
	public byte[] getEncResult(Cipher cipher, SafeDBCipherVo cipherInfo, byte[] execBytes) throws SafeDBCryptoException{		
		byte[] returnBytes = null;
		// A ready cipher is used when one is given; with null the work is done from cipherInfo
		// alone.
		if (cipher != null) {
			returnBytes = crypto.encrypt(cipher, execBytes);
		} else {
			returnBytes = crypto.encrypt(cipherInfo, execBytes);
		}
		return returnBytes;
	}
	
	/**
	 * Decryption counterpart of getEncResult: it uses the given cipher if not null, otherwise
	 * cipherInfo.
	 */
	public byte[] getDecResult(Cipher cipher, SafeDBCipherVo cipherInfo, byte[] execBytes) throws SafeDBCryptoException{
		byte[] returnBytes = null;
		if (cipher != null) {
			returnBytes = crypto.decrypt(cipher, execBytes);
			
		} else {
			returnBytes = crypto.decrypt(cipherInfo, execBytes);
		}
		return returnBytes;
	}
	
	/**
	 * 평문 파일 삭제 및 임시 암/복호화 파일명을 정상화 
	 * @param plain_file
	 * @param enc_file
	 * @param filepath
	 * @return
	 */
	public String enc_delRename(File plain_file, File enc_file, String filepath) throws SafeDBSDKException{
		String result = "";
		boolean result1 = false;
		boolean result2 = false;
		// Both steps run even if the delete fails. SUCC needs both the delete of the plain file
		// and the rename to filepath to succeed, so a FAIL can still leave the renamed file in
		// place.
		result1 = plain_file.delete();
		System.out.println("\n @ plain_file.delete() ==> "+result1);
		result2 = enc_file.renameTo(new File(filepath));
		System.out.println("\n @ enc_file.renameTo() ==> "+result2);
		if(result1 && result2){
			result = "SUCC";
		}else{
			result = "FAIL";
		}
		return result;
	}
	
	/**
	 * 임시 암호화 파일을 암호화 경로의 정상 파일명으로 변경
	 * @param plain_file
	 * @param enc_file
	 * @param filepath
	 * @param org_path
	 * @param enc_path
	 * @param safedbConfigManager
	 * @return
	 */
	public String enc_delRename(File plain_file, File enc_file, String filepath,
			String org_path, String enc_path, SafeDBConfigManager safedbConfigManager) throws SafeDBSDKException{
		String result = "";
		String encryptedFileName = null;
		String postfix = "";
		File resultEnc = null;
		
		// An empty enc_path skips folder creation. mkdir creates only the last folder level, so a
		// missing parent leaves the folder absent.
		if(!"".equals(enc_path)) {
			File encryptedFolder = new File(enc_path);
			if(!encryptedFolder.exists()) {
				encryptedFolder.mkdir();
			}
		}
		if(filepath.indexOf(".") > 0) {
			postfix = filepath.substring(filepath.lastIndexOf("."));
		}
		// With directory structure on, the target keeps the file's position under org_path with
		// the org_path part swapped for enc_path. Equal folders make the target the source path
		// itself.
		if("Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decDirStructure())){
			if(org_path.equals(enc_path)) {
				result = filepath;
				resultEnc = new File(filepath);
				System.out.println("\n @ enc_delRename() ::: resultEnc 0 ==> "+resultEnc.getAbsolutePath());
			} else {
				String temp_path = "";
				String org_dir = org_path;
				// org_dir is matched literally and enc_path is put in literally; all three are
				// first turned into '/'.
				filepath = filepath.replaceAll("\\\\", "/");
				org_dir = org_dir.replaceAll("\\\\", "/");
				enc_path = enc_path.replaceAll("\\\\", "/");
				// Example: org_path C:\data, enc_path D:\enc and filepath C:\data\a\b.txt become
				// C:/data/a/b.txt, then D:/enc/a/b.txt, then D:\enc\a\b.txt on Windows. replaceAll
				// swaps every occurrence, not only the leading one.
				temp_path = filepath.replaceAll(Pattern.quote(org_dir), Matcher.quoteReplacement(enc_path));
				
				String separator = File.separator;
				// The separator is used as a replacement string, where a lone backslash is an
				// escape, so on Windows it is doubled to produce one backslash.
				if(separator.equals("\\")) separator = separator + separator; // \\
				
				temp_path = temp_path.replaceAll("/", separator);
				result = temp_path;
				resultEnc = new File(temp_path);
				System.out.println("\n @ enc_delRename() ::: resultEnc 1 ==> "+resultEnc.getAbsolutePath());
			}
		} else {
			try	{
				encryptedFileName = plain_file.getName();
			}
			catch(Exception e)
			{
				throw new SafeDBSDKException(e);
			}
			// Without structure, enc_path is joined directly to the plain file's name, so it must
			// end with a separator: D:\enc\ plus b.txt gives D:\enc\b.txt.
			result = enc_path + encryptedFileName;
			resultEnc = new File(result);
			System.out.println("\n @ enc_delRename() ::: resultEnc 3 ==> "+resultEnc.getAbsolutePath());
		}
		
		boolean  OK = false;
		boolean check = false;
		// An existing target is deleted before the rename, and a failed delete aborts with an
		// exception. After that the result is SUCC only when renameTo succeeds.
		if(resultEnc.exists()) {
			check = resultEnc.delete();
			if(!check) {
				System.out.println("\n @ enc_delRename() ::: resultEnc.exists() !!! "+"resultEnc.delete() : check ==> "+check);
				throw new SafeDBSDKException("@ enc_delRename() ::: Failed to delete existing encrypted file !!! ");
			}
			check = enc_file.renameTo(resultEnc);
			System.out.println("\n @ enc_delRename() ::: resultEnc.exists() !!! "+"enc_file.renameTo(resultEnc) : check ==> "+check);
			OK = check;
			
		} else {
			check = enc_file.renameTo(resultEnc);
			System.out.println("\n @ enc_delRename() ::: enc_file.renameTo() : check ==> "+check);
			// When the rename fails under directory structure, commons-io moves enc_file into the
			// target's parent, creating that folder, and keeps the file's own name. A file named
			// target plus '_enc' is then renamed to the target if present.
			if(!check && "Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decDirStructure())) {
				
				try {
					String file_name = resultEnc.getName();
					// replaceAll with the quoted file name removes every occurrence,
					// leaving the parent directory.
					String mv_dir_path = result.replaceAll(Pattern.quote(file_name), "");
					File mv_file = new File(mv_dir_path);
					FileUtils.moveFileToDirectory(enc_file, mv_file, true);
					System.out.println("\n @ enc_delRename() ::: enc_file moveFileToDirectory(mv_dir_path) : check ==> true");

					// 임시 파일 정상 파일로 RENAME
					File temp_enc = new File(result+getTempExt(CodeConstants.ENCRYPT_HISTORY_TYPE_ENC));
					if(temp_enc.exists())
					{
						check = temp_enc.renameTo(resultEnc);
						System.out.println("\n @ enc_delRename() ::: temp_dec.renameTo(org_name) : check ==> "+check);
					}
					
					// OK becomes true once the move succeeds, whether or not the later rename ran
					// or worked. An IOException leaves OK false and gives FAIL.
					OK = true;
					
				} catch(IOException e) {
					e.printStackTrace();
					System.out.println("\n @ enc_delRename() ::: enc_file moveFileToDirectory() : check ==> false");
				}
			} else {
				// Otherwise the result follows the rename.
				OK = check;
			}
		}
		
		if(OK){
			result = "SUCC";
		} else {
			result = "FAIL";
		}
		System.out.println(" @ return result ==> "+result);
		return result;
	}
	
	/**
	 * 임시 복호화 파일을 복호화 경로의 정상 파일명으로 변경
	 * @param enc_file
	 * @param enced_length
	 * @param dec_file
	 * @param filepath
	 * @param enc_path
	 * @param dec_path
	 * @param safedbConfigManager
	 * @param emp_no
	 * @return
	 */
	public String dec_delRename(File enc_file, long enced_length, File dec_file, String filepath,
			String enc_path, String dec_path, SafeDBConfigManager safedbConfigManager, String emp_no) throws SafeDBSDKException{
		String result = "";
		String decryptedFileName = null;
		String postfix = "";
		File resultDec = null;
		
		if(!"".equals(dec_path)) {
			File decryptedFolder = new File(dec_path);
			if(!decryptedFolder.exists()) {
				decryptedFolder.mkdir();
			}
		}
		// The suffix from the last '.' counts only when commons-io sees an extension in the final
		// name segment. 'a/b.txt' gives '.txt', but 'dir.v2/file' gives none.
		if(filepath.indexOf(".") > 0 && FilenameUtils.indexOfExtension(filepath) > 0) {
			postfix = filepath.substring(filepath.lastIndexOf("."));
		}
		
		// Mirrors the encrypted tree into dec_path the same way enc_delRename mirrors org_path
		// into enc_path, with the same equal-folder shortcut.
		if("Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decDirStructure())){
			if(enc_path.equals(dec_path)) {
				result = filepath;
				resultDec = new File(filepath);
				System.out.println("\n @ dec_delRename() ::: resultDec 0 ==> "+resultDec.getAbsolutePath());
			} else {
				String temp_path = "";
				String org_dir = enc_path;
				filepath = filepath.replaceAll("\\\\", "/");
				org_dir = org_dir.replaceAll("\\\\", "/");
				dec_path = dec_path.replaceAll("\\\\", "/");
				temp_path = filepath.replaceAll(Pattern.quote(org_dir), Matcher.quoteReplacement(dec_path));
				
				String separator = File.separator;
				if(separator.equals("\\")) separator = separator + separator; // \\
				
				temp_path = temp_path.replaceAll("/", separator);
				result = temp_path;
				resultDec = new File(temp_path);
				System.out.println("\n @ dec_delRename() ::: resultDec 1 ==> "+resultDec.getAbsolutePath());
			}
		} else {
			try	{
				String finalFileName = "";
				// DEC_FILENAME_HASH : Y
				if("Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decNameHash())) {
					HashSphere hash = new Sha256HashSphere();
					finalFileName = filepath+enced_length;
					decryptedFileName = (emp_no==null?"":emp_no)+ new String(SafeDBEncodingUtil.Base64Encoding(hash.hash(finalFileName.getBytes())));
					decryptedFileName = decryptedFileName.replaceAll("/", "-"); // Base64 결과의 '/'는 경로 구분자이므로 치환
					
				} else {// DEC_FILENAME_HASH : N
					finalFileName = enc_file.getName();
					decryptedFileName = (emp_no==null?"":emp_no)+ finalFileName;
				}
			}
			catch(Exception e)
			{
				throw new SafeDBSDKException(e);
			}
			
			// DEC_FILENAME_HASH : Y
			if("Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decNameHash())) {
				// A hashed name gets the source's extension appended. result stays empty here and
				// is filled in only after a successful rename.
				resultDec = new File(dec_path + decryptedFileName + postfix);
				System.out.println("\n @ dec_delRename() ::: resultDec 2 ==> "+resultDec.getAbsolutePath());
			}
			else {
				// Without hashing, the name is emp_no plus the encrypted file's name, joined to
				// dec_path with nothing between, so dec_path must end with a separator.
				result = dec_path + decryptedFileName;
				resultDec = new File(result);
				System.out.println("\n @ dec_delRename() ::: resultDec 3 ==> "+resultDec.getAbsolutePath());
			}
		}
		
		boolean check = false;
		// A file already at the target is deleted first, and a failed delete throws instead of
		// overwriting.
		if(resultDec.exists()) {
			check = resultDec.delete();
			if(!check) {
				System.out.println("\n @ dec_delRename() ::: resultDec.exists() !!! "+"resultDec.delete() : check ==> "+check);
				throw new SafeDBSDKException("@ dec_delRename() ::: Failed to delete existing decrypted file !!! ");
			}
			check = dec_file.renameTo(resultDec);
			System.out.println("\n @ dec_delRename() ::: resultDec.exists() !!! "+"dec_file.renameTo(resultDec) : check ==> "+check);
			
		} else {
			check = dec_file.renameTo(resultDec);
			System.out.println("\n @ dec_delRename() ::: dec_file.renameTo() : check ==> "+check);
			// This fallback matches enc_delRename's, except that an IOException is rethrown here
			// instead of reported as a failure.
			if(!check && "Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decDirStructure())) {
				try {
					String file_name = resultDec.getName();
					String mv_dir_path = result.replaceAll(Pattern.quote(file_name), "");
					File mv_file = new File(mv_dir_path);
					FileUtils.moveFileToDirectory(dec_file, mv_file, true);
					System.out.println("\n @ dec_delRename() ::: dec_file moveFileToDirectory(mv_dir_path) : check ==> true");

					// 임시 파일 정상 파일로 RENAME
					File temp_dec = new File(result+getTempExt(CodeConstants.ENCRYPT_HISTORY_TYPE_DEC));
					if(temp_dec.exists())
					{
						check = temp_dec.renameTo(resultDec);
						System.out.println("\n @ dec_delRename() ::: temp_dec.renameTo(org_name) : check ==> "+check);
					}
				} catch(IOException e) {
					e.printStackTrace();
					System.out.println("\n @ dec_delRename() ::: dec_file moveFileToDirectory() : check ==> false");
					throw new SafeDBSDKException(e);
				}
			}
		}
		
		// A failed rename throws only when directory structure is off. With it on, the mirrored
		// path is returned even if check stayed false, e.g. after a move with no '_dec' file to
		// rename.
		if(!"Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decDirStructure())) {
			if(!check)
				throw new SafeDBSDKException("@ dec_delRename() ::: Failed to rename decrypted file !!! ");
			if("Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decNameHash()))
				result = dec_path + decryptedFileName + postfix;
		}
		System.out.println(" @ return result ==> "+result);
		return result;
	}
	
	/**
	 * 암호 파일 체크
	 * @param filepath
	 * @param org_path
	 * @param enc_path
	 * @param safedbConfigManager
	 * @return 존재 시 검색된 파일명 반환, Non 존재 시 empty 반환
	 * @throws SafeDBSDKException
	 */
	public String existEncFile(String filepath, String org_path, String enc_path, SafeDBConfigManager safedbConfigManager ) throws SafeDBSDKException{
		String result = "";
		
		// When source and target folders are the same, empty is returned without any lookup.
		if(org_path.equals(enc_path)) {
			return result;
		}
		
		File resultEnc = null;
		if("Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decDirStructure())){
			File f = new File(filepath);
			String org_dir = org_path;
			// A separator is appended to both folders when org_path lacks one, so only whole
			// folder names match; without it, org_path C:\data would also match inside C:\data2\x.
			// enc_path gets the separator only in this case.
			if(!org_dir.endsWith(File.separator)) { // \
				org_dir = org_dir + File.separator;
				enc_path = enc_path + File.separator;
			}

			filepath = filepath.replaceAll("\\\\", "/");
			org_dir = org_dir.replaceAll("\\\\", "/");
			enc_path = enc_path.replaceAll("\\\\", "/");
			
			System.out.println("\n org_dir ==> "+org_dir);
			System.out.println(" enc_path ==> "+enc_path);

			result = filepath.replaceAll(Pattern.quote(org_dir), Matcher.quoteReplacement(enc_path));
			
			String separator = File.separator;
			if(separator.equals("\\")) separator = separator + separator; // \\
			
			result = result.replaceAll("/", separator);
			System.out.println(" @ existEncFile() ::: result ==> "+result);
			resultEnc = new File(result);
			
		} else {
			File f = new File(filepath);
			// Without structure, the lookup is enc_path joined directly with the file's name, the
			// same target that enc_delRename builds.
			result = enc_path + f.getName();
			resultEnc = new File(result);
		}
		
		// An empty result means nothing exists at the computed target; callers cannot tell this
		// apart from the equal-folder shortcut.
		if(!resultEnc.exists()){
			result = "";
		}
		return result;
	}
	
	/**
	 * 복호 파일 체크
	 * @param enced_length
	 * @param filepath
	 * @param enc_path
	 * @param dec_path
	 * @param safedbConfigManager
	 * @param emp_no
	 * @return 존재 시 검색된 파일명 반환, Non 존재 시 empty 반환
	 * @throws SafeDBSDKException
	 */
	public String existDecFile(long enced_length, String filepath, String enc_path,
			String dec_path, SafeDBConfigManager safedbConfigManager, String emp_no) throws SafeDBSDKException {
		
		String result = "";
		File resultDec = null;
		String decryptedFileName = null;
		String postfix = "";
		
		if(filepath.indexOf(".") > 0 && FilenameUtils.indexOfExtension(filepath) > 0) {
			postfix = filepath.substring(filepath.lastIndexOf("."));
		}
		
		// Returns empty without a lookup when enc_path equals dec_path, except when structure is
		// off and hashing is on.
		if(("Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decDirStructure()) || !"Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decNameHash())) && enc_path.equals(dec_path)) {
			System.out.println(" @ existDecFile() 1 ::: Force return empty String for exist dec_file path !!");
			result = "";
			return result;
		}
		
		if("Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decDirStructure())){
			File f = new File(filepath);
			String org_dir = enc_path;
			// The separator is appended to both paths only when enc_path lacks one, as in
			// existEncFile, so only whole folder names match.
			if(!org_dir.endsWith(File.separator)) { // \
				org_dir = org_dir + File.separator;
				dec_path = dec_path + File.separator;
			}
			
			filepath = filepath.replaceAll("\\\\", "/");
			org_dir = org_dir.replaceAll("\\\\", "/");
			dec_path = dec_path.replaceAll("\\\\", "/");
			
			System.out.println("\n org_dir ==> "+org_dir);
			System.out.println(" dec_path ==> "+dec_path);
			
			result = filepath.replaceAll(Pattern.quote(org_dir), Matcher.quoteReplacement(dec_path));
			
			String separator = File.separator;
			if(separator.equals("\\")) separator = separator + separator; // \\
			
			result = result.replaceAll("/", separator);
			System.out.println(" @ existDecFile() ::: result ==> "+result);
			resultDec = new File(result);
			
		} else if("Y".equalsIgnoreCase(safedbConfigManager.getConfigInfo().get_decNameHash())){
			// Uses the same name formula as dec_delRename's hashed branch, so both compute the
			// same target for the same filepath, length and emp_no.
			HashSphere hash = new Sha256HashSphere();
			try	{
				String finalFileName = filepath+enced_length;
				decryptedFileName = (emp_no==null?"":emp_no) + new String(SafeDBEncodingUtil.Base64Encoding(hash.hash(finalFileName.getBytes())));
				decryptedFileName = decryptedFileName.replaceAll("/", "-"); // Base64 결과의 '/'는 경로 구분자이므로 치환
			}
			catch(Exception e)
			{
				throw new SafeDBSDKException(e);
			}
			result = dec_path + decryptedFileName + postfix;
			resultDec = new File(result);
			
		} else {
			File f = new File(filepath);
			result = dec_path + f.getName();
			resultDec = new File(result);
		}
		
		if(!resultDec.exists()){
			result = "";
		}
		return result;
	}
	
	/**
	 * 암호화 시 필요한 UKEY의 XOR 코드 또는 암호화를 해제한다.
	 * @param keyOption			Decryption 여부 (Y, N)
	 * @param value				암,복호화할 값
	 * @param safedbConfigManager 설정 관리자
	 * @param keyMap			XOR 코드를 담은 맵
	 * @return byte[]			해제한 값
	 * @throws SafeDBSDKException
	 */
	private byte[] keyDecrypt(String keyOption, byte[] value, SafeDBConfigManager safedbConfigManager, HashMap keyMap) throws SafeDBSDKException {
		// Y XORs the value with keyMap's "xorCode" entry, N decrypts it through the config
		// manager, and any other option returns the value unchanged. keyOption must not be null.
		if (keyOption.equals("Y")) {
			value = CryptoUtil.xCode((byte[]) keyMap.get("xorCode"), value);
		}
		else if (keyOption.equals("N")) {
			try {
				value = safedbConfigManager.decrypt(value);
			} catch(SafeDBCryptoException e) {
				// The crypto failure is replaced by a fixed message, so its cause is not carried
				// into the thrown exception.
				throw new SafeDBSDKException("Fail to decrypt sdk random key");
			} 
		}
		return value;
	}
	
}
