/*
 * Stages outgoing bytes in memory and sends them as one framed packet over a plain socket, and
 * reads length-prefixed frames back. InitRWStream must run first: it wraps the socket streams and
 * creates the staging buffer ebufs, and the Write methods and FlushWriteStream throw until it has
 * set isInit. The Write methods only append to ebufs. FlushWriteStream wraps the staged bytes in a
 * header word and two copies of the length, then pushes them to the socket. ReadBytes, ReadLen and
 * ReadNBytes read from the buffered input stream, where each frame starts with a four-byte length
 * word decoded by Util.byteToint, and CloseRWStream closes the three streams and clears isInit.
 */
package com.lordara.safedb.connect;

import com.lordara.core.wrapper.util.Hex;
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

public class PlainSocket extends SafeDBSocketAC {
    static Class loggerClass;
    
    static LordaraLogger logger;
    
    public PlainSocket()
    throws SocketException {
        super();
    }

    public PlainSocket(SocketImpl socketimpl)
    throws SocketException {
        super(socketimpl);
    }

    public PlainSocket(String host, int port)
    throws UnknownHostException, IOException {
        super(host, port);
    }

    public PlainSocket(InetAddress address, int port)
    throws IOException {
        super(address, port);
    }

    public PlainSocket(String host, int port,
                       InetAddress localAddr, int localPort)
    throws IOException {
        super(host, port, localAddr, localPort);
    }

    public PlainSocket(InetAddress address, int port,
                       InetAddress localAddr, int localPort)
    throws IOException {
        super(address, port, localAddr, localPort);
    }

    /**
     * Needs no setup or handshake, so this hook and startHandshake report success at once.
     */
    public boolean initialize() {
        return true;
    }

    public boolean startHandshake()
    throws Exception {
        return true;
    }

    public void CloseRWStream()
    throws IOException {
        // Streams are closed only after InitRWStream ran; clearing isInit makes a second call do
        // nothing and makes later writes throw until streams are set up again.
        if (isInit) {
            if(ebufs != null)
                ebufs.close();
            if(bos != null)
                bos.close();
            if(bis != null)
                bis.close();

            isInit = false;
        }

        return ;
    }

    public void FlushWriteStream()
    throws IOException, Exception {
        if (isInit) {
            if (ebufs != null) {
                // Snapshot of everything the Write methods staged in ebufs.
                byte[] ebuf = ebufs.toByteArray();
                byte[] tempByte;
                int len = ebuf.length;

                logger.debug("O1 :4, len : " + ebuf.length + " lenhex : " + Hex.dumpHex(Util.intTobyte(ebuf.length)) +
                             " encData : " + Hex.dumpHex(ebuf));

                // Worked example: 10 staged bytes give 4 + 10 + 4 + 4 = 22 bytes, laid out as
                // header word, two length words, then data; tempLen ends at the same 22.
                tempByte = new byte[(4 + ebuf.length) + (4 + 4)];

                int tempLen = 0;

                // packet header
                System.arraycopy(Util.intTobyte(4), 0, tempByte, 0, 4);

                tempLen += 4;

                // data length (written twice) & data
                System.arraycopy(Util.intTobyte(len), 0, tempByte, tempLen, 4);

                tempLen += 4;

                System.arraycopy(Util.intTobyte(len), 0, tempByte, tempLen, 4);

                tempLen += 4;

                System.arraycopy(ebuf, 0, tempByte, tempLen, len);

                tempLen += len;

                // The whole frame is handed to the buffered stream in one call and flushed so none
                // of it stays in the buffer.
                bos.write(tempByte, 0, tempLen);

                bos.flush();

            } else {
                throw new IOException("OutputStream to Write is null");
            }
        } else {
            throw new IOException("Socket isn't initialize");
        }

        return ;
    }

    public void InitRWStream()
    throws IOException {
        // isInit is set only after all three streams exist, and ebufs is recreated so each
        // initialisation starts with an empty staging buffer.
        bos = new BufferedOutputStream(getOutputStream());
        bis = new BufferedInputStream(getInputStream());

        if (ebufs != null)
            ebufs.close();

        ebufs = new ByteArrayOutputStream();
        isInit = true;

        return ;
    }

    /**
     * Reads one frame; the size argument is not used, and the frame's own length word decides how
     * much is read. readNBytes blocks until four bytes arrive or the stream ends.
     */
    protected byte[] ReadBytes(int size)
    throws IOException, Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayOutputStream baos2;

        byte[] buf = new byte[4086];
        byte[] encData;
        byte[] buf2 = null;
        int read1;
        read1 = bis.readNBytes(buf, 0, 4);

        if (read1 >= 0) {
            logger.debug("Read Length : " + read1);
            baos.write(buf, 0, read1);
        }

        logger.debug("Read ok");

        byte[] tempEncData = baos.toByteArray();
        // A negative decoded length is rejected before any payload is read.
        int encDataLen = Util.byteToint(tempEncData);

        logger.debug("encDataLen : " + encDataLen);

        baos.close();

        if (encDataLen < 0) {
            throw new IOException("Invalid data length : " + encDataLen);
        }

        baos2 = new ByteArrayOutputStream();

        buf2 = buf;

        int read2 = 0;

        // Reads in chunks of at most buf.length bytes until the length is used up or a read
        // returns no data. Example: a length of 5000 reads up to 4086, then up to 914; with
        // encDataLen at 0 the next read asks for 0 bytes, gets 0, and the loop ends. If the stream
        // ends early, fewer bytes than announced are returned.
        while ((read2 = bis.read(buf2, 0, Math.min(buf2.length, encDataLen))) > 0 && encDataLen > 0) {
            logger.debug("Read2 Length : " + read2);
            baos2.write(buf2, 0, read2);
            encDataLen -= read2;
        }

        logger.debug("Read2 ok");

        encData = baos2.toByteArray();

        int decDataLen = encData.length;

        logger.debug("decDataLen : " + decDataLen);

        return encData;
    }

    /**
     * Reads a frame whose payload carries an integer and returns that integer; returns -1 when no
     * byte of the length prefix arrives.
     */
    public int ReadLen()
    throws IOException, Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayOutputStream baos2;

        byte[] buf = new byte[4086];
        byte[] encData;
        int read1, read2;

        read1 = bis.readNBytes(buf, 0, 4);

        if (read1 > 0) {
            logger.debug("Read Length : " + read1);
            baos.write(buf, 0, read1);

            logger.debug("Read ok :" + read1);

            byte[] tempEncData = baos.toByteArray();
            int encDataLen = Util.byteToint(tempEncData);

            logger.debug("encDataLen : " + encDataLen);

            baos.close();

            // The payload must fit the scratch buffer of buf.length bytes, so larger lengths are
            // rejected along with negative ones.
            if (encDataLen < 0 || encDataLen > buf.length) {
                throw new IOException("Invalid data length : " + encDataLen);
            }

            baos2 = new ByteArrayOutputStream();

            if ((read2 = bis.readNBytes(buf, 0, encDataLen)) >= 0) {
                logger.debug("Read2 Length : " + read2);
                baos2.write(buf, 0, read2);
            }

            logger.debug("Read2 ok : " + read2);

            encData = baos2.toByteArray();

            // The payload bytes themselves are decoded into the returned value.
            int decDataLen = Util.byteToint(encData);

            logger.debug("dataLen : " + decDataLen);

            return decDataLen;
        } else {
            logger.debug("Read Fail : " + read1);
            return -1;
        }
    }

    /**
     * Collects whole frames through ReadBytes until at least nbytes have arrived; a frame is never
     * split, so with nbytes 10 and two 6-byte frames the result holds 12 bytes.
     */
    public byte[] ReadNBytes(int nbytes)
    throws IOException, Exception {
        int size;
        byte[] readb;
        ByteArrayOutputStream output;

        size = 0;
        output = new ByteArrayOutputStream();

        int d_size = nbytes;

        while (d_size > 0) {
            readb = ReadBytes(d_size);
            size = readb.length;
            d_size -= size;
            output.write(readb);
        }

        return output.toByteArray();
    }

    /**
     * Write methods only stage data in ebufs; nothing reaches the socket until FlushWriteStream.
     */
    public void WriteByte(int v)
    throws IOException, Exception {
        if (isInit) {
            if (bos != null)
                ebufs.write(v);
            else
                throw new IOException("DataOutputStream is null");
        } else {
            throw new IOException("Socket isn't initialize");
        }

        return;
    }

    public void WriteBytes(byte[] v)
    throws IOException, Exception {
        if (isInit) {
            if (ebufs != null)
                ebufs.write(v);
            else
                throw new IOException("OutputStream to Write is null");
        } else {
            throw new IOException("Socket isn't initialize");
        }

        return;
    }

    public void WriteInt(int v)
    throws IOException, Exception {
        if (isInit) {
            if (bos != null)
                ebufs.write(Util.intTobyte(v));
            else
                throw new IOException("DataOutputStream is null");
        } else {
            throw new IOException("Socket isn't initialize");
        }

        return;
    }

    public void WriteString(String s)
    throws IOException, Exception {
        if (isInit) {
            if (ebufs != null)
                ebufs.write(s.getBytes());
            else
                throw new IOException("OutputStream to Write is null");
        } else {
            throw new IOException("Socket isn't initialize");
        }

        return ;
    }

    static {
        // Runs once when the class loads; the class object is looked up by name and used to obtain
        // the logger shared by all instances.
        if (loggerClass == null) {
            try {
                loggerClass = Class.forName("com.lordara.safedb.connect.PlainSocket");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }

        logger = LordaraLogger.getLogger(loggerClass);
    }
}
