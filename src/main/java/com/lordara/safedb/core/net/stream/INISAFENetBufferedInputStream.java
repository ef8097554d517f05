/*
 * Reads line-delimited records from the wrapped stream and hands the decrypted bytes to the
 * caller; each line is Base64 text that the handshake manager decrypts. Each read(byte[]) pulls up
 * to 2048 raw bytes and joins them to any bytes left over from the previous call. It then decodes
 * every complete line and concatenates the plaintexts into the caller's buffer. Bytes after the
 * last line feed wait in remain for the next call, so state persists between calls.
 * setHandshakeManager must be called before the first read that finds a complete line.
 */
package com.lordara.safedb.core.net.stream;

import com.lordara.cryptox.util.Base64Util;
import com.lordara.inisafenet.HandShakeManager;
import com.lordara.inisafenet.exception.INISAFENetException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class INISAFENetBufferedInputStream extends BufferedInputStream {

	private static final Logger logger = Logger.getLogger(INISAFENetBufferedInputStream.class);
	
	private HandShakeManager hMgr = null;
	/**
	 * Reads go to this reference directly, so the inherited BufferedInputStream buffer does not
	 * supply data.
	 */
	private InputStream in = null;
	private final byte lineFeed = (byte)0x0A;
	/**
	 * Holds plaintext already decoded from earlier lines of the same read call while later lines
	 * are processed; fin_data_size is its used length.
	 */
	private final byte fin_data[] = new byte[2048];
	private int fin_data_size = 0;
	/**
	 * Carries the tail after the last line feed, up to 2048 bytes, into the next read call;
	 * remain_size is its used length.
	 */
	private final byte remain[] = new byte[2048];
	private int remain_size = 0;
	
	public INISAFENetBufferedInputStream(InputStream in) {
		super(in);
		this.in = in;
	}
	
	public void setHandshakeManager(HandShakeManager hMgr) {
		this.hMgr = hMgr;
	}
	
	/**
	 * Single-byte reads fail with an unchecked exception; only read(byte[]) understands the line
	 * framing.
	 */
	public synchronized int read() throws IOException {
		throw new RuntimeException("this method(read()) with INISAFENet is unsupported");
	}

	/**
	 * Returns the total plaintext length of the complete lines, 0 when no line feed has arrived
	 * yet, or -1 at end of stream and on any framing, size or decryption error, which also
	 * discards carried-over state. Example: with nothing left over, "AAAA\nBB" yields the
	 * plaintext of "AAAA" and keeps "BB" in remain.
	 */
	public int read(byte[] buff) throws IOException {
		logger.debug("read(buff) START !!! ");
		int cut_size = 0;
		int size = 0;
		int temp_size = 0;
		int tot_data_size = 0;
		int carriage_no = 0;
		int old_carriage_seq = 0;
		byte[] temp = new byte[2048];
		
		temp_size = in.read(temp);
		logger.debug("this.in.read(temp) : temp_size ==>" + temp_size);
		//-------- Stream close check ------------------
		if(temp_size == -1){
			logger.debug("temp_size == -1 !!!! ");
			size = temp_size;
			fin_data_size = 0;
			remain_size   = 0;
		}else {
			logger.debug("fin_data_size ==>" + fin_data_size);
			logger.debug("remain_size ==>" + remain_size);
			logger.debug("temp_size ==>" + temp_size);
			tot_data_size = remain_size + temp_size;
			
			byte[] tot_data = new byte[tot_data_size];

			if(remain_size > 0) {
				System.arraycopy(remain, 0, tot_data, 0, remain_size); 
				System.arraycopy(temp, 0, tot_data, remain_size, temp_size);
				remain_size = 0;
			}else {
				System.arraycopy(temp, 0, tot_data, 0, temp_size);
			}

			boolean check = false;
			//------- LineFeed 갯수를 구한다. -----------------
			for(int i = 0; i < tot_data_size; i++){
				if(tot_data[i] == lineFeed) carriage_no++;
			}//for 
			logger.debug("carriage_no ==>" + carriage_no);
			//-------------------------------------------------------
			if(carriage_no == 0){
				// A partial line larger than remain cannot be stored, so the read returns -1
				// instead of waiting for more input.
				if(tot_data_size > remain.length) {
					size = -1;
					fin_data_size = 0;
					remain_size = 0;
				}else {
					System.arraycopy(tot_data, 0, remain, 0, tot_data_size);	
					remain_size = tot_data_size;
					logger.debug("carriage_no == 0 ! PASS !!! remain_size ==>" + remain_size);
					size = 0;
				}
			}else {
				for(int i = 0; i < tot_data_size; i++) {
					if(tot_data[i] == lineFeed){
						check = true;
						carriage_no--;
						logger.debug("lineFeed Exist : i ==>" + i);
					}//if
					
					if(check){
						logger.debug("in for(" + i + ") : remain_size ==>" + remain_size);
						logger.debug("in for(" + i + ") : " + "temp_size ==>" + temp_size);
						check = false;
						// cut_size is the line length without its line feed; an empty line, such
						// as a leading line feed or two in a row, gives 0 and ends the read with
						// -1.
						cut_size = i - old_carriage_seq;
						if(cut_size <= 0){
							size = -1;
							remain_size = 0;
							break;
						}else{ 
							byte[] cut = new byte[cut_size];
							System.arraycopy(tot_data, old_carriage_seq, cut, 0, cut_size);
							int dec_length = 0;

							old_carriage_seq = i+1;
							logger.debug("Cut size ==>" + cut_size);
							logger.debug("Cut data Str ==>" + new String(cut));
							byte[] t = Base64Util.decode(cut);
							byte[] d = null;
							
							try {
								d = hMgr.decrypt(t);
								dec_length = d.length;
								logger.debug("fin_data_size ==>" + fin_data_size);
								logger.debug("d.length ==>" + d.length);
								// The plaintext collected so far plus this line must fit the
								// caller's buffer, otherwise the whole read fails.
								if(fin_data_size + dec_length > buff.length) {
									size = -1;
									fin_data_size = 0;
									remain_size = 0;
									break;
								}
								// Earlier plaintext from fin_data goes before this line's
								// plaintext, so buff starts with every line decoded so far and
								// size is their total.
								byte[] tot_dec = new byte[fin_data_size + d.length];

								if(fin_data_size > 0){
									System.arraycopy(fin_data, 0, tot_dec, 0, fin_data_size); 
									System.arraycopy(d, 0, tot_dec, fin_data_size, dec_length);
									System.arraycopy(tot_dec, 0, buff, 0, (fin_data_size + dec_length));
									size = fin_data_size + dec_length;
									fin_data_size = 0;
								}else{
									System.arraycopy(d, 0, buff, 0, dec_length); 
									size = dec_length;
								}//if - else
								
							} catch (INISAFENetException e) {
								size = -1;
								fin_data_size = 0;
								remain_size = 0;
								e.printStackTrace();
								break;
							}//try
							
							// After the last line feed, nothing is carried over if it is the final
							// byte; otherwise the bytes after it go to remain. Example: 7 bytes
							// with the last line feed at 4 leave 7 - 4 - 1 = 2 bytes.
							if(carriage_no <= 0){
								if(i == tot_data_size-1){
									fin_data_size = 0;
									remain_size = 0;
									logger.debug("in for(" + i + ") : LAST !! return size ==>" + size);
									break;
								}else{
									if(tot_data_size - i - 1 > remain.length) {
										size = -1;
										fin_data_size = 0;
										remain_size = 0;
										break;
									}
									System.arraycopy(tot_data, i+1, remain, 0, tot_data_size-i-1);
									remain_size = tot_data_size - i - 1;
									logger.debug("in for(" + i + ") : remain_size ==>" + remain_size);
									break;
								}//if - else
							}else {
								// More lines follow, so the running result is saved in fin_data,
								// which limits it to 2048 bytes.
								if(size > fin_data.length) {
									size = -1;
									fin_data_size = 0;
									remain_size = 0;
									break;
								}
								System.arraycopy(buff, 0, fin_data, 0, size); 
								fin_data_size = size;
								logger.debug(" in for(" + i + ") : fin_data_size ==>" + fin_data_size);
							}//if - else
						}//if - else
					}//check if
				}//for	
			}//if - else
		}//if - else
		
		if(size != 1)
		    super.mark(size);	
		return size;
	}
}
