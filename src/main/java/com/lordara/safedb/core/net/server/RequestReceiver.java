/*
 * Listens on a TCP port in its own thread, accepting connections one at a time and handing each to
 * a worker from a fixed-size RequestHandlerPool, along with a new SafeSocketManager built from the
 * socket type and property path. Commands the pool reports come back through onRecievedCommand to
 * an optional OnCommandListener. Start it as a thread. stopRunning clears the loop flag and closes
 * the server socket, so the blocked accept throws and the loop ends.
 */
package com.lordara.safedb.core.net.server;

import com.lordara.safedb.core.net.server.requestprocess.RequestProcessorContainer;
import com.lordara.safedb.core.net.stream.SafeSocketManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestReceiver extends Thread
{
	private static final Logger logger = LoggerFactory.getLogger(RequestReceiver.class);
	
	OnCommandListener onCommandListener;

	private final int listeningPort;

	/**
	 * Worker count used by the four-argument constructor.
	 */
	private static final int WORKER_POOL_MAX = 10;
	private final RequestHandlerPool workerPool;

	private boolean keepGoing = true;

	private int socketType = 2;
	private String propertyPath = null;
	
	public RequestReceiver(int listeningPort,
		RequestProcessorContainer processContainer, int socketType, String propertyPath)
	{
		this(listeningPort, WORKER_POOL_MAX, processContainer, socketType, propertyPath);
	}

	public RequestReceiver(int listeningPort, int workerPoolSize,
		RequestProcessorContainer processContainer, int socketType, String propertyPath)
	{
		// the pool reports commands to a RequestReciever: one without workers hands them on here
		this.workerPool = new RequestHandlerPool(workerPoolSize, processContainer,
			new RequestReciever(listeningPort, 0, processContainer, socketType, propertyPath) {
				protected void onRecievedCommand(String commandType, ServerRequest request, ServerResponse response) {
					RequestReceiver.this.onRecievedCommand(commandType, request, response);
				}
			});
		this.listeningPort = listeningPort;
		this.socketType = socketType;
		this.propertyPath = propertyPath;

		// The thread name carries the port, e.g. port 9000 gives "Server RequestReceiver [9000]".
		super.setName("Server RequestReceiver [" + listeningPort + "]");
	}			
	
	ServerSocket serverSocket = null;

	@Override public void run()
	{
		keepGoing = true;
		try
		{
			logger.debug("ServerSocket start listening on [" + listeningPort+ "]");
			// If binding fails, e.g. the port is already in use, the outer catch ends the thread
			// with a RuntimeException.
			serverSocket = new ServerSocket(listeningPort);
			Socket socket = null;			
			while (keepGoing)
			{
				logger.debug("ServerSocket waiting accept....");
				socket = null;
				
				try
				{
					socket = serverSocket.accept();
					// Reads on the accepted socket fail with a timeout after this many
					// milliseconds without data.
					socket.setSoTimeout(300000); // 5분.
					RequestHandler worker = workerPool.getWorker();
					
					SafeSocketManager safeSocketManager = new SafeSocketManager(5, this.socketType, this.propertyPath);

					worker.serviceChannel(socket, safeSocketManager);
				}
				catch (Exception e)
				{
					// A failure after accept closes only that socket, and the loop keeps
					// listening. After stopRunning, the accept failure also lands here, and then
					// the loop exits.
					logger.error("", e);
					if (socket != null)
					{
						try
						{
							socket.close();
						}
						catch (IOException ce)
						{
						}
					}
				}
			}
		}
		catch (IOException ioe)
		{
			logger.error("", ioe);
			throw new RuntimeException(ioe);
		}
	}

	public void setOnCommandListener(OnCommandListener onCommandListener)
	{
		this.onCommandListener = onCommandListener;
	}
	
	/**
	 * Protected so subclasses can intercept commands. With no listener set, the call does nothing.
	 */
	protected void onRecievedCommand(String commandType, ServerRequest request,
		ServerResponse response)
	{
		if(onCommandListener != null) onCommandListener.willServiceCommand(commandType, request, response);
	}

	public void stopRunning()
	{
		// The flag is cleared before the close so that the loop stops once the blocked accept
		// throws.
		keepGoing = false;
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
		}
	}

}
