/*
 * Sends one request over a new TCP connection and reads the reply, closing everything before it
 * returns. sendRequest connects and lets the given SafeSocketManager set up the socket streams. It
 * writes the request's header line and body, each followed by SEND_END_MSG, then reads header
 * lines into a ClientResponse until that marker. The ContentType header then picks the body
 * handling: a text body is read into the response string, and a binary body is left unread. The
 * finally block closes writer, reader and socket on every path, so nothing more can be read from
 * the socket once the response is returned.
 */
package com.lordara.safedb.core.net.client;

import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.safedb.core.net.NetConstants;
import com.lordara.safedb.core.net.stream.SafeSocketManager;
import com.lordara.safedb.core.net.stream.SafeStreamException;
import com.lordara.safedb.core.utils.LogUtil;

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
public class Client {

    private final static Logger logger = Logger.getLogger(Client.class);
    private final String serverHost;
    private final int serverPort;

    public Client(String serverHost, int serverPort) {
        this.serverHost = serverHost;
        this.serverPort = serverPort;
    }

    public ClientResponse sendRequest(ClientRequest request, SafeSocketManager safeSocketManager) throws IOException, SafeStreamException, Exception {
        logger.debug("========== sendDuplex ========== " + serverHost + ":" + serverPort);
        logger.debug("Server HOST : " + serverHost);
        logger.debug("Server PORT : " + serverPort);
        ClientResponse response = null;
        Socket socket = null;

        BufferedWriter writer = null;
        BufferedReader reader = null;
        try {
            socket = new Socket();
            // Read timeout of 600000 ms (10 minutes): a readLine that gets no data for that long
            // throws SocketTimeoutException, which is an IOException.
            socket.setSoTimeout(600000);
            SocketAddress addr = new InetSocketAddress(serverHost, serverPort);
            // Connect waits at most 10000 ms (10 s). InetSocketAddress resolves the host name when
            // it is built, and an unresolved host makes connect throw UnknownHostException.
            socket.connect(addr, 10000);
            
            // The manager is set up on this socket's streams first; every writer and reader below
            // is then created through it rather than on the raw streams.
            safeSocketManager.initialize(socket.getInputStream(), socket.getOutputStream(), false);

            // The response keeps the raw input stream and the manager, so the body can later be
            // read through getBufferedReader.
            response = new ClientResponse(safeSocketManager, socket.getInputStream());
            writer = safeSocketManager.createBufferedWriter(socket.getOutputStream(), NetConstants.CHARACTER_SET);
            
            // Header section: the CommandType=value pair on one line, then SEND_END_MSG on its own
            // line to end the section. The flush sends it before the body is built.
            String headerString = request.generateHeaderString();
            writer.write(headerString + NetConstants.NEW_LINE);
            writer.write(NetConstants.SEND_END_MSG + NetConstants.NEW_LINE);
            writer.flush();

            // Body section: the parameters as one JSON line, or an empty line if building the JSON
            // failed, again ended by SEND_END_MSG.
            String bodyString = request.generateBodyString();
            writer.write(bodyString + NetConstants.NEW_LINE);
            writer.write(NetConstants.SEND_END_MSG + NetConstants.NEW_LINE);
            writer.flush();

            String line = null;
            // the header is read without reading ahead, so that the body stays on the socket for the response
            reader = safeSocketManager.createBufferedReader(new HeaderInputStream(socket.getInputStream()), NetConstants.CHARACTER_SET);
            // read response header
            while ((line = reader.readLine()) != null && line.length() > 0) {

                if (NetConstants.SEND_END_MSG.equals(line)) {
                    logger.debug("Client HEADER END MSG !!! ");
                    break;
                } else {
                    logger.debug("Client HEADER PART : [" + line + "]");
                    response.putHeaderSourceLine(line, NetConstants.HEADER_DELIMETER);
                }
            }
            logger.debug("Client READ HEADER FINISH !! ");

            // read response body
            if (NetConstants.CONTENT_TYPE_TEXT.equals(response.getHeader(NetConstants.KEY_HEADER_CONTENT_TYPE))) {

                // Returning here still runs the finally block, which closes writer, reader and
                // socket.
                return processTextJsonResponse(request, response);
            } else if (NetConstants.CONTENT_TYPE_BINARY.equals(response.getHeader(NetConstants.KEY_HEADER_CONTENT_TYPE))) {
                
                // The binary body is left on the stream, and the finally block closes the socket
                // before the caller gets the response.
                return processBinaryResponse(request, response);
            }
        }catch(INISAFENetException ise){
            logger.error("================= INISAFENetException !!!================= ");
            logger.error("[ " + ise.getMessage() + " ] ::: " + LogUtil.getStackTrace(ise));
            throw new SafeStreamException(ise);
        }catch (SafeStreamException sse) {
            logger.error("================= SafeStreamException !!!================= ");
            logger.error("[ " + sse.getMessage() + " ] ::: " + LogUtil.getStackTrace(sse));
            throw sse;
        } catch (IOException ioe) {
            logger.error("================= IOException !!!================= ");
            logger.error("[ " + ioe.getMessage() + " ] ::: " + LogUtil.getStackTrace(ioe));
            throw ioe;
        } catch (Exception e) {
            logger.error("================= Exception !!!================= ");
            logger.error("[ " + e.getMessage() + " ] ::: " + LogUtil.getStackTrace(e));
            throw e;
        } finally {

            // Each close is tried separately and its failure ignored, so one failing close does
            // not skip the ones after it.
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
                    logger.info("Client Socket Normally Closed.");
                } catch (Exception e) {
                }
            }
        }
        // Reached only when ContentType was neither text nor binary.
        return response;
    }

    private ClientResponse processBinaryResponse(ClientRequest request, ClientResponse response) {
        // body 처리하지 않고 결과 리턴한다.
        return response;
    }

    /**
     * Body lines are joined with no separator, so line breaks in the body are lost. Reading stops
     * at SEND_END_MSG or end of stream. An I/O error is rethrown; any other exception is only
     * logged, and the response string then stays unset.
     */
    private ClientResponse processTextJsonResponse(ClientRequest request, ClientResponse response) throws IOException {
        BufferedReader reader = null;
        try {
            String line = null;
            // The body reader wraps the raw socket stream held by the response, through the same
            // manager, not the header stream used above.
            reader = response.getBufferedReader(NetConstants.CHARACTER_SET);

            StringBuffer body = new StringBuffer();
            while ((line = reader.readLine()) != null) {

                if (NetConstants.SEND_END_MSG.equals(line)) {
                    logger.debug("Client BODY END MSG !!! ");
                    break;
                } else {
                    // For body lines {"a":1, and "b":2} the response string becomes {"a":1,"b":2}.
                    body.append(line);
                }
            }

            String bodyString = body.toString();
            response.setResponseString(bodyString);
            logger.debug("Client READ BODY FINISH !! ");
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
