/*
 * Sends a batch of encrypt or decrypt requests to a daemon over a new INISAFENet socket opened for
 * each call, and turns the daemon's reply into CrypticInfo results. encDecrypt checks the input,
 * picks the daemon address from the shared connection pool and performs the handshake. It then
 * writes one length-prefixed record per item, reads a length-framed reply and strips the reply
 * header before handing the rest to the inherited crypticParse. The socket is closed in every
 * outcome, so no connection state is kept between calls except the connInfo field once it is set.
 */
package com.lordara.safedb.connect;

import com.lordara.core.util.Base64Util;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.safedb.ConnectInfo;
import com.lordara.safedb.CrypticInfo;
import com.lordara.safedb.SafeDBAccess;
import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SafeDBReuseConnector extends SafeDBConnectorIF{
	
	/**
	 * Item i of safeDBAccesses supplies the login and DBMS fields that go with cryptInfos[i].
	 * reqType is narrowed to a single command byte. Any failure after validation, including the
	 * SafeDBExceptions raised inside the try block, reaches the caller wrapped in a
	 * SafeDBException tagged [ReuseConnector][ENC_DEC].
	 */
	public CrypticInfo[] encDecrypt(SafeDBAccess[] safeDBAccesses , CrypticInfo[] cryptInfos, int reqType) throws SafeDBException {
		CrypticInfo[] resultCrypticInfo = null;
		SafeDBAccess[] requestSafeDBAccess = safeDBAccesses;

		int total_len = 0;
		int num = 0;
		byte cmd = (byte)reqType;
		int totalCrypticLength = 0;
		int totalSafeDBAccessLength = 0;
		
		INISAFENetSocket socket = null;
		DataOutputStream dos = null;
		BufferedInputStream bis = null;
		
		num = cryptInfos.length;
		
		
		// The two arrays are paired by index, so a length mismatch is rejected before anything is
		// sent.
		if( requestSafeDBAccess.length != cryptInfos.length) {
			throw new SafeDBException("[ReuseConnector][ENC_DEC]" + "Check SafeDBAccess's length or CrypticInfo's length");
		}
		
		// A null access entry fails here, before any socket is opened. The summed lengths feed
		// total_len, which this method prints in the debug log.
		for ( int i=0; i < cryptInfos.length; i++ ) {
			totalCrypticLength += cryptInfos[i].getTotalLength();
			if ( requestSafeDBAccess[i] == null ) {
				throw new SafeDBException("[ReuseConnector][ENC_DEC]" + "There is not SafeDBAccess is logined");
			}
			totalSafeDBAccessLength += requestSafeDBAccess[i].getTotalLength();
		}
		
		total_len = cmdSize+ 4 + totalSafeDBAccessLength + totalCrypticLength;
		
		if(scm.isDoDebug()) {
			logger.debug("");
			logger.debug("========== [SafeDBBasicConnector.encDecrypt] START DEBUG ==========");
			logger.debug("TOTAL_LEN : " + total_len + " bytes");
			logger.debug("COMMAND : " + cmd);
			logger.debug("NUM : " + num);
			for (int i=0; i<cryptInfos.length; i++) {
				logger.debug("ID : " + requestSafeDBAccess[i].getId() + "("+requestSafeDBAccess[i].getId().getBytes().length+")");
				try {
					logger.debug("NONCE : " + new String(Base64Util.encode(requestSafeDBAccess[i].getNonce())) + "("+requestSafeDBAccess[i].getNonce().length+")");
				} catch (IOException e) {
				}
				logger.debug("DBMS_IP : " + requestSafeDBAccess[i].getDbms_ip() + "("+requestSafeDBAccess[i].getDbms_ip().getBytes().length+")");
				logger.debug("DBMS_PORT : " + requestSafeDBAccess[i].getDbms_port());
				logger.debug("DBMS_SID : " + requestSafeDBAccess[i].getDbms_sid() + "("+requestSafeDBAccess[i].getDbms_sid().getBytes().length+")");
				logger.debug("TABLE[ "+i+"] : " + cryptInfos[i].getTable() + "("+cryptInfos[i].getTable().getBytes().length+")");
				logger.debug("COLUMN[ "+i+"] : " + cryptInfos[i].getColumn() + "("+cryptInfos[i].getColumn().getBytes().length+")");
				try {
					logger.info("DATA[ "+i+"] : " + new String(cryptInfos[i].getData()) + "("+cryptInfos[i].getData().length+")");
					logger.debug("SEND DATA[ "+i+"] : " + new String(cryptInfos[i].getData()) + "("+cryptInfos[i].getData().length+")");
				} catch (Exception e) {
				}
				logger.debug("========== [SafeDBBasicConnector.encDecrypt] END DEBUG ==========");
				logger.debug("");
			}
		}
		
		try {
			bis = null;
		
			// connInfo is a field, so the first call picks an entry and later calls on this
			// connector reuse it. The remainder of a hash divided by delimNum can be negative in
			// Java, so its absolute value is taken. For example, a hash of -7 with delimNum 3
			// gives -1, which selects index 1.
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

			
			// Reads block for at most the connection's timeout before throwing. A linger of 0
			// makes close() reset the connection at once instead of waiting to drain.
			socket = new INISAFENetSocket(scm.getINISAFENetCNFPath(), connInfo.getDaemon_ip(), connInfo.getDaemon_port());
			socket.setSoTimeout(connInfo.getTimeOut());
			socket.setSoLinger(true, 0);
			
			if(socket != null) {
				socket.InitRWStream();
				bis = new BufferedInputStream(socket.getInputStream());
			}
			
			
			// The handshake has to finish before any request byte is written. A failure here
			// surfaces as a SafeDBConnectException with the handshake cause.
			try {
				socket.startHandshake();
			}catch (INISAFENetException e) {
				throw new SafeDBConnectException("INISAFENET Handshake FAIL", e) ;
			}
		
			// The request is the command byte and the item count, then for each item an ID, nonce,
			// DBMS IP, port, SID, table, column and data, each preceded by its byte length.
			socket.WriteByte(cmd);
			socket.WriteInt(num);

			for (int i=0; i<cryptInfos.length; i++) {
				socket.WriteInt(requestSafeDBAccess[i].getId().getBytes().length);
				socket.WriteString(requestSafeDBAccess[i].getId());

				socket.WriteInt(requestSafeDBAccess[i].getNonce().length);
				socket.WriteBytes(requestSafeDBAccess[i].getNonce());
				

				socket.WriteInt(requestSafeDBAccess[i].getDbms_ip().getBytes().length);
				socket.WriteString(requestSafeDBAccess[i].getDbms_ip());

				// The port is written as a 4-byte int. Its prefix is the inherited lengthSize
				// value rather than a measured length.
				socket.WriteInt(lengthSize);
				socket.WriteInt(requestSafeDBAccess[i].getDbms_port());

				socket.WriteInt(requestSafeDBAccess[i].getDbms_sid().getBytes().length);
				socket.WriteString(requestSafeDBAccess[i].getDbms_sid());

				socket.WriteInt(cryptInfos[i].getTable().getBytes().length);
				socket.WriteString(cryptInfos[i].getTable());

				socket.WriteInt(cryptInfos[i].getColumn().getBytes().length);
				socket.WriteString(cryptInfos[i].getColumn());

				socket.WriteInt(cryptInfos[i].getData().length);
				socket.WriteBytes(cryptInfos[i].getData());
			}
		
			socket.FlushWriteStream();
		
	
			// The reply is a 4-byte body length followed by that many body bytes, and readFully
			// waits until all of them have arrived.
			byte[] tempTotalLength   = new byte[4];
			byte[] tempBody   = null;
			tempTotalLength = readFully(bis, 4);
			int intTotalLength = Util.byteToint(tempTotalLength);
		
			// At least one byte is required, because body[0] holds the status byte that the steps
			// below read.
			if (intTotalLength < 1) {
				throw new SafeDBException("[ReuseConnector][ENC_DEC]" + "Invalid response length : " + intTotalLength);
			}
			tempBody = readFully(bis, intTotalLength);
	
			byte[] tempRevCmd   = new byte[1];
			System.arraycopy(tempBody,0,tempRevCmd,0,1);
		
			byte[] tempData = null;
		
			byte[] tempRevDataCnt   = null;
	
			int revDataCnt = 0;
		
			// A nonzero status byte means a 4-byte result count follows it. That count must equal
			// the number of items sent.
			if(tempRevCmd[0] != 0) {
				tempRevDataCnt = new byte[4];
				System.arraycopy(tempBody, 1, tempRevDataCnt, 0, 4);
		
				revDataCnt = Util.byteToint(tempRevDataCnt);
				tempRevDataCnt = null;
			}
		
			if(tempRevCmd[0] != 0 && revDataCnt != cryptInfos.length) {
				logger.error("Recevied Response Count : " + revDataCnt + " | Request Data Count : " + cryptInfos.length);
				throw new SafeDBException("[ReuseConnector][ENC_DEC]" + "Request data count is not equal to response data count");
			}
		
			// The header is stripped before parsing. With a count of 2 and a 50-byte body, bytes 5
			// to 49 (45 bytes) go to crypticParse. With status 0 the count stays 0, so only the
			// status byte is dropped and bytes 1 to 49 are parsed.
			if( revDataCnt != 0 ) {
				tempData = new byte[intTotalLength - 5];
				System.arraycopy(tempBody,5,tempData,0, intTotalLength-5);
			}else {
				tempData = new byte[intTotalLength - 1];
				System.arraycopy(tempBody,1,tempData,0, intTotalLength-1);
			}
		
			tempBody = null;
		
			resultCrypticInfo = crypticParse(tempData, reqType, cryptInfos, tempRevCmd[0]);
			return resultCrypticInfo;
		
		}catch (Exception e) {
			throw new SafeDBException("[ReuseConnector][ENC_DEC]" ,e);
		}finally {
			// The socket is closed whether the call succeeded or failed, and errors from closing
			// are ignored so they do not hide the result or the original exception.
			try {
				if (dos != null) {
					dos.close();
				}
				if (bis != null) {
					bis.close();
				}

				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
			}
		}
		
	}

	

	/**
	 * A single read may return fewer bytes than requested, so the loop keeps reading until length
	 * bytes are collected, in chunks of at most 8192. For example, 10000 bytes can arrive as 8192
	 * and then 1808. An end of stream before that point throws an IOException.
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
	public HashMap login(Object classObject, String id, String password, String option) throws SafeDBException {
		return null;
	}

	
	
}
