/*
 * Performs the same request exchange as Client but leaves the socket, writer and reader open after
 * sendRequest. It stores them in fields so the caller can go on reading, for example a binary body
 * through ClientResponse.getBufferedInputStream, and must call close() afterwards. sendRequest
 * connects, writes the header and body sections each ended by SEND_END_MSG, and reads header lines
 * until that marker. It then reads a text body into the response string or leaves a binary body on
 * the stream. Nothing is closed automatically, not even when an exception is thrown.
 */
package com.lordara.safedb.core.net.client;

import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.safedb.core.net.NetConstants;
import com.lordara.safedb.core.net.stream.SafeSocketManager;
import com.lordara.safedb.core.net.stream.SafeStreamException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.log4j.Logger;

/**
 * 타 모듈에서 명령어에 따라 서버에 요청을 보낼 때 사용한다. 특정한 호스트와 포트를 지정하고 메시지를 보낸다.
 * 
 */
public class ClientStream {

    private final static Logger logger = Logger.getLogger(ClientStream.class);
    private final String serverHost;
    private final int serverPort;
    /**
     * Per-connection state shared by sendRequest and close(). A second sendRequest overwrites
     * these fields, so a later close() reaches only the newest connection.
     */
    private Socket socket = null;
    private BufferedWriter writer = null;
    private BufferedReader reader = null;

    public ClientStream(String serverHost, int serverPort) {
        this.serverHost = serverHost;
        this.serverPort = serverPort;
    }

    /*
     * socket과 writer, reader 스트림은 close() 가 호출될 때까지 열어 둔다.
     * 
     */
    public ClientResponse sendRequest(ClientRequest request, SafeSocketManager safeSocketManager) throws IOException, SafeStreamException, Exception {
        logger.debug("========== sendRequest ========== " + serverHost + ":" + serverPort);
        logger.debug("Server HOST : " + serverHost);
        logger.debug("Server PORT : " + serverPort);
        ClientResponse response = null;
        try {
            socket = new Socket();
            // Read timeout of 600000 ms (10 minutes): a read that waits longer throws
            // SocketTimeoutException, an IOException.
            socket.setSoTimeout(600000);
            SocketAddress addr = new InetSocketAddress(serverHost, serverPort);
            // Connect gives up after 10000 ms (10 s); an unresolved host makes connect throw
            // UnknownHostException.
            socket.connect(addr, 10000);
            
            // The manager is set up on the socket streams before the writer and readers are
            // created through it.
            safeSocketManager.initialize(socket.getInputStream(), socket.getOutputStream(), false);
            
            response = new ClientResponse(safeSocketManager, socket.getInputStream());
            writer = safeSocketManager.createBufferedWriter(socket.getOutputStream(), NetConstants.CHARACTER_SET);
            
            // send Header !!
            String headerString = request.generateHeaderString();
            // The header string is logged in full at debug level before sending.
            logger.debug("headerString ==>" + headerString);
            writer.write(headerString + NetConstants.NEW_LINE);
            writer.write(NetConstants.SEND_END_MSG + NetConstants.NEW_LINE);
            writer.flush();
            
            // send Body !!
            String bodyString = request.generateBodyString();
            // The body JSON is logged in full, whereas the response body read later is logged only
            // when it is shorter than 500 characters.
            logger.debug("bodyString ==>" + bodyString);
            writer.write(bodyString + NetConstants.NEW_LINE);
            writer.write(NetConstants.SEND_END_MSG + NetConstants.NEW_LINE);
            writer.flush();

            String line = null;
            // the header is read without reading ahead, so that the body stays on the socket for the response
            reader = safeSocketManager.createBufferedReader(new HeaderInputStream(socket.getInputStream()), NetConstants.CHARACTER_SET);
            // read response header
            while ((line = reader.readLine()) != null && line.length() > 0) {

                if (NetConstants.SEND_END_MSG.equals(line)) {
                    logger.debug("ClientStream HEADER END MSG !!! ");
                    break;
                } else {
                    logger.debug("ClientStream HEADER PART : [" + line + "]");
                    response.putHeaderSourceLine(line, NetConstants.HEADER_DELIMETER);
                }
            }
            logger.debug("ClientStream READ HEADER FINISH !! ");

            // read response body
            if (NetConstants.CONTENT_TYPE_TEXT.equals(response.getHeader(NetConstants.KEY_HEADER_CONTENT_TYPE))) {

                return processTextJsonResponse(request, response);
            } else if (NetConstants.CONTENT_TYPE_BINARY.equals(response.getHeader(NetConstants.KEY_HEADER_CONTENT_TYPE))) {
                
                // The binary body stays unread on the open socket for the caller to read through
                // the response.
                return processBinaryResponse(request, response);
            }
        } catch (INISAFENetException ise) {
            logger.error("================= INISAFENetException !!!================= ");
            logger.error(ise.getMessage());
            throw new SafeStreamException(ise);
        } catch (SafeStreamException sse) {
            logger.error("================= SafeStreamException !!!================= ");
            logger.error(sse.getMessage());
            throw sse;
        } catch (IOException ioe) {
            logger.error("================= IOException !!!================= ");
            logger.error(ioe.getMessage());
            throw ioe;
        } catch (Exception e) {
            logger.error("================= Exception !!!================= ");
            logger.error(e.getMessage());
            throw e;
        }

        // Reached only when ContentType was neither text nor binary.
        return response;
    }

    /**
     * Closes writer, reader and socket in that order, each in its own try so one failure does not
     * stop the rest. Calling it when sendRequest never ran does nothing, since all three fields
     * are still null.
     */
    public void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
            }
        }

        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }

        if (socket != null) {
            try {
                socket.close();
                logger.info("ClientStream Socket Normally Closed.");
            } catch (Exception e) {
            }
        }
    }

    private ClientResponse processBinaryResponse(ClientRequest request, ClientResponse response) {
        // body 처리하지 않고 결과 리턴한다.
        return response;
    }

    /**
     * Body lines are joined with no separator, so line breaks are lost. Reading stops at
     * SEND_END_MSG or end of stream. An I/O error is rethrown; any other exception is only logged,
     * and the response string then stays unset.
     */
    private ClientResponse processTextJsonResponse(ClientRequest request, ClientResponse response) throws IOException {
        BufferedReader reader = null;
        try {
            String line = null;
            // The body reader wraps the raw socket stream the response holds, not the header
            // stream kept in the reader field.
            reader = response.getBufferedReader(NetConstants.CHARACTER_SET);

            StringBuffer body = new StringBuffer();
            while ((line = reader.readLine()) != null) {

                if (NetConstants.SEND_END_MSG.equals(line)) {
                    logger.debug("ClientStream BODY END MSG !!! ");
                    break;
                } else {
                    body.append(line);
                }
            }

            String bodyString = body.toString();
            if(bodyString != null){
                // A body of 499 characters is logged in full; one of 500 or more logs only a
                // placeholder.
                if(bodyString.length() < 500){
                    logger.debug("ClientStream BODY READ : [" + bodyString + "]");
                }else{
                    logger.debug("ClientStream BODY READ : [ length over 500 ]");
                }
            }else{
                logger.debug("ClientStream BODY READ : [ null ]");
            }
            // For body lines {"a":1, and "b":2} the stored string is {"a":1,"b":2}.
            response.setResponseString(bodyString);
            logger.debug("ClientStream READ BODY FINISH !! ");
        } catch (IOException ex) {
            ex.printStackTrace();
            logger.error(ex);
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
            logger.fatal(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
            }
        }

        return response;
    }
}
