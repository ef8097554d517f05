/*
 * Encrypts configuration files and checks file integrity with a two-level key scheme: a random key
 * protects the data, and that key is wrapped under a key made by hashing the bytes the key file
 * guards, so only unchanged bytes can unwrap it. encryptConfigration writes the ciphertext and a
 * key file of hash IV plus wrapped key, and the two decrypt methods recompute the hash of the
 * ciphertext to unwrap the data key and IV. generateIntegrity stores an HMAC of the target bytes
 * together with its wrapped HMAC key, and checkIntegrity rebuilds the same bytes to unwrap that
 * key and compare HMACs. Each operation reports through a map with result, message and logs
 * entries, nulls the shared byte-array fields it uses on entry, and zero-fills them in finally.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;

public class KEKeyManager {

    /**
     * Per-call result; each operation assigns a new HashMap at its start, so a map returned by an
     * earlier call is not changed by later calls.
     */
    private Map<String, Object> resultMap;
    /**
     * Plaintext of the configuration file as a String, used only for the success message of
     * encryptConfigration and set to null in its finally.
     */
    private String data;
    /**
     * Step-by-step progress text; each step appends its label before running and 성공 after, so the
     * last label without 성공 shows which step failed.
     */
    private StringBuffer logs;

    /**
     * Working buffers shared by all operations on this instance; two operations running at the
     * same time on one instance would overwrite each other's buffers.
     */
    private byte[] hmac;
    private byte[] hmacData;
    private byte[] hashIv;
    private byte[] kekey;
    private byte[] kekeyIv;
    private byte[] trgData;
    private byte[] keyData;

    /**
     * hashKey is a digest used as the wrapping key, while randomKey, randomIv and randomKeyIv hold
     * the data key, its IV and their concatenation.
     */
    private byte[] hashKey;
    private byte[] randomData;
    private byte[] randomKey;
    private byte[] randomIv;
    private byte[] randomKeyIv;
    private byte[] encryptedData;
    private byte[] decryptedData;


    /**
     * Registers LordaraProvider with java.security.Security only when no provider of that name is
     * installed, so creating many managers does not add it again.
     */
    public KEKeyManager() {
        if(ObjectUtils.isEmpty(Security.getProvider(LordaraProvider.NAME))) {
            System.out.println("############### " + this.getClass().getName() + " LordaraProvider is null !!");
            LordaraProvider.addAsProvider();
        }
    }

    /**
     * Configration File 암호화
     * - 파일생성[KEKey]
     *
     * 1. 랜덤키 생성(랜덤키, IV)                                       generateSecureRandom()
     * 2. 랜덤키로 파일 암호화                                           encrypt()
     * 3. 암호화 파일 Hash 생성
     * 4. 랜덤키와 IV 값 연결                                      concatByteArray()
     * 5. 랜덤키와 IV를 해시키로 암호화                                     encrypt()
     * 6. KEK키 파일 저장                                       byteToFile()
     */
    public Map<String, Object> encryptConfigration(String targetPath, String encryptionPath, String kekeyPath)
            throws SafeDBCryptoException, IOException
            , NoSuchAlgorithmException, NoSuchProviderException {
        // Clears references left by an earlier call so the catch and finally only see buffers from
        // this call; otherwise a stale trgData would be written back to targetPath on an early
        // failure.
        this.randomKey = null;
        this.randomIv = null;
        this.trgData = null;
        this.hashKey = null;
        this.hashIv = null;
        this.randomKeyIv = null;
        this.kekey = null;
        this.keyData = null;
        this.encryptedData = null;
        try{
            logs = new StringBuffer();
            resultMap = new HashMap<>();

            // Refuses to run when the key file already exists, since writing it again would
            // replace the key needed for a file encrypted earlier; the early return still passes
            // through finally, which adds the logs entry.
            File fKEKey = new File(kekeyPath);
            if(fKEKey.exists()) { // 파일이 존재하면
                logs.append(String.format("[%s] 파일이 이미 존재합니다\n", fKEKey.getName()));
                resultMap.put("result", false);
                resultMap.put("message", logs.toString());
                return resultMap;
            }

            /**
             * 1. 랜덤키 생성
             */
            logs.append("1. 랜덤키 생성 ");
            // Key and IV come from the same generator; the decrypt methods split their
            // concatenation at byte 32, so this generator is expected to return 32 bytes.
            randomKey = generateSecureRandom();
            randomIv = generateSecureRandom();
            logs.append("성공").append("\n");

            /**
             * 2. 랜덤키로 파일 암호화
             */
            logs.append("2. 랜덤키로 설정파일 암호화 ");
            // For a directory path this is the concatenation of its entries, and it is null when
            // loading fails inside fileToByte; the null check keeps data unset in that case.
            trgData = fileToByte(targetPath);

            if (!Objects.isNull(trgData)) {
                data = new String(trgData);
            }

            // The ciphertext is written before any key material is saved, so a failure in the
            // later steps leaves an encrypted file with no key file.
            encryptedData = encrypt(randomKey, randomIv, trgData);
            byteToFile(encryptedData, encryptionPath);
            logs.append("성공").append("\n");

            /**
             * 3. 암호화 파일 Hash 생성
             */
            logs.append("3. 암호화 된 파일 Hash 값 추출 ");
            // The wrapping key is the hash of the ciphertext, not the plaintext, because the
            // decrypt methods only have the ciphertext when they must unwrap the random key;
            // changing any byte of the encrypted file changes this key.
            hashKey = generateHash(encryptedData);
            // hashIv is stored in clear in the key file, since it is needed together with the
            // recomputed hash to unwrap.
            hashIv = generateSecureRandom();
            logs.append("성공").append("\n");

            /**
             * 4. 랜덤키 암호화
             */
            logs.append("4. 랜덤키 암호화 ");
            // Joins key then IV, for example 32 + 32 bytes into 64, matching the split at offsets
            // 0 and 32 in the decrypt methods.
            randomKeyIv = ByteUtil.concatByteArray(randomKey, randomIv);
            kekey = encrypt(hashKey, hashIv, randomKeyIv);
            logs.append("성공").append("\n");

            /**
             * 5. 키 파일 저장
             */
            logs.append("5. 키 파일 저장 ");
            // Key file layout is hashIv followed by the wrapped key; the decrypt methods read the
            // first 32 bytes as IV and the rest as kekey.
            keyData = ByteUtil.concatByteArray(hashIv,kekey);
            byteToFile(keyData, kekeyPath);
            logs.append("성공").append("\n");

            resultMap.put("result", true);
            // On success the message carries the encrypted plaintext rather than the step log,
            // which goes to the logs entry in finally.
            resultMap.put("message", "\n [설정파일내용]\n " + data);

        } catch (SafeDBCryptoException | IOException | NoSuchAlgorithmException | NoSuchProviderException e) {
            // 원본 데이터 복원 (로드되지 않았으면 건너뜀)
            if (trgData != null) {
                // Writes the loaded plaintext back to targetPath so the source is left as read,
                // including when encryptionPath names the same file and the ciphertext has already
                // replaced it.
                byteToFile(trgData, targetPath);
            }
            logs.append("실패 : 암호화 실패 - ").append(e.getMessage()).append("\n");
            resultMap.put("message", logs.toString());
            resultMap.put("result", false);
            // A failing call ends with this exception, so the result and message entries set here
            // are not returned to the caller.
            throw e;
        } finally {
            // Runs after success, failure and the early return alike, so key, IV and plaintext
            // buffers are overwritten however the method exits.
            ByteUtil.zeroFill(randomKey);
            ByteUtil.zeroFill(randomIv);
            ByteUtil.zeroFill(trgData);
            ByteUtil.zeroFill(hashKey);
            ByteUtil.zeroFill(hashIv);
            ByteUtil.zeroFill(randomKeyIv);
            ByteUtil.zeroFill(kekey);
            ByteUtil.zeroFill(keyData);
            logs.append("키 제로화 완료");
            resultMap.put("logs", logs.toString());
            data = null;
        }
        return resultMap;
    }

    /**
     * Configration File 복호화
     * - 파일생성[KEKey 삭제]
     *
     * 랜덤 데이터 형식
     * [                                  64                                  ]
     * [                 32               ]
     *                                     [                 32               ]
     *   -------------------------------------------------------------------
     * |                                 || 								 |
     *   the first half                         the second half
     *   of the random data                     of the random data
     *   (Random key)                            (Random IV)
     */
    public Map<String, Object> decryptConfigration(String encryptedPath, String decryptionPath, String kekeyPath)
            throws SafeDBCryptoException, IOException
            , NoSuchAlgorithmException, NoSuchProviderException {

        // Same reset as in encryptConfigration, so the restore in catch only writes bytes loaded
        // by this call.
        this.kekey = null;
        this.kekeyIv = null;
        this.hashIv = null;
        this.trgData = null;
        this.hashKey = null;
        this.randomData = null;
        this.randomKey = null;
        this.randomIv = null;
        this.decryptedData = null;

        try{
            logs = new StringBuffer();
            resultMap = new HashMap<>();

            File fKEKey = new File(kekeyPath);
            // Without the key file the wrapped key cannot be recovered, so result false is
            // returned before the encrypted file is read.
            if(!fKEKey.exists()) { // 파일이 존재하지 않으면
                logs.append(String.format("[%s] 파일이 존재하지 않습니다\n", fKEKey.getName()));
                resultMap.put("result", false);
                resultMap.put("message", logs.toString());
                return resultMap;
            }

            /**
             * 1. 복호화 키 파일 로드
             **/
            logs.append("1. 복호화 키 파일 로드 ");
            kekeyIv = fileToByte(kekeyPath);
            logs.append("성공").append("\n");

            /**
             * 2. 키 분리
             **/
            logs.append("2. KEK Key, IV 분리 ");
            // Splits the key file written by encryptConfigration: bytes 0..31 are hashIv and the
            // rest is kekey, e.g. a 100-byte file gives 32 and 68. The arrays allocated first only
            // fix kekey's length; a file shorter than 32 bytes makes that length negative and the
            // allocation throws.
            hashIv = new byte[32];
            kekey = new byte[kekeyIv.length - hashIv.length];
            hashIv = ByteUtil.arrayCopy(kekeyIv, 0, 32);
            kekey = ByteUtil.arrayCopy(kekeyIv, 32, kekey.length);
            logs.append("성공").append("\n");

            /**
             * 3. 설정파일 Hash 추출
             */
            logs.append("3. 설정파일 Hash 추출 ");
            // 암호화된 설정파일 로드
            trgData = fileToByte(encryptedPath);
            // Hashing the ciphertext recreates the wrapping key used at encryption; if the
            // encrypted file changed since then, the key differs and step 4 either fails or yields
            // wrong key bytes.
            hashKey = generateHash(trgData);
            logs.append("성공").append("\n");

            /**
             * 4. 랜덤 키 복호화
             **/
            logs.append("4. 랜덤 키 복호화 ");
            // Expected to be the 64-byte key and IV joined in encryptConfigration.
            randomData = decrypt(hashKey, hashIv, kekey);
            logs.append("성공").append("\n");

            /**
             * 5. Random Key 분리
             **/
            logs.append("5. 랜덤 키 분리 ");
            randomKey = new byte[32];
            randomIv  = new byte[32];
            // First 32 bytes are the data key and the next 32 the IV, as drawn in the method's doc
            // comment.
            randomKey = ByteUtil.arrayCopy(randomData, 0, 32);
            randomIv  = ByteUtil.arrayCopy(randomData, 32, 32);
            logs.append("성공").append("\n");

            /**
             * 6. 설정파일 복호화
             **/
            logs.append("6. 설정파일 복호화 ");
            decryptedData = decrypt(randomKey, randomIv, trgData);
            logs.append("성공").append("\n");

            /**
             * 7. 복호화 파일 저장
             **/
            logs.append("7. 복호화 파일 저장 ");
            // The plaintext is written before the key file is deleted, so the key is removed only
            // after decryption and the write have succeeded.
            byteToFile(decryptedData, decryptionPath);
            logs.append("성공").append("\n");

            /**
             * 8. 키 파일 삭제
             **/
            logs.append("8. 키 파일 삭제 ");
            // After deletion a second call on the same paths returns the missing-key result, since
            // the wrapped data key existed only in this file.
            FileUtil.deleteFile(kekeyPath);
            logs.append("성공").append("\n");

            resultMap.put("result", true);
            resultMap.put("message", "");

        } catch (SafeDBCryptoException | IOException | NoSuchAlgorithmException | NoSuchProviderException e) {
            // 암호화 파일 복원 (로드되지 않았으면 건너뜀)
            if (trgData != null) {
                // Writes the ciphertext back to encryptedPath, covering the case where
                // decryptionPath is the same file and step 7 had already truncated it.
                byteToFile(trgData, encryptedPath);
            }
            logs.append("실패 : 암호화 실패 - ").append(e.getMessage()).append("\n");
            resultMap.put("message", logs.toString());
            resultMap.put("result", false);
            throw e;
        } finally {

            // decryptedData is cleared here as well because the plaintext has been written to disk
            // and is not returned.
            ByteUtil.zeroFill(decryptedData);
            ByteUtil.zeroFill(kekeyIv);
            ByteUtil.zeroFill(hashIv);
            ByteUtil.zeroFill(kekey);

            ByteUtil.zeroFill(trgData);
            ByteUtil.zeroFill(hashKey);

            ByteUtil.zeroFill(randomData);
            ByteUtil.zeroFill(randomKey);
            ByteUtil.zeroFill(randomIv);

            logs.append("9. 키 제로화 완료");
            resultMap.put("logs", logs.toString());
        }
        return resultMap;
    }

    /**
     * Configration File 바이트 복호화
     *
     * 랜덤 데이터 형식
     * [                                  64                                  ]
     * [                 32               ]
     *                                     [                 32               ]
     *   -------------------------------------------------------------------
     * |                                 || 								 |
     *   the first half                         the second half
     *   of the random data                     of the random data
     *   (Random key)                            (Random IV)
     */
    public Map<String, Object> decryptConfigrationByte(String encryptedPath, String kekeyPath)
            throws SafeDBCryptoException, IOException
            , NoSuchAlgorithmException, NoSuchProviderException {

        // Same key-file split and unwrap as decryptConfigration, but the plaintext is returned in
        // the decrypted entry instead of being written, and neither file is changed or deleted.
        this.kekey = null;
        this.kekeyIv = null;
        this.trgData = null;
        this.hashKey = null;
        this.hashIv = null;
        this.randomKey = null;
        this.randomIv = null;
        this.randomData = null;
        this.decryptedData = null;

        try{
            logs = new StringBuffer();
            resultMap = new HashMap<>();

            File fKEKey = new File(kekeyPath);
            // The decrypted entry is put as null, so callers checking containsKey find it present
            // on this path too.
            if(!fKEKey.exists()) { // 파일이 존재하지 않으면
                logs.append(String.format("[%s] 파일이 존재하지 않아 복호화에 실패하였습니다", fKEKey.getName()));
                resultMap.put("result", false);
                resultMap.put("decrypted", null);
                resultMap.put("message", logs.toString());
                return resultMap;
            }

            /**
             * 1. 복호화 키 파일 로드
             **/
            logs.append("1. 복호화 키 파일 로드 ");
            kekeyIv = fileToByte(kekeyPath);
            logs.append("성공").append("\n");

            /**
             * 2. 키 분리
             **/
            logs.append("2. KEK Key, IV 값 분리 ");
            // Same 32-byte IV split as decryptConfigration; the key file must hold at least 32
            // bytes.
            hashIv = new byte[32];
            kekey = new byte[kekeyIv.length - hashIv.length];
            hashIv = ByteUtil.arrayCopy(kekeyIv, 0, 32);
            kekey = ByteUtil.arrayCopy(kekeyIv, 32, kekey.length);
            logs.append("성공").append("\n");

            /**
             * 3. 설정파일 Hash 추출
             */
            logs.append("3. 설정파일 Hash 추출 ");
            // 암호화된 설정파일 로드
            trgData = fileToByte(encryptedPath);
            hashKey = generateHash(trgData);
            logs.append("성공").append("\n");

            /**
             * 4. 랜덤키 복호화
             **/
            logs.append("4. 랜덤키 복호화 ");
            // Unwrapping only works if the encrypted file is byte-for-byte the one whose hash
            // wrapped the key.
            randomData = decrypt(hashKey, hashIv, kekey);
            logs.append("성공").append("\n");

            /**
             * 5. 랜덤키 분리
             **/
            logs.append("5. 랜덤키 분리 ");
            randomKey = new byte[32];
            randomIv  = new byte[32];
            randomKey = ByteUtil.arrayCopy(randomData, 0, 32);
            randomIv  = ByteUtil.arrayCopy(randomData, 32, 32);
            logs.append("성공").append("\n");

            /**
             * 6. 복호화
             **/
            logs.append("6. 복호화 ");
            decryptedData = decrypt(randomKey, randomIv, trgData);
            logs.append("성공").append("\n");

            resultMap.put("result", true);
            resultMap.put("message", "");
            // The map holds the same array as decryptedData, which is why finally leaves it
            // untouched; clearing it is left to the caller.
            resultMap.put("decrypted", decryptedData);

        } catch (SafeDBCryptoException | IOException | NoSuchAlgorithmException | NoSuchProviderException e) {
            // No file is restored here because this method reads files but never writes them.
            logs.append("실패 : 암호화 실패 - ").append(e.getMessage()).append("\n");
            resultMap.put("result", false);
            resultMap.put("message", logs.toString());
            throw e;
        } finally {

            /** 처리 결과값 제거 X**/
            ByteUtil.zeroFill(kekeyIv);
            ByteUtil.zeroFill(hashIv);
            ByteUtil.zeroFill(kekey);

            ByteUtil.zeroFill(trgData);
            ByteUtil.zeroFill(hashKey);

            ByteUtil.zeroFill(randomData);
            ByteUtil.zeroFill(randomKey);
            ByteUtil.zeroFill(randomIv);

            logs.append("7. 키 제로화 완료");
            resultMap.put("logs", logs.toString());
        }
        return resultMap;
    }

    /**
     * Wraps one filter in a one-element array; passing null gives an array holding null, which
     * filteredFileToByte still treats as a filter.
     */
    public Map<String, Object> generateIntegrity(String integrityPath, String kekeyPath, String filterString)
            throws SafeDBCryptoException, IOException
            , NoSuchAlgorithmException, NoSuchProviderException {
        return generateIntegrity(integrityPath, kekeyPath, new String[]{filterString});
    }

    /**
     * 무결성 체크 파일 생성
     * - 파일생성[INTEGKey]
     */
    public Map<String, Object> generateIntegrity(String integrityPath, String kekeyPath, String[] filterString)
            throws SafeDBCryptoException, IOException
            , NoSuchAlgorithmException, NoSuchProviderException {

        // Clears references from earlier calls so finally only zero-fills buffers created here.
        this.hmac = null;
        this.hashKey = null;
        this.hashIv = null;
        this.kekey = null;
        this.trgData = null;
        this.keyData = null;
        this.randomKey = null;
        try{
            logs = new StringBuffer();
            resultMap = new HashMap<>();
            /**
             * 1. 랜덤키 생성
             **/
            logs.append("1. 랜덤키 생성 ");
            // randomKey is the HMAC key; it is never written in clear, only wrapped under the hash
            // of the target bytes.
            randomKey = generateSecureRandom();
            logs.append("성공").append("\n");

            /**
             * 2. 무결성 대상 파일 로드
             **/
            logs.append("2. 무결성 대상 파일 로드 ");
            // The flag passed is always true; checkIntegrity must read with the same filters and
            // flag so it rebuilds identical bytes.
            trgData = filteredFileToByte(integrityPath, filterString, true);
            logs.append("성공").append("\n");

            /**
             * 3. HMAC 생성
             **/
            logs.append("3. HMAC 생성 ");
            // HMACwithSHA256 yields 32 bytes, which checkIntegrity relies on when it cuts the
            // first 32 bytes of the key file.
            hmac = generateHMAC(randomKey, trgData);
            logs.append("성공").append("\n");

            /**
             * 4. 랜덤키 암호화
             **/
            logs.append("4. 랜덤키 암호화 ");
            // Here the wrapping key is the hash of the protected plaintext itself, so any change
            // to the target files also stops the HMAC key from being unwrapped.
            hashKey = generateHash(trgData);
            hashIv  = generateSecureRandom();
            kekey = encrypt(hashKey, hashIv, randomKey);
            logs.append("성공").append("\n");

            /**
             * 5. 키 파일 저장
             **/
            logs.append("5. 키 파일 저장 ");
            // Layout is hmac, hashIv, kekey; with a 32-byte HMAC and IV, checkIntegrity reads them
            // at offsets 0, 32 and 64.
            keyData = ByteUtil.concatByteArray(hmac, hashIv, kekey);
            // No existence check comes first, so an existing key file at kekeyPath is overwritten,
            // unlike in encryptConfigration.
            byteToFile(keyData, kekeyPath);
            logs.append("성공").append("\n");
            resultMap.put("message", "");
            resultMap.put("result", true);

        } catch (SafeDBCryptoException | IOException | NoSuchAlgorithmException | NoSuchProviderException e) {
            // Only the key file is written, so no restore is done; the rethrow means this map is
            // not returned.
            logs.append("실패 : 무결성 체크 파일 생성 실패 - ").append(e.getMessage()).append("\n");
            resultMap.put("message", logs.toString());
            resultMap.put("result", false);
            throw e;
        } finally {
            ByteUtil.zeroFill(randomKey);
            ByteUtil.zeroFill(trgData);
            ByteUtil.zeroFill(hmac);
            ByteUtil.zeroFill(hashKey);
            ByteUtil.zeroFill(hashIv);
            ByteUtil.zeroFill(kekey);
            ByteUtil.zeroFill(keyData);
            logs.append("6. 키 제로화 완료");
            resultMap.put("logs", logs.toString());
        }
        return resultMap;
    }

    /**
     * 무결성 체크 파일 생성
     * - 파일생성[INTEGKey]
     */
    public Map<String, Object> generateIntegrity(List<File> integrityPaths, String kekeyPath)
            throws SafeDBCryptoException, IOException
            , NoSuchAlgorithmException, NoSuchProviderException {

        // Same sequence as the filtered overload, with the bytes taken from an explicit list of
        // files.
        this.randomKey = null;
        this.hmac = null;
        this.hashKey = null;
        this.hashIv = null;
        this.kekey = null;
        this.trgData = null;
        this.keyData = null;
        try{
            logs = new StringBuffer();
            resultMap = new HashMap<>();

            /**
             * 1. 랜덤키 생성
             **/
            logs.append("1. 랜덤키 생성 ");
            randomKey = generateSecureRandom();
            logs.append("성공").append("\n");

            /**
             * 2. 무결성 대상 파일 로드
             **/
            logs.append("2. 무결성 대상 파일 로드 ");
            // Absolute paths are collected in list order, and the bytes are concatenated in that
            // order, so checkIntegrity must get the same files in the same order.
            String[] arrIntegrityPath = new String[integrityPaths.size()];
            int size = 0; StringBuffer filelist = new StringBuffer();
            for (File file: integrityPaths) {
                arrIntegrityPath[size++] = file.getAbsolutePath();
                filelist.append(file.getAbsolutePath()).append("\n");
            }
            // Entries go straight to FileUtil.loadFromFile, without the directory handling of
            // fileToByte(String).
            trgData = fileToByte(arrIntegrityPath);
            logs.append("성공").append("\n");

            /**
             * 3. HMAC 생성
             **/
            logs.append("3. HMAC 생성 ");
            hmac = generateHMAC(randomKey, trgData);
            logs.append("성공").append("\n");

            /**
             * 4. 랜덤키 암호화
             **/
            logs.append("4. 랜덤키 암호화 ");
            hashKey = generateHash(trgData);
            hashIv  = generateSecureRandom();
            kekey = encrypt(hashKey, hashIv, randomKey);
            logs.append("성공").append("\n");

            /**
             * 5. 키 파일 저장
             **/
            logs.append("5. 키 파일 저장 ");
            keyData = ByteUtil.concatByteArray(hmac, hashIv, kekey);
            byteToFile(keyData, kekeyPath);
            logs.append("성공").append("\n");
            resultMap.put("message", "");
            resultMap.put("result", true);

        } catch (Exception e) {
            logs.append("실패 : 무결성 체크 파일 생성 실패 - ").append(e.getMessage()).append("\n");
            resultMap.put("message", logs.toString());
            resultMap.put("result", false);
            throw e;
        } finally {
            ByteUtil.zeroFill(randomKey);
            ByteUtil.zeroFill(trgData);
            ByteUtil.zeroFill(hmac);
            ByteUtil.zeroFill(hashKey);
            ByteUtil.zeroFill(hashIv);
            ByteUtil.zeroFill(kekey);
            ByteUtil.zeroFill(keyData);
            logs.append("6. 키 제로화 완료");
            resultMap.put("logs", logs.toString());
        }
        return resultMap;
    }

    /**
     * 무결성 검증[해시키방식]
     */
    public Map<String, Object> checkIntegrity(String integrityPath, String kekeyPath, String filterString) {
        // Delegates with a one-element filter array, as the matching generateIntegrity overload
        // does, so the same filter string reproduces the same bytes.
        return checkIntegrity(integrityPath, kekeyPath, new String[]{filterString});
    }

    /**
     * 무결성 검증[해시키방식]
     */
    public Map<String, Object> checkIntegrity(String integrityPath, String kekeyPath, String[] filterString) {

        // This method never throws from its try block: every exception, a missing target file
        // included, becomes result false, so callers only need to read the result entry.
        this.randomKey = null;
        this.kekey = null;
        this.kekeyIv = null;
        this.hmac = null;
        this.hashKey = null;
        this.hashIv = null;
        this.hmacData = null;
        this.trgData = null;
        try{
            logs = new StringBuffer();
            resultMap = new HashMap<>();

            File fKEKey = new File(kekeyPath);
            // A missing key file is reported as a failure without reading the targets; the
            // decrypted entry is put as null as in decryptConfigrationByte.
            if(!fKEKey.exists()) { // 파일이 존재하지 않으면
                logs.append(String.format("[%s] 파일이 존재하지 않습니다\n", fKEKey.getName()));
                resultMap.put("result", false);
                resultMap.put("decrypted", null);
                resultMap.put("message", logs.toString());
                return resultMap;
            }

            /**
             * 1. 키 파일 로드
             **/
            logs.append("1. 키 파일 로드 ");
            kekeyIv = fileToByte(kekeyPath);
            logs.append("성공\n");

            /**
             * 2. HMAC, IV, KEKey 키 분리
             **/
            logs.append("2. HMAC, IV, KEKey 키 분리 ");
            // Splits by the generateIntegrity layout, e.g. a 112-byte key file gives 32, 32 and 48
            // bytes; a file shorter than 64 bytes throws at the allocation and ends in the catch.
            hmac = new byte[32];
            hashIv = new byte[32];
            kekey = new byte[kekeyIv.length - hmac.length - hashIv.length];
            hmac = ByteUtil.arrayCopy(kekeyIv, 0, 32);
            hashIv = ByteUtil.arrayCopy(kekeyIv, 32, 32);
            kekey = ByteUtil.arrayCopy(kekeyIv, 64, kekey.length);
            logs.append("성공\n");

            /**
             * 3. 무결성 대상 파일 HASH 값 추출
             **/
            logs.append("3. 무결성 대상 파일 HASH 값 추출 ");
            // Must use the same filters and flag as generateIntegrity so the same files feed the
            // hash in the same order.
            trgData = filteredFileToByte(integrityPath, filterString, true);
            hashKey = generateHash(trgData);
            logs.append("성공\n");

            /**
             * 4. KEK Key 복호화
             **/
            logs.append("4. KEK Key 복호화 ");
            // Recovering the HMAC key needs the exact hash of the current bytes; if they changed,
            // this decrypt either throws, which the catch logs as 무결성 훼손, or returns a different
            // key.
            randomKey = decrypt(hashKey, hashIv, kekey);
            logs.append("성공\n");

            /**
             * 5. 무결성 대상 파일 HMAC 생성
             **/
            logs.append("5. 무결성 대상 파일 HMAC 생성 ");
            hmacData = generateHMAC(randomKey, trgData);
            logs.append("성공\n");

            /**
             * 6. 무결성 대상 파일 HMAC 비교
             **/
            logs.append("6. 무결성 대상 파일 HMAC 비교 ");
            // Equal HMACs mean the target bytes match those at generation time; any difference
            // sets result false without throwing.
            boolean check = ByteUtil.arrayCompare(hmac, hmacData);
            if(check) {
                logs.append("성공\n");
                resultMap.put("result", true);
            }
            else {
                logs.append(": 무결성 훼손\n");
                resultMap.put("result", false);
            }
            resultMap.put("message", "");

        } catch (Exception e) {
            // e.toString() puts the exception class as well as its message in the log.
            logs.append(": 무결성 훼손 - ").append(e.toString()).append("\n");
            resultMap.put("message", logs.toString());
            resultMap.put("result", false);
        } finally {
            ByteUtil.zeroFill(kekeyIv);
            ByteUtil.zeroFill(hmac);
            ByteUtil.zeroFill(hashIv);
            ByteUtil.zeroFill(kekey);
            ByteUtil.zeroFill(trgData);
            ByteUtil.zeroFill(hashKey);
            ByteUtil.zeroFill(randomKey);
            ByteUtil.zeroFill(hmacData);
            logs.append("7. 키 제로화 완료");
            resultMap.put("logs", logs.toString());
        }
        return resultMap;
    }

    /**
     * 무결성 검증[해시키방식]
     */
    public Map<String, Object> checkIntegrity(List<File> integrityPaths, String kekeyPath) {

        // Same check as the filtered overload with bytes built from the list in order; reordering
        // the list changes the bytes and can give false even when no file changed.
        this.randomKey = null;
        this.kekey = null;
        this.kekeyIv = null;
        this.hashKey = null;
        this.hashIv = null;
        this.hmac = null;
        this.hmacData = null;
        this.trgData = null;
        try{
            logs = new StringBuffer();
            resultMap = new HashMap<>();

            File fKEKey = new File(kekeyPath);
            if(!fKEKey.exists()) { // 파일이 존재하지 않으면
                logs.append(String.format("[%s] 파일이 존재하지 않아 복호화에 실패하였습니다", fKEKey.getName()));
                resultMap.put("result", false);
                resultMap.put("decrypted", null);
                resultMap.put("message", logs.toString());
                return resultMap;
            }

            /**
             * 1. 키 파일 로드
             **/
            logs.append("1. 키 파일 로드 ");
            kekeyIv = fileToByte(kekeyPath);
            logs.append("성공").append("\n");

            /**
             * 2. HMAC, IV, KEKey 키 분리
             **/
            logs.append("2. HMAC, IV, KEKey 키 분리 ");
            hmac = new byte[32];
            hashIv = new byte[32];
            kekey = new byte[kekeyIv.length - hmac.length - hashIv.length];
            hmac = ByteUtil.arrayCopy(kekeyIv, 0, 32);
            hashIv = ByteUtil.arrayCopy(kekeyIv, 32, 32);
            kekey = ByteUtil.arrayCopy(kekeyIv, 64, kekey.length);
            logs.append("성공").append("\n");

            /**
             * 3. 무결성 대상 파일 HASH 값 추출
             **/
            logs.append("3. 무결성 대상 파일 HASH 값 추출 ");
            String[] arrIntegrityPath = new String[integrityPaths.size()];
            int size = 0; StringBuffer filelist = new StringBuffer();
            for (File file: integrityPaths) {
                arrIntegrityPath[size++] = file.getAbsolutePath();
                filelist.append(file.getAbsolutePath()).append("\n");
            }
            // Reads the same way as generateIntegrity(List, String), so both must receive
            // identical lists.
            trgData = fileToByte(arrIntegrityPath);

            hashKey = generateHash(trgData);
            logs.append("성공").append("\n");

            /**
             * 4. KEK Key 복호화
             **/
            logs.append("4. KEK Key 복호화 ");
            // A changed file changes hashKey, so this step throws or returns a different key, and
            // both outcomes end in result false.
            randomKey = decrypt(hashKey, hashIv, kekey);
            logs.append("성공").append("\n");

            /**
             * 5. 무결성 대상 파일 HMAC 생성
             **/
            logs.append("5. 무결성 대상 파일 HMAC 생성 ");
            hmacData = generateHMAC(randomKey, trgData);
            logs.append("성공").append("\n");

            /**
             * 6. 무결성 대상 파일 HMAC 비교
             **/
            logs.append("6. 무결성 대상 파일 HMAC 비교 ");
            // The key file's HMAC is compared with one computed over the current bytes using the
            // unwrapped key.
            boolean check = ByteUtil.arrayCompare(hmac, hmacData);
            if(check) {
                logs.append("성공").append("\n");
                resultMap.put("result", true);
            }
            else {
                logs.append("실패 : 무결성 훼손").append("\n");
                resultMap.put("result", false);
            }
            resultMap.put("message", "");

        } catch (Exception e) {
            logs.append("실패 : 무결성 훼손 - ").append(e.getMessage()).append("\n");
            resultMap.put("message", logs.toString());
            resultMap.put("result", false);
        } finally {
            ByteUtil.zeroFill(kekeyIv);
            ByteUtil.zeroFill(hmac);
            ByteUtil.zeroFill(hashIv);
            ByteUtil.zeroFill(kekey);
            ByteUtil.zeroFill(trgData);
            ByteUtil.zeroFill(hashKey);
            ByteUtil.zeroFill(randomKey);
            ByteUtil.zeroFill(hmacData);
            logs.append("7. 키 제로화 완료");
            resultMap.put("logs", logs.toString());
        }
        return resultMap;
    }

    /**
     * Wraps one filter in an array for the overload below.
     */
    protected byte[] filteredFileToByte(String path, String filterString, boolean isExtention) throws IOException {
        return filteredFileToByte(path, new String[]{filterString}, isExtention);
    }

    protected byte[] filteredFileToByte(String path, String[] filterString, boolean isExtention) throws IOException {
        byte[] fileData = null;
        // path가 폴더이면
        File file = new File(path);
        // A directory with filters goes through FileUtil.getIncludesFiles, a directory without
        // filters takes every entry listFiles returns, and a plain file is read whole.
        if(file.isDirectory()) {
            // A null or empty filter array falls through to the unfiltered branch; an array
            // holding only null does not.
            if (filterString != null && filterString.length > 0) {
                File[] files = FileUtil.getIncludesFiles(file, filterString, isExtention);
                StringBuffer filelist = new StringBuffer();
                for (File f : files) {
                    filelist.append(f.getAbsolutePath()).append("\n");
                }
                // The matched files are concatenated in the order getIncludesFiles returns them.
                fileData = this.fileToByte(files);
            } else {
                fileData = this.fileToByte(path);
            }
        } else {
            fileData = this.fileToByte(path);
        }
        return fileData;
    }

    protected byte[] fileToByte(String filePath) throws IOException {
        byte[] fileData = null;
        File file = new File(filePath);
        // A missing path is the only error thrown to the caller; read errors below are printed and
        // the method returns null.
        if(!file.exists()) {
            throw new FileNotFoundException("[" + filePath + "] 파일이 존재하지 않습니다");
        }
        if(file.isDirectory()) {
            try {
                // Takes the directory's entries from listFiles, whose order the File API does not
                // guarantee, and concatenates them in that order.
                fileData = this.fileToByte(file.listFiles());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                fileData = FileUtil.loadFromFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileData;
    }

    protected byte[] fileToByte(String[] filePaths) throws IOException {
        byte[][] bytes = new byte[filePaths.length][];
        int dataLength = 0;
        // Loads every file first to learn the total size, then copies each one in at a running
        // offset; e.g. sizes 3 and 5 give an 8-byte array with the second file at offset 3. No
        // separator is added, so moving bytes between adjacent files leaves the result unchanged.
        for (int i=0; i<filePaths.length; i++) {
            bytes[i] = FileUtil.loadFromFile(filePaths[i]);
            dataLength += bytes[i].length;
        }
        byte[] fileData = new byte[dataLength];
        int nPos = 0;
        for (int i=0; i<bytes.length; i++) {
            System.arraycopy (bytes[i], 0, fileData, nPos, bytes[i].length);
            nPos += bytes[i].length;
        }
        return fileData;
    }

    protected byte[] fileToByte(File[] filePaths) throws IOException {
        byte[][] bytes = new byte[filePaths.length][];
        int dataLength = 0;
        for (int i=0; i<filePaths.length; i++) {
            // Same two-pass concatenation as the String[] overload, reading File objects directly.
            bytes[i] = FileUtil.loadFromFile(filePaths[i]);
            dataLength += bytes[i].length;
        }
        byte[] fileData = new byte[dataLength];
        int nPos = 0;
        for (int i=0; i<bytes.length; i++) {
            System.arraycopy (bytes[i], 0, fileData, nPos, bytes[i].length);
            nPos += bytes[i].length;
        }
        return fileData;
    }

    protected boolean byteToFile(byte[] data, String filePath) throws IOException{
        boolean isSaved = false;
        // FileOutputStream creates or truncates the file, so earlier contents are gone once the
        // stream opens; try-with-resources closes it on every path.
        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
            fileOutputStream.write(data);
            isSaved = true;
        }catch (FileNotFoundException e){
            // FileOutputStream reports a path that cannot be opened for writing as
            // FileNotFoundException; it is rethrown with the path in the message.
            throw new FileNotFoundException("[" + filePath + "] 파일이 존재하지 않습니다");
        }catch(IOException e) {
            throw e;
        }
        // True on success; every failure is thrown, so false is never returned.
        return isSaved;
    }

    protected void getIntegrityFiles() {

    }

    /**
     * Source of all random keys and IVs in this class; the split offsets elsewhere assume it
     * returns 32 bytes.
     */
    protected byte[] generateSecureRandom() throws SafeDBCryptoException {
        return SafeDBKeyGenerator.generateRandomByte();
    }

    protected byte[] encrypt(byte[] key, byte[] iv, byte[] data) throws SafeDBCryptoException {
        // A new CryptoSymmetricFactory is created on each call rather than kept in a field.
        CryptoSymmetricFactory symmetricFactory = new CryptoSymmetricFactory();
        return symmetricFactory.encrypt(key, iv, data);
    }

    protected byte[] decrypt(byte[] key, byte[] iv, byte[] data) throws SafeDBCryptoException {
        CryptoSymmetricFactory symmetricFactory = new CryptoSymmetricFactory();
        return symmetricFactory.decrypt(key, iv, data);
    }

    /**
     * Decrypts exactly as decrypt does.
     */
    protected byte[] decryptIntegrity(byte[] key, byte[] iv, byte[] data) throws SafeDBCryptoException {
        CryptoSymmetricFactory symmetricFactory = new CryptoSymmetricFactory();
        return symmetricFactory.decrypt(key, iv, data);
    }

    protected byte[] generateHash(byte[] data) throws SafeDBCryptoException
            , NoSuchAlgorithmException, NoSuchProviderException {
        byte[] hashedData = null;
        // Hashing the same bytes gives the same wrapping key each time, which lets the decrypt and
        // check methods recompute it from the data alone.
        HashSphere hashSphere = new Sha256HashSphere();
        hashedData = hashSphere.hash(data);
        return hashedData;
    }

    protected byte[] generateHMAC(byte[] key, byte[] data) throws SafeDBCryptoException {
        // HMACwithSHA256 produces a 32-byte tag, which fixes the size of the first field in the
        // integrity key file.
        SafeDBCrypto safeDBCrypto = new SafeDBCrypto(1);
        byte[] hmac = safeDBCrypto.hmac("HMACwithSHA256", key, data);
        return hmac;
    }
}
