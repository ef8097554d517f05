/*
 * Sets up a test directory with the agent's settings and TLS keystore copied from stubs, starts a
 * StandInAgent with three legacy listeners, and makes that keystore the JVM's trust store. config
 * then makes a client settings file from conf/SafeDBAccess.properties aimed at a given port, loads
 * it, and initialises the static SafeDBLogger from it.
 */
package com.lordara.safedb.legacy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import com.lordara.safedb.SafeDBConfigManager;
import com.lordara.safedb.logger.SafeDBLogger;
import com.lordara.safedb.standin.StandInAgent;

/**
 * The stand-in agent's older-client ports in-process, and the client's settings made from
 * conf/SafeDBAccess.properties pointing at them.
 */
class LegacyFixture {

	final Path dir;
	final File agentSettings;
	final StandInAgent agent;
	final int plainPort, netPort, reusePort;

	LegacyFixture(Path dir) throws Exception {
		this.dir = dir;
		agentSettings = dir.resolve("agent.properties").toFile();
		Files.copy(new File("stubs/agent.properties").toPath(), agentSettings.toPath());
		Files.copy(new File("stubs/agent-tls.p12").toPath(), dir.resolve("agent-tls.p12"));
		agent = new StandInAgent(agentSettings);
		plainPort = agent.listenLegacy(0, "plain");
		netPort = agent.listenLegacy(0, "net");
		reusePort = agent.listenLegacy(0, "reuse");
		// These are JVM-wide properties, so they affect default TLS connections made later
		// anywhere in this process.
		System.setProperty("javax.net.ssl.trustStore", dir.resolve("agent-tls.p12").toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "safedb-standin");
	}

	/** A settings file for the daemon port, with the given key=value settings changed. */
	SafeDBConfigManager config(String name, int port, String... settings) throws Exception {
		// Only the exact text "port.1=9103" or "log.path=logs" is replaced; if the template
		// differs, that value stays unchanged.
		String text = new String(Files.readAllBytes(new File("conf/SafeDBAccess.properties").toPath()), "UTF-8")
				.replace("safedb.daemon.port.1=9103", "safedb.daemon.port.1=" + port)
				.replace("safedb.log.path=logs", "safedb.log.path=" + dir.resolve("logs"));
		for (String setting : settings) {
			// The key keeps its '=', so "a.b=1" gives "a.b=". Only lines starting with exactly
			// that are replaced, and keys absent from the file are not added.
			String key = setting.substring(0, setting.indexOf('=') + 1);
			text = text.replaceAll("(?m)^" + java.util.regex.Pattern.quote(key) + ".*$", java.util.regex.Matcher.quoteReplacement(setting));
		}
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		SafeDBConfigManager scm = SafeDBConfigManager.getInstance(file.getPath(), true);
		// as the older client's SimpleSafeDB set the audit log up
		dir.resolve("logs").toFile().mkdirs();
		// These logger fields are static, so each config call overwrites them for the whole JVM;
		// they must be set before Init.
		SafeDBLogger.logpath = scm.getLogPath();
		SafeDBLogger.setlog = scm.getLoggerSetLog();
		SafeDBLogger.Init();
		return scm;
	}
}
