/*
 * Writes timestamped log lines to a daily file on a background thread. Notice and Error format a
 * line and push its bytes into an NIO pipe, and the single thread started by Init drains the pipe
 * and appends what it reads to logpath/API_<yyyyMMdd>.log. The public static fields are
 * configuration: set setlog to true and set logpath before Init runs. Init must run before Notice
 * or Error, because Init creates the pipe ends. Init also records the local host address in
 * hostip.
 */
package com.lordara.safedb.logger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.UnknownHostException;

public class SafeDBLogger extends Thread
{

    private static SafeDBLogger _instance = null;
	private static java.text.SimpleDateFormat logDateFormat = new java.text.SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	private static java.text.SimpleDateFormat fileDateFormat = new java.text.SimpleDateFormat("yyyyMMdd");
	private static FileWriter fw = null;
	private static boolean isRunnable = false;
	
//	pipe
	private static java.nio.channels.Pipe.SinkChannel    sk = null;
    private static java.nio.channels.Pipe.SourceChannel  sc = null;
    public static String logpath = ".\\" ;
    public static boolean setlog = false;
    public static String hostip = null;
    
    public static void Init()
    {
        if (setlog == true)
        {
            try
            {
                java.nio.channels.Pipe pp = java.nio.channels.Pipe.open();
                sk = pp.sink();
                sc = pp.source();
                // A non-blocking sink means Notice and Error callers never wait for the writer
                // thread. The source end keeps the default blocking mode, so the read in run waits
                // until data arrives.
                sk.configureBlocking(false);
                
    			// Only one writer thread is ever created, however often Init is called. A later
    			// call opens a new pipe, and the thread reads from whichever source sc holds at
    			// its next read.
    			if(_instance == null)
    			{
    				_instance = new SafeDBLogger();
    				_instance.start();
    			}
    			isRunnable = true;
            }
            catch (IOException e1)
            {
            }            
        }
        try
        {
            // This runs whether or not logging is on. If the local host cannot be resolved, hostip
            // keeps its previous value, which starts as null.
            java.net.InetAddress iad = java.net.InetAddress.getLocalHost();
            hostip = iad.getHostAddress();
        }
        catch (UnknownHostException e)
        {
        }
    }
    
	public void run()
	{
	    // A single read takes at most 1024 bytes, so one chunk may hold several queued lines or
	    // only part of a longer one. Each chunk is appended as it arrives.
	    java.nio.ByteBuffer rbuf = java.nio.ByteBuffer.allocate(1024);
        int rlen;
	    
	    if(setlog == true) {
            while (true)
            {
                try
                {
                    rbuf.clear();
                    rlen = sc.read(rbuf);
                    String sbuf = new String(rbuf.array(),0,rlen);

    				BufferedWriter bw = null;
    				try {
    				    java.util.Date d = new java.util.Date();
    					// The file is opened in append mode for each chunk, and its name is built
    					// from the current date. Output therefore moves to a new file when the day
    					// changes, with no separate rotation step.
    					fw = new FileWriter(logpath+"/API_"+fileDateFormat.format(d)+".log", true);
    					synchronized(fw)
    					{
    						// Write Logstr
    						bw = new BufferedWriter(fw);
    						bw.write(sbuf);
    					}
    				} catch (IOException e) {
    				} finally {
    					try {
    						if(bw!=null)
    							bw.close();
    						if(fw!=null) {
    							fw.close();
    							fw = null;
    						}
    					} catch (IOException e) {}
    				}
                }
                catch (IOException e)
                {
                }
                try {
    				// Reads are spaced 10 ms apart. Errors from reading or writing are dropped and
    				// the loop carries on.
    				sleep(10);
				} catch (InterruptedException e) {
				}
            }
	    }	
	}
	
    private static String formatLogDate(java.util.Date d) {
        // SimpleDateFormat is not thread-safe, and Notice and Error run on whatever thread calls
        // them, so the shared formatter is locked for each call.
        synchronized (logDateFormat) {
            return logDateFormat.format(d);
        }
    }
    
    public static void Debug(String msg) {
    }
    
    public static void Notice(String notmsg) {
        if(setlog == true) {
            try {
                java.util.Date d = new java.util.Date();
                // Each line has the form [yyyy-MM-dd HH:mm:ss][JAVASDK][NOTE.]message followed by
                // a newline. The bytes use the platform default charset, as does the decode in
                // run.
                String sbuf =  "[" + formatLogDate(d) + "][JAVASDK][NOTE.]" + notmsg + "\n";
                sk.write(java.nio.ByteBuffer.wrap(sbuf.getBytes()));
            }
            catch (IOException e)
            {
            }
        }
    }
    
    public static void Error(String errormsg) {
        if(setlog == true) {
            try {
                java.util.Date d = new java.util.Date();
                // Same layout as Notice, with the ERROR tag, which is the same width as NOTE.
                String sbuf =  "[" + formatLogDate(d) + "][JAVASDK][ERROR]" + errormsg + "\n";
                sk.write(java.nio.ByteBuffer.wrap(sbuf.getBytes()));
            }
            catch (IOException e)
            {
            }
        }
    }
    
}
