/*
 * Declares an abstract Socket subclass holding buffered input and output streams, two byte buffers
 * and an initialization flag for subclasses to use. It fixes the message-level operations a
 * subclass must supply: initialization, handshake, setting up and closing the read/write streams,
 * and length, byte, string and int reads and writes with an explicit flush. Its constructors only
 * forward to the matching java.net.Socket constructors.
 */
package com.lordara.safedb.connect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;

public abstract class SafeDBSocketAC extends Socket {


	/**
	 * Subclasses set this flag, and the buffers below, once they set up their streams.
	 */
	protected boolean 		   isInit 				= false;
	protected BufferedOutputStream    bos 				= null;
	protected BufferedInputStream 	  bis 				= null;
	protected ByteArrayOutputStream ebufs 			= null;
	protected ByteArrayOutputStream sockBuffer 		= null;
	protected static final int 	M_READ_BUFFER_SIZE 	= 4086;	
	
	public SafeDBSocketAC()throws SocketException {
		super();
	}

	public SafeDBSocketAC(SocketImpl impl)throws SocketException {
		super(impl);
	}
	
	public SafeDBSocketAC(String host, int port) throws UnknownHostException, IOException {
		super(host, port);

	}

	public SafeDBSocketAC(InetAddress address, int port) throws IOException {
		super(address, port);	

	}

	public SafeDBSocketAC(String host, int port, InetAddress localAddr,
			int localPort) throws IOException {
		super(host, port, localAddr, localPort);

	}

	public SafeDBSocketAC(InetAddress address, int port,
			InetAddress localAddr, int localPort) throws IOException {
		super(address, port, localAddr, localPort);

	}
	
	
	public abstract boolean initialize() ;

	public abstract boolean startHandshake() throws Exception;

	public abstract void InitRWStream() throws IOException;

	public abstract void CloseRWStream()throws IOException;
		

	/**
	 * ReadLen, ReadNBytes and ReadBytes are the read side. The Write methods buffer output until
	 * FlushWriteStream sends it.
	 */
	public abstract int  ReadLen() throws IOException, Exception;

	public abstract byte[] ReadNBytes(int nb) throws IOException, Exception;

	protected abstract byte[] ReadBytes(int nb) throws IOException, Exception;

	public abstract void WriteString(String st) throws IOException, Exception;


	public abstract void WriteBytes(byte[] msg) throws IOException, Exception;

	public abstract void WriteByte(int msg) throws IOException, Exception;

	public abstract void WriteInt(int msg) throws IOException, Exception;

	
	public abstract void FlushWriteStream()   throws IOException, Exception;
	
	

}
