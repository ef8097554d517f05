/*
 * Streams a file to the client as a binary response. service asks the subclass for the file via
 * getFile, writes key=value header lines naming the file and its length, adds a blank separator
 * line, then copies the file's bytes through doService. Header and body share the same
 * ServerResponse, so the header is flushed before any body byte is written. If doService fails
 * with ServerServiceException, an error JSON fragment is printed after whatever was already sent;
 * any other exception is logged and rethrown wrapped.
 */
package com.lordara.safedb.core.net.server.requestprocess;

import com.lordara.safedb.core.net.server.ServerRequest;
import com.lordara.safedb.core.net.server.ServerResponse;
import com.lordara.safedb.core.net.server.ServerServiceException;
import com.lordara.safedb.core.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * 파일 다운로드 같은 바이너리 타입의 데이터를 처리하는 프로세서의 abstract 객체
 */
abstract public class ABSBinaryRequestProcessor extends IFRequestProcessor {

    private static final Logger logger = Logger.getLogger(ABSBinaryRequestProcessor.class);

    public void service(ServerRequest req, ServerResponse res) throws ServerServiceException {
        File targetFile;
        try {
            targetFile = getFile(req, res);
            // When getFile returns null, both header and body are skipped and the response only
            // gets a flush.
            if (targetFile != null) {
                writeHeader(res, targetFile);
                res.println();
                res.flush();

                try {
                    doService(req, res, targetFile);
                } catch (ServerServiceException sse) {
                    // JSONObject.quote escapes the message and wraps it in double quotes, giving a
                    // line like {error:"..."}. It may follow part of the body if the copy stopped
                    // midway.
                    res.println("{error:" + JSONObject.quote(sse.getMessage()) + "}");
                }

            } else {
                logger.info("File is not exists.");
            }
            res.flush();
        } catch (Exception e) {
            logger.error(LogUtil.printLog(e));
            // Any exception from getFile or writeHeader ends up here and is rethrown wrapped in a
            // new ServerServiceException.
            throw new ServerServiceException(e);
        }

    }

    /**
     * 전송할 파일을 구한다.
     *
     * @param req
     * @param res
     * @return
     * @throws Exception
     */
    abstract public File getFile(ServerRequest req, ServerResponse res) throws Exception;

    /**
     * Http Header.
     *
     * @param res
     * @param aFile
     * @throws IOException
     */
    public void writeHeader(ServerResponse res, File aFile) throws IOException {
        res.println("ContentType=binary");
        res.println("FileName=" + aFile.getName());
        // File.length() returns 0 for a file that does not exist rather than throwing.
        res.println("FileSize=" + aFile.length());
    }

    /**
     * Body.
     *
     * @param req
     * @param res
     * @param targetFile
     * @throws ServerServiceException
     */
    public void doService(ServerRequest req, ServerResponse res, File targetFile) throws ServerServiceException {
        BufferedInputStream in = null;
        try {
            logger.debug("targetFile ==>" + targetFile);
            int tot_size = 0;
            in = new BufferedInputStream(new FileInputStream(targetFile));
            BufferedOutputStream out = res.getBufferedOutputStream();

            int buff_size = 1024;
            byte[] buff = new byte[buff_size];

            // Copies in 1024-byte chunks. read returns -1 at end of file and may return fewer
            // bytes than asked, so only size bytes are written each pass. tot_size only feeds the
            // debug log: a 2500-byte file gives reads of 1024, 1024 and 452, for a total of 2500.
            int size = in.read(buff, 0, buff_size);
            logger.debug("in.read(buff, 0, buff_size) : size ==>" + size);
            if (size != -1)
                tot_size += size;

            while (size != -1) {
                out.write(buff, 0, size);
                size = in.read(buff, 0, buff_size);

                logger.debug("in.read(buff, 0, buff_size) : size ==>" + size);
                if (size != -1)
                    tot_size += size;
            }

            logger.debug("Send File ==>" + out.toString());
            logger.debug("Send File Total Byte[] length() ==>" + tot_size);

            out.flush();

        } catch (ServerServiceException sse) {
            System.out.println("doService >>>> " + sse.getMessage());
            logger.error(LogUtil.printLog(sse));
            throw sse;
        } catch (Exception e) {
            logger.error(LogUtil.printLog(e));
            throw new ServerServiceException(e);
        } finally {
            // Only the file input stream is closed here, on every path; the response's output
            // stream is not closed by this method.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    logger.error(LogUtil.printLog(ioe));
                }
            }
        }
    }

}
