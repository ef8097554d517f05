package com.lordara.safedb.common;

import java.io.IOException;
import java.util.LinkedList;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A pool of TLS connections to one daemon. Up to maxCount connections are open at once (0: no
 * limit); when all are in use, getSocket waits for a release if doBlock is set and fails if not.
 */
public class SocketPool {

	private final String ip;
	private final int port;
	private final int maxCount;
	private final boolean doBlock;
	private int timeout;
	private int openCount = 0;
	private final LinkedList idle = new LinkedList();

	public SocketPool(String ip, int port, int maxCount, int initialCount, int timeout, boolean doBlock) {
		this.ip = ip;
		this.port = port;
		this.maxCount = maxCount;
		this.timeout = timeout;
		this.doBlock = doBlock;
		try {
			for (int i = 0; i < initialCount; i++) {
				idle.add(open());
			}
		} catch (IOException e) {
			// the daemon may come up later: connections are then opened on demand
			e.printStackTrace();
		}
	}

	public void setTIMEOUT(int timeout) {
		this.timeout = timeout;
	}

	public synchronized SSLSocket getSocket() throws IOException, InterruptedException {
		while (idle.isEmpty() && maxCount > 0 && openCount >= maxCount) {
			if (!doBlock) {
				throw new IOException("No free socket in the pool of " + ip + ":" + port);
			}
			wait();
		}
		return idle.isEmpty() ? open() : (SSLSocket) idle.removeFirst();
	}

	/** Takes a socket back; a closed one leaves the pool. */
	public synchronized void release(SSLSocket socket) {
		if (socket != null) {
			if (socket.isClosed()) {
				openCount--;
			} else {
				idle.addLast(socket);
			}
			notifyAll();
		}
	}

	private SSLSocket open() throws IOException {
		SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(ip, port);
		SSLParameters params = socket.getSSLParameters();
		params.setEndpointIdentificationAlgorithm("HTTPS");
		socket.setSSLParameters(params);
		socket.setSoTimeout(timeout);
		openCount++;
		return socket;
	}
}
