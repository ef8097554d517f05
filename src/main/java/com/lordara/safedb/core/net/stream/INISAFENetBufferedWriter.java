/*
 * Encrypts text written as strings, one write call at a time, and outputs it as Base64 text. A
 * trailing line separator is kept outside the encryption, so the output stays line-based for
 * INISAFENetBufferedReader. Character-array and single-character writes throw unchecked
 * exceptions. setHandshakeManager must be called before writing.
 */
package com.lordara.safedb.core.net.stream;

import com.lordara.cryptox.util.Base64Util;
import com.lordara.inisafenet.HandShakeManager;
import com.lordara.inisafenet.exception.INISAFENetException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.Logger;

public class INISAFENetBufferedWriter extends BufferedWriter {
	
	private static final Logger logger = Logger.getLogger(INISAFENetBufferedWriter.class);
	
	private final String encodeType = System.getProperty("file.encoding");
	private HandShakeManager hMgr = null;
	private final String lineFeed = System.getProperty("line.separator");

	public INISAFENetBufferedWriter(Writer out) {
		super(out);
	}
	
	public void setHandshakeManager(HandShakeManager hMgr) {
		this.hMgr = hMgr;
	}
	
    public void write(String data) throws IOException {
       // Writer.write(String) forwards to write(String, int, int), so whole strings also pass
       // through the encrypting overload below.
       super.write(data);
    }
    
    public void write(String data, int offset, int length) throws IOException {
    	String writeValue = null;
    	boolean isEndWithLineFeed = false;
    	try
    	{
    		// An offset or length outside the string makes substring throw before anything is
    		// written.
    		String subValue = data.substring(offset, offset+length);
    		String checkValue = null;
    		// Only one trailing separator is removed; separators elsewhere are encrypted with the
    		// text. Example with "\n" as separator: "abc\n" encrypts "abc" and writes its Base64
    		// followed by "\n".
    		if(subValue.endsWith(lineFeed)) {
    			int idx = subValue.lastIndexOf(lineFeed);
    			checkValue = subValue.substring(0, idx);	
    			isEndWithLineFeed = true;
    		}else {
    			checkValue = subValue;
    		}//if
    		
    		// Text is encoded as UTF-8 whatever the platform encoding, matching the UTF-8 decoding
    		// in INISAFENetBufferedReader.
    		byte[] t = hMgr.encrypt(checkValue.getBytes("UTF-8"));
    		writeValue = new String(Base64Util.encode(t, false));
    	}
    	catch(INISAFENetException e) {
    		throw new IOException("INISAFENet encrypt fail. " + e.getMessage());
    	}
		
		if(isEndWithLineFeed) {
			// One call writes the encoded text and the separator together.
			super.write(writeValue + lineFeed, 0, writeValue.length() + lineFeed.length());
		}else {
			super.write(writeValue, 0, writeValue.length());
		}
		   
    }
    
    public void write(char[] cbuf) throws IOException {
		throw new RuntimeException("this method(write - character buf) with INISAFENet is unsupported");
    }
    
	public void write(int data) throws IOException {
		throw new RuntimeException("this method(write - int) with INISAFENet is unsupported");
	}    
       
    public void write(char[] cbuf, int off, int len) throws IOException {
		throw new RuntimeException("this method(write - character buf, offset, length) with INISAFENet is unsupported");
    }
}
