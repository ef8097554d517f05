package com.lordara.safedb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONObject;

import com.lordara.safedb.standin.StandInAgent;

/**
 * The stand-in agent in-process on a free loopback port, with a copy of stubs/agent.properties,
 * and an SDK settings file made from conf/SafeDBMap_config.xml that points at it.
 */
class SdkFixture {

	final Path dir;
	final File agentSettings;
	final StandInAgent agent;
	final int port;
	final String config;

	/** socketType 1 plain or 2 INISAFENet; replacements are pairs of text in the shipped settings and its stand-in. */
	SdkFixture(Path dir, int socketType, String... replacements) throws IOException {
		this.dir = dir;
		agentSettings = dir.resolve("agent.properties").toFile();
		Files.copy(new File("stubs/agent.properties").toPath(), agentSettings.toPath());
		agent = new StandInAgent(agentSettings);
		port = agent.listen(0, socketType);
		String xml = new String(Files.readAllBytes(new File("conf/SafeDBMap_config.xml").toPath()), "UTF-8")
				.replace("port=\"9101\"", "port=\"" + port + "\"")
				.replace("\"logs\"", "\"" + dir.resolve("logs") + "\"");
		if (socketType == 2) {
			xml = xml.replace("<Socket type=\"NONE\"/>", "<Socket type=\"NET\" propertyPath=\"none\"/>");
		}
		for (int i = 0; i < replacements.length; i += 2) {
			xml = xml.replace(replacements[i], replacements[i + 1]);
		}
		dir.resolve("logs").toFile().mkdirs();
		File file = dir.resolve("SafeDBMap_config.xml").toFile();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		config = file.getPath();
	}

	/** Replaces text in the agent's settings, as an administrator edits them. */
	void editAgent(String from, String to) throws IOException {
		String text = new String(Files.readAllBytes(agentSettings.toPath()), "UTF-8");
		Files.write(agentSettings.toPath(), text.replace(from, to).getBytes("UTF-8"));
	}

	String agentSetting(String key) throws IOException {
		return agent.settings().getProperty(key);
	}

	/** What the policy's key u_seq gives for the plaintext, worked out apart from the SDK. */
	byte[] expected(String policy, int uSeq, byte[] plain) throws Exception {
		String[] f = agentSetting("policy." + policy).split("\\|");
		JSONArray keys = new JSONArray(f[11]);
		for (int i = 0; i < keys.length(); i++) {
			JSONObject k = keys.getJSONObject(i);
			if (k.getInt("u_seq") == uSeq) {
				Cipher c = Cipher.getInstance(f[9] + "/" + f[10] + "/" + ("CBC".equals(f[10]) ? "PKCS5Padding" : "NoPadding"), new BouncyCastleProvider());
				c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(k.getString("key")), f[9]),
						new IvParameterSpec(Base64.getDecoder().decode(k.getString("iv"))));
				return c.doFinal(plain);
			}
		}
		throw new IllegalArgumentException("no key " + uSeq);
	}

	String expectedBase64(String policy, String plain) throws Exception {
		return Base64.getEncoder().encodeToString(expected(policy, 1, plain.getBytes("UTF-8")));
	}
}
