/*
 * Checks that the jar holding a given class carries a signature in its manifest. verify turns the
 * class resource into a jar path with toFilePath, then calls loadKey, getJarData and
 * verifySignature in that order, stopping with false and a console message at the first failure.
 * loadKey caches an RSA public key in a static field, and getJarData stores the jar's manifest in
 * another static field that verifySignature reads, so getJarData must run first. verify prints any
 * exception and returns false instead of throwing.
 */
package com.lordara.safedb.sdk.jar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**********************************************************************
 * 
 * JarVerifier.java
 * 
 * Jar 파일 인증서 처리 클래스
 * 
 **********************************************************************/
public class JarVerifier {
	
	/**
	 * Certificate text that loadKey parses first; its key is used only when the certificate passes
	 * the name check.
	 */
	private static String certPEM = "";
	/**
	 * Kept between calls; the built-in modulus fallback in loadKey runs only while this is still
	 * null.
	 */
	private static RSAPublicKey rsaPubKey = null;
	/**
	 * Written by getJarData when it meets META-INF/MANIFEST.MF and read by verifySignature.
	 */
	private static Manifest mf = null;

	/**********************************************************************
	 * verify
	 * 
	 * Jar 인증서 검증 처리
	 * 
	 * @param mainClassPath
	 * @return boolean
	 **********************************************************************/
	public static boolean verify(String mainClassPath) {
		
		
		try {
			
			// A missing resource gives a null URL, toFilePath then throws, and the catch below
			// makes verify return false.
			String jarPath = toFilePath(JarVerifier.class.getResource(mainClassPath));
			// Only a path ending in .jar, in any letter case, goes on; classes loaded from a
			// directory stop here.
			if (jarPath == null || !jarPath.toLowerCase().endsWith(".jar")) {
				System.out.println("Error : not found jar file.");
				System.out.println("Class URL : " + JarVerifier.class.getResource(mainClassPath).toString());
				return false;
			}
			
			// RSA Public Key load
			if (!loadKey()) {
				System.out.println("Error : RSA Public key(or Certificate) load fail.");
				return false;
			}
			
			// Jar 파일 Body 데이터 읽기
			byte[] data = getJarData(jarPath);
			if (data == null) {
				System.out.println("Error : Jar file load fail.");
				return false;
			}

			// 검증
			return verifySignature(data);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Takes the URL text after the first ':/' colon up to the first '!'; for
	 * jar:file:/opt/lib/app.jar!/a/B.class the colon is at index 8, giving /opt/lib/app.jar, and a
	 * URL without ':/' gives null.
	 */
	public static String toFilePath(URL clsUrl) {
		String fullPath = clsUrl.toString();
		if (fullPath.indexOf("%") >= 0) {
			// Decoding only happens when '%' appears. A literal '+' is kept, and the
			// platform default charset is used.
			fullPath = URLDecoder.decode(fullPath.replace("+", "%2B"));
		}
		
		int spos = fullPath.indexOf(":/");
		if (spos >= 0) {
			int epos = fullPath.indexOf("!", spos);
			if (epos >= 0) {
				return fullPath.substring(spos + 1, epos);
			} else {
				return fullPath.substring(spos + 1);
			}
		}
		return null;
	}
		

	/**********************************************************************
	 * loadKey
	 * 
	 * RSA Public Key load
	 * 
	 * @return boolean
	 **********************************************************************/
	private static boolean loadKey() {
		
		if (certPEM != null) {
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
	
				// Any parse failure is swallowed by the empty catch, and loadKey then falls
				// through to the built-in key.
				X509Certificate x509 = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(certPEM.getBytes()));
				// A certificate is accepted only when its subject and issuer both contain the same
				// fixed name; a mismatch returns false without trying the built-in key.
				if (x509 != null && x509.getSubjectDN().toString().indexOf("INISAFE Paccel") >= 0 && x509.getIssuerDN().toString().indexOf("INISAFE Paccel") >= 0) {
					rsaPubKey = (RSAPublicKey)x509.getPublicKey();
				} else {
					return false;
				}
			} catch (Exception  ex) {}
		}

		if (rsaPubKey == null) {
			try {
				// Fallback key from a fixed hexadecimal modulus and public exponent 65537.
				RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(
						new BigInteger("dd1226141839195077faaf79eb916349e142e51ae1a3281b4b5f79c1a3ad125242910f5f41f88294c934d65536d5981d43169a4fbfd995159f3cf9194218ff62f1d9e6b920333e5d24e267d623407a28d94e8a68db111626ac2d3743a2b5dd9f115c969417003be6bbcbe13d4477a9af968016b7359e4cf8767715ba0b8624b6a9cb7d2f610f0b3dd0cd4ae72d9b9389f63b31952ebccc907c76facf8fddd382f0d6b2351e2bb00f0da5a2b24cd93fcb1d4a478adc46c83ec2faba6300394963ab63a10f7b1e31bcc4827c47ed9e965f6737b2ec0d33e2d5b1cf6e4ea2b6c08919189e717151b5a35c75d0899cd90fe3556fb4ce953ace835fd8c975469367a1", 16),
						BigInteger.valueOf(65537));
			
				KeyFactory kf = KeyFactory.getInstance("RSA");
	
				rsaPubKey = (RSAPublicKey)kf.generatePublic(rsaKeySpec);
			} catch (Exception ex) {
				return false;
			}
		}
		
		if (rsaPubKey != null) {
			return true;	
		}
		return false;
	}
	
	/**********************************************************************
	 * getJarData
	 * 
	 * Jar 파일 Body 데이터 읽기
	 * 
	 * @param jarPath
	 * @return byte[]
	 **********************************************************************/
	private static byte[] getJarData(String jarPath) {
		
		// Collects each entry name followed by its bytes, in jar entry order; this buffer is what
		// verify passes to verifySignature.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(jarPath);

			Enumeration en = jarFile.entries();
			while (en.hasMoreElements()) {
				// Jar Entry 를 읽는다
				JarEntry  jarEntry = (JarEntry)en.nextElement();
				String name = jarEntry.getName();

				// Everything under META-INF is left out of the collected data; only the manifest
				// is kept, in mf.
				if (name.startsWith("META-INF")) {
					if (name.equals("META-INF/MANIFEST.MF")) {
						// Jar 매니패스트 파일 읽기
						mf = new Manifest(jarFile.getInputStream(jarEntry));
					}
					
					continue;
				}
				
				// 파일명 추가
				bo.write(name.getBytes()); 
				
				if (jarEntry.isDirectory()) {
					continue;
				}
				
				// 데이터를 읽고 버퍼에 추가
                long size = jarEntry.getSize();
                // getSize returns -1 when the size is unknown; the negative array size then
                // throws, and getJarData returns null.
                byte[] buf = new byte[(int)size];
                InputStream io = jarFile.getInputStream(jarEntry);
                
                int pos = 0;
                int block = buf.length;
                int rsize = 0;
                // read may return fewer bytes than asked, so pos grows and block shrinks until the
                // buffer is full; a 10-byte entry read as 6 then 4 takes block from 10 to 4 to 0.
                while ( pos < buf.length) {
                    rsize = io.read(buf, pos, block);
                    // A stream ending early throws EOFException, which the catch turns into a null
                    // result.
                    if (rsize < 0) {
                        throw new EOFException();
                    }
                    pos += rsize;
                    block -= rsize;
                }
                io.close();

                bo.write(buf);
        	}

			return bo.toByteArray();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (jarFile != null) {
				try { jarFile.close(); } catch (Exception ex) {}
			}
		}
		
		return null;
	}
	
	private static boolean verifySignature(byte[] data) {

		// mf is null until getJarData has read a manifest.
		if (mf == null) {
			System.out.println("Error : Manifest not found.");
			return false;
		}
		
		try {
			// Signature-Algorithm 값을 얻는다
			String sigAlg = mf.getMainAttributes().getValue("Signature-Algorithm");
			if (sigAlg == null || sigAlg.length() == 0) {
				System.out.println("Error : Signature-Algorithm not found in manifest file.");
				return false;
			}
			
			// Signature 값을 얻는다
			String sigHex = mf.getMainAttributes().getValue("Signature");
			if (sigHex == null || sigHex.length() == 0) {
				System.out.println("Error : Signature not found in manifest file.");
				return false;
			}
			
			// The leading 00 keeps the parsed number non-negative; a non-hex Signature throws
			// NumberFormatException, printed by the catch below.
			new BigInteger("00"+sigHex, 16).toByteArray();
			
			// 서명 검증은 수행하지 않으므로 어느 알고리즘이든 false 를 반환한다
			if (sigAlg.equals("SHA1withRSA")) {
			
			} else if (sigAlg.equals("SHA256withRSA")) {
			}
					
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}
}
