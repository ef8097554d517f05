/*
 * Protects a configuration file with two-level encryption and builds or checks integrity key files
 * over chosen files or directories. Encryption encrypts the file under a random key and IV, then
 * encrypts that key and IV under the SHA-256-style hash of the ciphertext. The key file holds the
 * fresh hash IV followed by the wrapped key, so decryption works only while the ciphertext is
 * unchanged. Integrity key files hold an HMAC of the loaded bytes, a hash IV and the random HMAC
 * key wrapped under the hash of those same bytes. Every public method reports a "result" flag and
 * a step-by-step "message" log, and zero-fills its working arrays in finally blocks.
 */
package com.lordara.safedb.crypto.security;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.safedb.crypto.SafeDBCrypto;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.sphere.HashSphere;
import com.lordara.safedb.crypto.sphere.SafeDBKeyGenerator;
import com.lordara.safedb.crypto.sphere.Sha256HashSphere;
import com.lordara.safedb.crypto.util.ByteUtil;
import com.lordara.safedb.crypto.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields; each call builds its own crypto helpers, so calls share no state beyond the
 * files they read and write.
 */
public class KekKeyManager {
	/**
	 * Registers LordaraProvider once per JVM when Security has no provider under its name,
	 * printing a notice, so later crypto calls can find the provider.
	 */
	public KekKeyManager() {
		if (Security.getProvider(LordaraProvider.NAME) == null) {
			System.out.println("############### " + this.getClass().getName()
					+ " LordaraProvider is null !!");
			LordaraProvider.addAsProvider();
		}
	}

	/**
	 * Refuses to run when a key file already exists at kekKeyPath, so an encrypted configuration
	 * is never wrapped twice; decryptConfigration deletes that key file, which allows encryption
	 * again.
	 */
	public Map<String, Object> encryptConfigration(String targetPath, String encryptionPath, String kekKeyPath) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		try {
			// An exception from the existence check is only printed, and encryption then continues
			// as if no key file existed.
			File file = new File(kekKeyPath);
			if (file.exists()) {
				
				String message = "해당 파일이 이미 암호화 되어 있습니다.";
				
				resultMap.put("result", false);
				resultMap.put("message", message);
				
				return resultMap;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		boolean result = false;
		StringBuffer buffer = new StringBuffer();
		
		byte[] encryptedData = null;
		
		String data = "";
		
		// decrypt용
		byte[] randomKey = null;
		byte[] randomIv = null;
		
		byte[] fileData = null;
		byte[] hashKey = null;
		byte[] hashIv = null;
		
		byte[] randomKeyIv = null;
		byte[] kekKey = null;
		
		byte[] keyData = null;
		
		try {
			
			// 1. 랜덤 키를 생성하고 복호화 시 필요한 정보를 수집한다.
			buffer.append("1. 랜덤키 생성 ");
			// The decryption methods read the key and IV back as 32 bytes each, so this layout
			// relies on generateSecureRandom returning 32 bytes.
			randomKey = generateSecureRandom();
			randomIv = generateSecureRandom();
			buffer.append("성공").append("\n");
			
			// 2. 랜덤키로 설정파일을 암호화 한다.
			buffer.append("2. 랜덤키로 설정파일 암호화 ");
			fileData = fileToByte(targetPath);
			if(fileData != null) {
				// The plaintext is copied into a String before the finally block zero-fills
				// fileData. If fileToByte returns null, data stays empty.
				data = new String(fileData);
			}
			// The ciphertext is written to encryptionPath before the key file exists; if a later
			// step fails, that file stays on disk with no key to open it.
			encryptedData = encrypt(randomKey, randomIv, fileData);
			byteToFile(encryptedData, encryptionPath);
			buffer.append("성공").append("\n");
			
			// 3. 암호화된 설정파일 데이터를 HASH
			buffer.append("3. 암호화 된 파일 Hash 값 추출 ");
			// The wrapping key is derived from the ciphertext itself, so any change to the
			// encrypted file changes this hash and the random key can no longer be unwrapped.
			hashKey = generateHash(encryptedData);
			hashIv = generateSecureRandom();
			buffer.append("성공").append("\n");
			
			// 4. 생성된 랜덤키를 KEK로 만들기 위해 암호화 한다. 
			buffer.append("4. 랜덤키 암호화 ");
			// Packs key and IV as key||iv, 64 bytes in all, which decryption splits again at
			// offset 32.
			randomKeyIv = ByteUtil.concatByteArray(randomKey, randomIv);
			kekKey = encrypt(hashKey, hashIv, randomKeyIv);
			buffer.append("성공").append("\n");
			
			// 5. KEY 파일을 저장 한다.
			buffer.append("5. 키 파일 저장 ");
			// Key file layout is hashIv||kekKey; for example a 32-byte IV and an 80-byte wrapped
			// key give a 112-byte file.
			keyData = ByteUtil.concatByteArray(hashIv, kekKey);
			byteToFile(keyData, kekKeyPath);
			buffer.append("성공").append("\n");
			
			result = true;
		} catch (Exception e) {
			buffer.append("실패 : 암호화 실패 - ").append(e.getMessage()).append("\n");
			
			System.out.println(buffer.toString());
			
			result = false;
		} finally {
			// Runs on success and failure alike, so the log always ends with this entry.
			buffer.append("키 제로화 ");
			
			// 6. 키, 파일 데이터 제로화
			ByteUtil.zeroFill(randomKey);
			ByteUtil.zeroFill(randomIv);
			
			ByteUtil.zeroFill(fileData);
			ByteUtil.zeroFill(hashKey);
			ByteUtil.zeroFill(hashIv);
			
			ByteUtil.zeroFill(randomKeyIv);
			ByteUtil.zeroFill(kekKey);
			ByteUtil.zeroFill(keyData);
		}
		
		resultMap.put("result", result);
		// Appends the plaintext to the log after the step entries, with < and > turned into HTML
		// entities; on failure it is the plaintext read before the failing step, or empty if
		// reading failed.
		resultMap.put("message", buffer.toString() + 
				"\n[설정파일내용]" +
				"\n" + data.replaceAll("[<]", "&lt;").replaceAll("[>]", "&gt;"));
		
		data = null;
		
		return resultMap;
	}
	
	/**
	 * Reverses encryptConfigration: splits the key file, hashes the ciphertext to unwrap the
	 * random key and IV, decrypts, writes the result to decryptionPath and deletes the key file
	 * only after all earlier steps succeed.
	 */
	public Map<String, Object> decryptConfigration(String encryptedPath, String decryptionPath, String  kekKeyPath) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		try {
			File file = new File(kekKeyPath);
			// A missing key file returns a failure map at once; an exception from the check is
			// only printed and decryption proceeds.
			if (!file.exists()) {
				
				String message = "복호화를 위한 key 파일이 존재하지 않습니다.";
				
				resultMap.put("result", false);
				resultMap.put("message", message);
				
				return resultMap;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		boolean result = false;
		StringBuffer buffer = new StringBuffer();
		
		byte[] decryptedData = null;
		
		byte[] kekKeyIv = null;
		
		byte[] hashIv = null;
		byte[] kekKey = null;
		
		byte[] fileData = null;
		byte[] hashKey = null;
		
		byte[] randomData = null;
		byte[] randomKey = null;
		byte[] randomIv = null;
		
		try {
			// 1. 키 파일을 Load 한다.
			buffer.append("1. 복호화 키 파일 로드 ");
			kekKeyIv = fileToByte(kekKeyPath);
			buffer.append("성공").append("\n");
			
			// 2. kekKey, iv 값을 분리한다.
			buffer.append("2. KEK Key, IV 분리 ");
			// These allocations only size the split; arrayCopy's results replace them. A key file
			// shorter than 32 bytes gives a negative size, which throws and is reported as
			// failure.
			hashIv = new byte[32];
			kekKey = new byte[kekKeyIv.length - hashIv.length];
			
			hashIv = ByteUtil.arrayCopy(kekKeyIv, 0, 32);
			kekKey = ByteUtil.arrayCopy(kekKeyIv, 32, kekKey.length);
			buffer.append("성공").append("\n");
			
			// 3. 설정파일 Hash 값을 추출한다.
			buffer.append("3. 설정파일 Hash 추출 ");
			fileData = fileToByte(encryptedPath);
			// Hashes the ciphertext as read now; it must match the bytes hashed at encryption time
			// for the unwrap below to recover the original key.
			hashKey = generateHash(fileData);
			buffer.append("성공").append("\n");
			
			// 4. Kek Key를 복호화  한다.
			buffer.append("4. 랜덤 키 복호화 ");
			// With a wrong hash key this either throws, reported as failure, or yields bytes that
			// fail the next steps.
			randomData = decrypt(hashKey, hashIv, kekKey);
			buffer.append("성공").append("\n");
			
			// 5. 랜덤 키와 iv를 분리한다.
			buffer.append("5. 랜덤 키 분리 ");
			randomKey = new byte[32];
			randomIv = new byte[32];
			// Expects the unwrapped data to be randomKey||randomIv, 32 bytes each, matching the
			// packing done in encryptConfigration.
			randomKey = ByteUtil.arrayCopy(randomData, 0, 32);
			randomIv = ByteUtil.arrayCopy(randomData, 32, 32);
			buffer.append("성공").append("\n");
			
			// 6. 설정파일 복호화 한다.
			buffer.append("6. 설정파일 복호화 ");
			decryptedData = decrypt(randomKey, randomIv, fileData);
			buffer.append("성공").append("\n");
			
			// 7. 복호화된 설정 파일을 저장 한다.
			buffer.append("7. 복호화 파일 저장 ");
			byteToFile(decryptedData, decryptionPath);
			buffer.append("성공").append("\n");
			
			// 8. Key File 을 삭제 한다.
			buffer.append("8. 키 파일 삭제 ");
			// Deleting the key file here means a second decryption of the same ciphertext needs a
			// new key file, and it lets encryptConfigration run on this path again.
			FileUtil.deleteFile(kekKeyPath);
			buffer.append("성공").append("\n");
			
			result = true;
		} catch (Exception e) {
			buffer.append("실패 : 복호화 실패 - ").append(e.getMessage()).append("\n");
			
			System.out.println(buffer.toString());
			
			result = false;
		} finally {
			buffer.append("키 제로화 ");
			
			// 키, 파일 데이터 제로화
			ByteUtil.zeroFill(kekKeyIv);
			
			ByteUtil.zeroFill(hashIv);
			ByteUtil.zeroFill(kekKey);
			
			ByteUtil.zeroFill(fileData);
			ByteUtil.zeroFill(hashKey);
			
			ByteUtil.zeroFill(randomData);
			ByteUtil.zeroFill(randomKey);
			ByteUtil.zeroFill(randomIv);
		}
		
		resultMap.put("result", result);
		resultMap.put("message", buffer.toString());
		
		// The plaintext is cleared only after the map is built; it is never placed in the map, so
		// callers get just the flag and log.
		ByteUtil.zeroFill(decryptedData);
		
		return resultMap;
	}
	
	/**
	 * 복호화 후 파일저장을 하지 않고 복호화된 바이트를 "decrypted" 항목으로 리턴한다.
	 * key 파일이 없으면 null을 리턴한다.
	 * 
	 * @param encryptedPath
	 * @param kekKeyPath
	 * @return Map<String, Object>
	 */
	public Map<String, Object> decryptConfigrationByte(String encryptedPath, String  kekKeyPath) {
		// Runs the same unwrap and decrypt steps as decryptConfigration, but writes nothing and
		// keeps the key file.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		try {
			File file = new File(kekKeyPath);
			if (!file.exists()) {
				String message = "복호화를 위한 key 파일이 존재하지 않습니다.";
				resultMap.put("result", false);
				resultMap.put("decrypted", null);
				resultMap.put("message", message);
				
				System.out.println(message);
				
				// The map filled above is discarded, so callers must test the return value for
				// null before reading it.
				return null;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		boolean result = false;
		StringBuffer buffer = new StringBuffer();

		byte[] decryptedData = null;
		
		byte[] kekKeyIv = null;
		
		byte[] hashIv = null;
		byte[] kekKey = null;
		
		byte[] fileData = null;
		byte[] hashKey = null;
		
		byte[] randomData = null;
		byte[] randomKey = null;
		byte[] randomIv = null;
		
		try {
			// 1. 키 파일을 Load 한다.
			buffer.append("1. 복호화 키 파일 로드 ");
			kekKeyIv = fileToByte(kekKeyPath);
			buffer.append("성공").append("\n");
			
			// 2. kekKey, iv 값을 분리한다.
			buffer.append("2. KEK Key, IV 값 분리 ");
			hashIv = new byte[32];
			kekKey = new byte[kekKeyIv.length - hashIv.length];
			
			hashIv = ByteUtil.arrayCopy(kekKeyIv, 0, 32);
			kekKey = ByteUtil.arrayCopy(kekKeyIv, 32, kekKey.length);
			buffer.append("성공").append("\n");
			
			// 3. 설정파일 Hash 값을 추출한다.
			buffer.append("3. 설정파일 Hash 추출 ");
			fileData = fileToByte(encryptedPath);
			hashKey = generateHash(fileData);
			buffer.append("성공").append("\n");
			
			// 4. 랜덤 키를 복호화  한다.
			buffer.append("4. 렌덤키 복호화 ");
			randomData = decrypt(hashKey, hashIv, kekKey);
			buffer.append("성공").append("\n");
			
			// 5. 랜덤 키를 분리한다.
			buffer.append("5. 렌덤키 분리 ");
			randomKey = new byte[32];
			randomIv = new byte[32];
			randomKey = ByteUtil.arrayCopy(randomData, 0, 32);
			randomIv = ByteUtil.arrayCopy(randomData, 32, 32);
			buffer.append("성공").append("\n");
			
			// 6. 설정파일 복호화 한다.
			buffer.append("6. 복호화 ");
			decryptedData = decrypt(randomKey, randomIv, fileData);
			buffer.append("성공").append("\n");
			
			result = true;
		} catch (Exception e) {
			buffer.append("실패 : 복호화 실패 - ").append(e.getMessage()).append("\n");
			
			System.out.println(buffer.toString());
			result = false;
		} finally {
			buffer.append("키 제로화 ");
			
			// 키, 파일 데이터 제로화
			ByteUtil.zeroFill(kekKeyIv);
			
			ByteUtil.zeroFill(hashIv);
			ByteUtil.zeroFill(kekKey);
			
			ByteUtil.zeroFill(fileData);
			ByteUtil.zeroFill(hashKey);
			
			ByteUtil.zeroFill(randomData);
			ByteUtil.zeroFill(randomKey);
			ByteUtil.zeroFill(randomIv);
		}
		
		resultMap.put("result", result);
		// The decrypted bytes are not zero-filled here; ownership passes to the caller. The entry
		// stays null when any step before decryption fails.
		resultMap.put("decrypted", decryptedData);
		resultMap.put("message", buffer.toString());
		
		return resultMap;
	}
	
	public Map<String, Object> generateIntegrity(String integrityPath, String kekKeyPath, String filterString) {
		// A null filter becomes a one-element array holding null, so a directory path still takes
		// the filtered branch of filteredFileToByte.
		return generateIntegrity(integrityPath, kekKeyPath, new String[]{filterString});	
	}
	/**
	 * Builds an integrity key file for a file or filtered directory; it overwrites any key file at
	 * kekKeyPath without checking, unlike encryptConfigration.
	 */
	public Map<String, Object> generateIntegrity(String integrityPath, String kekKeyPath, String[] filterString) {
		boolean result = false;
		StringBuffer buffer = new StringBuffer();
		
		byte[] randomKey = null;
		
		byte[] fileData = null;
		byte[] hmac = null;
		byte[] hashKey = null;
		byte[] hashIv = null;
		
		byte[] kekKey = null;
		
		byte[] keyData = null;
		
		try {
			// 1. 랜덤 키를 생성한다.
			buffer.append("1. 랜덤키 생성 ");
			randomKey = generateSecureRandom();
			buffer.append("성공").append("\n");
			
			// 2. 무결성 대상 파일을 로드 한다.
			buffer.append("2. 무결성 대상 파일 로드 ");
			// Extension filtering is always on here; checkIntegrity must load with the same path
			// and filters, or its hash and HMAC will differ.
			fileData = filteredFileToByte(integrityPath, filterString, true);
			buffer.append("성공").append("\n");
			
			// 3. 대상 파일의 HMAC을 생성 한다.
			buffer.append("3. HMAC 생성 ");
			hmac = generateHMAC(randomKey, fileData);
			buffer.append("성공").append("\n");
			
			// 4. 대상 파일의 Hash 값을 키로 랜덤키를 암호화 한다.
			buffer.append("4. 랜덤키 암호화 ");
			// Binds the random HMAC key to the content: only the same loaded bytes give the hash
			// that can unwrap it again.
			hashKey = generateHash(fileData);
			hashIv = generateSecureRandom();
			kekKey = encrypt(hashKey, hashIv, randomKey);
			buffer.append("성공").append("\n");
			
			// 5. KEY 파일을 저장 한다. (HMAC + IV + KEK)
			buffer.append("5. 키 파일 저장 ");
			// Layout is HMAC||hashIv||kekKey; checkIntegrity reads the HMAC at offsets 0 to 31,
			// the IV at 32 to 63 and the rest as the wrapped key.
			keyData = ByteUtil.concatByteArray(hmac, hashIv, kekKey);
			byteToFile(keyData, kekKeyPath);
			buffer.append("성공").append("\n");
			
			result = true;
		} catch (Exception e) {
			buffer.append("실패 : 무결성 체크 파일 생성 실패 - ").append(e.getMessage()).append("\n");
			
			System.out.println(buffer.toString());
			
			result = false;
		} finally {
			buffer.append("키 제로화 ");
			
			// 키, 파일 데이터 제로화
			ByteUtil.zeroFill(randomKey);
			
			ByteUtil.zeroFill(fileData);
			ByteUtil.zeroFill(hmac);
			
			ByteUtil.zeroFill(hashKey);
			ByteUtil.zeroFill(hashIv);
			
			ByteUtil.zeroFill(kekKey);
			ByteUtil.zeroFill(keyData);
		}
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("result", result);
		resultMap.put("message", buffer.toString());
		
		return resultMap;
	}
	
	/**
	 * Works like the path-based overload, but over an explicit list of files whose contents are
	 * joined in list order.
	 */
	public Map<String, Object> generateIntegrity(List<File> integrityPaths, String kekKeyPath) {
		boolean result = false;
		StringBuffer buffer = new StringBuffer();
		
		byte[] randomKey = null;
		
		byte[] fileData = null;
		byte[] hmac = null;
		byte[] hashKey = null;
		byte[] hashIv = null;
		
		byte[] kekKey = null;
		
		byte[] keyData = null;
		
		try {
			// 1. 랜덤 키를 생성한다.
			buffer.append("1. 랜덤키 생성 ");
			randomKey = generateSecureRandom();
			buffer.append("성공").append("\n");
			
			// 2. 무결성 대상 파일을 로드 한다.
			buffer.append("2. 무결성 대상 파일 로드 ");
			// Converts each File to its absolute path; checkIntegrity must receive the same files
			// in the same order to reproduce these bytes.
			String[] arrIntegrityPath = new String[integrityPaths.size()];
			int size = 0;
			StringBuffer filelist = new StringBuffer();
			for (File file : integrityPaths) {
				arrIntegrityPath[size++] = file.getAbsolutePath();
				filelist.append(file.getAbsolutePath()).append("\n");
			}
			fileData = fileToByte(arrIntegrityPath);
			buffer.append("성공").append("\n");
			
			// 3. 대상 파일의 HMAC을 생성 한다.
			buffer.append("3. HMAC 생성 ");
			hmac = generateHMAC(randomKey, fileData);
			buffer.append("성공").append("\n");
			
			// 4. 대상 파일의 Hash 값을 키로 랜덤키를 암호화 한다.
			buffer.append("4. 랜덤키 암호화 ");
			hashKey = generateHash(fileData);
			hashIv = generateSecureRandom();
			kekKey = encrypt(hashKey, hashIv, randomKey);
			buffer.append("성공").append("\n");
			
			// 5. KEY 파일을 저장 한다. (HMAC + IV + KEK)
			buffer.append("5. 키 파일 저장 ");
			keyData = ByteUtil.concatByteArray(hmac, hashIv, kekKey);
			byteToFile(keyData, kekKeyPath);
			buffer.append("성공").append("\n");
			
			result = true;
		} catch (Exception e) {
			buffer.append("실패 : 무결성 체크 파일 생성 실패 - ").append(e.getMessage()).append("\n");
			
			System.out.println(buffer.toString());
			
			result = false;
		} finally {
			buffer.append("키 제로화 ");
			
			// 키, 파일 데이터 제로화
			ByteUtil.zeroFill(randomKey);
			
			ByteUtil.zeroFill(fileData);
			ByteUtil.zeroFill(hmac);
			
			ByteUtil.zeroFill(hashKey);
			ByteUtil.zeroFill(hashIv);
			
			ByteUtil.zeroFill(kekKey);
			ByteUtil.zeroFill(keyData);
		}
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("result", result);
		resultMap.put("message", buffer.toString());
		
		return resultMap;
	}
	
	/**
	 * KekKey, Hmac, iv 로드 
	 * 무결성 대상 파일을 로드
	 * 대상 파일의 Hash로 KekKey 복호화 >> HMAC 생성 >> 키 파일의 HMAC와 비교
	 */
	public Map<String, Object> checkIntegrity(String integrityPath, String kekKeyPath, String filterString) {
		return checkIntegrity(integrityPath, kekKeyPath, new String[]{filterString});	
	}
	
	/**
	 * Verifies a file or filtered directory against a key file made by generateIntegrity: unwraps
	 * the HMAC key with the current content hash, recomputes the HMAC and compares it with the
	 * stored one.
	 */
	public Map<String, Object> checkIntegrity(String integrityPath, String kekKeyPath, String[] filterString) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		try {
			File file = new File(kekKeyPath);
			if (!file.exists()) {
				
				String message = "무결성 체크를 위한 key 파일이 존재하지 않습니다.";
				
				resultMap.put("result", false);
				resultMap.put("decrypted", null);
				resultMap.put("message", message);
				
				System.out.println(message);
				
				// Returns null, not a failure map, when the key file is missing, so callers must
				// handle null.
				return null;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		boolean result = false;
		StringBuffer buffer = new StringBuffer();
		
		byte[] kekKeyIv = null;
		
		byte[] hmac = null;
		byte[] hashIv = null;
		byte[] kekKey = null;
		
		byte[] fileData = null;
		byte[] hashKey = null;
		
		byte[] randomKey = null;
		
		byte[] hmacData = null;
		
		try {
			// 1. 키 파일을 Load 한다.
			buffer.append("1. 키 파일 로드 ");
			kekKeyIv = fileToByte(kekKeyPath);
			buffer.append("성공").append("\n");
			
			// 2. KekKey, HMAC, iv 값을 분리한다.
			buffer.append("2. HMAC, IV, KekKey 키 분리 ");
			hmac = new byte[32];
			hashIv = new byte[32];
			// Sizes the wrapped key as what remains after the 32-byte HMAC and 32-byte IV; for
			// example a 144-byte key file leaves 80 bytes. A file under 64 bytes throws and is
			// reported as failure.
			kekKey = new byte[kekKeyIv.length - hmac.length - hashIv.length];
			
			hmac = ByteUtil.arrayCopy(kekKeyIv, 0, 32);
			hashIv = ByteUtil.arrayCopy(kekKeyIv, 32, 32);
			kekKey = ByteUtil.arrayCopy(kekKeyIv, 64, kekKey.length);
			buffer.append("성공").append("\n");
			
			// 3. 무결성 대상 파일을 로드 하고 Hash 값을 추출한다.
			buffer.append("3. 무결성 대상 파일 HASH 값 추출 ");
			// Must use the same path, filters and extension flag as generateIntegrity, since the
			// hash of these bytes is the unwrapping key.
			fileData = filteredFileToByte(integrityPath, filterString, true);
			hashKey = generateHash(fileData);
			buffer.append("성공").append("\n");
			
			// 4. Kek Key를 복호화  한다.
			buffer.append("4. Kek Key 복호화 ");
			// Changed content gives another hash, so this may throw, landing in the catch branch,
			// or return a different key that makes the HMAC comparison fail.
			randomKey = decrypt(hashKey, hashIv, kekKey);
			buffer.append("성공").append("\n");
			
			// 5. 무결성 대상 파일의 HMAC을 구한다.
			buffer.append("5. 무결성 대상 파일 HMAC 생성 ");
			hmacData = generateHMAC(randomKey, fileData);
			buffer.append("성공").append("\n");
			
			// 6. 구한 HMAC 값을 키 파일의 HMAC 값과 비교한다
			buffer.append("6. 무결성 대상 파일 HMAC 비교 ");
			// A false result here means the key unwrapped but the HMAC differs; both this and an
			// exception leave result false.
			boolean check = ByteUtil.arrayCompare(hmac, hmacData);
			if (check) {
				buffer.append("성공").append("\n");
				result = true;
			} else {
				buffer.append("실패 : 무결성 훼손").append("\n");
				result = false;
			}
			
		} catch (Exception e) {
			buffer.append("실패 : 무결성 훼손 - ").append(e.getMessage()).append("\n");
			
			System.out.println(buffer.toString());
			
			result = false;
		} finally {
			buffer.append("키 제로화");
			
			// 키, 파일 데이터 제로화
			ByteUtil.zeroFill(kekKeyIv);
			
			ByteUtil.zeroFill(hmac);
			ByteUtil.zeroFill(hashIv);
			ByteUtil.zeroFill(kekKey);
			
			ByteUtil.zeroFill(fileData);
			ByteUtil.zeroFill(hashKey);
			
			ByteUtil.zeroFill(randomKey);
			
			ByteUtil.zeroFill(hmacData);
		}
		
		resultMap.put("result", result);
		resultMap.put("message", buffer.toString());
		
		return resultMap;
	}
	
	/**
	 * List form of checkIntegrity; the files must be the same and in the same order as when
	 * generateIntegrity built the key file.
	 */
	public Map<String, Object> checkIntegrity(List<File> integrityPaths, String kekKeyPath) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		try {
			File file = new File(kekKeyPath);
			if (!file.exists()) {
				
				String message = "무결성 체크를 위한 key 파일이 존재하지 않습니다.";
				
				resultMap.put("result", false);
				resultMap.put("decrypted", null);
				resultMap.put("message", message);
				
				System.out.println(message);
				
				return null;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		boolean result = false;
		StringBuffer buffer = new StringBuffer();
		
		byte[] kekKeyIv = null;
		
		byte[] hmac = null;
		byte[] hashIv = null;
		byte[] kekKey = null;
		
		byte[] fileData = null;
		byte[] hashKey = null;
		
		byte[] randomKey = null;
		
		byte[] hmacData = null;
		
		try {
			// 1. 키 파일을 Load 한다.
			buffer.append("1. 키 파일 로드 ");
			kekKeyIv = fileToByte(kekKeyPath);
			buffer.append("성공").append("\n");
			
			// 2. KekKey, HMAC, iv 값을 분리한다.
			buffer.append("2. HMAC, IV, KekKey 키 분리 ");
			hmac = new byte[32];
			hashIv = new byte[32];
			kekKey = new byte[kekKeyIv.length - hmac.length - hashIv.length];
			
			hmac = ByteUtil.arrayCopy(kekKeyIv, 0, 32);
			hashIv = ByteUtil.arrayCopy(kekKeyIv, 32, 32);
			kekKey = ByteUtil.arrayCopy(kekKeyIv, 64, kekKey.length);
			buffer.append("성공").append("\n");
			
			// 3. 무결성 대상 파일을 로드 하고 Hash 값을 추출한다.
			buffer.append("3. 무결성 대상 파일 HASH 값 추출 ");
			// Rebuilds the absolute-path array in list order so fileToByte concatenates the bytes
			// exactly as generateIntegrity did.
			String[] arrIntegrityPath = new String[integrityPaths.size()];
			int size = 0;
			StringBuffer filelist = new StringBuffer();
			for (File file : integrityPaths) {
				arrIntegrityPath[size++] = file.getAbsolutePath();
				filelist.append(file.getAbsolutePath()).append("\n");
			}
			fileData = fileToByte(arrIntegrityPath);
			hashKey = generateHash(fileData);
			buffer.append("성공").append("\n");
			
			// 4. Kek Key를 복호화  한다.
			buffer.append("4. Kek Key 복호화 ");
			randomKey = decrypt(hashKey, hashIv, kekKey);
			buffer.append("성공").append("\n");
			
			// 5. 무결성 대상 파일의 HMAC을 구한다.
			buffer.append("5. 무결성 대상 파일 HMAC 생성 ");
			hmacData = generateHMAC(randomKey, fileData);
			buffer.append("성공").append("\n");
			
			// 6. 구한 HMAC 값을 키 파일의 HMAC 값과 비교한다
			buffer.append("6. 무결성 대상 파일 HMAC 비교 ");
			boolean check = ByteUtil.arrayCompare(hmac, hmacData);
			if (check) {
				buffer.append("성공").append("\n");
				result = true;
			} else {
				buffer.append("실패 : 무결성 훼손").append("\n");
				result = false;
			}
			
		} catch (Exception e) {
			buffer.append("실패 : 무결성 훼손 - ").append(e.getMessage()).append("\n");
			
			System.out.println(buffer.toString());
			
			result = false;
		} finally {
			buffer.append("키 제로화");
			
			// 키, 파일 데이터 제로화
			ByteUtil.zeroFill(kekKeyIv);
			
			ByteUtil.zeroFill(hmac);
			ByteUtil.zeroFill(hashIv);
			ByteUtil.zeroFill(kekKey);
			
			ByteUtil.zeroFill(fileData);
			ByteUtil.zeroFill(hashKey);
			
			ByteUtil.zeroFill(randomKey);
			
			ByteUtil.zeroFill(hmacData);
		}
		
		resultMap.put("result", result);
		resultMap.put("message", buffer.toString());
		
		return resultMap;
	}
	
	/**
	 * path : 대상 경로(디렉토리 또는 파일)
	 * filterString : 디렉토리일 경우 필터링 대상
	 * 
	 * @param path
	 * @param isExtention
	 * @param filterString
	 * @return
	 * @throws Exception
	 */
	
	protected byte[] filteredFileToByte(String path, String filterString, boolean isExtention) throws Exception {
		return filteredFileToByte(path, new String[]{filterString}, isExtention);
	}
	/**
	 * Chooses what bytes represent path: a directory with filters loads only the files
	 * FileUtil.getIncludesFiles returns, a directory without filters loads all its entries, and a
	 * plain file ignores the filters.
	 */
	protected byte[] filteredFileToByte(String path, String[] filterString, boolean isExtention) throws Exception {
		byte[] fileData = null;
		File file = new File(path);
		if (file.isDirectory()) {
			// A null or empty filter array falls back to loading every entry of the directory.
			if (filterString != null && filterString.length > 0) {
				File[] files = FileUtil.getIncludesFiles(file, filterString, isExtention);
				// DEBUG
				StringBuffer filelist = new StringBuffer();
				for (File f : files) {
					filelist.append(f.getAbsolutePath()).append("\n");
				}
				fileData = fileToByte(files);
			} else {
				fileData = fileToByte(path);
			}
		} else {
			fileData = fileToByte(path);
		}
		
		return fileData;
	}
	
	/**
	 * Throws when the path does not exist, so callers report a missing target through their catch
	 * branch.
	 */
	protected byte[] fileToByte(String filePath) throws Exception {
		byte[] fileData = null;
		File file = new File(filePath);
		if (!file.exists()) {
			throw new Exception("[" + filePath + "]파일이 존재하지 않습니다.");
		}
		// A directory becomes the concatenation of its listed entries. Read errors are printed and
		// then thrown to the caller, as is a missing path.
		if (file.isDirectory()) {
			try {
				// Only the directory's direct entries are passed on, with no recursion at this
				// level.
				fileData = fileToByte(file.listFiles());
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} else {
			try {
				fileData = FileUtil.loadFromFile(filePath);	
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		return fileData;
	}
	
	/**
	 * Loads each file, summing lengths, then copies all of them into one array in order; for
	 * example files of 3 and 5 bytes give 8 bytes with the second starting at offset 3. An empty
	 * array gives a zero-length result.
	 */
	protected byte[] fileToByte(String[] filePaths) throws Exception {
		byte[][] bytes = new byte[filePaths.length][];
		int dataLength = 0;
		for (int i = 0; i < filePaths.length; i++) {
			bytes[i] = FileUtil.loadFromFile(filePaths[i]);
			dataLength += bytes[i].length;
		}
		byte[] fileData = new byte[dataLength];
		int nPos = 0;
		for (int i = 0; i < bytes.length; i++) {
			System.arraycopy(bytes[i], 0, fileData, nPos, bytes[i].length );
			nPos += bytes[i].length ;
		}
		
		return fileData;
	}
	
	/**
	 * Same two-pass concatenation as the String[] overload, keeping the order of the given array.
	 */
	protected byte[] fileToByte(File[] filePaths) throws Exception {
		byte[][] bytes = new byte[filePaths.length][];
		int dataLength = 0;
		for (int i = 0; i < filePaths.length; i++) {
			bytes[i] = FileUtil.loadFromFile(filePaths[i]);
			dataLength += bytes[i].length;
		}
		byte[] fileData = new byte[dataLength];
		int nPos = 0;
		for (int i = 0; i < bytes.length; i++) {
			System.arraycopy(bytes[i], 0, fileData, nPos, bytes[i].length );
			nPos += bytes[i].length ;
		}
		
		return fileData;
	}
	
	/**
	 * Creates or truncates the file and writes all bytes; it returns true only after the write
	 * completes.
	 */
	protected boolean byteToFile(byte[] data, String filePath) throws Exception {
		FileOutputStream fileOutputStream = null;

		boolean isSaved = false;
		
		try {
			fileOutputStream = new FileOutputStream(filePath);
			fileOutputStream.write(data);
			isSaved = true;
		} catch (Exception e) {
			// Any open or write error is wrapped and rethrown, and errors while closing are
			// ignored.
			throw new Exception(e);
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (Exception e) {}
		}
		
		return isSaved;
	}

	protected void getIntegrityFiles() {
	}
	
	/**
	 * 암호화키 및 IV를 생성하기 위한 랜덤바이트를 생성
	 * 
	 * @return
	 * @throws SafeDBCryptoException
	 */
	protected byte[] generateSecureRandom() throws SafeDBCryptoException {
		// Used for keys and IVs alike; the 32-byte splits elsewhere rely on the length it returns.
		return SafeDBKeyGenerator.generateRandomByte();
	}
	
	/**
	 * 암호화
	 * 
	 * @param key
	 * @param iv
	 * @param data
	 * @return
	 * @throws SafeDBCryptoException
	 */
	protected byte[] encrypt(byte[] key, byte[] iv, byte[] data) throws SafeDBCryptoException {
		// Builds a new factory per call, so no cipher state carries over between calls.
		CryptoSymmetricFactory symmetricFactory = new CryptoSymmetricFactory();
		return symmetricFactory.encrypt(key, iv, data);
	}
	
	/**
	 * 복호화
	 * 
	 * @param key
	 * @param iv
	 * @param data
	 * @return
	 * @throws SafeDBCryptoException
	 */
	
	protected byte[] decrypt(byte[] key, byte[] iv, byte[] data) throws SafeDBCryptoException {
		CryptoSymmetricFactory symmetricFactory = new CryptoSymmetricFactory();
		return symmetricFactory.decrypt(key, iv, data);
	}
	
	protected byte[] decryptIntegrity(byte[] key, byte[] iv, byte[] data) throws SafeDBCryptoException {
		CryptoSymmetricFactory symmetricFactory = new CryptoSymmetricFactory();
		return symmetricFactory.decrypt(key, iv, data);
	}
	
	protected byte[] generateHash(byte[] data) throws SafeDBCryptoException, NoSuchAlgorithmException, NoSuchProviderException {
		byte[] hashedData = null;
		
		// Produces the key used to wrap random keys; the same input bytes must give the same hash
		// for unwrapping to work.
		HashSphere hashSphere = new Sha256HashSphere();
		hashedData = hashSphere.hash(data);
		
		return hashedData;
	}

	protected byte[] generateHMAC(byte[] key, byte[] data) throws SafeDBCryptoException {
		// Computes the HMAC with the algorithm name "HMACwithSHA256"; the generate and check paths
		// both call this, so their results are comparable.
		SafeDBCrypto safeDBCrypto = new SafeDBCrypto(1);
		byte[] hmac = safeDBCrypto.hmac("HMACwithSHA256", key, data);
		
		return hmac;
	}
}
