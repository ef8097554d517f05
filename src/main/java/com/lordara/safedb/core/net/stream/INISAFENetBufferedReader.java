/*
 * Reads text lines whose content is Base64 of data encrypted by the handshake manager, and returns
 * each decrypted line as a string. A null from the end of input is returned unchanged.
 * Character-level reads print a note to standard output and then throw, so callers must use
 * readLine. setHandshakeManager must be called before reading a line.
 */
package com.lordara.safedb.core.net.stream;

import com.lordara.cryptox.util.Base64Util;
import com.lordara.inisafenet.HandShakeManager;
import com.lordara.inisafenet.exception.INISAFENetException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.log4j.Logger;

public class INISAFENetBufferedReader extends BufferedReader {
	
	private static final Logger logger = Logger.getLogger(INISAFENetBufferedReader.class);
	
	private final String encodeType = System.getProperty("file.encoding");
	private HandShakeManager hMgr = null;

	public INISAFENetBufferedReader(Reader in) {
		super(in);
	}
	
	public void setHandshakeManager(HandShakeManager hMgr) {
		this.hMgr = hMgr;
	}
	
	public String readLine() throws IOException {
        String returnValue = null;

        try
        {
        	String readValue = super.readLine();
        	
    		if(readValue != null) {
    			// The Base64 line is turned into bytes with the platform charset before decoding.
    			byte[] t = Base64Util.decode(readValue.getBytes());
    			byte[] d = hMgr.decrypt(t);
    			
    			// Both branches decode the plaintext as UTF-8: the first relies on the platform
    			// default being UTF-8, and the second names it.
    			if("UTF-8".equalsIgnoreCase(encodeType)) {
    				returnValue = new String(d);
    			}else {
    				returnValue = new String(d, "UTF-8");
    			}//if - else
    		}//if
    		else returnValue = readValue;
    		
    		return returnValue;
        }
        catch(INISAFENetException e)
        {
            // Decryption failures surface as IOException carrying the library's message.
            throw new IOException("INISAFENet encrypt fail. " + e.getMessage());
        }
	}
	
	public int read() throws IOException {
		System.out.println(" @ read call");
		throw new RuntimeException("this method(read - int) with INISAFENet is unsupported");
	}
	
    public int read(char[] cbuf) throws IOException {
    	System.out.println(" @ read - character buf call");
    	throw new RuntimeException("this method(read - character buf) with INISAFENet is unsupported");
    }
    
    public int read(char[] cbuf, int off, int len) throws IOException {
    	System.out.println(" @ read - character buf offset call");
    	throw new RuntimeException("this method(read - character buf, offset, length) with INISAFENet is unsupported");
    }	
}
