/*
 * Stand-in for the maker's INISAFENet secure channel (not available). The three phases carry an
 * X25519 key agreement (JDK): the client and the server each send a fresh public key, then each
 * proves with an HMAC over both keys that it derived the same session key; records are then
 * AES-256-GCM with a fresh nonce each, and a rule, where one is given, is bound to the record.
 * The maker's settings file (propertyPath) is not read.
 */
package com.lordara.inisafenet;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.lordara.inisafenet.exception.INISAFENetException;

public class HandShakeManager {

	private static final int NONCE = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	private KeyPair own;
	private byte[] clientKey;
	private byte[] serverKey;
	private SecretKeySpec sessionKey;

	public HandShakeManager(String propertyPath) {
	}

	/** Client phase 1: the client's public key. */
	public byte[] initHandShakeClient(byte[] unused) throws INISAFENetException {
		own = generate();
		clientKey = own.getPublic().getEncoded();
		return clientKey;
	}

	/** Server phase 1: takes the client's key, answers with the server's. */
	public byte[] initHandShake(byte[] clientPhase1) throws INISAFENetException {
		own = generate();
		clientKey = clientPhase1;
		serverKey = own.getPublic().getEncoded();
		agree(clientPhase1);
		return serverKey;
	}

	/** Client phase 2: takes the server's key, proves the session key. */
	public byte[] updateHandShakeClient(byte[] serverPhase1) throws INISAFENetException {
		serverKey = serverPhase1;
		agree(serverPhase1);
		return proof("client");
	}

	/** Server phase 2: checks the client's proof, answers with its own. */
	public byte[] updateHandShake(byte[] clientPhase2) throws INISAFENetException {
		check("client", clientPhase2);
		return proof("server");
	}

	/** Client phase 3: checks the server's proof, confirms. */
	public byte[] finalHandShakeClient(byte[] serverPhase2) throws INISAFENetException {
		check("server", serverPhase2);
		return proof("final");
	}

	/** Server phase 3: 1 when the client's confirmation holds, 0 otherwise. */
	public int finalHandShake(byte[] clientPhase3) throws INISAFENetException {
		return MessageDigest.isEqual(proof("final"), clientPhase3) ? 1 : 0;
	}

	public byte[] encrypt(byte[] data) throws INISAFENetException {
		return encrypt(null, data);
	}

	public byte[] decrypt(byte[] data) throws INISAFENetException {
		return decrypt(null, data);
	}

	public byte[] encrypt(String rule, byte[] data) throws INISAFENetException {
		byte[] nonce = new byte[NONCE];
		RANDOM.nextBytes(nonce);
		byte[] sealed = crypt(Cipher.ENCRYPT_MODE, rule, nonce, data);
		byte[] out = Arrays.copyOf(nonce, NONCE + sealed.length);
		System.arraycopy(sealed, 0, out, NONCE, sealed.length);
		return out;
	}

	public byte[] decrypt(String rule, byte[] data) throws INISAFENetException {
		if (data == null || data.length < NONCE) {
			throw new INISAFENetException("INISAFENet record too short");
		}
		return crypt(Cipher.DECRYPT_MODE, rule, Arrays.copyOf(data, NONCE), Arrays.copyOfRange(data, NONCE, data.length));
	}

	private byte[] crypt(int mode, String rule, byte[] nonce, byte[] data) throws INISAFENetException {
		if (sessionKey == null) {
			throw new INISAFENetException("INISAFENet handshake not done");
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(mode, sessionKey, new GCMParameterSpec(128, nonce));
			if (rule != null) {
				cipher.updateAAD(rule.getBytes(StandardCharsets.UTF_8));
			}
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new INISAFENetException("INISAFENet record fail: " + e.getMessage(), e);
		}
	}

	private static KeyPair generate() throws INISAFENetException {
		try {
			return KeyPairGenerator.getInstance("X25519").generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new INISAFENetException("INISAFENet key generation fail", e);
		}
	}

	private void agree(byte[] peerKey) throws INISAFENetException {
		try {
			KeyAgreement agreement = KeyAgreement.getInstance("X25519");
			agreement.init(own.getPrivate());
			agreement.doPhase(KeyFactory.getInstance("X25519").generatePublic(new X509EncodedKeySpec(peerKey)), true);
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(agreement.generateSecret());
			sha.update(clientKey);
			sha.update(serverKey);
			sessionKey = new SecretKeySpec(sha.digest(), "AES");
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new INISAFENetException("INISAFENet key agreement fail", e);
		}
	}

	private byte[] proof(String label) throws INISAFENetException {
		if (sessionKey == null) {
			throw new INISAFENetException("INISAFENet handshake out of order");
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(sessionKey);
			mac.update(label.getBytes(StandardCharsets.UTF_8));
			mac.update(clientKey);
			return mac.doFinal(serverKey);
		} catch (GeneralSecurityException e) {
			throw new INISAFENetException("INISAFENet proof fail", e);
		}
	}

	private void check(String label, byte[] received) throws INISAFENetException {
		if (!MessageDigest.isEqual(proof(label), received)) {
			throw new INISAFENetException("INISAFENet handshake proof mismatch");
		}
	}
}
