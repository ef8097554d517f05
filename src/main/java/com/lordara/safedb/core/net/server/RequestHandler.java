/*
 * Worker thread that serves one client connection at a time for a RequestHandlerPool.
 * serviceChannel hands it a socket and wakes run. processTcp reads KEY=VALUE header lines into a
 * ServerRequest and parses the joined body lines as JSON into its parameter map. It then finds a
 * processor for the request, tells the pool owner the command and lets the processor write the
 * response. The socket is closed in a finally block and the worker returns itself to the pool
 * until stopRunning ends the loop.
 */
package com.lordara.safedb.core.net.server;

import com.lordara.safedb.core.net.server.requestprocess.IFRequestProcessor;
import com.lordara.safedb.core.net.server.requestprocess.RequestProcessorContainer;
import com.lordara.safedb.core.net.stream.SafeSocketManager;
import com.lordara.safedb.core.utils.JsonBuilder;
import com.lordara.safedb.core.utils.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;

import org.apache.log4j.Logger;

public class RequestHandler extends Thread {
	private static final Logger logger = Logger
			.getLogger(RequestHandler.class);
	private boolean keepGoing = true;
	private final RequestHandlerPool pool;
	private Socket socket = null;

	private SafeSocketManager safeSocketManager = null;
	RequestProcessorContainer handlerContainer;

	RequestHandler(RequestHandlerPool workerPool,
			RequestProcessorContainer handlerContainer) {
		this.pool = workerPool;
		this.handlerContainer = handlerContainer;
	}

	/**
	 * Sets both fields under the monitor that run waits on, so the woken worker sees them
	 * together.
	 */
	synchronized void serviceChannel(Socket socket,
			SafeSocketManager safeSocketManager) {
		logger.debug(getName() + " serviceChannel :: " + " " + socket);
		this.socket = socket;
		this.safeSocketManager = safeSocketManager;
		notify();
	}

	public synchronized void run() {
		logger.debug(this.getName() + " is Ready ");
		while (keepGoing) {
			try {
				logger.debug(this.getName() + " to wait.... ");
				// Waits only when no socket is pending, so a socket handed in before the wait is
				// not missed; wait releases the monitor for serviceChannel.
				if (socket == null)
					wait();
			} catch (InterruptedException ignore) {
			}
			// Checked after waking so stopRunning ends the loop without serving a pending socket.
			if (!keepGoing)
				break;
			logger.debug(getName() + " awaken  key=" + socket);
			if (socket == null)
				continue;
			try {
				processTcp(socket, safeSocketManager);
			} catch (Exception e) {
				e.printStackTrace();
				logger.fatal(e);
			}
			// Cleared before the worker is released, so the next wake sees no stale socket.
			socket = null;
			pool.releaseWorker(this);
		}
		pool.remove(this);
	}

	private void processTcp(Socket socket,
			SafeSocketManager safeSocketManager) throws IOException {
		ServerRequest request = null;
		ServerResponse response = null;
		BufferedReader in = null;
		BufferedWriter out = null;

		boolean manager_login = false;
		try {
			request = new ServerRequest(safeSocketManager, socket
					.getInputStream());
			safeSocketManager.initialize(socket.getInputStream(),
					socket.getOutputStream(), true);

			in = safeSocketManager.createBufferedReader(socket.getInputStream(),
					"UTF-8");
			out = safeSocketManager.createBufferedWriter(socket.getOutputStream(),
					"UTF-8");
			String line;
			// read header
			while (true) {
				line = in.readLine();
				// Remembered so that body lines containing "manager_pw": are kept out of the debug
				// log.
				if ("CommandType=LOGIN".equals(line))
					manager_login = true;

				logger.debug("RequestHandler HEADER PART : [" + line + "]");

				// KEY=VALUE
				if (line == null || line.length() == 0) {
					logger.debug("RequestHandler HEADER == null");
					break;
				}

				if ("SEND_END_MSG".equals(line)) {
					logger.debug("RequestHandler HEADER END MSG !!! ");
					break;
				}
				request.putSourceLine(line, "=");
			}
			logger.debug("RequestHandler READ HEADER FINISH !! ");

			StringBuffer body = new StringBuffer();
			String readed = null;
			int len = 0;
			// Body lines are joined with no separator, so {"a":1, and "b":2} become {"a":1,"b":2};
			// SEND_END_MSG or end of stream ends the body.
			while ((readed = in.readLine()) != null) {
				if (readed != null) {
					if (readed.length() < 500) {
						// password 가 포함된 패킷은 로그에 출력하지 않는다.
						if (manager_login
								&& readed.indexOf("\"manager_pw\":") >= 0)
							logger.debug("RequestHandler BODY PART : [ Include password. Auto Blank... ]");
						else
							logger.debug("RequestHandler BODY PART : ["
									+ readed + "]");
					} else {
						logger.debug("RequestHandler BODY PART : [ length over 500 ]");
					}
				}

				if ("SEND_END_MSG".equals(readed)) {
					logger.debug("RequestHandler BODY END MSG !!! ");
					break;
				} else {
					body.append(readed);
				}
			}

			// parse
			Map parameterMap = null;
			String result = body.toString();
			if (result != null) {
				if (result.length() < 500) {
					// password 가 포함된 패킷은 로그에 출력하지 않는다.
					if (manager_login
							&& result.indexOf("\"manager_pw\":") >= 0)
						logger.debug("RequestHandler BODY READ : [ Include password. Auto Blank... ]");
					else
						logger.debug("RequestHandler BODY READ : [" + result + "]");
				} else {
					logger
							.debug("RequestHandler BODY READ : [ length over 500 ]");
				}
			} else {
				logger.debug("RequestHandler BODY READ : [ null ]");
			}

			parameterMap = JsonBuilder.parseJsonStringToMap(result);

			request.setParameterMap(parameterMap);
			logger.debug("RequestHandler READ BODY FINISH !! ");
			response = new ServerResponse(safeSocketManager, socket
					.getOutputStream());
			IFRequestProcessor handler = handlerContainer
					.getProcessor(request);
			if (handler != null) {
				logger.debug("ServerResponse handler CREATED !! ");
				try {
					// A failure in the owner callback is only logged, and the processor still
					// serves the request.
					pool.owner.onRecievedCommand(handler.getCommandType(),
							request, response);
				} catch (Exception e) {
					logger.error(e);
				}

				handler.service(request, response);
				logger.debug("handler.service(request, response) FINISHED !! ");
			} else {
				logger
						.error("ServerResponse handler is not exist !!! Maybe Request CMD is wrong.");
				logger.error("Request CMD [" + request.getCommandType()
						+ "] ");
			}
			out.flush();
			logger.debug("RequestHandler out.flush() FINISHED !!  ");
		} catch (ServerServiceException sse) {
			logger.error("================= ServerServiceException !!!================= ");
	        logger.error("[" + this.getName() + "]" + LogUtil.getStackTrace(sse));
		} catch (IOException ioe) {
			logger.error("================= IOException !!!================= ");
	        logger.error("[" + this.getName() + "]" + LogUtil.getStackTrace(ioe));
		} catch (Exception ex) {
			logger
					.error("================= Exception !!!================= ");
	        logger.error("[" + this.getName() + "]" + LogUtil.getStackTrace(ex));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception exx) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception exx) {
				}
			}
			if (socket != null) {
		    	try{
		    		socket.close();
		    		logger.info("Request Handler Socket Normally Closed.");
		    	} catch(Exception e) {
		    	}
			}
		}
	}

	/**
	 * Wakes the thread waiting in run so it leaves the loop and removes itself from the pool.
	 */
	public synchronized void stopRunning() {
		keepGoing = false;
		this.notify();
	}
}
