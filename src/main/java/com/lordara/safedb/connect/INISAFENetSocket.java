/*
 * Client socket that runs a three-round key exchange through HandShakeManager and then sends and
 * receives encrypted blocks. InitRWStream opens the inherited buffered streams and sets isInit.
 * startHandshake then creates hMgr. The Write* methods only append plaintext to the ebufs buffer,
 * and FlushWriteStream encrypts that buffer and sends it. ReadLen and ReadNBytes read replies and
 * decrypt them with the same hMgr, and CloseRWStream ends the session. After the handshake, each
 * block on the wire is a 4-byte size followed by that many encrypted bytes.
 */
package com.lordara.safedb.connect;

import com.lordara.inisafenet.HandShakeManager;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.safedb.logger.LordaraLogger;
import com.lordara.safedb.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;

public class INISAFENetSocket extends SafeDBSocketAC
{
	/**
	 * Holds the configuration path handed to HandShakeManager when startHandshake runs. Every
	 * constructor sets it.
	 */
	private String INISAFENet_CNF_PATH = null;
	private HandShakeManager hMgr = null;
	/**
	 * These are the rule identifiers passed to every hMgr.encrypt and hMgr.decrypt call. Both
	 * directions use the same value.
	 */
	private static final String EncodingRule = "0001";
	private static final String DecodingRule = "0001";

	//Logger initiation
    static LordaraLogger logger;
    static Class loggerClass;
    /**
     * Resolves this class once through Class.forName, caches it in loggerClass and binds the
     * shared static logger. A ClassNotFoundException is rethrown as NoClassDefFoundError, so
     * loading the class fails.
     */
    static
    {
        Class c = loggerClass;
        if(c == null)
        {
            Class _tmp = null;
            try
            {
                _tmp = Class.forName("com.lordara.safedb.connect.INISAFENetSocket");
                c = _tmp;
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        loggerClass = c;
        }
        logger = LordaraLogger.getLogger(c);
    }

	/**
	 * Each constructor passes its socket arguments unchanged to the superclass and only records
	 * the configuration path. No stream or handshake work happens until InitRWStream and
	 * startHandshake are called.
	 */
	public INISAFENetSocket(String inisafenet_cnf_path) throws SocketException
	{
		super();
		INISAFENet_CNF_PATH = inisafenet_cnf_path;
	}

	public INISAFENetSocket(String inisafenet_cnf_path, SocketImpl impl) throws SocketException
	{
		super(impl);
		INISAFENet_CNF_PATH = inisafenet_cnf_path;
	}

	public INISAFENetSocket(String inisafenet_cnf_path, String host, int port) throws UnknownHostException, IOException
	{
		super(host, port);
		INISAFENet_CNF_PATH = inisafenet_cnf_path;
	}

	public INISAFENetSocket(String inisafenet_cnf_path, InetAddress address, int port) throws IOException
	{
		super(address, port);
		INISAFENet_CNF_PATH = inisafenet_cnf_path;
	}

	public INISAFENetSocket(String inisafenet_cnf_path, String host, int port, InetAddress localAddr, int localPort) throws IOException
	{
		super(host, port, localAddr, localPort);
		INISAFENet_CNF_PATH = inisafenet_cnf_path;
	}

	public INISAFENetSocket(String inisafenet_cnf_path, InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException
	{
		super(address, port, localAddr, localPort);
		INISAFENet_CNF_PATH = inisafenet_cnf_path;
	}

	/**
	 * Runs three rounds, each writing a client message, reading the server's reply and feeding
	 * that reply to the next HandShakeManager step. After the final client message the server
	 * sends an encrypted block, which must decrypt to a fixed string. Returns false if the streams
	 * are not initialized, if that comparison fails, or on a SocketException or IOException; other
	 * exceptions propagate. The hMgr built here is the one all later encrypt and decrypt calls
	 * use.
	 */
	public boolean startHandshake() throws Exception
	{
		byte clientPhase1[] = (byte [])null;
		byte serverPhase1[] = (byte [])null;
		byte clientPhase2[] = (byte [])null;
		byte serverPhase2[] = (byte [])null;
		byte clientPhase3[] = (byte [])null;
		byte encData[] = (byte [])null;
		byte decData[] = (byte [])null;
		ByteArrayOutputStream baos = (ByteArrayOutputStream)null;

		if(!isInit)
			return false;

		String orginData = new String("INITECH1234!@#$");

		try
		{
			hMgr = new HandShakeManager(INISAFENet_CNF_PATH);
			clientPhase1 = hMgr.initHandShakeClient(null);
			logger.debug(new StringBuffer("Init from Client :").append(clientPhase1.length).toString());
			bos.write(clientPhase1);
			bos.flush();

			baos = new ByteArrayOutputStream();
			int read = 0;
			// Reads in 5000-byte chunks and treats any shorter read as the end of the server
			// message. For example, a 7000-byte reply that arrives as 5000 and then 2000 bytes is
			// collected whole.
			byte[] buf = new byte[5000];
		    while ((read = bis.read(buf)) >= 0)
		    {
		        baos.write(buf, 0, read);
		        if(read != 5000)
		        	break;
		    }

		    serverPhase1 = baos.toByteArray();
			logger.debug(new StringBuffer("Read from server 1 :").append(serverPhase1.length).toString());

			clientPhase2 = hMgr.updateHandShakeClient(serverPhase1);
			logger.debug(new StringBuffer("Update from Client :").append(clientPhase2.length).toString());
			bos.write(clientPhase2);
			bos.flush();

			baos = new ByteArrayOutputStream();
			read = 0;
			buf = new byte[5000];
		    while ((read = bis.read(buf)) >= 0)
		    {
		        baos.write(buf, 0, read);
		        if(read != 5000)
		        	break;
		    }

		    serverPhase2 = baos.toByteArray();
			logger.debug(new StringBuffer("Read from server 2 :").append(serverPhase2.length).toString());

			clientPhase3 = hMgr.finalHandShakeClient(serverPhase2);
			logger.debug(new StringBuffer("Final from Client :").append(clientPhase3.length).toString());
			bos.write(clientPhase3);
			bos.flush();

			baos = new ByteArrayOutputStream();
			read = 0;
			buf = new byte[5000];
		    while ((read = bis.read(buf)) >= 0)
		    {
		        baos.write(buf, 0, read);
		        if(read != 5000)
		        	break;
		    }

		    encData = baos.toByteArray();
			// Decrypts the server's confirmation. The result is turned into a String with the
			// platform default charset before the comparison.
			decData = hMgr.decrypt(DecodingRule, encData);

			if (orginData.equals(new String(decData))) // Decrption Compare..
			{
				logger.debug("Handshake Decrypt ConfMSG Success");
			} else
			{
				logger.debug("Handshake Decrypt ConfMSG Fail");
				return false;
			}

			return true;

		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		} catch(IOException e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			// The finally block closes the last buffer on every exit path, including exceptions
			// that propagate.
			if (baos != null)
				try
				{
					baos.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		}
	}

	/**
	 * Sends everything buffered by the Write* methods as two blocks. The first is the plaintext
	 * length encrypted on its own, and the second is the encrypted payload; each is preceded by
	 * its size as 4 bytes from Util.intTobyte. For a 10-byte buffer whose length block encrypts to
	 * L bytes and payload to P bytes, 8 + L + P bytes go out in one write. Requires startHandshake
	 * to have set hMgr.
	 */
	public void FlushWriteStream() throws IOException, Exception
	{
		if(isInit)
			if(ebufs != null)
			{
				byte[] ebuf = ebufs.toByteArray();
				int bl = ebuf.length;
				byte[] encDatal = hMgr.encrypt(EncodingRule, Util.intTobyte(bl)); 	// hMgr encyrpt
				logger.debug(new StringBuffer("O1 :4, len : ").append(encDatal.length).append(" encData : ").append(new String(encDatal)).toString());
				byte[] encData = hMgr.encrypt(EncodingRule, ebuf);

				// The array holds exactly the two 4-byte size fields plus both encrypted blocks,
				// so offset ends equal to its length.
				byte[] tempByte = new byte[4+encData.length + encDatal.length+4];
				int offset = 0;
				System.arraycopy(Util.intTobyte(encDatal.length), 0, tempByte, offset, 4);
				offset +=4;
				System.arraycopy(encDatal, 0, tempByte, offset, encDatal.length);
				offset += encDatal.length;
				System.arraycopy(Util.intTobyte(encData.length), 0, tempByte, offset, 4);
				offset +=4;
				System.arraycopy(encData, 0, tempByte, offset, encData.length);
				offset +=encData.length;
				bos.write(tempByte, 0, offset);
				bos.flush();
			} else
			{
				throw new IOException("OutputStream to Write is null");
			}
		else
			throw new IOException("Socket isn't initialize");
	}

	/**
	 * Appends the 4 bytes from Util.intTobyte to the pending buffer; nothing reaches the socket
	 * until FlushWriteStream. InitRWStream sets bos and ebufs together, so a non-null bos means
	 * ebufs exists.
	 */
	public void WriteInt(int v) throws IOException, Exception
	{
		if(isInit)
			if(bos != null)
			{
				ebufs.write(Util.intTobyte(v));
			} else
			{
				throw new IOException("DataOutputStream is null");
			}
		else
			throw new IOException("Socket isn't initialize");
	}

	/**
	 * OutputStream.write(int) keeps only the low 8 bits, so 300 is buffered as 44.
	 */
	public void WriteByte(int v) throws IOException, INISAFENetException
	{
		if(isInit)
			if(bos != null)
			{
				ebufs.write(v);
			} else
			{
				throw new IOException("DataOutputStream is null");
			}
		else
			throw new IOException("Socket isn't initialize");
	}

	public void WriteBytes(byte v[]) throws IOException, Exception
	{
		if(isInit)
			if(ebufs != null)
			{
				ebufs.write(v);
			} else
			{
				throw new IOException("OutputStream to Write is null");
			}
		else
			throw new IOException("Socket isn't initialize");
	}

	/**
	 * String.getBytes uses the platform default charset, so the buffered bytes depend on the JVM's
	 * encoding.
	 */
	public void WriteString(String s) throws IOException, Exception
	{
		if(isInit)
			if(ebufs != null)
			{
				ebufs.write(s.getBytes());
			} else
			{
				throw new IOException("OutputStream to Write is null");
			}
		else
			throw new IOException("Socket isn't initialize");
	}

	/**
	 * Reads one block, a 4-byte size followed by that many encrypted bytes, and decrypts it. It
	 * turns the result into an int with Util.byteToint, which matches the length block that
	 * FlushWriteStream writes. Returns -1 when readNBytes yields no header bytes, as at end of
	 * stream.
	 */
	public int ReadLen() throws IOException, Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte buf[] = new byte[4086];
		// readNBytes blocks until the requested count arrives or the stream ends. The second read
		// must fit this 4086-byte buffer, or readNBytes throws IndexOutOfBoundsException.
		int read1 = bis.readNBytes(buf,0,4); // dataLen(int) 4byte
		if(read1 > 0)
		{
			logger.debug(new StringBuffer("Read Length : ").append(read1).toString());
		    baos.write(buf, 0, read1);
		    logger.debug(new StringBuffer("Read ok :").append(read1).toString());
		    byte tempEncData[] = baos.toByteArray();
		    int encDataLen = Util.byteToint(tempEncData);
		    logger.debug(new StringBuffer("encDataLen : ").append(encDataLen).toString());
		    baos.close();
		    baos = new ByteArrayOutputStream();
		    int read2 =0;
		    read2 = bis.readNBytes(buf,0,encDataLen);
		    if(read2 >= 0)
		    {
		    	logger.debug(new StringBuffer("Read2 Length : ").append(read2).toString());
		    	baos.write(buf, 0, read2);
		    }

		    logger.debug("Read2 ok");

			byte encData[] = baos.toByteArray();
			byte decData[] = hMgr.decrypt(DecodingRule, encData); // hMgr decrypt
			int dataLen = Util.byteToint(decData);
			logger.debug(new StringBuffer("dataLen : ").append(dataLen).toString());
			return dataLen;
		}
		else
		{
			logger.debug(new StringBuffer("Read Fail : ").append(read1).toString());
			return -1;
		}
	}

	/**
	 * Collects decrypted blocks until their total length reaches nbytes. For example, nbytes = 100
	 * with blocks that decrypt to 60 and 40 bytes takes two ReadBytes calls.
	 */
	public byte[] ReadNBytes(int nbytes) throws IOException, Exception
	{
		int size = 0; 
		int d_size = nbytes;
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		while (d_size > 0)
		{
			byte[] readb = ReadBytes(d_size);
			size = readb.length;
			d_size -= size;
			output.write(readb);
		}
		return output.toByteArray();
	}

	/**
	 * Reads one block the same way as ReadLen but returns the decrypted bytes themselves. The
	 * buffer is sized to the header value, and reads repeat until that many bytes have arrived or
	 * a read returns nothing.
	 */
	protected byte[] ReadBytes(int size) throws IOException, Exception
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte buf[] = new byte[4086];
		byte[] buf2 = (byte[])null;
		int read1 =bis.readNBytes(buf,0,4); // dataLen(int) 4byte

		if(read1 >= 0)
		{
			logger.debug(new StringBuffer("Read Length : ").append(read1).toString());
			baos.write(buf, 0, read1);
		}
		logger.debug("Read ok");

		byte tempEncData[] = baos.toByteArray();
		int encDataLen = Util.byteToint(tempEncData);
		logger.debug(new StringBuffer("encDataLen : ").append(encDataLen).toString());
		baos.close();
		baos = new ByteArrayOutputStream();
		int read2 =0;
		buf2 = new byte[encDataLen];

		// Once encDataLen has dropped to 0, the read asks for 0 bytes, returns 0 and ends the
		// loop.
		while ((read2 = bis.read(buf2, 0, encDataLen)) > 0 && encDataLen > 0)
		{
			logger.debug(new StringBuffer("Read2 Length : ").append(read2).toString());
			baos.write(buf2, 0, read2);
			encDataLen-=read2;
		}

		logger.debug("Read2 ok");

		byte encData[] = baos.toByteArray();
		byte decData[] = hMgr.decrypt(DecodingRule, encData); // hMgr decrypt
		logger.debug(new StringBuffer("decDataLen : ").append(decData.length).toString());
		return decData;
	}

	/**
	 * Wraps the socket's streams and starts a fresh plaintext buffer. Replacing ebufs discards any
	 * bytes that were written but not yet flushed.
	 */
	public void InitRWStream() throws IOException
    {
		bos = new BufferedOutputStream(getOutputStream());
		bis = new BufferedInputStream(getInputStream());
		if(ebufs != null)
			ebufs.close();
		ebufs = new ByteArrayOutputStream();
        isInit = true;
    }

	/**
	 * Does nothing unless initialized. Closing the socket's streams also closes the socket, and
	 * clearing isInit makes later Write* and FlushWriteStream calls throw.
	 */
	public void CloseRWStream() throws IOException
    {
    	if(isInit)
    	{
    		if(ebufs != null)
    			ebufs.close();
	    	if(bos != null)
	    		bos.close();
	    	if(bis != null)
	    		bis.close();
	    	isInit = false;
    	}
    }

    /**
     * Always reports success, because the setup is done by InitRWStream and startHandshake.
     */
    public boolean initialize()
    {
        return true;
    }

}
