/*
 * Passes line reads straight to BufferedReader and rejects character reads with unchecked
 * exceptions. This gives the same readLine-only usage as INISAFENetBufferedReader, but without
 * decryption.
 */
package com.lordara.safedb.core.net.stream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class PlainBufferedReader extends BufferedReader {

	public PlainBufferedReader(Reader in) {
		super(in);
	}
	
	public String readLine() throws IOException {
		return super.readLine();
	}
	
	public int read() throws IOException {
		throw new RuntimeException("this method(read - int) with Plain is unsupported");
	}
	
    public int read(char[] cbuf) throws IOException {
    	throw new RuntimeException("this method(read - character buf) with Plain is unsupported");
    }
    
    public int read(char[] cbuf, int off, int len) throws IOException {
    	throw new RuntimeException("this method(read - character buf, offset, length) with Plain is unsupported");
    }
}
