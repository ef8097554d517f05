/*
 * Exercises SafeSocketManager over real loopback TCP connections. connect() builds two ends, and
 * each end's manager runs initialize on its own socket streams. The tests then wrap those socket
 * streams with the manager's writer, reader and buffered-stream factories. They check that what
 * one end writes, the other reads back unchanged in both directions. The second test checks that a
 * record whose bytes arrive across two separate reads is rebuilt by its own connection's stream.
 * It also checks that another connection's data does not get mixed into that record.
 */
package com.lordara.safedb.core.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.lordara.safedb.core.net.stream.SafeSocketManager;

class SafeSocketManagerTest {

	/**
	 * Runs the accepting side of each connect() call so the connecting side can proceed on the
	 * test thread at the same time; shut down once after all tests.
	 */
	static final ExecutorService pool = Executors.newCachedThreadPool();

	/** One end of a loopback connection whose handshake is done. */
	static class End {
		Socket socket;
		/**
		 * Every End builds its own manager with USECODE_SDK and socket type 2, so the two sides of
		 * a pair never hold the same instance.
		 */
		SafeSocketManager ssm = new SafeSocketManager(SafeSocketManager.USECODE_SDK, 2, null);
	}

	/** [0] the client end, [1] the server end. */
	static End[] connect() throws Exception {
		// Port 0 lets the system pick a free port; the listener serves only the one accept below
		// and is closed once both ends are ready.
		final ServerSocket listener = new ServerSocket(0);
		Future<End> server = pool.submit(new Callable<End>() {
			public End call() throws Exception {
				End end = new End();
				end.socket = listener.accept();
				// The accepting side passes true and the connecting side false; the two initialize
				// calls run on different threads at once, so neither has to return before the
				// other starts.
				end.ssm.initialize(end.socket.getInputStream(), end.socket.getOutputStream(), true);
				return end;
			}
		});
		End client = new End();
		client.socket = new Socket("127.0.0.1", listener.getLocalPort());
		client.ssm.initialize(client.socket.getInputStream(), client.socket.getOutputStream(), false);
		// server.get() blocks until the accepting side's initialize has returned, so both ends are
		// usable when connect returns.
		End[] ends = { client, server.get() };
		listener.close();
		return ends;
	}

	@AfterAll
	static void stop() {
		pool.shutdownNow();
	}

	@Test
	void linesAndRecordsBothWays() throws Exception {
		End[] ends = connect();
		// from = 0 sends client to server and from = 1 sends server to client, so each direction
		// is checked with the same text, including a non-ASCII line that needs multi-byte UTF-8.
		for (int from = 0; from < 2; from++) {
			End sender = ends[from], receiver = ends[1 - from];
			BufferedWriter w = sender.ssm.createBufferedWriter(sender.socket.getOutputStream(), "UTF-8");
			w.write("first line" + NetConstants.NEW_LINE);
			w.write("둘째 줄" + NetConstants.NEW_LINE);
			w.flush();
			// A new reader is built on each pass, after the sender has flushed, and reads the two
			// lines back without their line ends.
			BufferedReader r = receiver.ssm.createBufferedReader(receiver.socket.getInputStream(), "UTF-8");
			assertEquals("first line", r.readLine());
			assertEquals("둘째 줄", r.readLine());
		}
		for (int from = 0; from < 2; from++) {
			End sender = ends[from], receiver = ends[1 - from];
			BufferedOutputStream out = sender.ssm.createBufferedOutputStream(sender.socket.getOutputStream());
			out.write("record-one".getBytes());
			out.write("record-two".getBytes());
			out.write("record-3".getBytes());
			out.flush(); // the three records leave, and arrive, together
			// The pause gives every flushed byte time to reach the receiver's socket, so that the
			// single read below can see all three writes.
			Thread.sleep(100);
			byte[] buf = new byte[1024];
			// One read returns the three payloads joined: 10 + 10 + 8 bytes, so n is 28.
			int n = receiver.ssm.createBufferedInputStream(receiver.socket.getInputStream()).read(buf);
			assertEquals("record-onerecord-tworecord-3", new String(buf, 0, n));
		}
		ends[0].socket.close();
		ends[1].socket.close();
	}

	@Test
	void aRecordSplitOverReadsStaysWithItsOwnStream() throws Exception {
		End[] a = connect();
		End[] b = connect();
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		// Encoding into a ByteArrayOutputStream captures the exact bytes a[1]'s manager would send
		// for two records, so the test can put them on the wire in two pieces by hand.
		BufferedOutputStream enc = a[1].ssm.createBufferedOutputStream(records);
		enc.write("first of a".getBytes());
		enc.write("second of a".getBytes());
		enc.flush();
		byte[] raw = records.toByteArray();
		// Holding back the last 10 raw bytes leaves the second record incomplete while the first
		// is whole; the first read must then return only "first of a".
		int cut = raw.length - 10;
		a[1].socket.getOutputStream().write(raw, 0, cut);
		Thread.sleep(100);
		BufferedInputStream inA = a[0].ssm.createBufferedInputStream(a[0].socket.getInputStream());
		byte[] buf = new byte[1024];
		assertEquals("first of a", new String(buf, 0, inA.read(buf)));

		// Meanwhile a whole record travels over connection b, and reading it must not pick up any
		// of a's pending partial bytes.
		BufferedOutputStream outB = b[1].ssm.createBufferedOutputStream(b[1].socket.getOutputStream());
		outB.write("only of b".getBytes());
		outB.flush();
		BufferedInputStream inB = b[0].ssm.createBufferedInputStream(b[0].socket.getInputStream());
		assertEquals("only of b", new String(buf, 0, inB.read(buf)));

		// The held-back tail goes to the same connection and is read through the same inA, which
		// must join it with what it already received to yield "second of a".
		a[1].socket.getOutputStream().write(Arrays.copyOfRange(raw, cut, raw.length));
		assertEquals("second of a", new String(buf, 0, inA.read(buf)));
	}
}
