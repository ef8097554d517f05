/*
 * Part of the stand-in SafeDB agent (stubs/): the older client's binary protocol (login 1 and 5,
 * encrypt 6, decrypt 7) over its four transports: framed plain sockets, unframed requests on TLS
 * on the same port (the socket-pool connector), framed INISAFENet sockets, and INISAFENet requests
 * answered unframed (the reuse connector).
 */
package com.lordara.safedb.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.lordara.inisafenet.HandShakeManager;

class LegacyProtocol {

	static final String PLAIN = "plain", NET = "net", REUSE = "reuse";
	private static final int TLS_HANDSHAKE = 0x16;
	private static final String RULE = "0001";

	private final StandInAgent agent;
	private final String kind;
	private DataInputStream in;
	private DataOutputStream out;
	private HandShakeManager hMgr;

	LegacyProtocol(StandInAgent agent, String kind) {
		this.agent = agent;
		this.kind = kind;
	}

	void serve(Socket socket, SSLContext tls) throws Exception {
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		int first = tls != null ? in.read() : -1;
		if (first == TLS_HANDSHAKE) {
			SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, new ByteArrayInputStream(new byte[] { (byte) first }), true);
			secure.setUseClientMode(false);
			in = new DataInputStream(secure.getInputStream());
			out = new DataOutputStream(secure.getOutputStream());
			// a pooled connection carries one request after another
			while (true) {
				int length;
				try {
					length = in.readInt();
				} catch (IOException closed) {
					return;
				}
				byte[] request = new byte[length];
				in.readFully(request);
				byte[] reply = answer(request);
				out.writeInt(reply.length);
				out.write(reply);
				out.flush();
			}
		}
		if (tls != null) {
			in = new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(new byte[] { (byte) first }), socket.getInputStream()));
		} else {
			handshake();
		}
		byte[] reply = answer(readFrame());
		if (kind.equals(REUSE)) {
			out.writeInt(reply.length);
			out.write(reply);
		} else {
			writeFrame(reply);
		}
		out.flush();
	}

	/** The three phases, each blob in one piece, then the confirmation the client checks. */
	private void handshake() throws Exception {
		hMgr = new HandShakeManager(null);
		out.write(hMgr.initHandShake(readBlob()));
		out.flush();
		out.write(hMgr.updateHandShake(readBlob()));
		out.flush();
		if (hMgr.finalHandShake(readBlob()) != 1) {
			throw new IOException("INISAFENet handshake failed");
		}
		out.write(hMgr.encrypt(RULE, "INITECH1234!@#$".getBytes()));
		out.flush();
	}

	private byte[] readBlob() throws IOException {
		byte[] buf = new byte[5000];
		int n = in.read(buf);
		if (n < 0) {
			throw new IOException("closed during the handshake");
		}
		return Arrays.copyOf(buf, n);
	}

	/** Plain: [4][N] then N bytes in [length][bytes] chunks; INISAFENet: [L1] enc(N) [L2] enc(payload). */
	private byte[] readFrame() throws Exception {
		if (kind.equals(PLAIN)) {
			in.readInt();
			int n = in.readInt();
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			while (payload.size() < n) {
				byte[] chunk = new byte[in.readInt()];
				in.readFully(chunk);
				payload.write(chunk);
			}
			return payload.toByteArray();
		}
		byte[] encN = new byte[in.readInt()];
		in.readFully(encN);
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		return hMgr.decrypt(RULE, payload);
	}

	private void writeFrame(byte[] body) throws Exception {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(frame);
		if (kind.equals(PLAIN)) {
			f.writeInt(4);
			f.writeInt(body.length);
			f.writeInt(body.length);
			f.write(body);
		} else {
			byte[] encN = hMgr.encrypt(RULE, java.nio.ByteBuffer.allocate(4).putInt(body.length).array());
			byte[] encBody = hMgr.encrypt(RULE, body);
			f.writeInt(encN.length);
			f.write(encN);
			f.writeInt(encBody.length);
			f.write(encBody);
		}
		out.write(frame.toByteArray());
	}

	byte[] answer(byte[] request) throws Exception {
		DataInputStream req = new DataInputStream(new java.io.ByteArrayInputStream(request));
		int cmd = req.readByte();
		Properties settings = agent.settings();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream reply = new DataOutputStream(body);
		if (cmd == 1 || cmd == 5) {
			String id = string(req), password = string(req);
			if (!password.equals(settings.getProperty("user." + id))) {
				return error(0, 10, "invalid user or password");
			}
			reply.writeByte(cmd);
			if (cmd == 1) {
				reply.writeInt(0);
				reply.write(agent.newNonce(id).getBytes());
			} else {
				List<String[]> policies = agent.policies(settings);
				reply.writeInt(policies.size());
				for (String[] p : policies) {
					record(reply, p);
				}
			}
			return body.toByteArray();
		}
		if (cmd != 6 && cmd != 7) {
			return error(1, 1, "unknown command " + cmd);
		}
		int num = req.readInt();
		List<byte[]> results = new ArrayList<byte[]>();
		for (int i = 0; i < num; i++) {
			String id = string(req), nonce = string(req);
			string(req);
			req.readInt();
			req.readInt();
			string(req);
			String table = string(req), column = string(req);
			byte[] data = bytes(req);
			if (!id.equals(agent.nonceUser(nonce))) {
				return error(1, 20, "not logged in");
			}
			String[] policy = StandInAgent.findPolicy(settings, table, column);
			if (policy == null) {
				return error(1, 30, "no policy");
			}
			try {
				results.add(cmd == 6 ? java.util.Base64.getEncoder().encode(StandInAgent.crypt(Cipher.ENCRYPT_MODE, policy, data))
						: StandInAgent.crypt(Cipher.DECRYPT_MODE, policy, java.util.Base64.getMimeDecoder().decode(data)));
			} catch (java.security.GeneralSecurityException e) {
				return error(1, 40, "cannot decrypt: " + e.getMessage());
			}
		}
		reply.writeByte(cmd);
		reply.writeInt(results.size());
		for (byte[] result : results) {
			reply.writeInt(result.length);
			reply.write(result);
		}
		return body.toByteArray();
	}

	/** Login errors start at the code's length, whose first byte is the command 0; the others after a 0. */
	private static byte[] error(int leadingZeros, int code, String message) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream e = new DataOutputStream(body);
		e.write(new byte[leadingZeros]);
		e.writeInt(4);
		e.writeInt(code);
		e.writeInt(message.getBytes().length);
		e.write(message.getBytes());
		return body.toByteArray();
	}

	/** One policy of the login 5 reply, from the fields of the agent's policy line. */
	private static void record(DataOutputStream r, String[] f) throws Exception {
		lengthPrefixed(r, (f[19] + "." + f[20]).getBytes());
		lengthPrefixed(r, f[21].getBytes());
		for (int value : new int[] { Integer.parseInt(f[3].replace(".", "")), Integer.parseInt(f[4].replace(".", "")),
				Integer.parseInt(f[5].replace(":", "")), Integer.parseInt(f[6].replace(":", "")) }) {
			r.writeInt(4);
			r.writeInt(value);
		}
		lengthPrefixed(r, (f[11] + "/" + f[12]).getBytes());
		r.writeInt(4);
		r.writeInt(0);
		r.writeInt(4);
		r.writeInt(("Y".equals(f[8]) ? 1 : 0) | ("Y".equals(f[9]) ? 2 : 0));
		lengthPrefixed(r, new byte[0]);
		byte[][] key = StandInAgent.currentKey(f);
		lengthPrefixed(r, key[0]);
		lengthPrefixed(r, key[1]);
		lengthPrefixed(r, "N".getBytes());
		for (int i = 0; i < 2; i++) {
			r.writeInt(4);
			r.writeInt(0);
		}
		lengthPrefixed(r, "0".getBytes());
		r.writeInt(4);
		r.writeInt(0);
	}

	private static void lengthPrefixed(DataOutputStream r, byte[] value) throws IOException {
		r.writeInt(value.length);
		r.write(value);
	}

	private static byte[] bytes(DataInputStream in) throws IOException {
		byte[] value = new byte[in.readInt()];
		in.readFully(value);
		return value;
	}

	private static String string(DataInputStream in) throws IOException {
		return new String(bytes(in));
	}
}
