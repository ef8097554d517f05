/*
 * Runs the FileEncDec and RunBackground main classes as child JVMs from an installation laid out
 * under the temp dir. Input comes as arguments or as JSON on standard input, and the tests assert
 * on the merged output text and on the files. The agent started in agent() serves all tests. Each
 * test builds its own small trees with tree(), and signed() tells encrypted files apart by their
 * leading bytes.
 */
package com.lordara.safedb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FileEncDec and RunBackground as programs, with the SDK settings of an installation in conf/. */
class ProgramsTest {

	@TempDir
	static Path dir;
	static SdkFixture fx;
	static File install;

	@BeforeAll
	static void agent() throws Exception {
		fx = new SdkFixture(dir, 1);
		// an installation: startup.sh, target/ (the build) and conf/ with the settings
		install = dir.resolve("install").toFile();
		// Only target/ is created here; target/lib must not exist yet, because createSymbolicLink
		// fails on an existing path.
		new File(install, "target/lib").getParentFile().mkdirs();
		// Relative paths resolve against the working directory, from which startup.sh,
		// target/classes and target/lib are taken; the jar path is a link to the classes
		// directory.
		Files.copy(new File("startup.sh").toPath(), new File(install, "startup.sh").toPath());
		Files.createSymbolicLink(new File(install, "target/safedb-1.0.jar").toPath(), new File("target/classes").getAbsoluteFile().toPath());
		Files.createSymbolicLink(new File(install, "target/lib").toPath(), new File("target/lib").getAbsoluteFile().toPath());
		new File(install, "conf").mkdirs();
		// The settings go to conf/, which run() puts on the child's classpath.
		Files.copy(new File(fx.config).toPath(), new File(install, "conf/SafeDBMap_config.xml").toPath());
	}

	@AfterAll
	static void stop() throws Exception {
		fx.agent.stop();
	}

	static String run(String stdin, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp",
				new File(install, "target/safedb-1.0.jar") + File.pathSeparator + new File(install, "target/lib") + "/*" + File.pathSeparator + new File(install, "conf"),
				"com.lordara.safedb." + main));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into the output, so error texts can be asserted too; the
		// child's working directory is the installation.
		Process p = new ProcessBuilder(cmd).directory(install).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		if (stdin != null) {
			in.write(stdin.getBytes("UTF-8"));
		}
		// stdin is closed even when there is no input, so a program that reads it sees end of
		// stream instead of waiting.
		in.close();
		// The output is read to its end before waitFor, so the child cannot block on a full pipe;
		// the assert fails if the child runs past 120 seconds.
		String out = new String(readAll(p), "UTF-8");
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return out;
	}

	static byte[] readAll(Process p) throws Exception {
		return org.apache.commons.io.IOUtils.toByteArray(p.getInputStream());
	}

	/**
	 * Creates a.txt (alpha), b.bak (beta) and sub/c.txt (3000 zero bytes) under the given name in
	 * the temp dir.
	 */
	static File tree(String name) throws Exception {
		File root = dir.resolve(name).toFile();
		Files.createDirectories(root.toPath().resolve("sub"));
		Files.write(root.toPath().resolve("a.txt"), "alpha".getBytes());
		Files.write(root.toPath().resolve("b.bak"), "beta".getBytes());
		Files.write(root.toPath().resolve("sub/c.txt"), new byte[3000]);
		return root;
	}

	static boolean signed(File f) throws Exception {
		// ISO-8859-1 maps each byte to one char, so a binary header can be compared with the fixed
		// prefix.
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").startsWith("TwKdUsdLsT");
	}

	@Test
	void fileEncDecFromArguments() throws Exception {
		File in = tree("args-in");
		// A single bracketed path encrypts the tree in place, sub/ included.
		assertTrue(run(null, "FileEncDec", "E", "POL_FILE", "[" + in + "]").contains("@ SUCCESS !!!"));
		assertTrue(signed(new File(in, "sub/c.txt")));

		File src = tree("args-src"), enc = dir.resolve("args-enc").toFile(), dec = dir.resolve("args-dec").toFile();
		// With the pattern arguments [*.txt] and [*.bak], the .txt files reach the output tree but
		// b.bak does not.
		String out = run(null, "FileEncDec", "E", "POL_FILE", "[" + src + "]", "[" + enc + "]", "[]", "[*.txt]", "[*.bak]");
		assertTrue(out.contains("@ SUCCESS !!!"), out);
		assertTrue(signed(new File(enc, "sub/c.txt")));
		assertFalse(new File(enc, "b.bak").exists());
		assertTrue(run(null, "FileEncDec", "D", "POL_FILE", "[" + enc + "]", "[" + dec + "]").contains("@ SUCCESS !!!"));
		assertEquals("alpha", new String(Files.readAllBytes(new File(dec, "a.txt").toPath())));
		assertArrayEquals(new byte[3000], Files.readAllBytes(new File(dec, "sub/c.txt").toPath()));

		out = run(null, "FileEncDec", "ED", "POL_FILE", "[" + tree("args-ed") + "]");
		assertTrue(out.contains("Encryption Result Summary") && out.contains("Decryption Result Summary"), out);

		// A path without brackets gives Parameter Error, and D with only one path prints the usage
		// text.
		assertTrue(run(null, "FileEncDec", "E", "POL_FILE", in.getPath()).contains("Parameter Error"));
		assertTrue(run(null, "FileEncDec", "D", "POL_FILE", "[" + in + "]").contains("Usage :"));
	}

	@Test
	void fileEncDecFromJsonOnStandardInput() throws Exception {
		File src = tree("json-src"), enc = dir.resolve("json-enc").toFile(), dec = dir.resolve("json-dec").toFile();
		String e = "{\"ed_type\":\"E\",\"policy_name\":\"POL_FILE\",\"enc_path\":\"[" + src + "]\",\"dec_path\":\"[" + enc + "]\"}";
		assertTrue(run(e, "FileEncDec").contains("@ SUCCESS !!!"));
		assertTrue(signed(new File(enc, "a.txt")));
		String d = "{\"ed_type\":\"D\",\"policy_name\":\"POL_FILE\",\"enc_path\":\"[" + enc + "]\",\"dec_path\":\"[" + dec + "]\"}";
		assertTrue(run(d, "FileEncDec").contains("@ SUCCESS !!!"));
		assertEquals("alpha", new String(Files.readAllBytes(new File(dec, "a.txt").toPath())));

		File both = tree("json-ed");
		// ED with only enc_path encrypts and then decrypts the tree in place, so a.txt reads alpha
		// again.
		String ed = "{\"ed_type\":\"ED\",\"policy_name\":\"POL_FILE\",\"enc_path\":\"[" + both + "]\"}";
		String out = run(ed, "FileEncDec");
		assertTrue(out.contains("Encryption Result Summary") && out.contains("Decryption Result Summary"), out);
		assertEquals("alpha", new String(Files.readAllBytes(new File(both, "a.txt").toPath())));
	}

	@Test
	void runBackgroundPassesTheJsonToStartupSh() throws Exception {
		File in = tree("rb-arg");
		String json = "{\"sh_path\":\"" + install + "\",\"ed_type\":\"E\",\"policy_name\":\"POL_FILE\",\"enc_path\":\"[" + in + "]\"}";
		// The JSON goes in here as a Base64 argument and below on standard input; sh_path names
		// the directory that holds startup.sh.
		String out = run(null, "RunBackground", Base64.getEncoder().encodeToString(json.getBytes("UTF-8")));
		assertTrue(out.contains("FileEncDec") && out.contains("@ SUCCESS !!!") && out.contains("Start BackGround Process !!!"), out);
		// split gives one more piece than there are occurrences when text follows the last one, so
		// this counts 15 Config Info lines.
		assertEquals(15, out.split("Config Info").length - 1, out);   // every line of startup.sh
		assertTrue(signed(new File(in, "a.txt")));

		File stdin = tree("rb-stdin");
		// The same JSON, pointed at a new tree, is read from standard input.
		out = run(json.replace(in.getPath(), stdin.getPath()), "RunBackground");
		assertTrue(out.contains("@ SUCCESS !!!"), out);
		assertTrue(signed(new File(stdin, "sub/c.txt")));

		// An sh_path with no startup.sh in it is reported in the output.
		out = run("{\"sh_path\":\"" + dir.resolve("nowhere") + "\",\"ed_type\":\"E\"}", "RunBackground");
		assertTrue(out.contains("Startup script not found"), out);
	}
}
