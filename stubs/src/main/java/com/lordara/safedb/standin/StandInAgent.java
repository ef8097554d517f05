/*
 * Stand-in for the SafeDB agent (the server is not available). It reads its settings file
 * (users and passwords, policies with their keys, ports, usage limit) and answers the SDK's
 * text protocol on plain sockets and through the INISAFENet stand-in:
 *   5 SDK login (policies, keys and the log key), 1 AGENT login (nonce),
 *   2 encrypt and 3 decrypt with its own keys (AGENT mode), 0 policy-change check,
 *   6 mail, 999 usage, 4 logout;
 * and the older client's binary protocol (LegacyProtocol).
 * Start: java -cp ... com.lordara.safedb.standin.StandInAgent stubs/agent.properties
 */
package com.lordara.safedb.standin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONObject;

import com.lordara.safedb.core.net.stream.SafeSocketManager;
import com.lordara.safedb.crypto.util.SafeDBCryptoUtil;

public class StandInAgent {

	private static final String NL = System.getProperty("line.separator");
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private final File settingsFile;
	private String checkedSettings;
	private final Map<String, String> nonces = new ConcurrentHashMap<String, String>();
	private final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicInteger requests = new AtomicInteger();
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();

	public StandInAgent(File settingsFile) throws IOException {
		this.settingsFile = settingsFile;
		this.checkedSettings = readSettingsText();
	}

	public static void main(String[] args) throws Exception {
		StandInAgent agent = new StandInAgent(new File(args.length > 0 ? args[0] : "stubs/agent.properties"));
		Properties settings = agent.settings();
		System.out.println("SafeDB stand-in agent: plain port " + agent.listen(Integer.parseInt(settings.getProperty("port")), 1)
				+ ", INISAFENet port " + agent.listen(Integer.parseInt(settings.getProperty("netPort")), 2));
		for (String kind : new String[] { LegacyProtocol.PLAIN, LegacyProtocol.NET, LegacyProtocol.REUSE }) {
			System.out.println("older client, " + kind + " port " + agent.listenLegacy(Integer.parseInt(settings.getProperty("legacy." + kind + "Port")), kind));
		}
	}

	/** Serves socket type 1 (plain) or 2 (INISAFENet) on a loopback port (0: a free one); returns the port. */
	public int listen(int port, final int socketType) throws IOException {
		return accept(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), new Handler() {
			public void serve(Socket socket) throws Exception {
				StandInAgent.this.serve(socket, socketType);
			}
		});
	}

	/** Serves the older client's protocol, one of LegacyProtocol's kinds, on a loopback port. */
	public int listenLegacy(int port, final String kind) throws Exception {
		final SSLContext tls = kind.equals(LegacyProtocol.PLAIN) ? tls() : null;
		return accept(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), new Handler() {
			public void serve(Socket socket) throws Exception {
				new LegacyProtocol(StandInAgent.this, kind).serve(socket, tls);
			}
		});
	}

	/** The TLS side of the plain legacy port, with the key of the settings. */
	private SSLContext tls() throws Exception {
		Properties settings = settings();
		char[] password = settings.getProperty("legacy.tlsPassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(settingsFile.getParentFile(), settings.getProperty("legacy.tlsKeystore")));
		try {
			keys.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		return tls;
	}

	private interface Handler {
		void serve(Socket socket) throws Exception;
	}

	private int accept(final ServerSocket server, final Handler handler) {
		listeners.add(server);
		Thread accept = new Thread("agent-" + server.getLocalPort()) {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						new Thread() {
							public void run() {
								try {
									handler.serve(socket);
								} catch (Exception e) {
									System.out.println("stand-in agent: " + e);
								} finally {
									try {
										socket.close();
									} catch (IOException e) {
									}
								}
							}
						}.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		accept.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		for (ServerSocket server : listeners) {
			server.close();
		}
	}

	/** The messages received with command 6, as "SDKname|message". */
	public List<String> getMails() {
		return mails;
	}

	private void serve(Socket socket, int socketType) throws Exception {
		SafeSocketManager ssm = new SafeSocketManager(SafeSocketManager.USECODE_AGENT, socketType, null);
		ssm.initialize(socket.getInputStream(), socket.getOutputStream(), true);
		BufferedReader reader = ssm.createBufferedReader(socket.getInputStream());
		BufferedWriter writer = ssm.createBufferedWriter(socket.getOutputStream());
		String line = reader.readLine();
		if (line != null) {
			requests.incrementAndGet();
			for (String reply : answer(line.split("\\|", -1))) {
				writer.write(reply + NL);
			}
			writer.flush();
		}
	}

	List<String> answer(String[] f) throws Exception {
		Properties settings = settings();
		List<String> reply = new ArrayList<String>();
		String command = f[0];
		if (command.equals("5") || command.equals("1")) {
			if (f.length < 3 || !f[2].equals(settings.getProperty("user." + f[1]))) {
				reply.add("R|0|SAFEDB_ERROR|-10|invalid user or password");
			} else if (command.equals("5")) {
				for (String[] policy : policies(settings)) {
					reply.add(String.join("|", policy));
				}
				reply.add("R|0|-99|" + settings.getProperty("logKey"));
			} else {
				reply.add("R|0|SAFEDB_LOGIN|0|" + newNonce(f[1]));
			}
		} else if (command.equals("2") || command.equals("3")) {
			if (!f[2].equals(nonces.get(f[1]))) {
				reply.add("R|0|SAFEDB_ERROR|-20|not logged in");
				return reply;
			}
			String[] policy = f.length == 6 ? findPolicy(settings, f[3], f[4]) : policyLine(settings, f[3]).split("\\|", -1);
			if (policy == null || policy.length < 25) {
				reply.add("R|0|SAFEDB_ERROR|-30|no policy");
			} else if (command.equals("2")) {
				byte[] enc = crypt(Cipher.ENCRYPT_MODE, policy, Base64.getDecoder().decode(f[f.length - 1]));
				reply.add("R|0|SAFEDB_ENC|0|" + Base64.getEncoder().encodeToString(enc));
			} else {
				try {
					byte[] data = Base64.getDecoder().decode(f[f.length - 1]);
					// by policy name the client sends the Base64 text of the ciphertext once more encoded
					byte[] enc = f.length == 6 ? data : Base64.getDecoder().decode(data);
					reply.add("R|0|SAFEDB_DEC|0|" + Base64.getEncoder().encodeToString(crypt(Cipher.DECRYPT_MODE, policy, enc)));
				} catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
					reply.add("R|0|SAFEDB_ERROR|-40|cannot decrypt: " + e.getMessage());
				}
			}
		} else if (command.equals("0")) {
			synchronized (this) {
				String now = readSettingsText();
				reply.add(now.equals(checkedSettings) ? "N" : "Y");
				checkedSettings = now;
			}
		} else if (command.equals("6")) {
			String mail = String.join("|", Arrays.copyOfRange(f, 1, f.length));
			mails.add(mail);
			System.out.println("mail: " + mail);
			reply.add("Y");
		} else if (command.equals("999")) {
			int limit = Integer.parseInt(settings.getProperty("usage.limit", "1000"));
			reply.add(settings.getProperty("usage.esUrl") + "|" + (requests.get() > limit));
		} else if (command.equals("4")) {
			nonces.remove(f[1]);
			reply.add("R|0|SAFEDB_LOGOUT|0|" + f[2]);
		} else {
			reply.add("R|0|SAFEDB_ERROR|-1|unknown command " + command);
		}
		return reply;
	}

	/** A policy as the login reply carries it: "R|0|" + its settings value + "|" + its name. */
	private static String policyLine(Properties settings, String name) {
		String value = settings.getProperty("policy." + name);
		return value == null ? "" : "R|0|" + value + "|" + name;
	}

	String newNonce(String user) {
		String nonce = hex(random(16));
		nonces.put(nonce, user);
		return nonce;
	}

	String nonceUser(String nonce) {
		return nonces.get(nonce);
	}

	/** The policies as the login reply carries them, split into their fields. */
	static List<String[]> policies(Properties settings) {
		List<String[]> policies = new ArrayList<String[]>();
		for (String name : settings.stringPropertyNames()) {
			if (name.startsWith("policy.")) {
				policies.add(policyLine(settings, name.substring(7)).split("\\|", -1));
			}
		}
		return policies;
	}

	/** The policy of a "schema.table" and column. */
	static String[] findPolicy(Properties settings, String table, String column) {
		for (String[] f : policies(settings)) {
			if ((f[19] + "." + f[20]).equals(table) && f[21].equals(column)) {
				return f;
			}
		}
		return null;
	}

	/** The policy's current key and IV: the highest u_seq in use whose dates hold today. */
	static byte[][] currentKey(String[] policy) throws IOException {
		JSONArray keys = new JSONArray(policy[13]);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		JSONObject current = null;
		for (int i = 0; i < keys.length(); i++) {
			JSONObject key = keys.getJSONObject(i);
			boolean inUse = "Y".equals(key.getString("key_status"))
					&& (key.getString("start_dt").equals("null") || key.getString("start_dt").compareTo(today) <= 0)
					&& (key.getString("expiry_dt").equals("null") || key.getString("expiry_dt").compareTo(today) >= 0);
			if (inUse && (current == null || key.getInt("u_seq") > current.getInt("u_seq"))) {
				current = key;
			}
		}
		if (current == null) {
			throw new IOException("no key in use for policy " + policy[24]);
		}
		return new byte[][] { Base64.getDecoder().decode(current.getString("key")), Base64.getDecoder().decode(current.getString("iv")) };
	}

	/** With the policy's current key. */
	static byte[] crypt(int mode, String[] policy, byte[] data) throws Exception {
		byte[][] current = currentKey(policy);
		String algorithm = "TripleDES".equals(policy[11]) ? "DESede" : policy[11];
		Cipher cipher = Cipher.getInstance(algorithm + "/" + policy[12] + "/" + SafeDBCryptoUtil.getPaddingByMode(policy[12]), BC);
		SecretKeySpec key = new SecretKeySpec(current[0], algorithm);
		if ("ECB".equals(policy[12])) {
			cipher.init(mode, key);
		} else {
			cipher.init(mode, key, new IvParameterSpec(current[1]));
		}
		return cipher.doFinal(data);
	}

	public Properties settings() throws IOException {
		Properties settings = new Properties();
		InputStream in = new FileInputStream(settingsFile);
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		return settings;
	}

	private String readSettingsText() throws IOException {
		return new String(Files.readAllBytes(settingsFile.toPath()), "UTF-8");
	}

	private static byte[] random(int length) {
		byte[] bytes = new byte[length];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
