/*
 * Turns each array write into one framed line: the slice is copied, encrypted by the handshake
 * manager, Base64-encoded and followed by a single line feed, the format that
 * INISAFENetBufferedInputStream splits and decrypts. setHandshakeManager must be called before
 * writing.
 */
package com.lordara.safedb.core.net.stream;

import com.lordara.cryptox.util.Base64Util;
import com.lordara.inisafenet.HandShakeManager;
import com.lordara.inisafenet.exception.INISAFENetException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * SafeDB에서 사용하는 OutputStream class이다.
 * input data를 암호화한 후 Base64로 변환하고 LineFeed를 붙여 하위 stream으로 출력한다.
 */
public class INISAFENetBufferedOutputStream extends BufferedOutputStream {

	private static final Logger logger = Logger.getLogger(INISAFENetBufferedOutputStream.class);
	
	private HandShakeManager hMgr = null;
	private final byte lineFeed = (byte)0x0A;
	
	public INISAFENetBufferedOutputStream(OutputStream out) {
		// The 2048-byte buffer only batches the framed lines for the underlying stream.
		super(out, 2048);
	}

	public void setHandshakeManager(HandShakeManager hMgr) {
		this.hMgr = hMgr;
	}
	
	/**
	 * Single bytes are refused with an unchecked exception; every record comes from a whole array
	 * write.
	 */
	public synchronized void write(int b) throws IOException {
		throw new RuntimeException("this method(write - int b) with INISAFENet is unsupported");
	}

	public synchronized void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public synchronized void write(byte[] b, int off, int len) throws IOException {
		// Copying just the requested range means only len bytes are encrypted, whatever the
		// array's size.
		byte[] x = new byte[len];
		byte[] data = null;
		System.arraycopy(b, off, x, 0, len);
		
		try {
			data = hMgr.encrypt(x);
			logger.debug("NET Encrypt data.length ==>" + data.length);
		} catch (INISAFENetException e) {
			// The encryption exception's message is kept, but its cause is not.
			throw new IOException(e.getMessage());
		}
		
		byte[] enc_data = Base64Util.encode(data, false);
		b = new byte[enc_data.length+1];
		logger.debug("Base64 Encoding data.length ==>" + enc_data.length);
		System.arraycopy(enc_data,0,b,0,enc_data.length);
		logger.debug("Base64 Encoding data Str ==>" + new String(enc_data));

		// The line feed is the record boundary the reading side looks for, and it is written
		// outside the encoded data.
		b[enc_data.length] = lineFeed;
		super.write(b, 0, b.length);
	}
}
