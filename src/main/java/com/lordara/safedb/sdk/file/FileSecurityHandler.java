/*
 * Encrypts and decrypts whole files by streaming them through a cipher chosen from the caller's
 * table/column policy. Output goes to a working file beside the input or target, which is then
 * moved into place. Each public method first passes the login and policy check in init, which
 * yields the cipher settings. It then reads the input in chunks and hands each chunk to
 * FileSecurityManager for encryption or decryption. When autoDupCheck is "Y", encrypted output
 * starts with the ENCED_SIGN marker, so encryption skips input that already has it and decryption
 * skips input that lacks it. All public methods are synchronized on the handler, so one instance
 * works on one file at a time, and each reports its outcome as a string such as "PASS", "DENY", a
 * path, or whatever the manager's rename step returns.
 */
package com.lordara.safedb.sdk.file;

import com.lordara.cryptox.Cipher;
import com.lordara.safedb.SimpleSafeDB;
import com.lordara.safedb.core.CodeConstants;
import com.lordara.safedb.core.utils.StringUtil;
import com.lordara.safedb.crypto.SafeDBCrypto;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;
import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;
import com.lordara.safedb.sdk.vo.AuthInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

/**
 * Keeps no per-file state between calls: the user, policy and key maps arrive as arguments on
 * every call, and only the FileSecurityManager is held.
 */
public class FileSecurityHandler {
    
    /**
     * Set once in the constructor and shared by every call; it supplies the cipher settings and
     * cipher object, the working-file extension, the per-chunk encrypt and decrypt results and the
     * final rename steps.
     */
    private FileSecurityManager fileSecurityManager = null;
        
    /**
     * The given SafeDBCrypto goes only to the new FileSecurityManager; this class never calls it
     * directly.
     */
    public FileSecurityHandler( SafeDBCrypto crypto ) {
        fileSecurityManager = new FileSecurityManager( crypto );
    }

    // 복호화 키 획득
    private SafeDBCipherVo init(String safedbUserId, String table, String column,
                                HashMap loginMap, HashMap safeDBUserAuthorityInfoMap,
                                SafeDBConfigManager safedbConfigManager, HashMap keyMap, String type) throws SafeDBSDKException {
        // Checks that safedbUserId is logged in and has a policy for this table and column, then
        // builds the cipher settings; it opens no files, so a failure here leaves the file system
        // untouched.
        HashMap authInfoMap = null;
        AuthInfo authorityInfo = null;
        // A user missing from loginMap gives null here, which counts as not logged in and ends in
        // the exception at the bottom, the same as Boolean.FALSE.
        Boolean isLogined = (Boolean)loginMap.get(safedbUserId);
        if ( Boolean.TRUE.equals(isLogined) ) {
            authInfoMap = (HashMap)safeDBUserAuthorityInfoMap.get(safedbUserId);
            // The policy key is table and column joined with no separator, so table "EMP" and
            // column "DOC" give "EMPDOC"; a null table becomes "null" through String.valueOf.
            if ( authInfoMap.containsKey(new StringBuffer(String.valueOf(table)).append(column).toString()) ) {
                authorityInfo = (AuthInfo) authInfoMap.get(new StringBuffer(String.valueOf(table)).append(column).toString());
                String algorithmName    = authorityInfo.getAlgorithmName();
                String algorithmMode    = authorityInfo.getAlgorithmMode();
                String algorithmPadding = authorityInfo.getAlgorithmPadding();
                
                // The policy's algorithm name, mode and padding are passed on with the config, key
                // map and type; callers later compare the padding of the returned object with
                // "NoPadding" to size their read buffers.
                return fileSecurityManager.getCipherVo(type, safedbConfigManager, keyMap, authorityInfo, table, column, algorithmName, algorithmMode, algorithmPadding);

            }else {
                // Reached when the user is logged in but has no entry under the table+column key.
                throw new SafeDBSDKException(
                        new StringBuffer("Encrypt/Decrypt Fail. Policy[").append(table).append("/").append(column).append("]").append(" Check requested Policy Name. ").toString());
            }
        }else {
            throw new SafeDBSDKException(
                    new StringBuffer("SafeDB User is not logined [").append(safedbUserId).append("]").toString());
        }
    }
    
    // 암복호화 수행
    public synchronized String enc_exec(String safedbUserId, String table, String column, String filepath     ,
    		HashMap loginMap, HashMap safeDBUserAuthorityInfoMap, SafeDBConfigManager safedbConfigManager, HashMap keyMap, String type) throws SafeDBSDKException {
        
        // Login and policy failures surface here as SafeDBSDKException before any file is opened
        // or created.
        SafeDBCipherVo cipherInfo = init( safedbUserId, table, column, loginMap, safeDBUserAuthorityInfoMap, safedbConfigManager, keyMap, type );
        
        // The working output is the input path plus the extension for this type, so for
        // /data/a.txt it is /data/a.txt followed by that extension, in the same directory as the
        // input.
        String tempExtName = fileSecurityManager.getTempExt( type );
        
        File plain_file = new File( filepath );
        File enc_file = new File( new StringBuffer(String.valueOf(filepath)).append(tempExtName).toString() );
        // The stream buffer size comes from config as text; a value that is not a number throws
        // NumberFormatException, which is not wrapped in SafeDBSDKException.
        int bufSize = Integer.parseInt( safedbConfigManager.getConfigInfo().getStreamBuffer() );
        if ( !"NoPadding".equalsIgnoreCase( cipherInfo.getAlgorithmPadding() ) && bufSize % 16 != 0) {
            double temp = bufSize / 16;
            bufSize = (int) Math.ceil(temp);
            bufSize = bufSize * 16;
        }

        // A leftover working file from an earlier call is removed first, because the output stream
        // below opens in append mode and would otherwise add after the old bytes.
        if(enc_file.exists()) enc_file.delete();
        
        byte[] data = null;

        Cipher cipher = null;
        try {
            cipher = fileSecurityManager.getCipher(type, cipherInfo);
        } catch (SafeDBCryptoException e1) {
            cipher = null;
        }

        // header_check records that the marker decision has been made; is_enced means the input
        // counts as already encrypted, which ends in "PASS" with the working file discarded.
        boolean header_check = false;
        boolean is_enced = false;
        
        byte[] buf = null;
        // With autoDupCheck on, the first read takes only 10 bytes to test for ENCED_SIGN. With it
        // off, no header is read or written, and the first read is bufSize bytes, or one less for a
        // padded mode.
        if( "Y".equalsIgnoreCase( safedbConfigManager.getConfigInfo().get_autoDupCheck() )) {
            buf = new byte[10];
        }else {
            buf = new byte[!"NoPadding".equalsIgnoreCase( cipherInfo.getAlgorithmPadding() ) ? bufSize-1 : bufSize];
            // Marking the header as already checked means the loop never looks for or writes
            // ENCED_SIGN, so the output holds ciphertext only.
            header_check = true;
            // In this mode a call with the decrypt type starts out as already encrypted, so it
            // ends in "PASS" and its working file is deleted afterwards.
            if ( type.equals(CodeConstants.ENCRYPT_HISTORY_TYPE_DEC) ) {
                is_enced = true;
            }
        }
        // Declared outside the try so every catch block and the finally can close whichever
        // streams were opened.
        ByteArrayOutputStream out = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = new FileInputStream(plain_file);
            // Append mode on a file that was just deleted means it starts empty; a
            // FileNotFoundException from either open lands in the catch that can return "DENY".
            fos = new FileOutputStream(enc_file, true);
            out = new ByteArrayOutputStream();
            
            boolean first_buffer = true;
            
            int cnt = 0;
            
            // Each read is appended to out, and execBytes copies everything out holds; bytes build
            // up across reads only when the header step continues without reaching out.reset().
            while ((cnt = is.read(buf)) != -1) {
                out.write(buf, 0, cnt);
                byte[] execBytes = out.toByteArray();
                
                if ( !header_check ) {
                    header_check = true;

                    // The whole first read is compared, not a prefix, so it matches only when
                    // those bytes equal ENCED_SIGN exactly in length and content.
                    if( Arrays.equals(execBytes, CodeConstants.ENCED_SIGN) ) {
                        is_enced = true;
                        
                    }
                    if ( is_enced ) {
                        // Breaking here leaves the working file empty and skips the tail write
                        // below; the call then returns "PASS".
                        break;
                    }
                    System.out.println("\n @@@ OK. Not ENCED. Start Enc !!! ");
                    // The marker goes first so that a later encryption call sees this file as
                    // done, and the decrypt methods know to strip it before decrypting.
                    fos.write(CodeConstants.ENCED_SIGN);
                    // The 10 bytes just read stay in out, so the next read is shortened to keep
                    // the first chunk at the usual size. With bufSize 1024 that is 10 + 1014 =
                    // 1024 bytes, or 10 + 1013 = 1023 for a padded mode (CBC, ECB).
                    if ( cnt == 10 ) {
                        if( !"NoPadding".equalsIgnoreCase( cipherInfo.getAlgorithmPadding() ) ) {
                            buf = new byte[bufSize-11];
                        }else {
                            buf = new byte[bufSize-10];
                        }
                        // continue skips out.reset(), so the 10 test bytes become the front of the
                        // first data chunk instead of being lost; a first read shorter than 10
                        // bytes skips this branch and is encrypted at once, still after the
                        // marker.
                        continue;
                    }
                }
                
                // After the first chunk, every read is bufSize bytes, or one less for a padded mode (1023
                // for bufSize 1024). The decrypt side reads ciphertext back in bufSize pieces, so
                // the chunk sizes chosen here decide where its boundaries fall.
                if ( first_buffer ) {
                    if( !"NoPadding".equalsIgnoreCase( cipherInfo.getAlgorithmPadding() ) ) {
                        buf = new byte[bufSize-1];
                    }else {
                        buf = new byte[bufSize];
                    }
                    // Cleared so the resize happens only once; the new size takes effect from the
                    // next read, after the current chunk is encrypted.
                    first_buffer = false;
                }
                // getEncResult is called once per chunk with the same cipher object, and each
                // result is written straight after the previous one, with no length field or
                // separator between results.
                data = fileSecurityManager.getEncResult(cipher, cipherInfo, execBytes);
                
                fos.write(data);
                
                // Resetting keeps chunks disjoint; without it execBytes would carry the previous
                // chunk's bytes into the next encryption.
                out.reset();
            }
            // a file of exactly 10 bytes ends with them still waiting for the next read
            if ( !is_enced && out.size() > 0 ) {
                fos.write(fileSecurityManager.getEncResult(cipher, cipherInfo, out.toByteArray()));
            }
            
        } catch (SafeDBCryptoException e) {
            // Each catch closes the streams before deleting the partial working file, because an
            // open stream can block the delete on some platforms; the finally closes them again,
            // which these stream classes allow without error.
            e.printStackTrace();
            try {
                if (enc_file.exists() ) {
                    if ( fos != null ) {
                        fos.close();
                    }
                    if ( is != null ) {
                        is.close();
                    }
                    if ( out != null ) {
                        out.close();
                    }
                    enc_file.delete();
                }
            } catch (Exception e2) {}
            // The crypto failure is rethrown wrapped, and the finally below still runs before it
            // leaves the method.
            throw new SafeDBSDKException(e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                if (enc_file.exists() ) {
                    if ( fos != null ) {
                        fos.close();
                    }
                    if ( is != null ) {
                        is.close();
                    }
                    if ( out != null ) {
                        out.close();
                    }
                    enc_file.delete();
                }
            } catch (Exception e2) {}
            // Only a message containing "Permission denied" turns into the "DENY" result; any
            // other open failure becomes SafeDBSDKException.
            if ( e.getMessage().indexOf("Permission denied") >= 0 ) {
                return "DENY";
            }else {
                throw new SafeDBSDKException(e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (enc_file.exists() ) {
                    if ( fos != null ) {
                        fos.close();
                    }
                    if ( is != null ) {
                        is.close();
                    }
                    if ( out != null ) {
                        out.close();
                    }
                    enc_file.delete();
                }
            } catch (Exception e2) {}
            throw new SafeDBSDKException(e);
        } finally {
            try {
                if ( fos != null ) {
                    fos.close();
                }
                if ( is != null ) {
                    is.close();
                }
                if ( out != null ) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A close failure here replaces any pending result or exception from the try or
                // catch blocks with this SafeDBSDKException.
                throw new SafeDBSDKException(e);
            }
        }

        
        String result = "";
          
        try {
            // is_enced is true here after a marker match in the first read, or from the start in
            // the decrypt-type case without autoDupCheck.
            if ( is_enced ) {
                result = "PASS";
                System.out.println(new StringBuffer("\n @ Encrypt PASS !!! Already Encrypted File : ").append(filepath).toString());
            }else {

                // With encNameEnc "Y", the name is encrypted with the same user, table and column
                // through the SimpleSafeDB singleton, and filepath is rebuilt from the parent
                // directory and that name; plain_file still points at the original.
                if ( "Y".equalsIgnoreCase( safedbConfigManager.getConfigInfo().get_encNameEnc() ) ) {
                    // 파일 암호화 시에 파일명도 암호화 !
                    File f = new File(filepath);
                    String dir_path = f.getParent();
                    String file_name = f.getName();
                    System.out.println(new StringBuffer(" @ Plain file_name : ").append(file_name).toString());
                    System.out.println(new StringBuffer(" @ Plain file_name.length() : ").append(file_name.length()).toString());
                    // getBytes here and new String below both use the platform default charset, so
                    // the text of the encrypted name depends on it.
                    byte[] enc_bytes = SimpleSafeDB.getInstance().encrypt( safedbUserId, table, column, file_name.getBytes() );
                    
                    // 암호화된 파일명에 / 가 포함될 경우 변환 !
                    file_name = new String( enc_bytes ).replaceAll("/","-");
                    System.out.println(new StringBuffer(" @ ENCED file_name : ").append(file_name).toString());
                    // Both branches give directory, one separator, then the name; for example
                    // /data and name x give /data/x.
                    if ( dir_path.endsWith(File.separator) ) {
                        filepath = new StringBuffer(String.valueOf(dir_path)).append(file_name).toString();
                    }else {
                        filepath = new StringBuffer(String.valueOf(dir_path)).append(File.separator).append(file_name).toString();
                    }
                }
                
                // The manager receives the original, the finished working file and the target
                // path, and its return value becomes this method's result.
                result = fileSecurityManager.enc_delRename(plain_file, enc_file, filepath);
            }
        } catch (Exception e) {
            throw new SafeDBSDKException(e);
        } finally {

            // Runs after success too: if the rename step moved the working file it no longer
            // exists; otherwise, as in the "PASS" case, it is removed here, and delete failures
            // are ignored.
            try {
                if (enc_file.exists() ) {
                    enc_file.delete();
                }
            } catch (Exception e2) {}
        }
        
        return result;
    }
    
    public synchronized String enc_exec(String safedbUserId, String table, String column, String filepath,
            String org_path, String enc_path,
            HashMap loginMap, HashMap safeDBUserAuthorityInfoMap, SafeDBConfigManager safedbConfigManager, HashMap keyMap, String type) throws SafeDBSDKException {
        // With no enc_path, this overload defers to the in-place version above and org_path is not
        // used.
        if (StringUtil.isEmpty(enc_path)) {
            return enc_exec(safedbUserId, table, column, filepath,
                    loginMap, safeDBUserAuthorityInfoMap, safedbConfigManager, keyMap, type);
        }
        File org_dir = new File(org_path);
        File enc_dir = new File(enc_path);
        // 끝에 / 가 자동으로 지워짐 !
        org_path = org_dir.getAbsolutePath();
        enc_path = enc_dir.getAbsolutePath();
        // Both roots end up as absolute paths with exactly one trailing separator, e.g. "enc" in
        // working directory /app gives /app/enc/, so their string form is the same however the
        // caller wrote them.
        if ( !org_path.endsWith(File.separator) ) {
            org_path = new StringBuffer(String.valueOf(org_path)).append(File.separator).toString();
        }
        if ( !enc_path.endsWith(File.separator) ) {
            enc_path = new StringBuffer(String.valueOf(enc_path)).append(File.separator).toString();
        }
        // The policy check runs after path normalization but before the duplicate lookup, so a
        // user without rights fails even when an encrypted copy already exists.
        SafeDBCipherVo cipherInfo = init( safedbUserId, table, column, loginMap, safeDBUserAuthorityInfoMap, safedbConfigManager, keyMap, type );
        
        String tempExtName = fileSecurityManager.getTempExt( type );
        
        File plain_file = new File( filepath );
        File enc_file = new File( new StringBuffer(String.valueOf(filepath)).append(tempExtName).toString() );
        
        boolean exist_encFile = false;
        String EncFilePath = "";
        // existEncFile returns "" when no encrypted copy is found; any other value makes this
        // method return "PASS" without opening the input or creating a working file.
        if( "Y".equalsIgnoreCase( safedbConfigManager.getConfigInfo().get_autoDupCheck() ) ) {
            EncFilePath = fileSecurityManager.existEncFile(filepath, org_path, enc_path, safedbConfigManager);
            if ( !"".equals( EncFilePath ) ) {
                System.out.println(" @ Already Encrypted. !!! ");
                exist_encFile = true;
            }
        }
        
        if ( !exist_encFile ) {
            
            // From here to the rename step the work matches the in-place enc_exec (buffer sizes,
            // header handling and chunking), which the decrypt methods rely on when reading the
            // output back.
            int bufSize = Integer.parseInt( safedbConfigManager.getConfigInfo().getStreamBuffer() );
            if ( !"NoPadding".equalsIgnoreCase( cipherInfo.getAlgorithmPadding() ) && bufSize % 16 != 0) {
                double temp = bufSize / 16;
                bufSize = (int) Math.ceil(temp);
                bufSize = bufSize * 16;
            }
    
            if(enc_file.exists()) enc_file.delete();
            
            byte[] data = null;
    
            Cipher cipher = null;
            try {
                cipher = fileSecurityManager.getCipher(type, cipherInfo);
            } catch (SafeDBCryptoException e1) {
                cipher = null;
            }
    
            boolean header_check = false;
            boolean is_enced = false;
            
            byte[] buf = null;
            if( "Y".equalsIgnoreCase( safedbConfigManager.getConfigInfo().get_autoDupCheck() )) {
                buf = new byte[10];
            }else {
                buf = new byte[!"NoPadding".equalsIgnoreCase( cipherInfo.getAlgorithmPadding() ) ? bufSize-1 : bufSize];
                header_check = true;
                if ( type.equals(CodeConstants.ENCRYPT_HISTORY_TYPE_DEC) ) {
                    is_enced = true;
                }
            }
            ByteArrayOutputStream out = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = new FileInputStream(plain_file);
                fos = new FileOutputStream(enc_file, true);
                out = new ByteArrayOutputStream();
                
                boolean first_buffer = true;
                
                int cnt = 0;
                
                while ((cnt = is.read(buf)) != -1) {
                    out.write(buf, 0, cnt);
                    byte[] execBytes = out.toByteArray();
                    
                    if ( !header_check ) {
                        header_check = true;
    
                        if( Arrays.equals(execBytes, CodeConstants.ENCED_SIGN) ) {
                            is_enced = true;
                            
                        }
                        if ( is_enced ) {
                            break;
                        }
                        System.out.println("\n @@@ OK. Not ENCED. Start Enc !!! ");
                        fos.write(CodeConstants.ENCED_SIGN);
                        if ( cnt == 10 ) {
                            if( !"NoPadding".equalsIgnoreCase( cipherInfo.getAlgorithmPadding() ) ) {
                                buf = new byte[bufSize-11];
                            }else {
                                buf = new byte[bufSize-10];
                            }
                            continue;
                        }
                    }
                    
                    if ( first_buffer ) {
                        if( !"NoPadding".equalsIgnoreCase( cipherInfo.getAlgorithmPadding() ) ) {
                            buf = new byte[bufSize-1];
                        }else {
                            buf = new byte[bufSize];
                        }
                        first_buffer = false;
                    }
                    data = fileSecurityManager.getEncResult(cipher, cipherInfo, execBytes);
                    
                    fos.write(data);
                    
                    out.reset();
                }
                // a file of exactly 10 bytes ends with them still waiting for the next read
                if ( !is_enced && out.size() > 0 ) {
                    fos.write(fileSecurityManager.getEncResult(cipher, cipherInfo, out.toByteArray()));
                }
                
            } catch (SafeDBCryptoException e) {
                e.printStackTrace();
                try {
                    if (enc_file.exists() ) {
                        if ( fos != null ) {
                            fos.close();
                        }
                        if ( is != null ) {
                            is.close();
                        }
                        if ( out != null ) {
                            out.close();
                        }
                        enc_file.delete();
                    }
                } catch (Exception e2) {}
                throw new SafeDBSDKException(e);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                try {
                    if (enc_file.exists() ) {
                        if ( fos != null ) {
                            fos.close();
                        }
                        if ( is != null ) {
                            is.close();
                        }
                        if ( out != null ) {
                            out.close();
                        }
                        enc_file.delete();
                    }
                } catch (Exception e2) {}
                if ( e.getMessage().indexOf("Permission denied") >= 0 ) {
                    return "DENY";
                }else {
                    throw new SafeDBSDKException(e);
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (enc_file.exists() ) {
                        if ( fos != null ) {
                            fos.close();
                        }
                        if ( is != null ) {
                            is.close();
                        }
                        if ( out != null ) {
                            out.close();
                        }
                        enc_file.delete();
                    }
                } catch (Exception e2) {}
                throw new SafeDBSDKException(e);
            } finally {
                try {
                    if ( fos != null ) {
                        fos.close();
                    }
                    if ( is != null ) {
                        is.close();
                    }
                    if ( out != null ) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new SafeDBSDKException(e);
                }
            }
    
            
            String result = "";
              
            try {
                if ( is_enced ) {
                    result = "PASS";
                    System.out.println(new StringBuffer("\n @ Encrypt PASS !!! Already Encrypted File : ").append(filepath).toString());
                }else {
    
                    if ( "Y".equalsIgnoreCase( safedbConfigManager.getConfigInfo().get_encNameEnc() ) ) {
                        // 파일 암호화 시에 파일명도 암호화 !
                        File f = new File(filepath);
                        String dir_path = f.getParent();
                        String file_name = f.getName();
                        System.out.println(new StringBuffer(" @ Plain file_name : ").append(file_name).toString());
                        System.out.println(new StringBuffer(" @ Plain file_name.length() : ").append(file_name.length()).toString());
                        byte[] enc_bytes = SimpleSafeDB.getInstance().encrypt( safedbUserId, table, column, file_name.getBytes() );
                        
                        // 암호화된 파일명에 / 가 포함될 경우 변환 !
                        file_name = new String( enc_bytes ).replaceAll("/","-");
                        System.out.println(new StringBuffer(" @ ENCED file_name : ").append(file_name).toString());
                        if ( dir_path.endsWith(File.separator) ) {
                            filepath = new StringBuffer(String.valueOf(dir_path)).append(file_name).toString();
                        }else {
                            filepath = new StringBuffer(String.valueOf(dir_path)).append(File.separator).append(file_name).toString();
                        }
                    }
                    
                    // Unlike the in-place version, the rename step also receives both normalized
                    // roots and the config.
                    result = fileSecurityManager.enc_delRename(plain_file, enc_file, filepath, org_path, enc_path, safedbConfigManager);
                }
            } catch (Exception e) {
                throw new SafeDBSDKException(e);
            } finally {
    
                try {
                    if (enc_file.exists() ) {
                        enc_file.delete();
                    }
                } catch (Exception e2) {}
            }
            
            return result;
            
        }else {
            // In the duplicate case the found copy is only printed, and the caller gets "PASS"
            // rather than its path.
            System.out.println(new StringBuffer("\n @ EncFilePath ::: ").append(EncFilePath).toString());
            return "PASS";
        }
    }

    public synchronized String dec_exec(String safedbUserId, String table, String column, String filepath     ,
                                        String enc_path, String dec_path,
                                        HashMap loginMap, HashMap safeDBUserAuthorityInfoMap, SafeDBConfigManager safedbConfigManager, HashMap keyMap, String type, String emp_no) throws SafeDBSDKException {
        
        // An empty or whitespace-only dec_path falls back to decryptedPath from config; if that is
        // also empty, the call fails before init runs.
        if (StringUtil.isEmpty(dec_path) || "".equals(dec_path.trim()) ) {
            dec_path = safedbConfigManager.getConfigInfo().getDecryptedPath();
        }
        if (StringUtil.isEmpty(dec_path)) {
            throw new SafeDBSDKException("Decrypt Path is Empty !!! Please Check Policy Info. or 'decryptedPath' in Configuration XML File !");
        }
        File enc_dir = new File(enc_path);
        File dec_dir = new File(dec_path);
        // 끝에 / 가 자동으로 지워짐 !
        enc_path = enc_dir.getAbsolutePath();
        dec_path = dec_dir.getAbsolutePath();
        // Both roots become absolute with one trailing separator, as in the enc_path overload of
        // enc_exec.
        if ( !dec_path.endsWith(File.separator) ) {
            dec_path = new StringBuffer(String.valueOf(dec_path)).append(File.separator).toString();
        }
        if ( !enc_path.endsWith(File.separator) ) {
            enc_path = new StringBuffer(String.valueOf(enc_path)).append(File.separator).toString();
        }
        SafeDBCipherVo cipherInfo = init( safedbUserId, table, column, loginMap, safeDBUserAuthorityInfoMap, safedbConfigManager, keyMap, type );
        
        String tempExtName = fileSecurityManager.getTempExt( type );
        
        // Here the input is the encrypted file itself, and the working output is its path plus the
        // decrypt extension, next to it.
        File enc_file = new File( filepath );
        File dec_file = new File( new StringBuffer(String.valueOf(filepath)).append(tempExtName).toString() );
        
        boolean exist_decFile = false;
        boolean exist_decFile_test = false;
        String DecFilePath = "";
        long enced_length = 0;
        // The encrypted file's size is measured only when decNameHash is "Y"; otherwise 0 is
        // passed to the reuse lookup and to dec_delRename.
        if ( "Y".equalsIgnoreCase( safedbConfigManager.getConfigInfo().get_decNameHash() ) ) {
        	enced_length = enc_file.length();
        }
        if( "Y".equalsIgnoreCase( safedbConfigManager.getConfigInfo().get_reuseDecFile() ) ) {
            // A non-empty result names an earlier decrypted copy. The input is still opened and
            // its first data piece decrypted before that copy is returned, so a wrong key or a
            // broken file still fails instead of yielding the old copy.
            DecFilePath = fileSecurityManager.existDecFile(enced_length, filepath, enc_path, dec_path, safedbConfigManager, emp_no);
            if ( !"".equals( DecFilePath ) ) {
                System.out.println(" @ Already Decrypted. !!! ");
                exist_decFile = true;
            }
        }
        
        // Buffer sizing must stay the same as in the encrypt methods, so that the pieces read here
        // line up with the chunks they wrote.
        int bufSize = Integer.parseInt( safedbConfigManager.getConfigInfo().getStreamBuffer() );
        if ( !"NoPadding".equalsIgnoreCase( cipherInfo.getAlgorithmPadding() ) && bufSize % 16 != 0) {
            double temp = bufSize / 16;
            bufSize = (int) Math.ceil(temp);
            bufSize = bufSize * 16;
        }

        // Cleared for the same append-mode reason as in enc_exec.
        if(dec_file.exists()) dec_file.delete();
        
        byte[] data = null;

        Cipher cipher = null;
        try {
            cipher = fileSecurityManager.getCipher(type, cipherInfo);
        } catch (SafeDBCryptoException e1) {
            cipher = null;
        }

        boolean header_check = false;
        boolean is_enced = false;
        
        byte[] buf = null;
        // With autoDupCheck on, only the first 10 bytes are read to test for the marker; with it
        // off, the file is treated as encrypted from byte zero and read in bufSize pieces.
        if( "Y".equalsIgnoreCase( safedbConfigManager.getConfigInfo().get_autoDupCheck() )) {
            buf = new byte[10];
        }else {
            buf = new byte[bufSize];
            header_check = true;
            is_enced = true;
        }
        ByteArrayOutputStream out = null;
        InputStream is = null;
        FileOutputStream fos = null;
        
        try {
            is = new FileInputStream(enc_file);
            // Created even when the input turns out not to be encrypted; that empty file is
            // removed in the final finally.
            fos = new FileOutputStream(dec_file, true);
            out = new ByteArrayOutputStream();
            
            int cnt = 0;
            
            while ((cnt = is.read(buf)) != -1) {
                out.write(buf, 0, cnt);
                // After the header pass, execBytes is just the current piece, because out is reset
                // after every write.
                byte[] execBytes = out.toByteArray();
                
                if ( !header_check ) {
                    header_check = true;
                    
                    if( Arrays.equals(execBytes, CodeConstants.ENCED_SIGN) ) {
                        is_enced = true;
                        
                    }
                    // A marker match drops those 10 bytes through out.reset() so they are never
                    // decrypted, and switches to bufSize reads; a mismatch stops reading, and the
                    // input path is returned unchanged.
                    if ( is_enced ) {
                        System.out.println("\n @@@ OK. ENCED. Start Dec !!! ");
                        out.reset();
                        buf = new byte[bufSize];
                        continue;
                    }else {
                        break;
                    }
                }
                
                // Each piece is decrypted in its own call with the shared cipher object; the last
                // piece is shorter when the data length is not a multiple of bufSize.
                data = fileSecurityManager.getDecResult(cipher, cipherInfo, execBytes);
                // In reuse mode the first piece is decrypted only as a check: nothing is written
                // and reading stops.
                if (exist_decFile) {
                    exist_decFile_test = true;
                    break;
                }else {
                    fos.write(data);
                    
                    out.reset();
                }
            }
            
        } catch (SafeDBCryptoException e) {
            e.printStackTrace();
            try {
                if (dec_file.exists() ) {
                    if ( fos != null ) {
                        fos.close();
                    }
                    if ( is != null ) {
                        is.close();
                    }
                    if ( out != null ) {
                        out.close();
                    }
                    dec_file.delete();
                }
            } catch (Exception e2) {}
            throw new SafeDBSDKException(e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                if (dec_file.exists() ) {
                    if ( fos != null ) {
                        fos.close();
                    }
                    if ( is != null ) {
                        is.close();
                    }
                    if ( out != null ) {
                        out.close();
                    }
                    dec_file.delete();
                }
            } catch (Exception e2) {}
            // As in enc_exec, only a "Permission denied" message becomes "DENY".
            if ( e.getMessage().indexOf("Permission denied") >= 0 ) {
                return "DENY";
            }else {
                throw new SafeDBSDKException(e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (dec_file.exists() ) {
                    if ( fos != null ) {
                        fos.close();
                    }
                    if ( is != null ) {
                        is.close();
                    }
                    if ( out != null ) {
                        out.close();
                    }
                    dec_file.delete();
                }
            } catch (Exception e2) {}
            throw new SafeDBSDKException(e);
        } finally {
            try {
                if ( fos != null ) {
                    fos.close();
                }
                if ( is != null ) {
                    is.close();
                }
                if ( out != null ) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new SafeDBSDKException(e);
            }
        }

        
        String result = "";
          
        try {
            // Reuse applies only if a data piece was actually decrypted; a file holding just the
            // marker falls through to dec_delRename even when a copy was found.
            if ( exist_decFile && exist_decFile_test ) {

                System.out.println(new StringBuffer( "\n @ Dec File Test Finish ! " ).append( filepath ).append(" ==> ").append(DecFilePath) .toString());

                result = DecFilePath;
                try {
                    // FileUtils.touch updates the modified time of the reused copy, creating it if
                    // it is missing; a failure there is only printed, and the path is still
                    // returned.
                    FileUtils.touch(new File(DecFilePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                // Without the marker (autoDupCheck on), the input is not decrypted and its own
                // path is returned.
                if ( !is_enced ) {
                    result = filepath;
                    System.out.println(new StringBuffer("\n @ Decrypt PASS !!! It is not Encrypted File : ").append(filepath).toString());
                }else {
                
                    // The manager gets the encrypted file, its measured length, the working file,
                    // both roots and emp_no, and its return value becomes the result.
                    result = fileSecurityManager.dec_delRename(enc_file, enced_length, dec_file, filepath, enc_path, dec_path, safedbConfigManager, emp_no);
                }
            }
        } catch (Exception e) {
            throw new SafeDBSDKException(e);
        } finally {
            try {
                // Removes the working file whenever it was not moved away, e.g. in the reuse and
                // not-encrypted cases.
                if (dec_file.exists() ) {
                    dec_file.delete();
                }
            } catch (Exception e) {}
        }
        
        return result;
    }
   
    public synchronized String dec_exec_file(String safedbUserId, String table, String column, String enc_filepath     ,
                                            String dec_filepath,
                                            HashMap loginMap, HashMap safeDBUserAuthorityInfoMap, SafeDBConfigManager safedbConfigManager, HashMap keyMap, String type) throws SafeDBSDKException {
        
        // Decrypts one file to an explicit target path instead of deriving one from directory
        // roots; if the input does not exist, it returns the input path without checking login or
        // policy.
        String result = "";
        File enc_file = new File( enc_filepath );
        if ( enc_file.exists() ) {
            SafeDBCipherVo cipherInfo = init( safedbUserId, table, column, loginMap, safeDBUserAuthorityInfoMap, safedbConfigManager, keyMap, type );
            
            String tempExtName = fileSecurityManager.getTempExt( type );
            
            // The working file sits beside the target, as dec_filepath plus the decrypt extension,
            // so the final renameTo stays within one directory.
            File dec_file = new File( new StringBuffer(String.valueOf(dec_filepath)).append(tempExtName).toString() );
            File resultDec = new File( dec_filepath );
            
            boolean exist_decFile = false;
            boolean exist_decFile_test = false;
            String DecFilePath = "";
            
            // Sized the same way as in the encrypt methods, so the pieces read match the chunks
            // they wrote.
            int bufSize = Integer.parseInt( safedbConfigManager.getConfigInfo().getStreamBuffer() );
            if ( !"NoPadding".equalsIgnoreCase( cipherInfo.getAlgorithmPadding() ) && bufSize % 16 != 0) {
                double temp = bufSize / 16;
                bufSize = (int) Math.ceil(temp);
                bufSize = bufSize * 16;
            }
    
            if(dec_file.exists()) dec_file.delete();
            
            byte[] data = null;
    
            Cipher cipher = null;
            try {
                cipher = fileSecurityManager.getCipher(type, cipherInfo);
            } catch (SafeDBCryptoException e1) {
                cipher = null;
            }
    
            boolean header_check = false;
            boolean is_enced = false;
            
            byte[] buf = null;
            // The marker test and read sizes follow dec_exec: 10 bytes first when autoDupCheck is
            // "Y", otherwise bufSize pieces from byte zero.
            if( "Y".equalsIgnoreCase( safedbConfigManager.getConfigInfo().get_autoDupCheck() )) {
                buf = new byte[10];
            }else {
                buf = new byte[bufSize];
                header_check = true;
                is_enced = true;
            }
            ByteArrayOutputStream out = null;
            InputStream is = null;
            FileOutputStream fos = null;
            
            try {
                is = new FileInputStream(enc_file);
                fos = new FileOutputStream(dec_file, true);
                out = new ByteArrayOutputStream();
                
                int cnt = 0;
                
                while ((cnt = is.read(buf)) != -1) {
                    out.write(buf, 0, cnt);
                    byte[] execBytes = out.toByteArray();
                    
                    if ( !header_check ) {
                        header_check = true;
                        
                        if( Arrays.equals(execBytes, CodeConstants.ENCED_SIGN) ) {
                            is_enced = true;
                            
                        }
                        if ( is_enced ) {
                            System.out.println("\n @@@ OK. ENCED. Start Dec !!! ");
                            out.reset();
                            buf = new byte[bufSize];
                            continue;
                        }else {
                            break;
                        }
                    }
                    
                    data = fileSecurityManager.getDecResult(cipher, cipherInfo, execBytes);
                    if (exist_decFile) {
                        exist_decFile_test = true;
                        break;
                    }else {
                        fos.write(data);
                        
                        out.reset();
                    }
                }
                
            } catch (SafeDBCryptoException e) {
                e.printStackTrace();
                try {
                    if (dec_file.exists() ) {
                        if ( fos != null ) {
                            fos.close();
                        }
                        if ( is != null ) {
                            is.close();
                        }
                        if ( out != null ) {
                            out.close();
                        }
                        dec_file.delete();
                    }
                } catch (Exception e2) {}
                throw new SafeDBSDKException(e);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                try {
                    if (dec_file.exists() ) {
                        if ( fos != null ) {
                            fos.close();
                        }
                        if ( is != null ) {
                            is.close();
                        }
                        if ( out != null ) {
                            out.close();
                        }
                        dec_file.delete();
                    }
                } catch (Exception e2) {}
                if ( e.getMessage().indexOf("Permission denied") >= 0 ) {
                    return "DENY";
                }else {
                    throw new SafeDBSDKException(e);
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (dec_file.exists() ) {
                        if ( fos != null ) {
                            fos.close();
                        }
                        if ( is != null ) {
                            is.close();
                        }
                        if ( out != null ) {
                            out.close();
                        }
                        dec_file.delete();
                    }
                } catch (Exception e2) {}
                throw new SafeDBSDKException(e);
            } finally {
                try {
                    if ( fos != null ) {
                        fos.close();
                    }
                    if ( is != null ) {
                        is.close();
                    }
                    if ( out != null ) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new SafeDBSDKException(e);
                }
            }
    
            
            try {
                if ( exist_decFile && exist_decFile_test ) {
    
                    System.out.println(new StringBuffer( "\n @ dec_exec_file() ::: Dec File Test Finish ! " ).append( enc_filepath ).append(" ==> ").append(DecFilePath) .toString());
    
                    result = DecFilePath;
                    try {
                        FileUtils.touch(resultDec);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Input without the marker comes back as its own path, as in dec_exec.
                    if ( !is_enced ) {
                        result = enc_filepath;
                        System.out.println(new StringBuffer("\n @ dec_exec_file() ::: Decrypt PASS !!! It is not Encrypted File : ").append(enc_filepath).toString());
                    }else {
                        boolean check = false;
                        // An existing target is deleted before renaming, since File.renameTo may
                        // fail onto an existing file; if the delete fails, the call throws and the
                        // old target stays.
                        if ( resultDec.exists() ) {

                            check = resultDec.delete();
                            if ( check ) {
                                check = dec_file.renameTo(resultDec);
                                System.out.println(new StringBuffer("\n @ dec_exec_file() ::: resultDec.exists() !!! dec_file.renameTo(resultDec) : check ==> ").append(check).toString());
                            }else {
                                System.out.println("\n dec_exec_file() ::: Failed to delete existing decrypted file !!! ");
                                throw new SafeDBSDKException("@ dec_exec_file() ::: Failed to delete existing decrypted file !!! ");
                            }
                        }else {
                            check = dec_file.renameTo(resultDec);
                            System.out.println(new StringBuffer("\n @ dec_exec_file() ::: dec_file.renameTo(resultDec) : check ==> ").append(check).toString());
                        }
                        // renameTo reports failure only through its boolean, so a false here
                        // becomes an exception, and the working file is removed in the finally.
                        if ( !check ) {
                            throw new SafeDBSDKException("@ dec_exec_file() ::: Failed to rename decrypted file !!! ");
                        }
                        // On success the result is the absolute form of dec_filepath.
                        result = resultDec.getAbsolutePath();
                    }
                }
            } catch (Exception e) {
                throw new SafeDBSDKException(e);
            } finally {
                try {
                    if (dec_file.exists() ) {
                        dec_file.delete();
                    }
                } catch (Exception e) {}
            }
        }else {
            System.out.println(new StringBuffer("\n @ dec_exec_file() ::: enc_file is not exists : ").append(enc_filepath).toString());
            // A missing input is not an error here; the path is handed back as given.
            result = enc_filepath;
        }
        return result;
    }
}
