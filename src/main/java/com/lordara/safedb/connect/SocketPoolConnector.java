/*
 * Sends a batch of encrypt or decrypt requests to a daemon over an SSL socket borrowed from a pool
 * keyed by daemon address, and parses the reply. encDecrypt validates the input, selects
 * connection details, writes a length-framed request with DataOutputStream and reads a
 * length-framed reply. It strips the reply header and passes the remainder to the inherited
 * crypticParse. A socket goes back to the pool in every case, but a request that did not complete
 * closes its socket first.
 */
package com.lordara.safedb.connect;

import com.lordara.core.util.Base64Util;
import com.lordara.safedb.ConnectInfo;
import com.lordara.safedb.CrypticInfo;
import com.lordara.safedb.SafeDBAccess;
import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.common.SocketPool;
import com.lordara.safedb.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;


public class SocketPoolConnector extends SafeDBConnectorIF {
	
	/**
	 * Item i of safeDBAccesses is paired with cryptInfos[i], and reqType becomes the one-byte
	 * command. Errors raised after validation reach the caller as a SafeDBException built from the
	 * original exception's message.
	 */
	public CrypticInfo[] encDecrypt(SafeDBAccess[] safeDBAccesses, CrypticInfo[] cryptInfos, int reqType) throws SafeDBException {
		CrypticInfo[] resultCrypticInfo = null;
		SafeDBAccess[] requestSafeDBAccess = safeDBAccesses;
		
		int total_len = 0;
		int num = 0;
		byte cmd = (byte)reqType;
		int totalCrypticLength = 0;
		int totalSafeDBAccessLength = 0;

		SSLSocket				socket	= null;
		DataOutputStream		dos		= null;
		BufferedInputStream		bis		= null;
		
		SocketPool socketPool 	= null;
		boolean completed = false;
				
		num = cryptInfos.length;
		// The two arrays must have the same length, and every access entry must be non-null,
		// before any socket is taken from the pool.
		if( requestSafeDBAccess.length != cryptInfos.length) {
			throw new SafeDBException("Check SafeDBAccess's length or CrypticInfo's length");
		}
		for ( int i=0; i < cryptInfos.length; i++ ) {
			totalCrypticLength += cryptInfos[i].getTotalLength();
			if ( requestSafeDBAccess[i] == null ) {
				throw new SafeDBException("There is not SafeDBAccess is logined");
			}
			totalSafeDBAccessLength += requestSafeDBAccess[i].getTotalLength();
		}
			
		total_len = cmdSize+ 4 + totalSafeDBAccessLength + totalCrypticLength;
		
		if(scm.isDoDebug()) {
			logger.debug("");
			System.out.println("========== [SocketPoolConnector.encDecrypt] START DEBUG ==========");
			logger.debug("TOTAL_LEN : " + total_len + " bytes");
			logger.debug("COMMAND : " + cmd);
			logger.debug("NUM : " + num);
			for (int i=0; i<cryptInfos.length; i++) {
				logger.debug("ID : " + requestSafeDBAccess[i].getId() + "("+requestSafeDBAccess[i].getId().getBytes().length+")");
				try {
					logger.debug("NONCE : " + new String(Base64Util.encode(requestSafeDBAccess[i].getNonce())) + "("+requestSafeDBAccess[i].getNonce().length+")");
				} catch (IOException e) {
					e.printStackTrace();
				}
				logger.debug("DBMS_IP : " + requestSafeDBAccess[i].getDbms_ip() + "("+requestSafeDBAccess[i].getDbms_ip().getBytes().length+")");
				logger.debug("DBMS_PORT : " + requestSafeDBAccess[i].getDbms_port());
				logger.debug("DBMS_SID : " + requestSafeDBAccess[i].getDbms_sid() + "("+requestSafeDBAccess[i].getDbms_sid().getBytes().length+")");
				logger.debug("TABLE[ "+i+"] : " + cryptInfos[i].getTable() + "("+cryptInfos[i].getTable().getBytes().length+")");
				logger.debug("COLUMN[ "+i+"] : " + cryptInfos[i].getColumn() + "("+cryptInfos[i].getColumn().getBytes().length+")");
				try {
					logger.info("DATA[ "+i+"] : " + new String(cryptInfos[i].getData()) + "("+cryptInfos[i].getData().length+")");
					logger.debug("SEND DATA[ "+i+"] : " + new String(cryptInfos[i].getData()) + "("+cryptInfos[i].getData().length+")");
				}catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("========== [SocketPoolConnector.encDecrypt] END DEBUG ==========");
				logger.debug("");
			}
		}
		
		try {
			bis = null;
			
			// The first call fixes connInfo for this connector. The absolute value keeps a
			// negative remainder in range: a hash of -7 with delimNum 3 gives -1, which selects
			// index 1.
			if(connInfo == null) {				
				int tempRanNum = Thread.currentThread().hashCode() % delimNum;
				int ranNum = 0;
				if(tempRanNum < 0) {
					ranNum = Math.abs(tempRanNum);
				}else {
					ranNum = tempRanNum;
				}
				ConnectInfo tempConnInfo = (ConnectInfo)scm.getConnectInfoPool().get(ranNum);
				connInfo = tempConnInfo;
			}
			// The pool is looked up by the daemon IP and port joined with an underscore, so each
			// daemon address has its own pool.
			socketPool = scm.getSocketPool(String.valueOf(connInfo.getDaemon_ip()) + "_" + String.valueOf(connInfo.getDaemon_port()));
			socket = (SSLSocket)socketPool.getSocket(); 
			logger.debug("("+Thread.currentThread().getName()+") : "+"GET A ENCDEC SOCKET[" + socket + "]"+ "FROM SOCKET POOL["+socketPool+"]\n");
			if(socket != null) {
				dos = new DataOutputStream( socket.getOutputStream());
				bis = new BufferedInputStream(socket.getInputStream());
			}
			// Unlike the request in SafeDBReuseConnector, this one starts with total_len, so the
			// daemon can frame it. That value is cmdSize plus 4 for the count, plus the summed
			// totals of every access and cryptic entry.
			dos.writeInt(total_len);
			dos.writeByte(cmd);
			dos.writeInt(num);
			
			for (int i=0; i<cryptInfos.length; i++) {
				dos.writeInt(requestSafeDBAccess[i].getId().getBytes().length);
				dos.write(requestSafeDBAccess[i].getId().getBytes());

				dos.writeInt(requestSafeDBAccess[i].getNonce().length);
				dos.write(requestSafeDBAccess[i].getNonce());

				dos.writeInt(requestSafeDBAccess[i].getDbms_ip().getBytes().length);
				dos.write(requestSafeDBAccess[i].getDbms_ip().getBytes());

				// The port's prefix is the byte length of its decimal text, while the port itself
				// goes out as a 4-byte int. Port 1521, for example, is sent as prefix 4 followed
				// by the int.
				dos.writeInt(String.valueOf(requestSafeDBAccess[i].getDbms_port()).getBytes().length );
				dos.writeInt(requestSafeDBAccess[i].getDbms_port());

				dos.writeInt(requestSafeDBAccess[i].getDbms_sid().getBytes().length );
				dos.write(requestSafeDBAccess[i].getDbms_sid().getBytes());

				dos.writeInt(cryptInfos[i].getTable().getBytes().length);
				dos.write(cryptInfos[i].getTable().getBytes());

				dos.writeInt(cryptInfos[i].getColumn().getBytes().length);
				dos.write(cryptInfos[i].getColumn().getBytes());

				dos.writeInt(cryptInfos[i].getData().length);
				dos.write(cryptInfos[i].getData());
			}

			dos.flush();
			
			// The reply is a 4-byte body length, then the body. Bodies shorter than one byte are
			// rejected because body[0] is the status byte.
			byte[] tempTotalLength   = new byte[4];
			byte[] tempBody   = null;
			tempTotalLength = readFully(bis, 4);
			int intTotalLength = Util.byteToint(tempTotalLength);
			
			if (intTotalLength < 1) {
				throw new SafeDBException("Invalid response length : " + intTotalLength);
			}
			tempBody = readFully(bis, intTotalLength);

			
			byte[] tempRevCmd   = new byte[1];
			System.arraycopy(tempBody,0,tempRevCmd,0,1);
			
			byte[] tempData = null;
			
			byte[] tempRevDataCnt   = null;
			
			int revDataCnt = 0;
			// A nonzero status means bytes 1 to 4 hold the result count, which must match the
			// number of items sent.
			if(tempRevCmd[0] != 0) {
				tempRevDataCnt = new byte[4];
				System.arraycopy(tempBody, 1, tempRevDataCnt, 0, 4);
				
				revDataCnt = Util.byteToint(tempRevDataCnt);
				tempRevDataCnt = null;
			}
			
			if(tempRevCmd[0] != 0 && revDataCnt != cryptInfos.length) {
				logger.error("Recevied Response Count : " + revDataCnt + " | Request Data Count : " + cryptInfos.length);
				throw new SafeDBException("Request data count is not equal to response data count");
			}
			
			// The header is dropped before parsing. A 50-byte body with a count of 3 yields bytes
			// 5 to 49. With status 0, only the status byte is removed.
			if( revDataCnt != 0 ) {
				tempData = new byte[intTotalLength - 5];
				System.arraycopy(tempBody,5,tempData,0, intTotalLength-5);
			}else {
				tempData = new byte[intTotalLength - 1];
				System.arraycopy(tempBody,1,tempData,0, intTotalLength-1);
			}
			
			tempBody = null;
			
			resultCrypticInfo = crypticParse(tempData, reqType, cryptInfos, tempRevCmd[0]);
			// completed is set only after the reply has been fully read and parsed. The finally
			// block relies on it to decide whether the socket can go back to the pool as is.
			completed = true;
		}catch(Exception e){
			e.printStackTrace();
			throw new SafeDBException(e.getMessage());
		}finally {
			try {
				logger.debug("("+Thread.currentThread().getName()+") : "+"RELEASE ENCDEC SOCKET[" + socket + "]"+ "FROM SOCKET POOL["+socketPool+ "]\n"  );
				// The socket is released to its pool in every case, and release is only attempted
				// when a pool was obtained.
				if (socketPool != null) {
					// a request that failed part way may leave bytes unread: its socket is
					// closed, so it leaves the pool
					if (!completed && socket != null) socket.close();
					socketPool.release(socket);
				}
			} catch (Exception e) {
				// A release failure is rethrown only after a successful request. On a failed
				// request it is logged instead, so the earlier exception is the one that reaches
				// the caller.
				if (completed) {
					throw new SafeDBException(e.getMessage());
				}
				logger.error("Socket release failed : " + e.getMessage());
			}
		}
		return resultCrypticInfo;
		
	}
	
	/**
	 * The loop repeats reads because one read may return only part of what was asked for. It reads
	 * at most 8192 bytes per pass and throws an IOException if the stream ends early.
	 */
	private static byte[] readFully(BufferedInputStream in, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new IOException("Unexpected end of stream");
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * This connector has no login step and returns null.
	 */
	public HashMap login(Object classObject, String id, String password, String option) throws SafeDBConnectException {
		return null;
	}


}
