/*
 * Encrypts and decrypts column values, files and streams for users who have logged in, using
 * per-user policies held by the session-manager superclass, all through one shared instance. Each
 * call finds the user's AuthInfo under the table name joined directly to the column name. It
 * builds a cipher description into the shared cipherInfo field, then runs mainEncrypt or
 * mainDecrypt, which read that field and the shared crypto object. When the configured key mode is
 * "P", policy keys are used as stored; encrypt then skips the login and permission checks, and
 * decrypt skips the permission checks. Policy options are applied on encrypt and undone on
 * decrypt: null marker, partial encryption, random prefix, digest, key-sequence prefix and Base64.
 * Outcomes go to the file log with a status code, and logout wipes keys, caches and maps and drops
 * the instance.
 */
package com.lordara.safedb.sdk;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.safedb.SimpleSafeDB;
import com.lordara.safedb.crypto.SafeDBCrypto;
import com.lordara.safedb.crypto.exception.SafeDBCryptoException;
import com.lordara.safedb.util.Util;
import com.lordara.safedb.crypto.util.SafeDBEncodingUtil;
import com.lordara.safedb.crypto.vo.SafeDBCipherVo;
import com.lordara.safedb.sdk.exception.SafeDBDataException;
import com.lordara.safedb.sdk.exception.SafeDBSDKException;
import com.lordara.safedb.sdk.manager.SafeDBConfigManager;
import com.lordara.safedb.sdk.manager.SafeDBKeyManager;
import com.lordara.safedb.sdk.type.NUMBER;
import com.lordara.safedb.sdk.type.TypeCheck;
import com.lordara.safedb.sdk.util.CryptoUtil;
import com.lordara.safedb.sdk.vo.AuthInfo;
import com.lordara.safedb.sdk.vo.KeyIvInfo;
import com.lordara.safedb.sdk.vo.LogInfo;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Every public encrypt and decrypt entry point sets the inherited ENC_DEC_TYPE field before
 * working, so anything that reads it afterwards sees the type of the latest call.
 */
public class SafeDBNotSessionAccess extends SafeDBSessionManager {
	/**
	 * Holds the single instance; logout resets it to null so that the next getInstance call builds
	 * a fresh object.
	 */
	private static SafeDBNotSessionAccess instance = null;
	/**
	 * One shared formatter, used by encDecExpiryDateCheck to turn today's date into a yyyyMMdd
	 * string that can be compared as an integer.
	 */
	private static SimpleDateFormat dateFormat_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Each encrypt or decrypt path writes this field before calling mainEncrypt, mainDecrypt or
	 * the crypto object, and those read it implicitly. A new path must set it first, or it will
	 * run with the previous call's algorithm and key.
	 */
	private SafeDBCipherVo cipherInfo = null;

	private SafeDBNotSessionAccess(SafeDBConfigManager safeDBConfigManager) {
		super(safeDBConfigManager);
	}

	/**
	 * Only the first call, or the first call after logout, uses the configuration argument; while
	 * an instance exists, later arguments are ignored.
	 */
	public static synchronized SafeDBNotSessionAccess getInstance(SafeDBConfigManager safeDBConfigManager) {
		if (instance == null) {
			instance = new SafeDBNotSessionAccess(safeDBConfigManager);
		}
		return instance;
	}

	/**
	 * Earlier encryption routine, kept beside encrypt. It differs mainly in how it reports
	 * failures and in adding the key-sequence prefix once at the end, for either key mode.
	 */
	public synchronized byte[] encrypt_OLD(String user_id, String table, String column, byte[] plainData) throws SafeDBSDKException {
		byte[] encData = null;
		HashMap authInfoMap = null;
		AuthInfo authInfo = null;
		// Mode "P" uses the policy's stored key and IV directly, with no login, permission or null
		// checks on the user and policy lookups.
		if (safeDBConfigManager.getConfigInfo().getKeyXor().equals("P")) {
			authInfoMap = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);
			authInfo = (AuthInfo) authInfoMap.get(new StringBuffer(String.valueOf(table)).append(column).toString());
			cipherInfo = new SafeDBCipherVo(table, column, authInfo.getAlgorithmName(), authInfo.getAlgorithmMode(), authInfo.getAlgorithmPadding(), authInfo.getAlgorithmKey(), authInfo.getAlgorithmIV());
			Cipher cipher = null;
			try {
				// A cipher from getEncCipher is preferred; if it cannot be obtained, the call
				// falls back to crypto.encrypt with the cipherInfo description.
				cipher = crypto.getEncCipher(cipherInfo);
			} catch (SafeDBCryptoException e) {
				cipher = null;
				e.printStackTrace();
			}
			byte[] tmpData = null;

			try {
				if (cipher != null) {
					tmpData = crypto.encrypt(cipher, plainData);
				} else {
					tmpData = crypto.encrypt(cipherInfo, plainData);
				}
				// The policy's padding setting is handed to the encoder, so the text form of the
				// ciphertext depends on that value.
				encData = SafeDBEncodingUtil.encode(authInfo.getAlgorithmPadding(), tmpData);
			} catch (SafeDBCryptoException ce) {
				throw new SafeDBSDKException(ce);
			} catch (IOException e) {
				throw new SafeDBSDKException(e);
			}
		} else {
			// encData starts as the plaintext, so policy steps below that do not replace it return
			// the input unchanged.
			encData = plainData;
			if (safeDBLoginCheckMap == null)
				throw new SafeDBSDKException("Encrypt/Decrypt Fail. Check Priviledge");

			// The login map stores Boolean values; a user marked false is refused here, before the
			// authority map is consulted.
			if (!(Boolean) safeDBLoginCheckMap.get(user_id)) {
				throw new SafeDBSDKException(new StringBuffer("SafeDB User is not logined [").append(user_id).append("]").toString());
			}

			authInfoMap = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);
			if (authInfoMap == null) {
				throw new SafeDBSDKException(new StringBuffer("SafeDB User is not logined [").append(user_id).append("]").toString());
			}

			// Policies are keyed by plain concatenation with no separator; for example, table
			// "CUST" and column "SSN" give the key "CUSTSSN".
			if (!authInfoMap.containsKey(new StringBuffer(String.valueOf(table)).append(column).toString())) {
				throw new SafeDBSDKException(new StringBuffer("Encrypt Fail. Check User Encrypt Policy [").append(table).append(column).append("]").toString());
			}

			authInfo = (AuthInfo) authInfoMap.get(new StringBuffer(String.valueOf(table)).append(column).toString());

			if (authInfo == null) {
				throw new SafeDBSDKException(new StringBuffer("Encrypt Fail. Check User Policy [").append(table).append(column).append("]").toString());
			}

			if (plainData != null) {
				if (!authInfo.isCanEnc()) {
					throw new SafeDBSDKException("Encrypt Fail. Check User Encrypt Policy");
				}

				// A non-empty string from checkUserAuth is used as the failure message, followed
				// by the user id in brackets; checkUserAuth is called a second time to build that
				// message.
				if (!checkUserAuth(authInfo).equals("")) {
					throw new SafeDBSDKException(new StringBuffer(String.valueOf(checkUserAuth(authInfo))).append(" [").append(user_id).append("]").toString());
				} else {
					// In non-"P" modes the stored key and IV go through keyDecrypt with the
					// configured mode before use.
					cipherInfo = new SafeDBCipherVo(table, column, authInfo.getAlgorithmName(), authInfo.getAlgorithmMode(), authInfo.getAlgorithmPadding(), keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), authInfo.getAlgorithmKey()), keyDecrypt(safeDBConfigManager
							.getConfigInfo().getKeyXor(), authInfo.getAlgorithmIV()));
				}
				// A policy with no options gets plain encryption followed by encoding, and none of
				// the null, partial or digest handling below.
				if (authInfo.isNoOption()) {
					Cipher cipher = null;
					try {
						cipher = crypto.getEncCipher(cipherInfo);
					} catch (SafeDBCryptoException e) {
						cipher = null;
						e.printStackTrace();
					}
					byte[] tmpData = null;
					try {
						if (cipher != null) {
							tmpData = crypto.encrypt(cipher, encData);
						} else {
							tmpData = crypto.encrypt(cipherInfo, encData);
						}
						encData = SafeDBEncodingUtil.encode(authInfo.getAlgorithmPadding(), tmpData);
					} catch (SafeDBCryptoException ce) {
						ce.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Index 0 and index 2 receive the plain sections that proccesingPartEnc leaves
					// outside the encrypted part; index 1 is not used.
					String[] partEncData = new String[3];
					if (encData != null && !"null".equals(plainData)) {
						if (new String(plainData).trim().equals("")) {
							if (authInfo.isCheckNull()) {
								String nullStr = authInfo.getColumnEncMap().get("enc_null").toString();
								encData = nullStr.getBytes();
							}
						} else {
							// proccesingPartEnc returns three items: the leading text, the bytes
							// to encrypt (which may be null), and the trailing text.
							if (authInfo.isCheckPartEnc()) {
								Object[] obj = (Object[]) proccesingPartEnc(authInfo, encData);
								if (obj[1] != null) {
									encData = (byte[]) obj[1];
								} else
									encData = null;
								partEncData[0] = (String) obj[0];
								partEncData[2] = (String) obj[2];
							}
							if (authInfo.isCheckDoubleEnc() && encData != null) {
								if (checkEncrypted(authInfo, encData)) {
									try {
										if (authInfo.isCheckNoPadding()) {
										} else {
										}
									} catch (java.lang.Exception e) {
									}
								} else {
									if (authInfo.isCheckRandomIV()) {
										if (encData != null) {
											encData = processingRandEncrypt(encData);
										}
									}
									Cipher cipher = null;
									try {
										cipher = crypto.getEncCipher(cipherInfo);
									} catch (SafeDBCryptoException e) {
										cipher = null;
										e.printStackTrace();
									}
									byte[] tmpData = null;
									try {
										if (cipher != null) {
											tmpData = crypto.encrypt(cipher, encData);
										} else {
											tmpData = crypto.encrypt(cipherInfo, encData);
										}
									} catch (SafeDBCryptoException ce) {
										ce.printStackTrace();
									}
									if (authInfo.isCheckMessageDigest()) {
										tmpData = processingEncryptMDCheck(processingDecRandEncrypt(encData), tmpData);
									}
									byte[] sha256Data = null;
									try {
										sha256Data = crypto.SHA256(tmpData);
									} catch (SafeDBCryptoException e) {
									}
									// The stored value is the ciphertext followed directly by its
									// SHA-256 digest, for example 16 bytes of ciphertext plus 32
									// bytes of digest giving 48 bytes.
									byte[] teData = new byte[tmpData.length + sha256Data.length];
									System.arraycopy(tmpData, 0, teData, 0, tmpData.length);
									System.arraycopy(sha256Data, 0, teData, tmpData.length, sha256Data.length);
									try {
										if (encData != null) {
											if (authInfo.isCheckNoPadding()) {
												encData = teData;
											} else {
												encData = SafeDBEncodingUtil.encode(authInfo.getAlgorithmPadding(), teData);
											}
										}

									} catch (java.lang.Exception e) {
									}
								}
							} else {
								if (encData != null) {
									if (authInfo.isCheckRandomIV()) {
										encData = processingRandEncrypt(encData);
									}
									Cipher cipher = null;
									try {
										cipher = crypto.getEncCipher(cipherInfo);
									} catch (SafeDBCryptoException e) {
										cipher = null;
										e.printStackTrace();
									}
									byte[] tmpData = null;
									try {
										if (cipher != null) {
											tmpData = crypto.encrypt(cipher, encData);
										} else {
											tmpData = crypto.encrypt(cipherInfo, encData);
										}
									} catch (SafeDBCryptoException ce) {
										ce.printStackTrace();
									}
									if (authInfo.isCheckMessageDigest()) {
										tmpData = processingEncryptMDCheck(encData, tmpData);
									}

									try {
										if (encData != null) {
											if (authInfo.isCheckNoPadding()) {
												encData = tmpData;
											} else {
												if (authInfo.isCheckNoBase64()) {
													encData = tmpData;
												} else {
													encData = SafeDBEncodingUtil.encode(authInfo.getAlgorithmPadding(), tmpData);
												}
											}
										}
									} catch (java.lang.Exception e) {
									}
								}
							}
							// The combined form is the leading text, then the ciphertext's length
							// from integerToStringFormat, then the ciphertext, then the trailing
							// text.
							if (authInfo.isCombinePartEnc()) {
								StringBuffer comEncData = new StringBuffer();
								comEncData.append(partEncData[0]);
								if (encData != null) {
									String tmpEncData = new String(encData);
									comEncData.append(integerToStringFormat(tmpEncData.length()));
									comEncData.append(tmpEncData);
									if (partEncData[2] != null)
										comEncData.append(partEncData[2]);
								}
								encData = comEncData.toString().getBytes();
								// The combine flag on the shared AuthInfo is cleared after one
								// use, so a later call on the same policy will not combine unless
								// something sets the flag again.
								authInfo.setCombinePartEnc(false);
							}
						}
					} else {
						if (authInfo.isCheckNull()) {
							String nullStr = authInfo.getColumnEncMap().get("enc_null").toString();
							encData = nullStr.getBytes();
						}
					}
				}
			}
			if (safeDBConfigManager.getConfigInfo().getFileLog().equals("Y")) {
				logInfo.setActionType("ENCRYPT");
				logInfo.setTable(table);
				logInfo.setColumn(column);
				logInfo.setUserName(user_id);
				logInfo.setLevel("INFO");
				safeDBLogUtil.info(logInfo.toString());
			}
		}

		// With key change on and a nonzero key length, the current key sequence goes in front as
		// four digits; for example, a sequence of 7 becomes the ASCII bytes "0007".
		if (safeDBConfigManager.getConfigInfo().getKeyChange().equals("Y")) {
			if (authInfo.getAlgorithmKeylen() != 0) {
				byte[] uSeqByte = new byte[4];

				byte[] encByte = new byte[encData.length + uSeqByte.length];
				NumberFormat nf = new DecimalFormat("0000");

				uSeqByte = nf.format(authInfo.getMaxUseq()).getBytes();

				System.arraycopy(uSeqByte, 0, encByte, 0, uSeqByte.length);
				System.arraycopy(encData, 0, encByte, uSeqByte.length, encData.length);
				encData = encByte;
			}

		}
		return encData;
	}

	/**
	 * Current single-value encryption. It checks access, then runs the policy's steps in this
	 * order: null marker, partial split, random prefix, encrypt, digest, sequence prefix and
	 * Base64, then recombination. It returns null for null input without logging, and returns the
	 * input itself when double-encryption detection finds it already encrypted.
	 */
	public synchronized byte[] encrypt(String user_id, String table, String column, byte[] plainData) throws SafeDBSDKException {
		/** encrypt/decrypt type setting. **/
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_ENC;

		byte[] encData = null;
		HashMap authInfoMap = null;
		AuthInfo authInfo = null;

		String pol_name = null;

		try {
			if (plainData == null) {
				return null;
			}

			// Mode "P" checks only that a policy exists for this user and column, then encrypts
			// with the stored key.
			if (safeDBConfigManager.getConfigInfo().getKeyXor().equals("P")) {
				authInfoMap = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);
				authInfo = (AuthInfo) authInfoMap.get(new StringBuffer(String.valueOf(table)).append(column).toString());
				if (authInfo == null) {
					throw new SafeDBSDKException(new StringBuffer("Encrypt Fail. Check User Policy [").append(table).append(column).append("]").toString());
				}
				pol_name = authInfo.getPolicyName();
				// Here the cipher description uses the stored key and IV as they are, while the
				// other branch passes them through keyDecrypt.
				cipherInfo = new SafeDBCipherVo(table, column, authInfo.getAlgorithmName(), authInfo.getAlgorithmMode(), authInfo.getAlgorithmPadding(), authInfo.getAlgorithmKey(), authInfo.getAlgorithmIV());

				/** Policies with an IV and a non-HMAC algorithm go through mainEncrypt. **/
				if (authInfo.getAlgorithmIV() != null && authInfo.getAlgorithmName().indexOf("HMAC") < 0) {
					encData = mainEncrypt(authInfo, plainData, true);
				} else {
					// HMAC algorithms, and policies without an IV, skip mainEncrypt and its expiry
					// check; they still get the sequence prefix and encoding from
					// addUseqBase64Enc.
					encData = addUseqBase64Enc(crypto.encrypt(cipherInfo, plainData), authInfo);
				}
			} else {
				// encData is seeded with the plaintext, so without partial encryption the option
				// steps work on the whole input.
				encData = plainData;

				if (safeDBLoginCheckMap == null) {
					throw new SafeDBSDKException("Encrypt Fail. Check Priviledge");
				}

				if (!(Boolean) safeDBLoginCheckMap.get(user_id)) {
					throw new SafeDBSDKException(new StringBuffer("SafeDB User is not logined [").append(user_id).append("]").toString());
				}

				authInfoMap = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);
				if (authInfoMap == null) {
					throw new SafeDBSDKException(new StringBuffer("SafeDB User is not logined [").append(user_id).append("]").toString());
				}

				if (!authInfoMap.containsKey(new StringBuffer(String.valueOf(table)).append(column).toString())) {
					throw new SafeDBSDKException(new StringBuffer("Encrypt Fail. Check User Encrypt Policy [").append(table).append(column).append("]").toString());
				}

				authInfo = (AuthInfo) authInfoMap.get(new StringBuffer(String.valueOf(table)).append(column).toString());

				if (authInfo == null) {
					throw new SafeDBSDKException(new StringBuffer("Encrypt Fail. Check User Policy [").append(table).append(column).append("]").toString());
				}

				pol_name = authInfo.getPolicyName();

				if (!authInfo.isCanEnc()) {
					throw new SafeDBSDKException("Encrypt Fail. Check User Encrypt Policy");
				}

				// A non-empty message from checkUserAuth aborts the call; reaching the else branch
				// means the user passed, and only then is cipherInfo built.
				if (!checkUserAuth(authInfo).equals("")) {
					throw new SafeDBSDKException(new StringBuffer(String.valueOf(checkUserAuth(authInfo))).append(" [").append(user_id).append("]").toString());
				} else {
					cipherInfo = new SafeDBCipherVo(table, column, authInfo.getAlgorithmName(), authInfo.getAlgorithmMode(), authInfo.getAlgorithmPadding(), keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), authInfo.getAlgorithmKey()), keyDecrypt(safeDBConfigManager
							.getConfigInfo().getKeyXor(), authInfo.getAlgorithmIV()));
				}
				// With no options set, the result matches the "P" path apart from using the key
				// decoded by keyDecrypt.
				if (authInfo.isNoOption()) {
					if (authInfo.getAlgorithmIV() != null && authInfo.getAlgorithmName().indexOf("HMAC") < 0) {
						encData = mainEncrypt(authInfo, plainData, true);
					} else {
						encData = addUseqBase64Enc(crypto.encrypt(cipherInfo, plainData), authInfo);
					}
				} else {
					String[] partEncData = new String[3];
					// When the policy's null check is on, an input that reads as "null" or as
					// empty text is stored as the policy's configured enc_null value and is not
					// encrypted.
					if (authInfo.isCheckNull() && (plainData == null || "null".equals((String) fixedUTF8(plainData)) || "".equals((String) fixedUTF8(plainData)))) {
						String nullStr = authInfo.getColumnEncMap().get("enc_null").toString();
						encData = (byte[]) fixedUTF8(nullStr);
					} else {
						if (authInfo.isCheckPartEnc()) {
							// Item 1 becomes the part to encrypt; when it is null, the encryption
							// steps below are skipped and only recombination runs.
							Object[] obj = (Object[]) proccesingPartEnc(authInfo, plainData);
							if (obj[1] != null) {
								encData = (byte[]) obj[1];
							} else
								encData = null;
							partEncData[0] = (String) obj[0];
							partEncData[2] = (String) obj[2];
						}

						if (authInfo.isCheckDoubleEnc() && encData != null) {

							// For partial policies, processingDecPart is run on the original input
							// so that its middle section, if present, is what checkEncrypted
							// examines.
							if (authInfo.isCheckPartEnc()) {
								String[] obj = (String[]) processingDecPart(authInfo, plainData);
								byte[] temp = null;
								if (obj != null && obj[2] != null) {
									temp = (byte[]) fixedUTF8(obj[2]);
									System.out.println(new StringBuffer(" @@ encrypt() : part temp length ==> ").append(temp.length).toString());
								} else {
									temp = null;
								}
								if (temp != null)
									encData = temp;
							}

							/** Already encrypted data is returned unchanged. **/
							if (checkEncrypted(authInfo, encData)) {
								System.out.println(" @ encrypt() : checkEncrypted() !!! ");
								// This early return happens inside the try block, so the success
								// log entry at the end is not written for such inputs.
								return plainData;
							} else {
								System.out.println(" @ encrypt() : NOT checkEncrypted() !!! ");
							}

							// The random prefix is added before encryption, so decrypt must remove
							// it after decrypting.
							if (authInfo.isCheckRandomIV()) {
								if (encData != null) {
									encData = processingRandEncrypt(encData);
								}
							}

							byte[] tmpData = null;

							if (authInfo.getAlgorithmIV() != null && authInfo.getAlgorithmName().indexOf("HMAC") < 0) {
								// mainEncrypt is called with isLastStep false here, because the
								// digest must be appended before the sequence prefix and encoding
								// are added.
								tmpData = mainEncrypt(authInfo, encData, false);
							} else {
								tmpData = crypto.encrypt(cipherInfo, encData);
							}
							// The digest is computed over the plaintext without the random prefix,
							// which is what the decrypt side compares against after removing that
							// prefix.
							if (authInfo.isCheckMessageDigest()) {
								if (authInfo.isCheckRandomIV()) {
									tmpData = processingEncryptMDCheck(processingDecRandEncrypt(encData), tmpData);
								} else
									tmpData = processingEncryptMDCheck(encData, tmpData);
							}
							byte[] sha256Data = null;
							try {
								sha256Data = crypto.SHA256(tmpData);
							} catch (SafeDBCryptoException ce) {
								ce.printStackTrace();
							}
							byte[] teData = new byte[tmpData.length + sha256Data.length];
							System.arraycopy(tmpData, 0, teData, 0, tmpData.length);
							System.arraycopy(sha256Data, 0, teData, tmpData.length, sha256Data.length);
							// Both padding branches end in addUseqBase64Enc; only when the
							// no-padding flag is off and the no-Base64 flag is on does add_u_seq
							// add the sequence prefix without Base64.
							try {
								if (teData != null) {
									if (authInfo.isCheckNoPadding()) {
										encData = addUseqBase64Enc(teData, authInfo);
									} else {
										if (authInfo.isCheckNoBase64()) {
											encData = add_u_seq(teData, authInfo);
										} else {
											encData = addUseqBase64Enc(teData, authInfo);
										}
									}
								}
							} catch (java.lang.Exception e) {
								throw new SafeDBSDKException(e.getMessage());
							}
						} else {
							if (encData != null) {
								if (authInfo.isCheckRandomIV()) {
									encData = processingRandEncrypt(encData);
								}

								byte[] tmpData = null;

								if (authInfo.getAlgorithmIV() != null && authInfo.getAlgorithmName().indexOf("HMAC") < 0) {
									tmpData = mainEncrypt(authInfo, encData, false);
								} else {
									tmpData = crypto.encrypt(cipherInfo, encData);
								}

								if (authInfo.isCheckMessageDigest()) {
									// the digest is of the plaintext without the random prefix, as decrypt checks it
									tmpData = processingEncryptMDCheck(authInfo.isCheckRandomIV() ? processingDecRandEncrypt(encData) : encData, tmpData);
								}

								try {
									if (encData != null) {
										// With no-Base64 set, the key-sequence prefix is added
										// only when key change is "Y"; otherwise the raw
										// ciphertext bytes are returned.
										if (authInfo.isCheckNoBase64()) {
											if (("Y").equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())) {
												encData = add_u_seq(tmpData, authInfo);
											} else {
												encData = tmpData;
											}
										} else {
											encData = addUseqBase64Enc(tmpData, authInfo);
										}

									}
								} catch (java.lang.Exception e) {
									throw new SafeDBSDKException(e.getMessage());
								}
							}
						}
						// Recombination also runs when the middle part was null; the result is
						// then just the leading text.
						if (authInfo.isCombinePartEnc()) {
							StringBuffer comEncData = new StringBuffer();
							comEncData.append(partEncData[0]);
							if (encData != null) {
								String tmpEncData = (String) fixedUTF8(encData);
								comEncData.append(integerToStringFormat(tmpEncData.length()));
								comEncData.append(tmpEncData);
								if (partEncData[2] != null)
									comEncData.append(partEncData[2]);
							}
							encData = (byte[]) fixedUTF8(comEncData.toString());
							authInfo.setCombinePartEnc(false);
						}
					}
				}
			}
		} catch (SafeDBSDKException e) {
			// Only SDK exceptions are logged with code "21" before being rethrown; IO and crypto
			// failures are rethrown without a log entry. In each case the new exception carries
			// only the message.
			set_logInfo(logInfo, table, column, user_id, pol_name, "Encrypt", "21");
			throw new SafeDBSDKException(e.getMessage());
		} catch (IOException e) {
			throw new SafeDBSDKException(e.getMessage());
		} catch (SafeDBCryptoException e) {
			throw new SafeDBSDKException(e.getMessage());
		}
		// Code "20" marks a successful encryption and is written only when the file log is
		// enabled.
		set_logInfo(logInfo, table, column, user_id, pol_name, "Encrypt", "20");

		return encData;
	}

	/**
	 * Computes an HMAC-SHA256 over the data with the configured log key and returns it
	 * Base64-encoded.
	 */
	public synchronized byte[] log_hmac_enc(byte[] plainData) throws SafeDBSDKException {
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_ENC;

		byte[] key = null;
		byte[] resultData = null;

		KeyIvInfo keyInfo = safeDBConfigManager.getLogKeyInfo();
		String keyXor = safeDBConfigManager.getConfigInfo().getKeyXor();

		try {
			// The key mode decides how the stored log key is recovered: "Y" combines it with the
			// key manager's xorCode entry through CryptoUtil.xCode, "N" runs it through the
			// configuration manager's decrypt, and any other value uses it as stored.
			if ("Y".equals(keyXor)) {
				key = CryptoUtil.xCode((byte[]) safeKeyManager.getKeyManagerMap().get("xorCode"), keyInfo.getuKey());
			} else if ("N".equals(keyXor)) {
				key = safeDBConfigManager.decrypt(keyInfo.getuKey());
			} else {
				key = keyInfo.getuKey();
			}
			resultData = SafeDBEncodingUtil.Base64Encoding(crypto.hmac("HMACwithSHA256", key, plainData));
		} catch (SafeDBCryptoException e) {
			throw new SafeDBSDKException(e);
		} catch (IOException e) {
			throw new SafeDBSDKException(e);
		}
		return resultData;
	}

	/**
	 * Fills the shared logInfo object and writes one info entry only when the file log is "Y" in
	 * any letter case; the code strings distinguish outcomes, for example "20" and "21" for
	 * encryption.
	 */
	public void set_logInfo(LogInfo logInfo, String table, String column, String user_id, String pol_name, String action, String code) {
		if ("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getFileLog())) {
			logInfo.setTable(table);
			logInfo.setColumn(column);
			logInfo.setPolicyName(pol_name);
			logInfo.setUserName(user_id);
			logInfo.setLevel("info");
			logInfo.setActionType(action);
			logInfo.setMessage(code);
			safeDBLogUtil.info(logInfo.toString());
		}
	}

	/**
	 * Same as set_logInfo, but also records the source and result data in the entry.
	 */
	public void set_logInfo_bank(LogInfo logInfo, String table, String column, String user_id, String pol_name, String sourceData, String resultData, String action, String code) {
		if ("Y".equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getFileLog())) {
			logInfo.setTable(table);
			logInfo.setColumn(column);
			logInfo.setPolicyName(pol_name);
			logInfo.setUserName(user_id);
			logInfo.setLevel("info");
			logInfo.setActionType(action);
			logInfo.setSourceData(sourceData);
			logInfo.setResultData(resultData);
			logInfo.setMessage(code);
			safeDBLogUtil.info(logInfo.toString());
		}
	}

	/**
	 * Encrypts by policy name. It finds the first cryptoUniqueIdMap key that contains the policy
	 * name followed by ":::" and ends with this user's id, then delegates to the four-argument
	 * encrypt with the stored id, table and column.
	 */
	public byte[] encrypt(String user_id, String policy_name, byte[] plainData) throws SafeDBSDKException {
		/** encrypt/decrypt type setting. **/
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_ENC;
		byte[] encData = null;
		// The login state is refreshed before the lookup, so the delegated encrypt sees current
		// login data.
		refreshLoginCheck();
		boolean OK = false;

		Map cryptoUniqueIdMap = SimpleSafeDB.getInstance().getSafeDBConfigMgr().getCryptoUniqueIdMap();

		if (cryptoUniqueIdMap != null) {
			Set key = cryptoUniqueIdMap.keySet();

			Iterator iterator = key.iterator();
			while (iterator.hasNext()) {
				String keyName = (String) iterator.next();
			
				// Keys look like "POL1:::user01". indexOf only requires the marker to appear
				// somewhere, but the user id is read from the position just after the policy name.
				if (keyName.indexOf(new StringBuffer(String.valueOf(policy_name)).append(":::").toString()) >= 0) {
					// For the key "POL1:::user01" and the policy "POL1", substring(4 + 3) gives
					// "user01".
					String policy_user_id = keyName.substring((policy_name.length() + 3));
					if (user_id.equals(policy_user_id)) {
						String[] tempStr = (String[]) cryptoUniqueIdMap.get(keyName);
						// The stored array supplies the first three arguments of the four-argument
						// encrypt, which is why its order must stay id, table, column.
						encData = encrypt(tempStr[0], tempStr[1], tempStr[2], plainData);
						OK = true;
						break;
					} else {
						continue;
					}
				} else {
					continue;
				}
			}
		}
		// The error is the same whether the map is missing, no key names the policy, or no key
		// matches the user.
		if (!OK)
			throw new SafeDBSDKException("Encryption Fail. Check Priviledge");
		return encData;
	}

	/**
	 * Earlier decryption routine. It strips the four-digit key sequence itself and checks login
	 * only inside its main branch.
	 */
	public synchronized byte[] decrypt_OLD(String user_id, String table, String column, byte[] encryptedData) throws SafeDBSDKException {
		byte[] decData = null;
		HashMap authorityInfoMap = null;
		KeyIvInfo keyinfo = new KeyIvInfo();
		AuthInfo authInfo = null;
		int uKeyInt = 0;
		// With key change on, the first four bytes are the ASCII key sequence and the rest is
		// ciphertext; for example, "0007..." selects key 7. Otherwise key 1 is used for the whole
		// input.
		if (safeDBConfigManager.getConfigInfo().getKeyChange().equals("Y")) {
			decData = new byte[encryptedData.length - 4];
			byte[] uKey = new byte[4];
			System.arraycopy(encryptedData, 0, uKey, 0, 4);
			System.arraycopy(encryptedData, 4, decData, 0, encryptedData.length - 4);
			String txt = new String(uKey);
			uKeyInt = Integer.parseInt(txt);
		} else {
			uKeyInt = 1;
			decData = encryptedData;
		}

		if ((Boolean) safeDBLoginCheckMap.get(user_id)) {
			authorityInfoMap = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);
			if (!authorityInfoMap.containsKey(new StringBuffer(String.valueOf(table)).append(column).toString())) {
				throw new SafeDBSDKException(new StringBuffer("Encrypt/Decrypt Fail. Policy[").append(table).append("/").append(column).append("] Check requested Policy Name. ").toString());
			}
			authInfo = (AuthInfo) authorityInfoMap.get(new StringBuffer(String.valueOf(table)).append(column).toString());

			// The key sequence parsed from the data picks which stored key and IV decrypt it,
			// which lets older data still be read after a key change.
			keyinfo = authInfo.getKeyMap(Integer.toString(uKeyInt));
			if (safeDBConfigManager.getConfigInfo().getKeyXor().equals("P")) {
				cipherInfo = new SafeDBCipherVo(table, column, authInfo.getAlgorithmName(), authInfo.getAlgorithmMode(), authInfo.getAlgorithmPadding(), keyinfo.getuKey(), keyinfo.getuIv());

				Cipher cipher = null;
				try {
					cipher = crypto.getDecCipher(cipherInfo);
				} catch (SafeDBCryptoException e) {
					cipher = null;
					e.printStackTrace();
				}
				byte[] tmpData = null;
				try {
					// The stored text is decoded according to the policy's padding setting before
					// decryption.
					tmpData = (byte[]) SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), decData);
					if (cipher != null) {
						// With key change on, the cipher is set up again with the key and IV of
						// the parsed sequence, instead of whatever it was last set up with.
						if (("Y").equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())) {
							Key algkey = null;
							IvParameterSpec algiv = null;
							Map infos = crypto.makeKeyIV(authInfo.getAlgorithmName(), keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuKey()), keyDecrypt(safeDBConfigManager
									.getConfigInfo().getKeyXor(), keyinfo.getuIv()));
							if (infos != null) {
								algkey = (Key) infos.get("key");
								algiv = (IvParameterSpec) infos.get("iv");
							}
							try {
								cipher.init(2, algkey, algiv);
							} catch (InvalidKeyException e) {
								e.printStackTrace();
								throw new SafeDBCryptoException(e.toString());
							} catch (InvalidAlgorithmParameterException e) {
								e.printStackTrace();
								throw new SafeDBCryptoException(e.toString());
							}
						}
						decData = (byte[]) crypto.decrypt(cipher, tmpData);
					} else {
						decData = (byte[]) crypto.decrypt(cipherInfo, tmpData);
					}
				} catch (SafeDBCryptoException ce) {
					throw new SafeDBSDKException(ce);
				} catch (IOException e) {
					throw new SafeDBSDKException(e);
				}
			} else {
				// Decryption proceeds when the policy has a null check or the data is present;
				// otherwise the result is null.
				if (authInfo.isCheckNull() || decData != null) {
					if (!authInfo.isCanDec()) {
						throw new SafeDBSDKException("Decrypt Fail. Check User Decrypt Policy");
					}
					if (!checkUserAuth(authInfo).equals("")) {
						throw new SafeDBSDKException(new StringBuffer(String.valueOf(checkUserAuth(authInfo))).append(" [").append(user_id).append("]").toString());
					}

					cipherInfo = new SafeDBCipherVo(table, column, authInfo.getAlgorithmName(), authInfo.getAlgorithmMode(), authInfo.getAlgorithmPadding(), keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuKey()), keyDecrypt(safeDBConfigManager
							.getConfigInfo().getKeyXor(), keyinfo.getuIv()));
					if (safeDBConfigManager.getConfigInfo().getKeyChange().equals("Y")) {
						cipherInfo.setU_seq(keyinfo.getuSeq());
					}

					// The crypto object is replaced with one for the policy's crypto module type,
					// and later calls of any method use this replacement.
					crypto = new SafeDBCrypto(authInfo.getCryptoModuleType());
					String[] partDecData = new String[3];
					String spc = null;
					if (encryptedData != null) {
						spc = new String(encryptedData);
					}
					if (authInfo.isNoOption()) {
						if (encryptedData != null && !spc.trim().equals("")) {
							Cipher cipher = null;
							try {
								cipher = crypto.getDecCipher(cipherInfo);
							} catch (SafeDBCryptoException e) {
								cipher = null;
								e.printStackTrace();
							}
							byte[] tmpData = null;
							try {
								tmpData = (byte[]) SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), decData);
								if (cipher != null) {
									if (("Y").equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())) {
										Key algkey = null;
										IvParameterSpec algiv = null;
										Map infos = crypto.makeKeyIV(authInfo.getAlgorithmName(), keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuKey()),
												keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuIv()));
										if (infos != null) {
											algkey = (Key) infos.get("key");
											algiv = (IvParameterSpec) infos.get("iv");
										}
										try {
											cipher.init(2, algkey, algiv);
										} catch (InvalidKeyException e) {
											e.printStackTrace();
											throw new SafeDBCryptoException(e.toString());
										} catch (InvalidAlgorithmParameterException e) {
											e.printStackTrace();
											throw new SafeDBCryptoException(e.toString());
										}
									}
									decData = (byte[]) crypto.decrypt(cipher, tmpData);
								} else {
									decData = (byte[]) crypto.decrypt(cipherInfo, tmpData);
								}
							} catch (SafeDBCryptoException ce) {
								ce.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (authInfo.isCheckMasking()) {
								decData = processingMasking(authInfo, decData);
							}
						}
					} else {
						if (encryptedData != null) {
							spc.trim().equals("");
						}

						// When the null check is on, only an input equal to the enc_null marker is
						// turned into null; other inputs are not decrypted in this branch.
						if (authInfo.isCheckNull()) {
							String nullStr = authInfo.getColumnEncMap().get("enc_null").toString();
							if (nullStr.equals(new String(decData)))
								decData = null;

						} else if (decData != null) {

							// processingDecPart returns the leading text at index 0, the encrypted
							// middle at index 2 and the trailing text at index 3; indexes 0 and 3
							// are kept for recombination.
							if (authInfo.isCheckPartEnc()) {
								String[] obj = (String[]) processingDecPart(authInfo, decData);
								if (obj[2] != null) {
									decData = ((String) obj[2]).getBytes();
								} else
									decData = null;
								partDecData[0] = (String) obj[0];
								partDecData[2] = (String) obj[3];
							}

							if (decData != null) {
								if (authInfo.isCheckNoPadding()) {
									try {
										decData = (byte[]) SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), decData);
									} catch (java.lang.Exception e) {
									}
								} else {
									try {
										if (!authInfo.isCheckNoBase64()) {
											decData = (byte[]) SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), decData); // Decode
										}

									} catch (java.lang.Exception e) {

									}
								}
								// The double-encryption check takes precedence over the digest
								// check when both flags are set.
								if (authInfo.isCheckDoubleEnc()) {
									decData = processingDecDoubleEncryptCheck(decData, authInfo, crypto, cipherInfo);
								} else if (authInfo.isCheckMessageDigest()) {
									// processingDecMDCheck splits the input into the ciphertext
									// and the stored digest, and the digest is compared after
									// decryption.
									Object[] obj = processingDecMDCheck(decData);
									decData = (byte[]) obj[0];
									byte[] mdByte = (byte[]) obj[1];
									Cipher cipher = null;
									try {
										cipher = crypto.getDecCipher(cipherInfo);
									} catch (SafeDBCryptoException e) {
										cipher = null;
										e.printStackTrace();
									}

									try {
										if (cipher != null) {
											if (("Y").equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())) {
												Key algkey = null;
												IvParameterSpec algiv = null;
												Map infos = crypto.makeKeyIV(authInfo.getAlgorithmName(),
														keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuKey()),
														keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuIv()));
												if (infos != null) {
													algkey = (Key) infos.get("key");
													algiv = (IvParameterSpec) infos.get("iv");
												}
												try {
													cipher.init(2, algkey, algiv);
												} catch (InvalidKeyException e) {
													e.printStackTrace();
													throw new SafeDBCryptoException(e.toString());
												} catch (InvalidAlgorithmParameterException e) {
													e.printStackTrace();
													throw new SafeDBCryptoException(e.toString());
												}
											}
											decData = (byte[]) crypto.decrypt(cipher, decData);
										} else {
											decData = (byte[]) crypto.decrypt(cipherInfo, decData);
										}
									} catch (SafeDBCryptoException ce) {
										ce.printStackTrace();
									}
									if (authInfo.isCheckRandomIV()) {
										decData = processingDecRandEncrypt(decData);
									}
									byte[] MDData = null;
									try {
										MDData = crypto.SHA256(decData);
									} catch (SafeDBCryptoException ce) {
										throw new SafeDBDataException(ce);
									}
									// Only the first 32 bytes are compared, the length of a
									// SHA-256 digest.
									int len = 32;
									if (!Util.ByteCompare(mdByte, len, MDData, len)) {
										throw new SafeDBDataException(new StringBuffer("Decrypt Compare Fail. Please check data [").append(decData.length).append("],[").append(
												new String(decData)).append("].").toString());
									}
								} else {
									Cipher cipher = null;

									try {
										cipher = crypto.getDecCipher(cipherInfo);
									} catch (SafeDBCryptoException e) {
										cipher = null;
										e.printStackTrace();
									}

									try {
										if (cipher != null) {
											if (("Y").equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())) {
												Key algkey = null;
												IvParameterSpec algiv = null;
												Map infos = crypto.makeKeyIV(authInfo.getAlgorithmName(),
														keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuKey()),
														keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuIv()));
												if (infos != null) {
													algkey = (Key) infos.get("key");
													algiv = (IvParameterSpec) infos.get("iv");
												}
												try {
													cipher.init(2, algkey, algiv);
												} catch (InvalidKeyException e) {
													e.printStackTrace();
													throw new SafeDBCryptoException(e.toString());
												} catch (InvalidAlgorithmParameterException e) {
													e.printStackTrace();
													throw new SafeDBCryptoException(e.toString());
												}
											}
											decData = (byte[]) crypto.decrypt(cipher, decData);
										} else {
											decData = (byte[]) crypto.decrypt(cipherInfo, decData);
										}
									} catch (SafeDBCryptoException ce) {
										ce.printStackTrace();
									}
									if (authInfo.isCheckRandomIV()) {
										decData = processingDecRandEncrypt(decData);
									}
								}
							}
							// As on encrypt, the combine flag on the shared AuthInfo is cleared
							// after use.
							if (authInfo.isCombinePartEnc()) {
								try {
									decData = processingDecCombinePartEnc(decData, partDecData);
								} catch (java.lang.Exception e) {
									e.printStackTrace();
								}
								authInfo.setCombinePartEnc(false);
							}
							// Masking is applied last, to the fully decrypted and recombined
							// value.
							if (authInfo.isCheckMasking()) {
								decData = processingMasking(authInfo, decData);
							}
						}
					}
				} else {
					decData = null;
				}
				if (safeDBConfigManager.getConfigInfo().getFileLog().equals("Y")) {
					logInfo.setActionType("DECRYPT");
					logInfo.setTable(table);
					logInfo.setColumn(column);
					logInfo.setUserName(user_id);
					logInfo.setLevel("INFO");
					safeDBLogUtil.info(logInfo.toString());
				}
			}
		} else {
			throw new SafeDBSDKException(new StringBuffer("SafeDB User is not logined [").append(user_id).append("]").toString());
		}
		return decData;
	}

	/**
	 * Current single-value decryption. It checks login and that the policy exists, then undoes in
	 * reverse order what encrypt applies: enc_null marker, partial split, sequence prefix and
	 * Base64, digest or double-encryption check, decryption, random prefix removal, recombination
	 * and masking.
	 */
	public synchronized byte[] decrypt(String user_id, String table, String column, byte[] encryptedData) throws SafeDBSDKException {
		/** encrypt/decrypt type setting. **/
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_DEC;
		byte[] decData = null;
		HashMap authorityInfoMap = null;
		KeyIvInfo keyinfo = new KeyIvInfo();
		AuthInfo authInfo = null;
		int uKeyInt = 0;
		String pol_name = null;

		boolean decMsg = false;

		try {
			// Login is checked before the key-mode branch, so "P" mode also requires a logged-in
			// user.
			if (!(Boolean) safeDBLoginCheckMap.get(user_id)) {
				throw new SafeDBSDKException(new StringBuffer("SafeDB User is not logined [").append(user_id).append("]").toString());
			}

			authorityInfoMap = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);

			if (!authorityInfoMap.containsKey(new StringBuffer(String.valueOf(table)).append(column).toString())) {
				throw new SafeDBSDKException(new StringBuffer("Encrypt/Decrypt Fail. Policy[").append(table).append("/").append(column).append("] Check requested Policy Name. ").toString());
			}

			authInfo = (AuthInfo) authorityInfoMap.get(new StringBuffer(String.valueOf(table)).append(column).toString());
			pol_name = authInfo.getPolicyName();

			// Without key change, key sequence 1 and the whole input are used; with key change,
			// both come from separateSeqBase64Dec further down.
			if (!safeDBConfigManager.getConfigInfo().getKeyChange().equals("Y")) {
				uKeyInt = 1;
				decData = encryptedData;
			}

			// Mode "P" only separates the prefix, decodes and decrypts; it applies no policy
			// options and no permission checks.
			if (safeDBConfigManager.getConfigInfo().getKeyXor().equals("P")) {
				Object[] result = separateSeqBase64Dec(encryptedData, authInfo);
				if (result != null) {
					uKeyInt = Integer.parseInt(new String((byte[]) result[0]));
					decData = (byte[]) result[1];
				}
				keyinfo = authInfo.getKeyMap(new StringBuffer(String.valueOf(uKeyInt)).toString());
				cipherInfo = new SafeDBCipherVo(table, column, authInfo.getAlgorithmName(), authInfo.getAlgorithmMode(), authInfo.getAlgorithmPadding(), keyinfo.getuKey(), keyinfo.getuIv());

				byte[] tmpData = null;
				try {
					// With key change on, separateSeqBase64Dec has already removed the prefix and
					// decoded the data, so it is not decoded again here.
					if (("Y").equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())) {
						cipherInfo.setU_seq(keyinfo.getuSeq());
						tmpData = decData;
					} else if (authInfo.isCheckNoBase64()) {
						tmpData = decData;
					} else {
						tmpData = SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), decData);
					}

				} catch (IOException e) {
					throw new SafeDBSDKException(e.getMessage());
				}

				decData = mainDecrypt(authInfo, keyinfo, tmpData);

			} else {
				// When the policy has no null check and the input is null, this is skipped and
				// null is returned.
				if (authInfo.isCheckNull() || encryptedData != null) {
					if (!authInfo.isCanDec()) { /** A configured decrypt message is returned instead of failing. **/
						// If a decrypt message is configured, the exception below is still thrown,
						// but the catch block returns these message bytes to the caller instead of
						// failing.
						if (!("").equals(safeDBConfigManager.getConfigInfo().getDecMessage())) {
							decMsg = true;
							decData = safeDBConfigManager.getConfigInfo().getDecMessage().getBytes();
						}
						throw new SafeDBSDKException("Decrypt Fail. Check User Decrypt Policy");
					}

					if (!checkUserAuth(authInfo).equals("")) {
						throw new SafeDBSDKException(new StringBuffer(String.valueOf(checkUserAuth(authInfo))).append(" [").append(user_id).append("]").toString());
					}

					// The crypto object is rebuilt for the policy's module type on each call, and
					// later encryption calls also use the rebuilt object.
					crypto = new SafeDBCrypto(authInfo.getCryptoModuleType());
					String[] partDecData = new String[3];

					if (authInfo.isNoOption()) {

						// Null or empty input skips decryption. decData then holds the input when
						// key change is off, or null when it is on.
						if (encryptedData != null && encryptedData.length != 0) {
							Object[] result = separateSeqBase64Dec(encryptedData, authInfo);
							if (result != null) {
								uKeyInt = Integer.parseInt(new String((byte[]) result[0]));
								decData = (byte[]) result[1];
							}
							keyinfo = authInfo.getKeyMap(new StringBuffer(String.valueOf(uKeyInt)).toString());
							cipherInfo = new SafeDBCipherVo(table, column, authInfo.getAlgorithmName(), authInfo.getAlgorithmMode(), authInfo.getAlgorithmPadding(),
									keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuKey()), keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuIv()));

							// Decode
							byte[] tmpData = null;
							try {
								if (("Y").equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())) {
									cipherInfo.setU_seq(keyinfo.getuSeq());
									tmpData = decData;
								} else if (!authInfo.isCheckNoBase64()) {
									tmpData = SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), decData);
								} else {
									tmpData = decData;
								}
							} catch (IOException e) {
								throw new SafeDBSDKException(e.getMessage());
							}
							// Decrypt
							decData = mainDecrypt(authInfo, keyinfo, tmpData);
							// After masking, the value goes through a String and back through
							// fixedUTF8 to produce its final bytes.
							if (authInfo.isCheckMasking()) {
								decData = processingMasking(authInfo, decData);
								String decStr = new String(decData);
								decData = (byte[]) fixedUTF8(decStr);
							}
						}
					} else {
						Object enc_null = authInfo.getColumnEncMap().get("enc_null");
						String nullStr = String.valueOf(enc_null);

						// Only an exact match with the enc_null marker becomes null; the marker's
						// string form is compared against the input decoded with the platform
						// charset.
						if ( authInfo.isCheckNull() && encryptedData != null && nullStr.equals(new String(encryptedData)) ) {
							decData = null;
						} else {
							if (encryptedData != null) {
								decData = encryptedData;
								// Only the middle section goes on to decryption; the leading text
								// at index 0 and the trailing text at index 3 are kept for
								// recombination.
								if (authInfo.isCheckPartEnc()) {
									String[] obj = (String[]) processingDecPart(authInfo, decData);
									if (obj[2] != null) {
										decData = ((String) obj[2]).getBytes();
									} else
										decData = null;
									partDecData[0] = (String) obj[0];
									partDecData[2] = (String) obj[3];
								}

								if (decData != null) {
									// Separate : key_id && Decode
									Object[] result = separateSeqBase64Dec(decData, authInfo);
									// A null result means key change is off, so the data has no
									// prefix and is Base64-decoded here unless the policy sets
									// no-Base64.
									if (result != null) {
										uKeyInt = Integer.parseInt(new String((byte[]) result[0]));
										decData = (byte[]) result[1];
									} else if (!authInfo.isCheckNoBase64()) {
										try {
											decData = SafeDBEncodingUtil.decode(authInfo.getAlgorithmPadding(), decData);
										} catch (IOException e) {
											throw new SafeDBSDKException(e.getMessage());
										}
									}
									// The key map is indexed by the sequence number as text, for
									// example "7" for a prefix of "0007", and by "1" when key
									// change is off.
									keyinfo = authInfo.getKeyMap(new StringBuffer(String.valueOf(uKeyInt)).toString());
									cipherInfo = new SafeDBCipherVo(table, column, authInfo.getAlgorithmName(), authInfo.getAlgorithmMode(), authInfo.getAlgorithmPadding(),
											keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuKey()), keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo
													.getuIv()));
									if (safeDBConfigManager.getConfigInfo().getKeyChange().equals("Y")) {
										cipherInfo.setU_seq(keyinfo.getuSeq());
									}
									if (authInfo.isCheckDoubleEnc()) {
										decData = processingDecDoubleEncryptCheck(decData, authInfo, crypto, cipherInfo);
									} else if (authInfo.isCheckMessageDigest()) {
										// Item 0 is the ciphertext and item 1 the stored digest;
										// the digest is checked against the decrypted text after
										// the random prefix is removed.
										Object[] obj = processingDecMDCheck(decData);
										decData = (byte[]) obj[0];
										byte[] mdByte = (byte[]) obj[1];
										keyinfo = authInfo.getKeyMap(new StringBuffer(String.valueOf(uKeyInt)).toString());
										decData = mainDecrypt(authInfo, keyinfo, decData);
										if (authInfo.isCheckRandomIV()) {
											decData = processingDecRandEncrypt(decData);
										}
										byte[] MDData = null;
										try {
											MDData = crypto.SHA256(decData);
										} catch (SafeDBCryptoException ce) {
											throw new SafeDBDataException(ce);
										}
										// The comparison covers the 32 bytes of a SHA-256 digest.
										int len = 32;
										if (!Util.ByteCompare(mdByte, len, MDData, len)) {
											throw new SafeDBDataException(new StringBuffer("Decrypt Compare Fail. Please check data [").append(decData.length).append("],[").append(
													new String(decData)).append("].").toString());
										}
									} else {
										decData = mainDecrypt(authInfo, keyinfo, decData);
										if (authInfo.isCheckRandomIV()) {
											decData = processingDecRandEncrypt(decData);
										}
									}
								}
								// The combine flag on the shared AuthInfo is cleared after use, as
								// in encrypt.
								if (authInfo.isCombinePartEnc()) {
									decData = processingDecCombinePartEnc(decData, partDecData);
									authInfo.setCombinePartEnc(false);
								}
								if (authInfo.isCheckMasking()) {
									decData = processingMasking(authInfo, decData);
									String decStr = new String(decData);
									decData = (byte[]) fixedUTF8(decStr);
								}
							}
						}

					}
				} else {
					// A null input on a policy without a null check gives null and still counts as
					// a success.
					decData = null;
				}
			}
		} catch (Exception e) {
			// Any failure is logged with code "31"; the exception is rethrown with only its
			// message, unless the decrypt-message case set decMsg.
			set_logInfo(logInfo, table, column, user_id, pol_name, "Decrypt", "31");
			if (!decMsg) {
				throw new SafeDBSDKException(e.getMessage());
			} else {
				return decData;
			}
		}
		// Code "30" marks a successful decryption.
		set_logInfo(logInfo, table, column, user_id, pol_name, "Decrypt", "30");

		return decData;
	}

	/**
	 * Decrypts by policy name, using the same key search as the policy-name encrypt.
	 */
	public byte[] decrypt(String user_id, String policy_name, byte[] decrypt) throws SafeDBSDKException {
		refreshLoginCheck();

		/** encrypt/decrypt type setting. **/
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_DEC;
		byte[] decData = null;
		boolean OK = false;
		Map cryptoUniqueIdMap = SimpleSafeDB.getInstance().getSafeDBConfigMgr().getCryptoUniqueIdMap();
		if (cryptoUniqueIdMap != null) {
			Set key = cryptoUniqueIdMap.keySet();
			Iterator iterator = key.iterator();
			while (iterator.hasNext()) {
				String keyName = (String) iterator.next();

				// Keys have the form policy name, ":::", user id; the first match in the map's
				// iteration order is used.
				if (keyName.indexOf(new StringBuffer(String.valueOf(policy_name)).append(":::").toString()) >= 0) {
					String policy_user_id = keyName.substring((policy_name.length() + 3));
					if (user_id.equals(policy_user_id)) {
						String[] tempStr = (String[]) cryptoUniqueIdMap.get(keyName);
						decData = decrypt(tempStr[0], tempStr[1], tempStr[2], decrypt);
						OK = true;
						break;
					} else {
						continue;
					}
				} else {
					continue;
				}
			}
		}
		if (!OK)
			throw new SafeDBSDKException("Decryption Fail. Check Policy Info !");
		return decData;
	}

	/**
	 * Decrypts and converts the value to the column's numeric type.
	 */

	public synchronized NUMBER decryptNumberType(String user_id, String table, String column, byte[] encryptedData) throws SafeDBSDKException {
		/** encrypt/decrypt type setting. **/
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_DEC;
		// The value is decrypted with the user's own policy, so a null result from a null marker
		// or null input gives null here.
		byte[] decData = decrypt(user_id, table, column, encryptedData);
		if (decData == null) {
			return null;
		}
		String decDataStr = new String(decData);
		// The column type comes from the configuration manager's table of all policies, not from
		// the user's map; a missing entry fails here.
		AuthInfo authInfo = (AuthInfo) safeDBConfigManager.getAuthorityInfos().get(new StringBuffer(String.valueOf(table)).append(column).toString());
		String oriType = authInfo.getOriType();
		NUMBER type = null;
		try {
			// TypeCheck.check turns the decrypted text into a value of the column's original type;
			// any failure becomes an SDK exception carrying the message.
			type = (NUMBER) TypeCheck.check(oriType, decDataStr);
		} catch (Exception e) {
			throw new SafeDBSDKException(e.getMessage());
		}
		return type;
	}

	/**
	 * Decrypts and parses the value with the configured date format.
	 */
	
	public Date decryptDateType(String user_id, String table, String column, byte[] encryptedData) throws SafeDBSDKException {
		/** encrypt/decrypt type setting. **/
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_DEC;
		// Decryption errors propagate unchanged, and a null result gives a null date.
		byte[] decData = decrypt(user_id, table, column, encryptedData);
		if (decData == null) {
			return null;
		}
		String decDataStr = new String(decData);
		AuthInfo authInfo = (AuthInfo) safeDBConfigManager.getAuthorityInfos().get(new StringBuffer(String.valueOf(table)).append(column).toString());
		// A date format must be configured and the column type must be date or timestamp in any
		// letter case; otherwise the call fails.
		String dateFormat = safeDBConfigManager.getConfigInfo().getDateFormat();
		String oriType = authInfo.getOriType();
		Date returnDate = null;
		try {
			if (dateFormat != null && (oriType.equalsIgnoreCase("date") || oriType.equalsIgnoreCase("timestamp")))
			{
				// A new formatter is created for each call from the configured pattern.
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				returnDate = sdf.parse(decDataStr);
			}
			else
				throw new Exception("set dateformat attribute, value in SafeDBMap_config.xml or check columnType whether date or not timestamp");
		} catch (Exception e) {
			throw new SafeDBSDKException(e.getMessage());
		}
		return returnDate;
	}

	/**
	 * Uses empty strings for the source and target paths.
	 */
	public synchronized String encryptFile(String user_id, String table, String column, String filepath) throws SafeDBSDKException {
		return encryptFile(user_id, table, column, filepath, "", "");
	}

	/**
	 * Sets the type to encryption and passes the login, authority and key maps to the file
	 * handler, which does the work.
	 */
	public synchronized String encryptFile(String user_id, String table, String column, String filepath, String org_path, String enc_path) throws SafeDBSDKException {
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_ENC;
		return fileEncDecHandler.enc_exec(user_id, table, column, filepath, org_path, enc_path, safeDBLoginCheckMap, safeDBUserAuthorityInfoMap, safeDBConfigManager, keyMap, ENC_DEC_TYPE);
	}

	/**
	 * Passes the extra employee number through to the file handler with the shared maps.
	 */
	public synchronized String decryptFile(String user_id, String table, String column, String filepath, String enc_path, String dec_path, String emp_no) throws SafeDBSDKException {
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_DEC;
		return fileEncDecHandler.dec_exec(user_id, table, column, filepath, enc_path, dec_path, safeDBLoginCheckMap, safeDBUserAuthorityInfoMap, safeDBConfigManager, keyMap, ENC_DEC_TYPE, emp_no);
	}

	/**
	 * Decrypts one file to a given path through the file handler; unlike the other file calls, it
	 * is not synchronized.
	 */
	public String file_unit_decrypt(String user_id, String table, String column, String enc_filepath, String dec_filepath) throws SafeDBSDKException {
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_DEC;
		return fileEncDecHandler.dec_exec_file(user_id, table, column, enc_filepath, dec_filepath, safeDBLoginCheckMap, safeDBUserAuthorityInfoMap, safeDBConfigManager, keyMap, ENC_DEC_TYPE);
	}

	/**
	 * Reads the whole stream into memory, encrypts it with the policy's current key, and returns
	 * the result as a stream. No encoding is applied, and the user's login flag is not consulted.
	 */
	public synchronized InputStream encryptStream(String user_id, String table, String column, InputStream plainStream) throws SafeDBSDKException {
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_ENC;

		byte[] encData = null;
		HashMap authorityInfoMap = null;
		AuthInfo authorityInfo = null;

		StringBuffer sb = new StringBuffer();
		sb.append(table).append(column);

		// The user's authority map and the column's policy are looked up here.
		authorityInfoMap = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);
		authorityInfo = (AuthInfo) authorityInfoMap.get(sb.toString());

		// The key and IV are decoded with keyDecrypt in every key mode, including "P".
		cipherInfo = new SafeDBCipherVo(table, column, authorityInfo.getAlgorithmName(), authorityInfo.getAlgorithmMode(), authorityInfo.getAlgorithmPadding(),
				keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), authorityInfo.getAlgorithmKey()), keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), authorityInfo.getAlgorithmIV()));

		sb.setLength(0);

		Cipher cipher = null;
		try {
			cipher = crypto.getEncCipher(cipherInfo);
		} catch (SafeDBCryptoException e) {
			cipher = null;
			e.printStackTrace();
		}

		try {
			if (cipher != null) {
				encData = crypto.encrypt(cipher, stream2Byte(plainStream));
			} else {
				encData = crypto.encrypt(cipherInfo, stream2Byte(plainStream));
			}

		} catch (SafeDBCryptoException ce) {
			ce.printStackTrace();
			throw new SafeDBDataException(ce);
		}

		// As in encrypt_OLD, a four-digit key sequence goes in front of the raw ciphertext; for
		// example, sequence 12 becomes "0012".
		if (safeDBConfigManager.getConfigInfo().getKeyChange().equals("Y")) {
			if (authorityInfo.getAlgorithmKeylen() != 0) {
				byte[] uSeqByte = new byte[4];

				byte[] encByte = new byte[encData.length + uSeqByte.length];
				NumberFormat nf = new DecimalFormat("0000");

				uSeqByte = nf.format(authorityInfo.getMaxUseq()).getBytes();

				System.arraycopy(uSeqByte, 0, encByte, 0, uSeqByte.length);
				System.arraycopy(encData, 0, encByte, uSeqByte.length, encData.length);
				encData = encByte;
			}
		}

		// byte2Stream turns the encrypted bytes back into the InputStream that is returned.
		return byte2Stream(encData);
	}

	/**
	 * Reverses encryptStream: it splits off the four-digit sequence when key change is on, checks
	 * login and policy, then decrypts the raw bytes.
	 */
	public synchronized InputStream decryptStream(String user_id, String table, String column, InputStream encStream) throws SafeDBSDKException {
		ENC_DEC_TYPE = com.lordara.safedb.core.CodeConstants.ENCRYPT_HISTORY_TYPE_DEC;

		byte[] decData = null;
		HashMap authorityInfoMap = null;
		KeyIvInfo keyinfo = new KeyIvInfo();
		AuthInfo authInfo = null;
		int uKeyInt = 0;

		byte[] encryptedData = null;
		encryptedData = stream2Byte(encStream);

		// With key change on, the input needs at least the four prefix bytes, and those bytes must
		// parse as an integer.
		if (safeDBConfigManager.getConfigInfo().getKeyChange().equals("Y")) {
			decData = new byte[encryptedData.length - 4];

			byte[] uKey = new byte[4];

			System.arraycopy(encryptedData, 0, uKey, 0, 4);
			System.arraycopy(encryptedData, 4, decData, 0, encryptedData.length - 4);

			String txt = new String(uKey);
			uKeyInt = Integer.parseInt(txt);
		} else {
			uKeyInt = 1;
			decData = new byte[encryptedData.length];
			System.arraycopy(encryptedData, 0, decData, 0, encryptedData.length);
		}

		// Here login is checked only after the prefix is split, unlike decrypt, which checks it
		// first.
		if ((Boolean) safeDBLoginCheckMap.get(user_id)) {
			authorityInfoMap = (HashMap) safeDBUserAuthorityInfoMap.get(user_id);

			if (!authorityInfoMap.containsKey(new StringBuffer(String.valueOf(table)).append(column).toString())) {
				throw new SafeDBSDKException(new StringBuffer("Encrypt/Decrypt Fail. Policy[").append(table).append("/").append(column).append("] Check requested Policy Name. ").toString());
			}

			authInfo = (AuthInfo) authorityInfoMap.get(new StringBuffer(String.valueOf(table)).append(column).toString());

			// The parsed sequence picks the stored key and IV used below.
			keyinfo = authInfo.getKeyMap(Integer.toString(uKeyInt));

			cipherInfo = new SafeDBCipherVo(table, column, authInfo.getAlgorithmName(), authInfo.getAlgorithmMode(), authInfo.getAlgorithmPadding(),
					keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuKey()), keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuIv()));
			if (safeDBConfigManager.getConfigInfo().getKeyChange().equals("Y")) {
				cipherInfo.setU_seq(keyinfo.getuSeq());
			}

			Cipher cipher = null;
			try {
				cipher = crypto.getDecCipher(cipherInfo);
			} catch (SafeDBCryptoException e) {
				cipher = null;
				e.printStackTrace();
			}
			try {
				if (cipher != null) {
					// With key change on, the cipher is set up again with the key and IV of the
					// parsed sequence before decrypting.
					if (("Y").equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())) {
						Key algkey = null;
						IvParameterSpec algiv = null;
						Map infos = crypto.makeKeyIV(authInfo.getAlgorithmName(), keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuKey()), keyDecrypt(safeDBConfigManager
								.getConfigInfo().getKeyXor(), keyinfo.getuIv()));
						if (infos != null) {
							algkey = (Key) infos.get("key");
							algiv = (IvParameterSpec) infos.get("iv");
						}
						try {
							cipher.init(2, algkey, algiv);
						} catch (InvalidKeyException e) {
							e.printStackTrace();
							throw new SafeDBCryptoException(e.toString());
						} catch (InvalidAlgorithmParameterException e) {
							e.printStackTrace();
							throw new SafeDBCryptoException(e.toString());
						}
					}
					decData = (byte[]) crypto.decrypt(cipher, decData);
				} else {
					decData = (byte[]) crypto.decrypt(cipherInfo, decData);
				}
			} catch (SafeDBCryptoException ce) {
				ce.printStackTrace();
				throw new SafeDBDataException(ce);
			}
		} else {
			throw new SafeDBSDKException(new StringBuffer("SafeDB User is not logined [").append(user_id).append("]").toString());
		}

		// byte2Stream turns the decrypted bytes into the InputStream that is returned.
		return byte2Stream(decData);
	}

	/**
	 * Encrypts with the shared cipherInfo after checking the policy's current key, the one at
	 * getMaxUseq, against the encryption date check. When isLastStep is true it also adds the
	 * sequence prefix and encoding.
	 */
	private byte[] mainEncrypt(AuthInfo authInfo, byte[] plainData, boolean isLastStep) throws SafeDBSDKException {
		/** Expiry check of the current key. **/
		encDecExpiryDateCheck(authInfo, (KeyIvInfo) authInfo.getKeyMap(new StringBuffer(String.valueOf(authInfo.getMaxUseq())).toString()), safeDBConfigManager.getConfigInfo().getEncCheckDate());
		Cipher cipher = null;
		byte[] tmpData = null;

		try {
			// When getEncCipher fails, its exception is printed and the call falls back to
			// encrypting with the cipherInfo description.
			cipher = crypto.getEncCipher(cipherInfo);
		} catch (SafeDBCryptoException e) {
			cipher = null;
			e.printStackTrace();
		}

		try {
			if (cipher != null) {
				tmpData = crypto.encrypt(cipher, plainData);
			} else {
				tmpData = crypto.encrypt(cipherInfo, plainData);
			}
			// Callers that still need to add a digest or SHA-256 suffix pass false, so the prefix
			// and encoding go on only once, at the end.
			if (isLastStep) {
				tmpData = addUseqBase64Enc(tmpData, authInfo);
			}
		} catch (SafeDBCryptoException ce) {
			throw new SafeDBSDKException(ce);
		} catch (IOException e) {
			throw new SafeDBSDKException(e);
		}
		return tmpData;
	}

	/**
	 * Decrypts with the shared cipherInfo. The expiry date is checked only when the key's status
	 * is "Y"; status "R" and any other status skip the check.
	 */
	private byte[] mainDecrypt(AuthInfo authInfo, KeyIvInfo keyinfo, byte[] data) throws SafeDBSDKException {
		/** U_seq Expired decrypt Status Y Check. **/
		String keystatus = ((KeyIvInfo) keyinfo).getuKeyStatus();

		if (!"R".equals(keystatus)) {
			if ("Y".equals(keystatus)) {
				encDecExpiryDateCheck(authInfo, keyinfo, safeDBConfigManager.getConfigInfo().getDecCheckDate());
			}
		}
		Cipher cipher = null;

		try {
			// A failure to get a cipher is not reported here; decryption then goes through the
			// cipherInfo path.
			cipher = crypto.getDecCipher(cipherInfo);
		} catch (SafeDBCryptoException e) {
			cipher = null;
		}
		try {
			if (cipher != null) {
				// With key change on, the cipher is set up with the key and IV of the sequence
				// passed in, so data under an older key decrypts with that key.
				if (("Y").equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())) {
					cipherInit(cipher, authInfo, keyinfo);
				}
				data = (byte[]) crypto.decrypt(cipher, data);
			} else {
				data = (byte[]) crypto.decrypt(cipherInfo, data);
			}

			return data;
		} catch (SafeDBCryptoException ce) {
			throw new SafeDBSDKException(ce);
		}
	}

	/**
	 * Fails when the status argument is "Y" and today is later than the key's expiry date. Any
	 * other status, including null, skips the check.
	 */
	public void encDecExpiryDateCheck(AuthInfo authInfo, KeyIvInfo keyInfo, String status) throws SafeDBSDKException {

		if ("Y".equals(status)) {
			String expiryDate = keyInfo.getuExpiryDt(); // key expiry date
			// Both dates are eight-digit yyyyMMdd numbers, and the year comes first, so a larger
			// number is always a later day.
			String nowDate = dateFormat_yyyyMMdd.format(new Date());

			int expiryDateInt = Integer.parseInt(expiryDate);
			int nowDateInt = Integer.parseInt(nowDate);

			// The comparison is strict, so a key can still be used on its expiry day and is
			// refused from the day after.
			if (nowDateInt > expiryDateInt) {
				throw new SafeDBSDKException(new StringBuffer("Please check Key Status or Date infos. (policy : ").append(authInfo.getPolicyName()).append(") !!! It can not use encrypt/decrypt process !!")
						.toString());
			}
		}
	}

	/**
	 * Sets up the given cipher again with the key and IV of a given sequence, each decoded with
	 * keyDecrypt. Both key exceptions are wrapped as crypto exceptions.
	 */
	private void cipherInit(Cipher cipher, AuthInfo authInfo, KeyIvInfo keyinfo) throws SafeDBCryptoException, SafeDBSDKException {
		Key algkey = null;
		IvParameterSpec algiv = null;
		Map infos = crypto.makeKeyIV(authInfo.getAlgorithmName(), keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuKey()),
				keyDecrypt(safeDBConfigManager.getConfigInfo().getKeyXor(), keyinfo.getuIv()));
		if (infos != null) {
			algkey = (Key) infos.get("key");
			algiv = (IvParameterSpec) infos.get("iv");
		}
		try {
			// If makeKeyIV returns null, the cipher is set up with a null key and a null IV.
			cipher.init(2, algkey, algiv);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e.toString());
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			throw new SafeDBCryptoException(e.toString());
		}
	}

	/**
	 * Returns null unless key change is "Y". Otherwise it returns sepUseqBase64Dec's pair: the
	 * sequence bytes at index 0 and the decoded data at index 1. Callers use a null result to mean
	 * there is no sequence prefix.
	 */
	private Object[] separateSeqBase64Dec(byte[] encryptedData, AuthInfo authInfo) throws SafeDBSDKException {
		Object[] result = null;
		// Separate : key_id && Decode
		if (("Y").equalsIgnoreCase(safeDBConfigManager.getConfigInfo().getKeyChange())) {
			try {
				result = (Object[]) sepUseqBase64Dec(encryptedData, authInfo);
			} catch (IOException e) {
				e.printStackTrace();
				throw new SafeDBSDKException(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Ends the session: it logs the logout, wipes the key manager's entries, resets cached
	 * ciphers, clears the login, authority and crypto-id maps, and drops the instance.
	 */
	public boolean logout() {
		boolean returnVal = false;
		try {
			// A logging or flush failure is only printed, so it never stops the wipe below.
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
				SimpleSafeDB.getInstance().logFlush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(" @ Warning ::: SDK Logout LogFlush Failed !!! ");
		}

		// The wipe works on the process-wide key manager, not on this object's fields.
		SafeDBKeyManager safeKeyManager = SafeDBKeyManager.getInstance();
		HashMap keyMap = safeKeyManager.getKeyManagerMap();

		// The loops build two 16-character strings that replace the three key entries and are
		// passed to clearKeyManagerMap before the map is cleared.
		if (!keyMap.isEmpty()) {
			String zeroKey = "";
			String zeroIv = "";
			for (int i = 0; i < 16; i++) {
				zeroKey = new StringBuffer(String.valueOf(zeroKey)).append("0").toString();

			}
			for (int k = 0; k < 16; k++) {
				zeroIv = new StringBuffer(String.valueOf(zeroIv)).append("0").toString();
			}

			safeKeyManager.getKeyManagerMap().put("xorCode", zeroKey);
			safeKeyManager.getKeyManagerMap().put("oneDayKey", zeroKey);
			safeKeyManager.getKeyManagerMap().put("oneDayIV", zeroIv);
			safeKeyManager.clearKeyManagerMap("xorCode", zeroKey);
			safeKeyManager.clearKeyManagerMap("oneDayKey", zeroKey);
			safeKeyManager.clearKeyManagerMap("oneDayIV", zeroIv);
		}
		safeKeyManager.getKeyManagerMap().clear();
		// the ciphers cached for the columns hold the keys of this login
		crypto.setCipherInit();

		// After these maps are cleared, calls on a reference held from before must log in again,
		// because the login and policy lookups will no longer find the user.
		safeDBLoginCheckMap.clear();
		safeDBUserAuthorityInfoMap.clear();
		if (cryptoIdMap != null) {
			cryptoIdMap.clear();
		}

		// The result is true when the key map is empty after clearing.
		if (safeKeyManager.getKeyManagerMap().isEmpty()) {
			returnVal = true;
		}

		// The next getInstance call creates a new object with the configuration it is given.
		instance = null;

		return returnVal;
	}
}
