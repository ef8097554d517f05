/*
 * Runs a server accept loop on its own thread. Each connection accepted on the listening port gets
 * a five-minute read timeout, a new SafeSocketManager and a worker from a RequestHandlerPool,
 * which services the socket. A failure while handing off one connection is logged and that socket
 * is closed, but the loop keeps accepting. stopRunning clears the loop flag and closes the server
 * socket so that a blocked accept returns. An optional OnCommandListener receives the commands
 * forwarded through onRecievedCommand.
 */
package com.lordara.safedb.core.net.server;

import com.lordara.safedb.core.net.server.requestprocess.RequestProcessorContainer;
import com.lordara.safedb.core.net.stream.SafeSocketManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public class RequestReciever extends Thread {
	final private static Logger logger = Logger
			.getLogger(RequestReciever.class);
	OnCommandListener onCommandListener;
	private final int listeningPort;
	private final static int WORKER_POOL_MAX = 10;
	private final RequestHandlerPool workerPool;
	private boolean keepGoing = true;
	private int socketType = 2;    //default
	private String  propertyPath = null;
	ServerSocket serverSocket = null;
	
	public RequestReciever(int port, RequestProcessorContainer handlerContainer, int socketType, String propertyPath) {
		this(port, WORKER_POOL_MAX, handlerContainer, socketType, propertyPath);
	}
	
	public RequestReciever(int port, int requestHandlerCount, RequestProcessorContainer handlerContainer, int socketType, String propertyPath) {
		workerPool = new RequestHandlerPool(requestHandlerCount, handlerContainer, this);
		listeningPort = port;
		this.socketType = socketType;
		this.propertyPath = propertyPath;
		super.setName("Server RequestReciever ["+port+"]");
	}
		

    public void run() {
    	// Reset at the start of each run, so a stopRunning call made before this thread starts is
    	// undone.
    	keepGoing = true;
        try {
        	logger.debug("ServerSocket start listening on [" + listeningPort + "]");
        	serverSocket = new ServerSocket(listeningPort);
            for (;keepGoing;) {
            	logger.debug("ServerSocket waiting accept....");
            	Socket socket = null;
            	try{
	        		socket = serverSocket.accept();
	        		socket.setSoTimeout(300000);
	        		RequestHandler worker = workerPool.getWorker();
	        		SafeSocketManager safeSocketManager = new SafeSocketManager(5, socketType, propertyPath);
	        		worker.serviceChannel(socket, safeSocketManager);
            	} catch (Exception e) {
            		logger.error(e);
            		if (socket != null) {
            			try {
            				socket.close();
            			} catch (IOException ioe) {
            			}
            		}
            	}
            }
        } catch (IOException e) {
        	logger.fatal(e);
        	logger.debug("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ "
					+ e.getMessage());
        	throw new RuntimeException(e);
        } 
    }

	public void setOnCommandListener(OnCommandListener onCommandListener) {
		this.onCommandListener = onCommandListener;
	}

	protected void onRecievedCommand(String commandType,
			ServerRequest request, ServerResponse response) {
		if(onCommandListener != null)
			onCommandListener.willServiceCommand(commandType, request, response);
	}
	
	public void stopRunning() {
		keepGoing = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
	}
}
