/*
 * Runs a key handshake over a pair of streams, then builds readers, writers and buffered streams
 * whose traffic goes through the agreed keys. The handshake and the encrypting wrappers are used
 * only when socketType equals USECODE_AGENT; other types get plain wrappers and no handshake.
 * initialize must succeed before any create method is called, because those methods throw
 * SafeStreamException until the initialized flag is set. Every wrapper built for an agent socket
 * shares the one HandShakeManager that initialize created. Handshake messages are framed either by
 * a trailing line feed or by a 4-byte length prefix.
 */
package com.lordara.safedb.core.net.stream;

import com.lordara.inisafenet.HandShakeManager;
import com.lordara.inisafenet.exception.INISAFENetException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SafeSocketManager {

	// use code
	public static final int USECODE_Test = 0;
	/**
	 * socketType, not useCode, is the value compared against USECODE_AGENT (2) when choosing
	 * between the handshake path and the plain path.
	 */
	public static final int USECODE_SDK = 1;
	public static final int USECODE_AGENT = 2;
	public static final int USECODE_Server = 3;
	public static final int USECODE_Manager = 4;
	public static final int USECODE_Unknown = 5;

	private int useCode = -1;
	/**
	 * Only USECODE_AGENT turns on the handshake and the encrypting wrappers; it is -1 until the
	 * constructor sets it.
	 */
	private int socketType = -1;
	/**
	 * Passed to each HandShakeManager that initialize builds.
	 */
	private String propertyPath = null;
	/**
	 * Created in initialize for agent sockets and handed to every wrapper the create methods
	 * build; it stays null for other socket types.
	 */
	private HandShakeManager hMgr = null;

	/**
	 * Known plaintext the client encrypts after the handshake; with line-feed framing, the client
	 * checks that the server's decrypted echo matches these bytes.
	 */
	private static final String ORGIN_DATA = "INISAFENET ... SAMPLECORP !@#$% 54321";
	/**
	 * Passed as the first argument to every encrypt and decrypt call in the handshake.
	 */
	private static final String ENCODING_CODE = "0011";
	
	/**
	 * Set only at the end of initialize; every create method throws SafeStreamException while it
	 * is false.
	 */
	private boolean initialized = false;
	
	/**
	 * Frame terminator for line-feed framing: each message is written followed by this byte and
	 * read until it arrives.
	 */
	private final byte lineFeed = (byte) 0x0A;
	/**
	 * True selects line-feed framing and false selects 4-byte length-prefix framing; it starts
	 * false and nothing in this class assigns it.
	 */
	private boolean is_NEW = false;
	
	/**
	 * Only stores the settings; no I/O happens until initialize.
	 */
	public SafeSocketManager(int useCode, int socketType, String propertyPath) {
		this.useCode = useCode;
		this.socketType = socketType;
		this.propertyPath = propertyPath;
		
	}

	/**
	 * Blocks until every handshake message has been exchanged on the given streams. For non-agent
	 * types it only sets the flag; a failed check throws IOException and leaves initialized false.
	 */
	@SuppressWarnings("unused")
	public void initialize(InputStream is, OutputStream os, boolean isServer) throws IOException, INISAFENetException {
		
		if(this.socketType == SafeSocketManager.USECODE_AGENT) {
			// A one-byte array, so that Arrays.equals can compare each single byte read against
			// the terminator.
			byte[] END = {lineFeed};
			
			if(isServer) {
				// Each call builds a new manager, so wrappers created before a repeated initialize
				// keep the earlier one.
				this.hMgr = new HandShakeManager(propertyPath);
				
				if(is_NEW)
				{
					BufferedInputStream dis = new BufferedInputStream(is);
					BufferedOutputStream dos = new BufferedOutputStream(os);
					
					// read phase 1
					int tot_length = 0;
					int len;
					byte[] temp = new byte[8192];
					byte[] buf = new byte[1];
					// Reads one byte at a time and drops the line feed that ends the message; end
					// of stream (-1) also stops the loop with what was gathered. For example, the
					// bytes 41 42 0A give a 2-byte message.
					while ((len = dis.read(buf)) > 0) {
						if(Arrays.equals(buf, END)) {
							break;
						} else {
							System.arraycopy(buf, 0, temp, tot_length, 1);
							tot_length += 1;
						}
					}
					// Copies exactly tot_length bytes out of the 8192-byte scratch array.
					byte[] clientPhase1 = new byte[tot_length];
					System.arraycopy(temp, 0, clientPhase1, 0, tot_length);
					// The server calls initHandShake, then updateHandShake, then finalHandShake,
					// and feeds each the matching client message.
					byte[] serverPhase1 = hMgr.initHandShake(clientPhase1);
					// Flushing is needed because the client blocks reading this reply before it
					// sends its next phase.
					dos.write(serverPhase1);
					dos.write(lineFeed);
					dos.flush();
					
					// read phase 2
					tot_length = 0;
					len = 0;
					temp = new byte[8192];
					buf = new byte[1];
					while ((len = dis.read(buf)) > 0) {
						if(Arrays.equals(buf, END)) {
							break;
						} else {
							System.arraycopy(buf, 0, temp, tot_length, 1);
							tot_length += 1;
						}
					}
					byte[] clientPhase2 = new byte[tot_length];
					System.arraycopy(temp, 0, clientPhase2, 0, tot_length);
					byte[] serverPhase2 = hMgr.updateHandShake(clientPhase2);
					dos.write(serverPhase2);
					dos.write(lineFeed);
					dos.flush();
					
					// read phase 3
					tot_length = 0;
					len = 0;
					temp = new byte[8192];
					buf = new byte[1];
					while ((len = dis.read(buf)) > 0) {
						if(Arrays.equals(buf, END)) {
							break;
						} else {
							System.arraycopy(buf, 0, temp, tot_length, 1);
							tot_length += 1;
						}
					}
					byte[] clientPhase3 = new byte[tot_length];
					System.arraycopy(temp, 0, clientPhase3, 0, tot_length);
					// Any result other than 1 aborts here, before initialized is set.
					int fhs = hMgr.finalHandShake(clientPhase3);
					if(fhs != 1) {
						throw new IOException("INISAFENet final HandShake Fail : Server !!!");
					}
					
					// decrypt / encrypt data
					tot_length = 0;
					len = 0;
					temp = new byte[8192];
					buf = new byte[1];
					while ((len = dis.read(buf)) > 0) {
						if(Arrays.equals(buf, END)) {
							break;
						} else {
							System.arraycopy(buf, 0, temp, tot_length, 1);
							tot_length += 1;
						}
					}
					byte[] receiveData = new byte[tot_length];
					System.arraycopy(temp, 0, receiveData, 0, tot_length);
					
					// Decrypting the client's test message and re-encrypting it lets the client
					// confirm that both sides hold matching keys.
					byte[] orginData = hMgr.decrypt(ENCODING_CODE, receiveData);
					byte[] sendData = hMgr.encrypt(ENCODING_CODE, orginData);
					dos.write(sendData);
					dos.write(lineFeed);
					dos.flush();
				}else {
					DataInputStream dis = new DataInputStream(is);
					DataOutputStream dos = new DataOutputStream(os);
					// Length-prefixed framing: readInt reads 4 big-endian bytes, and readFully
					// then blocks for exactly that many bytes or throws EOFException.
					int length = dis.readInt();
					byte[] clientPhase1 = new byte[length];
					dis.readFully(clientPhase1);
					byte[] serverPhase1 = hMgr.initHandShake(clientPhase1);

					// writeInt sends the length as 4 big-endian bytes ahead of the payload, which
					// is what the peer's readInt expects.
					dos.writeInt(serverPhase1.length);
					dos.write(serverPhase1);
					dos.flush();

					length = dis.readInt();
					byte[] clientPhase2 = new byte[length];
					dis.readFully(clientPhase2);
					byte[] serverPhase2 = hMgr.updateHandShake(clientPhase2);

					dos.writeInt(serverPhase2.length);
					dos.write(serverPhase2);
					dos.flush();

					length = dis.readInt();
					byte[] clientPhase3 = new byte[length];
					dis.readFully(clientPhase3);
					int fhs = hMgr.finalHandShake(clientPhase3);

					if (fhs != 1) {
						throw new IOException("INISAFENet final HandShake Fail!!!");
					}
					
					length = dis.readInt();
					byte[] receiveData = new byte[length];
					dis.readFully(receiveData);
					byte[] orginData = hMgr.decrypt(ENCODING_CODE, receiveData);
					byte[] sendData = hMgr.encrypt(ENCODING_CODE, orginData);

					dos.writeInt(sendData.length);
					dos.write(sendData);
					dos.flush();
				}

				System.out.println("Server to Client : Handshake Succ!!");
			} else {
				hMgr = new HandShakeManager(propertyPath);
				
				if(is_NEW)
				{
					BufferedInputStream dis = new BufferedInputStream(is);
					BufferedOutputStream dos = new BufferedOutputStream(os);
					
					int tot_length;
					int len;
					
					// The client opens the exchange: initHandShakeClient with null makes the first
					// message, and updateHandShakeClient and finalHandShakeClient each answer a
					// server reply in turn.
					byte[] clientPhase1 = hMgr.initHandShakeClient(null);
					dos.write(clientPhase1);
					dos.write(lineFeed);
					dos.flush();
					
					tot_length = 0;
					len = 0;
					byte[] temp = new byte[8192];
					byte[] buf = new byte[1];
					while ((len = dis.read(buf)) > 0) {
						if(Arrays.equals(buf, END)) {
							break;
						} else {
							System.arraycopy(buf, 0, temp, tot_length, 1);
							tot_length += 1;
						}
					}
					byte[] serverPhase2 = new byte[tot_length];
					System.arraycopy(temp, 0, serverPhase2, 0, tot_length);
					byte[] clientPhase2 = hMgr.updateHandShakeClient(serverPhase2);
					dos.write(clientPhase2);
					dos.write(lineFeed);
					dos.flush();
					
					tot_length = 0;
					len = 0;
					temp = new byte[8192];
					buf = new byte[1];
					while ((len = dis.read(buf)) > 0) {
						if(Arrays.equals(buf, END)) {
							break;
						} else {
							System.arraycopy(buf, 0, temp, tot_length, 1);
							tot_length += 1;
						}
					}
					byte[] serverPhase3 = new byte[tot_length];
					System.arraycopy(temp, 0, serverPhase3, 0, tot_length);
					// This third client message is the one the server's finalHandShake checks.
					byte[] clientPhase3 = hMgr.finalHandShakeClient(serverPhase3);
					dos.write(clientPhase3);
					dos.write(lineFeed);
					dos.flush();
					
					byte[] sendData = null;
					// getBytes uses the platform default charset, both here and in the comparison
					// below.
					sendData = hMgr.encrypt(ENCODING_CODE, ORGIN_DATA.getBytes());
					dos.write(sendData);
					dos.write(lineFeed);
					dos.flush();
					
					tot_length = 0;
					len = 0;
					temp = new byte[8192];
					buf = new byte[1];
					while ((len = dis.read(buf)) > 0) {
						if(Arrays.equals(buf, END)) {
							break;
						} else {
							System.arraycopy(buf, 0, temp, tot_length, 1);
							tot_length += 1;
						}
					}	
					byte[] receiveData = new byte[tot_length];
					System.arraycopy(temp, 0, receiveData, 0, tot_length);					
					byte[] decData = hMgr.decrypt(ENCODING_CODE, receiveData);
					// Fails unless the server's echo decrypts to exactly the sample bytes.
					if (!Arrays.equals(ORGIN_DATA.getBytes(), decData)) {
						throw new IOException("INISAFENet final HandShake Fail : Client !!!");
					}
				}
				else
				{
					DataInputStream dis = new DataInputStream(is);
					DataOutputStream dos = new DataOutputStream(os);

					byte[] clientPhase1 = hMgr.initHandShakeClient(null);

					dos.writeInt(clientPhase1.length);
					dos.write(clientPhase1);
					dos.flush();

					int length = dis.readInt();
					byte[] serverPhase2 = new byte[length];
					dis.readFully(serverPhase2);
					byte[] clientPhase2 = hMgr.updateHandShakeClient(serverPhase2);

					dos.writeInt(clientPhase2.length);
					dos.write(clientPhase2);
					dos.flush();

					length = dis.readInt();
					byte[] serverPhase3 = new byte[length];
					dis.readFully(serverPhase3);
					byte[] clientPhase3 = hMgr.finalHandShakeClient(serverPhase3);

					dos.writeInt(clientPhase3.length);
					dos.write(clientPhase3);
					dos.flush();
					
					byte[] sendData = null;
					sendData = hMgr.encrypt(ENCODING_CODE, ORGIN_DATA.getBytes());
					dos.writeInt(sendData.length);
					dos.write(sendData);
					dos.flush();

					length = dis.readInt();
					byte[] receiveData = new byte[length];
					dis.readFully(receiveData);
					hMgr.decrypt(ENCODING_CODE, receiveData);
				}
				

				System.out.println("Client to Server : Handshake Succ!!");
			}
			
			// Reached only when every phase above succeeded.
			initialized = true;
		} else {
			// Non-agent types need neither a handshake nor a HandShakeManager.
			initialized = true;
		}
	}

	/**
	 * Decodes with the platform default charset. Agent sockets get an INISAFENetBufferedReader
	 * bound to the shared manager; other types get a PlainBufferedReader.
	 */
	public BufferedReader createBufferedReader(InputStream is)
			throws SafeStreamException {
		BufferedReader returnValue = null;

		if (initialized) {
			if (this.socketType == SafeSocketManager.USECODE_AGENT) {
				// The manager must exist before it can be bound to the reader.
				if (this.hMgr == null) {
					throw new SafeStreamException(
							"SafeStream is not initialized - HandShakeManager");
				}

				INISAFENetBufferedReader inbr = new INISAFENetBufferedReader(
						new InputStreamReader(is));
				inbr.setHandshakeManager(this.hMgr);

				returnValue = inbr;

			} else {
				returnValue = new PlainBufferedReader(new InputStreamReader(is));
			}
		} else {
			throw new SafeStreamException("SafeStream is not initialized");
		}

		return returnValue;
	}

	/**
	 * Works like the one-argument form but decodes with characterSet; an unknown name throws
	 * UnsupportedEncodingException from the InputStreamReader constructor.
	 */
	public BufferedReader createBufferedReader(InputStream is,
			String characterSet) throws UnsupportedEncodingException,
			SafeStreamException {
		BufferedReader returnValue = null;

		if (initialized) {
			if (this.socketType == SafeSocketManager.USECODE_AGENT) {
				if (this.hMgr == null) {
					throw new SafeStreamException(
							"SafeStream is not initialized - HandShakeManager");
				}

				INISAFENetBufferedReader inbr = new INISAFENetBufferedReader(
						new InputStreamReader(is, characterSet));
				inbr.setHandshakeManager(this.hMgr);

				returnValue = inbr;

			} else {
				returnValue = new PlainBufferedReader(new InputStreamReader(is,
						characterSet));
			}
		} else {
			throw new SafeStreamException("SafeStream is not initialized");
		}
		return returnValue;
	}

	/**
	 * The writer counterpart of createBufferedReader, encoding with the platform default charset.
	 */
	public BufferedWriter createBufferedWriter(OutputStream os)
			throws SafeStreamException {
		BufferedWriter returnValue = null;

		if (initialized) {
			if (this.socketType == SafeSocketManager.USECODE_AGENT) {
				if (this.hMgr == null) {
					throw new SafeStreamException(
							"SafeStream is not initialized - HandShakeManager");
				}

				INISAFENetBufferedWriter inbw = new INISAFENetBufferedWriter(
						new OutputStreamWriter(os));
				inbw.setHandshakeManager(this.hMgr);

				returnValue = inbw;

			} else {
				returnValue = new PlainBufferedWriter(new OutputStreamWriter(os));
			}
		} else {
			throw new SafeStreamException("SafeStream is not initialized");
		}

		return returnValue;
	}

	/**
	 * An unknown characterSet throws UnsupportedEncodingException from the OutputStreamWriter
	 * constructor.
	 */
	public BufferedWriter createBufferedWriter(OutputStream os,
			String characterSet) throws UnsupportedEncodingException,
			SafeStreamException {
		BufferedWriter returnValue = null;

		if (initialized) {
			if (this.socketType == SafeSocketManager.USECODE_AGENT) {
				if (this.hMgr == null) {
					throw new SafeStreamException(
							"SafeStream is not initialized - HandShakeManager");
				}

				INISAFENetBufferedWriter inbw = new INISAFENetBufferedWriter(
						new OutputStreamWriter(os, characterSet));
				inbw.setHandshakeManager(this.hMgr);

				returnValue = inbw;

			} else {
				returnValue = new PlainBufferedWriter(new OutputStreamWriter(os,
						characterSet));
			}
		} else {
			throw new SafeStreamException("SafeStream is not initialized");
		}

		return returnValue;
	}
	
	/**
	 * Agent sockets get an INISAFENetBufferedInputStream bound to the manager, and other types a
	 * plain BufferedInputStream, so callers handle one declared type either way.
	 */
	public BufferedInputStream createBufferedInputStream(InputStream in) throws SafeStreamException {
		
		BufferedInputStream returnValue = null;

		if (initialized) {
			if (this.socketType == SafeSocketManager.USECODE_AGENT) {
				if (this.hMgr == null) {
					throw new SafeStreamException("SafeStream is not initialized - HandShakeManager");
				}
				INISAFENetBufferedInputStream inbr = new INISAFENetBufferedInputStream(in);
				inbr.setHandshakeManager(this.hMgr);

				returnValue = inbr;
			} else {
				returnValue = new BufferedInputStream(in);
			}
		}
		else {
			throw new SafeStreamException("SafeStream is not initialized");
		}
		
		return returnValue;
	}
	
	/**
	 * The output counterpart: INISAFENetBufferedOutputStream for agent sockets and a plain
	 * BufferedOutputStream otherwise.
	 */
	public BufferedOutputStream createBufferedOutputStream(OutputStream os) throws SafeStreamException {
		BufferedOutputStream returnValue = null;

		if (initialized) {
			if (this.socketType == SafeSocketManager.USECODE_AGENT) {
				if (this.hMgr == null) {
					throw new SafeStreamException("SafeStream is not initialized - HandShakeManager");
				}
				INISAFENetBufferedOutputStream out = new INISAFENetBufferedOutputStream(os);
				out.setHandshakeManager(this.hMgr);

				returnValue = out;

			} else {
				returnValue = new BufferedOutputStream(os);
			}
		} else {
			throw new SafeStreamException("SafeStream is not initialized");
		}
		
		return returnValue;
	}
}
