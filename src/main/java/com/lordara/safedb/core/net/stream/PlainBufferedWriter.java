/*
 * Writes strings unchanged through BufferedWriter and rejects character-array and single-character
 * writes with unchecked exceptions. This gives the same string-only interface as
 * INISAFENetBufferedWriter, without encryption.
 */
package com.lordara.safedb.core.net.stream;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

public class PlainBufferedWriter extends BufferedWriter {

	public PlainBufferedWriter(Writer out) {
		super(out);
	}
	
    public void write(String data) throws IOException {
        // Writer.write(String) forwards to write(String, int, int), which here passes straight to
        // BufferedWriter.
        super.write(data);
    }
    
    public void write(String data, int offset, int length) throws IOException {
        super.write(data, offset, length);
    }
    
    public void write(char[] cbuf) throws IOException {
		throw new RuntimeException("this method(write - character buf) with Plain is unsupported");
    }
    
	public void write(int data) throws IOException {
		throw new RuntimeException("this method(write - int) with Plain is unsupported");
	}    
       
    public void write(char[] cbuf, int off, int len) throws IOException {
        throw new RuntimeException("this method(write - character buf, offset, length) with Plain is unsupported");
    }
}
