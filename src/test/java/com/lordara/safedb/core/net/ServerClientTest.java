/*
 * Starts two RequestReciever servers once for the class, one with socket type 1 and one with type
 * 2. Each server loads its processors from a properties file that maps command ECHO to
 * EchoProcessor and FILE to FileProcessor. Tests send ClientRequest objects through Client or
 * ClientStream, using a SafeSocketManager of the matching socket type, and check the
 * ClientResponse headers and body. The cases covered are text replies, a file read back in chunks,
 * an unknown command, a request made while both workers are held, and replies whose body comes in
 * the same write as the header. oneWriteServer gives a bare socket server with a fixed answer, so
 * the client's reply parsing is tested on its own.
 */
package com.lordara.safedb.core.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.safedb.core.net.client.Client;
import com.lordara.safedb.core.net.client.ClientRequest;
import com.lordara.safedb.core.net.client.ClientResponse;
import com.lordara.safedb.core.net.client.ClientStream;
import com.lordara.safedb.core.net.server.RequestReciever;
import com.lordara.safedb.core.net.server.ServerRequest;
import com.lordara.safedb.core.net.server.ServerResponse;
import com.lordara.safedb.core.net.server.ServerServiceException;
import com.lordara.safedb.core.net.server.requestprocess.ABSBinaryRequestProcessor;
import com.lordara.safedb.core.net.server.requestprocess.ABSTextRequestProcessor;
import com.lordara.safedb.core.net.server.requestprocess.IFRequestProcessorContext;
import com.lordara.safedb.core.net.server.requestprocess.RequestProcessorContainer;
import com.lordara.safedb.core.net.server.requestprocess.RequestProcessorFactoryFromProperties;
import com.lordara.safedb.core.net.stream.SafeSocketManager;

class ServerClientTest {

	/**
	 * The request's "method" parameter picks hello or fail, as the tests rely on; with no method
	 * given, execute answers. Each answer is one JSON line written with res.println.
	 */
	public static class EchoProcessor extends ABSTextRequestProcessor {
		public void execute(ServerRequest req, ServerResponse res) throws Exception {
			Map<String, String> out = new HashMap<String, String>();
			// A one-entry map gives a JSON object {"echo": msg}, which the test reads back with
			// getString("echo").
			out.put("echo", req.getParameterString("msg"));
			res.println(new JSONObject(out).toString());
		}

		public void hello(ServerRequest req, ServerResponse res) throws Exception {
			res.println("{\"hello\":\"" + req.getParameterString("name") + "\"}");
		}

		public void fail(ServerRequest req, ServerResponse res) throws Exception {
			// The server turns this exception into a text reply whose errorMessage field holds
			// this message, as the first test checks.
			throw new ServerServiceException("no such record");
		}
	}

	public static class FileProcessor extends ABSBinaryRequestProcessor {
		/**
		 * The server streams whatever file this returns; the reply's FileName and FileSize headers
		 * match this file in fileArrivesWholeThroughClientStream.
		 */
		public File getFile(ServerRequest req, ServerResponse res) {
			return new File(req.getParameterString("path"));
		}
	}

	@TempDir
	static Path dir;
	static int plainPort, securePort;
	static RequestReciever plain, secure;

	/**
	 * Binds port 0 to let the system pick a port, reads it and closes the socket so start can bind
	 * the same number.
	 */
	static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	static RequestReciever start(int port, int socketType) throws Exception {
		// Each call writes the same processors.properties, one command=class-name pair per line,
		// before the factory is given its path.
		File props = dir.resolve("processors.properties").toFile();
		FileWriter w = new FileWriter(props);
		w.write("ECHO=" + EchoProcessor.class.getName() + "\nFILE=" + FileProcessor.class.getName() + "\n");
		w.close();
		// The context answers every message with null; nothing in these tests sends one.
		IFRequestProcessorContext ctx = new IFRequestProcessorContext() {
			public Object onRecieveMessage(String commandType, Object message) {
				return null;
			}
		};
		// The second argument is 2, the same count as the two idle connections the busy-worker
		// test opens to take up both workers.
		RequestReciever server = new RequestReciever(port, 2,
				new RequestProcessorContainer(new RequestProcessorFactoryFromProperties(props.getPath(), ctx)), socketType, null);
		server.start();
		// Polls up to 100 times at 50 ms, about 5 seconds, until a connection is accepted, since
		// the listening socket may not be open yet when start returns.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		return server;
	}

	@BeforeAll
	static void servers() throws Exception {
		plainPort = freePort();
		// The plain server uses socket type 1 and the secure one type 2; each client call below
		// passes the type of the server it talks to.
		plain = start(plainPort, 1);
		securePort = freePort();
		secure = start(securePort, 2);
	}

	@AfterAll
	static void stop() {
		plain.stopRunning();
		secure.stopRunning();
	}

	/**
	 * params are read as name, value pairs; an odd count makes params[i + 1] throw
	 * ArrayIndexOutOfBoundsException. Each call uses a new Client and a new SafeSocketManager.
	 */
	static ClientResponse send(int port, int socketType, String command, String... params) throws Exception {
		ClientRequest req = new ClientRequest();
		req.setCommand(command);
		for (int i = 0; i < params.length; i += 2) {
			req.putParameter(params[i], params[i + 1]);
		}
		return new Client("127.0.0.1", port).sendRequest(req, new SafeSocketManager(SafeSocketManager.USECODE_SDK, socketType, null));
	}

	@Test
	void textProcessorAnswersOnPlainAndSecureSockets() throws Exception {
		// Each row holds a port and the socket type its server was started with.
		int[][] servers = { { plainPort, 1 }, { securePort, 2 } };
		for (int[] s : servers) {
			for (int i = 0; i < 5; i++) {
				ClientResponse res = send(s[0], s[1], "ECHO", "msg", "hi " + i);
				assertEquals("text", res.getHeader("ContentType"));
				assertEquals("hi " + i, new JSONObject(res.getResponseString()).getString("echo"));
			}
			// method=hello routes to EchoProcessor.hello, and its hand-built line comes back as
			// the whole response string.
			assertEquals("{\"hello\":\"world\"}", send(s[0], s[1], "ECHO", "method", "hello", "name", "world").getResponseString());
			assertEquals("no such record", new JSONObject(send(s[0], s[1], "ECHO", "method", "fail").getResponseString()).getString("errorMessage"));
		}
	}

	@Test
	void fileArrivesWholeThroughClientStream() throws Exception {
		// Seed 7 makes the 50000 bytes the same on every run, and the size exceeds the 4096-byte
		// read buffer so the body needs at least 13 reads.
		byte[] content = new byte[50000];
		new Random(7).nextBytes(content);
		File file = dir.resolve("data.bin").toFile();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(content);
		fos.close();
		int[][] servers = { { plainPort, 1 }, { securePort, 2 } };
		for (int[] s : servers) {
			ClientRequest req = new ClientRequest();
			req.setCommand("FILE");
			req.putParameter("path", file.getPath());
			// ClientStream keeps the connection open after the headers so the body can be read
			// from it until close.
			ClientStream stream = new ClientStream("127.0.0.1", s[0]);
			ClientResponse res = stream.sendRequest(req, new SafeSocketManager(SafeSocketManager.USECODE_SDK, s[1], null));
			assertEquals("binary", res.getHeader("ContentType"));
			assertEquals("data.bin", res.getHeader("FileName"));
			assertEquals("50000", res.getHeader("FileSize"));
			BufferedInputStream in = res.getBufferedInputStream();
			byte[] got = new byte[0];
			byte[] buf = new byte[4096];
			int n;
			// got grows by n on each read until -1; if every read were full, 12 reads bring 49152
			// bytes and a 13th brings the last 848.
			while ((n = in.read(buf)) >= 0) {
				got = Arrays.copyOf(got, got.length + n);
				System.arraycopy(buf, 0, got, got.length - n, n);
			}
			stream.close();
			assertArrayEquals(content, got, "socket type " + s[1]);
		}
	}

	@Test
	void unknownCommandEndsTheRequestWithoutAReply() {
		// The preemptive timeout fails the test instead of letting it hang if the server never
		// ends the unknown request.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			ClientResponse res = send(plainPort, 1, "NOPE");
			// For an unknown command the client gets no headers and a null body rather than an
			// exception.
			assertTrue(res.getHeaderMap().isEmpty());
			assertNull(res.getResponseString());
			// the worker is free again
			assertEquals("ok", new JSONObject(send(plainPort, 1, "ECHO", "msg", "ok").getResponseString()).getString("echo"));
		});
	}

	@Test
	void requestWaitsForAWorkerWhileBothAreBusy() {
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			// Two raw connections that never send a request take up both workers; the 300 ms pause
			// lets the server hand them out first.
			final Socket busy = new Socket("127.0.0.1", plainPort);
			Socket busyToo = new Socket("127.0.0.1", plainPort);
			Thread.sleep(300);
			// Closing busy after 500 ms frees one worker, so the send below can only be answered
			// after that.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
						busy.close();
					} catch (Exception e) {
					}
				}
			}.start();
			assertEquals("ok", new JSONObject(send(plainPort, 1, "ECHO", "msg", "ok").getResponseString()).getString("echo"));
			busyToo.close();
		});
	}

	/** A server that sends its whole reply, header and body, in one write. */
	static int oneWriteServer(final String reply) throws IOException {
		// Serves exactly two connections and then closes. On each connection it reads lines until
		// it has seen SEND_END_MSG twice, writes the reply in a single write and closes the
		// socket.
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 2; i++) {
						Socket s = server.accept();
						java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "UTF-8"));
						for (int ends = 0; ends < 2;) {
							if (NetConstants.SEND_END_MSG.equals(r.readLine())) ends++;
						}
						// Header and body go out in one write, so the client is likely to receive
						// body bytes in the same read as the header and must not drop them.
						s.getOutputStream().write(reply.getBytes("UTF-8"));
						s.close();
					}
					server.close();
				} catch (IOException e) {
				}
			}
		}.start();
		return server.getLocalPort();
	}

	@Test
	void bodySentWithTheHeaderIsNotLost() throws Exception {
		String nl = NetConstants.NEW_LINE;
		// The blank line ends the headers, and the JSON line after it is the body.
		int port = oneWriteServer("ContentType=text" + nl + nl + "{\"a\":\"b\"}" + nl);
		assertEquals("{\"a\":\"b\"}", send(port, 1, "ECHO").getResponseString());

		// A binary reply declaring FileSize=5, followed by the 5 body bytes with no line end.
		port = oneWriteServer("ContentType=binary" + nl + "FileSize=5" + nl + nl + "HELLO");
		ClientRequest req = new ClientRequest();
		req.setCommand("FILE");
		ClientStream stream = new ClientStream("127.0.0.1", port);
		ClientResponse res = stream.sendRequest(req, new SafeSocketManager(SafeSocketManager.USECODE_SDK, 1, null));
		byte[] buf = new byte[16];
		// Math.max turns a -1 end-of-stream into an empty string, so a lost body fails the
		// assertion with a message rather than with an exception.
		int n = res.getBufferedInputStream().read(buf);
		stream.close();
		assertEquals("HELLO", new String(buf, 0, Math.max(n, 0)));
	}
}
