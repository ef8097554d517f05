/*
 * Sends login and encrypt/decrypt requests to a key daemon, opening a new socket for each call and
 * writing each field as an int length followed by its bytes. login picks a ConnectInfo from the
 * scm pool, starting at an index taken from the thread hash modulo delimNum, and moves to the next
 * entry whenever socket creation fails, up to getConnectCount attempts. On success it keeps the
 * parsed authority map and the response nonce on the instance. encDecrypt reuses the stored
 * connInfo, or picks one by thread hash without retrying, and sends a batch of access/cryptic
 * pairs whose reply goes to crypticParse. Both methods close the socket in finally and wrap
 * failures in SafeDBException.
 */
package com.lordara.safedb.connect;

import com.lordara.core.util.Base64Util;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.safedb.ConnectInfo;
import com.lordara.safedb.CrypticInfo;
import com.lordara.safedb.SafeDBAccess;
import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.logger.SafeDBLogger;
import com.lordara.safedb.util.Util;

import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;

public class SafeDBBasicConnector extends SafeDBConnectorIF {

    /**
     * Authenticates id/password/token against a daemon and returns the authority map the daemon
     * sent back. The inherited className and classFilePath are set from classObject first, because
     * they are sent as the last two request fields.
     */
    public HashMap login(Object classObject, String id, String password, String token) throws SafeDBException {
        // Only the debug output uses this sum; the request frame carries no overall length.
        int total_len = 0;
        // Command byte 1 is written first so the daemon can tell this is a login request.
        byte cmd = 1;
        // Fixed account string, sent as the fourth length-prefixed field.
        String account = "LORDARA";
        SafeDBSocketAC socket = null;
        this.className = getClassName(classObject);
        this.classFilePath = getClassFilePath(classObject);

        // The null check has to come before any getBytes call below, since each of these three
        // values is measured by its byte length.
        if ((id == null) || (password == null) || (token == null)) {
            SafeDBLogger.Error(new StringBuffer("[LOGIN][REQT|NULL||")
                    .append(SafeDBLogger.hostip).append(":$:$").append(id).append(":$::::$$:]").toString());
            throw new SafeDBConnectException("Check id or password or token");
        }
        // Each of the six fields costs a length prefix plus its byte count in the default charset.
        // Example, if cmdSize is 1 and lengthSize is 4: id "abc" (3), password "pw" (2), token "t"
        // (1), account (7), className "A" (1), path "p" (1) gives 1 + 6*4 + 15 = 40.
        total_len = (cmdSize + lengthSize + id.getBytes().length + lengthSize + password.getBytes().length
                + lengthSize + token.getBytes().length + lengthSize + account.getBytes().length + lengthSize
                + className.getBytes().length + lengthSize + classFilePath.getBytes().length);
        // The password and token are printed only as "****" with their byte lengths; the other
        // fields are printed in full.
        if (scm.isDoDebug()) {
            logger.debug("");
            logger.debug("****** LOGIN REQ INFORMATION(START) *****");
            logger.debug(new StringBuffer("REQ TOTAL_LEN : ")
                    .append(total_len).append(" bytes").toString());
            logger.debug(new StringBuffer("SafeID : ")
                    .append(id).append("(").append(id.getBytes().length)
                        .append(" bytes").append(")").toString());
            logger.debug(new StringBuffer("PASSWORD : ")
                    .append("****").append("(").append(password.getBytes().length)
                        .append(" bytes").append(")").toString());
            logger.debug(new StringBuffer("TOKEN : ")
                    .append("****").append("(").append(token.getBytes().length)
                        .append(" bytes").append(")").toString());
            logger.debug(new StringBuffer("ACCOUNT : ")
                    .append(account).append("(")
                        .append(account.getBytes().length).append(" bytes").append(")")
                            .toString());
            logger.debug(new StringBuffer("className : ")
                    .append(className).append("(").append(className.getBytes().length)
                        .append(" bytes").append(")").toString());
            logger.debug(new StringBuffer( "classFilePath : ")
                    .append(classFilePath).append("(").append(classFilePath.getBytes().length)
                        .append(" bytes").append(")").toString());
            logger.debug("****** LOGIN REQ INFORMATION(END) *****");
            logger.debug("");
        }

        try {

            //예외처리를 위한 count
            int cnt = 0;
            int tempRanNum = 0;
            int ranNum = 0;
            int index = 0;

            // connInfo is null on the first call for this instance, and after any failed socket
            // creation. The start index is |hash % delimNum|, because Java's remainder keeps the
            // sign of the dividend. Example: hash -7 and delimNum 3 give -1, which becomes index
            // 1.
            if(this.connInfo == null){
                //최초 시작시 hash 값을 이용하여 connInfo pool을 지정
                tempRanNum = Thread.currentThread().hashCode() % delimNum;
                if(tempRanNum < 0){
                    ranNum = Math.abs(tempRanNum);
                }else{
                    ranNum = tempRanNum;
                }
                index = ranNum;
                logger.debug(new StringBuffer("ranNum:").append(ranNum).toString());
            }

            // Each pass tries one pool entry, and the pass that succeeds leaves through the break
            // below.
            while(true){
                //initialize 속성값을 이용
                //thread 최초 시작시 connInfo 가 null이면 port 분산을 위해 random 값을 부여
                //connection 실패시 connInfo가 null로 초기화 하고, index를 증가시켜 새로운 connInfo 획득
                if(connInfo == null){
                    //connInfo pool index가 connect cnt와 같아졌을때 처음으로 reset (connection 실패시 마다 index가 1씩 증가하므로 발생))
                    if(cnt < this.scm.getConnectCount() && index == this.scm.getConnectCount()){
                        index = 0;
                    }
                    ConnectInfo tempConnInfo = (ConnectInfo)this.scm.getConnectInfoPool().get(index);
                    this.connInfo = tempConnInfo;
                }

                //loop 중 cnt값이 connect count와 같아 졌을때 실패로 보고 예외 발생
                if(cnt == this.scm.getConnectCount()){
                	logger.debug(new StringBuffer("cnt is ").append(cnt).toString());
                	throw new SafeDBConnectException("There is not keydaemon to connect. Check keydaemon's information");
                }

                try{
                    logger.debug(new StringBuffer("/cnt:").append(cnt)
                            .append("/DaemonIP:").append(this.connInfo.getDaemon_ip())
                                .append("/Port:").append(this.connInfo.getDaemon_port()).toString());
                    // Socket type 0 builds the socket from the configured CNF path, and type 1
                    // builds a plain socket. Any other value leaves socket null.
                    if (scm.getSockettype() == 0) {
                        socket = new INISAFENetSocket(scm.getINISAFENetCNFPath(),
                                connInfo.getDaemon_ip(), connInfo.getDaemon_port());
                    } else if (scm.getSockettype() == 1) {
                        socket = new PlainSocket(connInfo.getDaemon_ip(), connInfo.getDaemon_port());
                    }
                }catch(Exception e){
                    //connection 생성 실패시 하기처럼 처리
                    cnt++;
                    index++;
                    this.connInfo = null;
                    continue;
                }

                // connInfo stays set on success, so later calls on this instance skip pool
                // selection.
                break;
            }

            // The read timeout comes from the chosen ConnectInfo. Linger is switched on with a
            // zero-second time.
            socket.setSoTimeout(this.connInfo.getTimeOut());
            socket.setSoLinger(true, 0);
            if(socket != null) {
                socket.InitRWStream();
            }
            
            // Handshake failures become SafeDBConnectException, and the message tells the library
            // exception apart from any other exception.
            try{
                socket.startHandshake();
            }catch(INISAFENetException e){
                throw new SafeDBConnectException("INISAFENET Handshake FAIL", e);
            }catch(Exception e){
                throw new SafeDBConnectException("Handshake FAIL", e);
            }

            // Request order is the command byte, then id, password, token, account, className and
            // classFilePath, each as an int length and then its string. The daemon reads the
            // fields in this fixed order.
            socket.WriteByte(cmd);
            socket.WriteInt(id.getBytes().length);
            socket.WriteString(id);

            socket.WriteInt(password.getBytes().length);
            socket.WriteString(password);

            socket.WriteInt(token.getBytes().length);
            socket.WriteString(token);

            socket.WriteInt(account.getBytes().length);
            socket.WriteString(account);

            socket.WriteInt(className.getBytes().length);
            socket.WriteString(className);

            socket.WriteInt(classFilePath.getBytes().length);
            socket.WriteString(classFilePath);

            // The buffered request is flushed before the read, so the daemon receives the whole
            // frame before the reply is awaited.
            socket.FlushWriteStream();

            byte[] tempBody = null;
            byte[] tempRevCmd = null;
            byte[] total = null;

            //read total length
            int totalLen = socket.ReadLen();
            logger.debug(new StringBuffer("Read Total Len : ").append(totalLen).toString());

            total = socket.ReadNBytes(totalLen);
            tempBody = new byte[totalLen];
            System.arraycopy(total, 0, tempBody, 0, totalLen);

            tempRevCmd = new byte[cmdSize];
            System.arraycopy(tempBody, 0, tempRevCmd, 0, 1);

            // parse reads the body from offset 1 and is told the response command. It returns
            // ErrorInfo for a rejected login and a HashMap for an accepted one.
            Object result  = parse(tempBody, 1, tempRevCmd[0]);

            if(result instanceof ErrorInfo) {
                // authorityInfos is cleared before throwing, so a failed login leaves no earlier
                // authority map on this instance.
                this.authorityInfos = null;
                logger.info(new StringBuffer("[").append(id).append("]")
                        .append(" login failure.").toString());
                SafeDBLogger.Notice(new StringBuffer("[LOGIN][REQT|FAIL||")
                    .append(SafeDBLogger.hostip).append(":$")
                        .append(this.connInfo.getDaemon_ip()).append(":")
                            .append(this.connInfo.getDaemon_port()).append("$").append(id)
                                .append(":$::::$$:]").toString());
                throw new SafeDBConnectException(new StringBuffer("LOGIN FAIL with (")
                        .append(id).append(")").toString());
            }

            if(result instanceof HashMap){
                logger.debug(new StringBuffer("login totallen:").append(totalLen).toString());
                // The nonce is the body from offset 5 to its end, skipping the command byte and a
                // 4-byte length. Example: totalLen 37 gives a 32-byte nonce copied from bytes 5 to
                // 36.
                int noncelen = totalLen - 5;
                this.nonce = new byte[noncelen];
                //login cmd + totallen(4)
                System.arraycopy(tempBody, 5, this.nonce, 0, noncelen);

                this.authorityInfos = (HashMap) result;

                logger.info(new StringBuffer("[").append(Thread.currentThread().getName()).append(id).append("]")
                        .append(" login success.").toString());
                SafeDBLogger.Notice(new StringBuffer("[LOGIN][REQT|SUCC||")
                        .append(SafeDBLogger.hostip).append(":$")
                            .append(this.connInfo.getDaemon_ip()).append(":")
                                .append(this.connInfo.getDaemon_port()).append("$")
                                    .append(id).append(":$::::$$:]").toString());
            }
        } catch (SafeDBConnectException e) {
            // Every failure, a SafeDBConnectException included, reaches the caller as
            // SafeDBException with the same message and the cause attached.
            throw new SafeDBException("SafeDB LOGIN FAIL", e);
        } catch (SocketException e) {
            throw new SafeDBException("SafeDB LOGIN FAIL", e);
        } catch (IOException e) {
            throw new SafeDBException("SafeDB LOGIN FAIL", e);
        } catch (INISAFENetException e){
            throw new SafeDBException("SafeDB LOGIN FAIL", e);
        } catch (Exception e) {
            throw new SafeDBException("SafeDB LOGIN FAIL", e);
        } finally {
            // The socket is closed whatever the outcome. An IOException from closing is thrown in
            // place of any exception already in flight.
            if(socket != null) {
                try {
                    socket.CloseRWStream();
                    socket.close();
                } catch (IOException e) {
                    throw new SafeDBException("SafeDB LOGIN FAIL - LOGIN_FINAL_SOCKET", e);
                }
            }
        }
        // When parse returns neither ErrorInfo nor a HashMap, the value from an earlier call on
        // this instance is returned unchanged.
        return this.authorityInfos;
    }

    /**
     * Sends one batch request and returns the parsed results. reqType is written as the command
     * byte, and value 6 is logged as ENCRYPT while every other value is logged as DECRYPT.
     * safeDBAccesses and cryptInfos are parallel arrays: element i of each makes up request item
     * i.
     */
    public CrypticInfo[] encDecrypt(SafeDBAccess[] safeDBAccesses, CrypticInfo[] cryptInfos, int reqType) throws SafeDBException {
        CrypticInfo[] resultCrypticInfo = null;
        SafeDBAccess[] requestSafeDBAccess = safeDBAccesses;

        int total_len = 0;
        int num = 0;
        byte cmd = (byte)reqType;

        int totalCrypticLength = 0;
        int totalSafeDBAccessLength = 0;

        SafeDBSocketAC socket = null;

        num = cryptInfos.length;
        if(reqType == 6){	
        	SafeDBLogger.Notice(new StringBuffer("[ENCRYPT][REQT|INFO||")
        		.append(SafeDBLogger.hostip).append(":$:$:$::::$$").append(num).append(":]").toString());
        }else{
        	SafeDBLogger.Notice(new StringBuffer("[DECRYPT][REQT|INFO||")
        		.append(SafeDBLogger.hostip).append(":$:$:$::::$$").append(num).append(":]").toString());
        }

        // The arrays must be the same length, because both are indexed by the same i in every loop
        // below.
        if(requestSafeDBAccess.length != cryptInfos.length){
            throw new SafeDBException("Check SafeDBAccess's length or CrypticInfo's length");
        }

        // A null access element rejects the whole batch before any connection is opened. The
        // summed lengths feed only the debug total.
        for(int i = 0; i < cryptInfos.length; i++){
            totalCrypticLength += cryptInfos[i].getTotalLength();
            if(requestSafeDBAccess[i] == null){
                throw new SafeDBException("There is not SafeDBAccess is logined");
            }
            totalSafeDBAccessLength += requestSafeDBAccess[i].getTotalLength();
        }

        // total_len is used only in the debug output below; the frame sends num rather than a byte
        // total.
        total_len = cmdSize + 4 + totalSafeDBAccessLength + totalCrypticLength;

        if(scm.isDoDebug()) {
            logger.debug("");
            logger.debug("========== [SafeDBBasicConnector.encDecrypt] START DEBUG ==========");
            logger.debug(new StringBuffer("TOTAL_LEN : ")
                    .append(total_len).append(" bytes").toString());
            logger.debug(new StringBuffer("COMMAND : ")
                    .append(cmd).toString());
            logger.debug(new StringBuffer("NUM : ")
                    .append(num).toString());
            for(int i = 0; i < cryptInfos.length; i++) {
                logger.debug(new StringBuffer("ID : ")
                        .append(requestSafeDBAccess[i].getId())
                            .append("(").append(requestSafeDBAccess[i].getId().getBytes().length)
                                .append(")").toString());
                // The nonce is logged in Base64, and an encoding IOException only skips that log
                // line.
                try {
                    logger.debug(new StringBuffer("NONCE : ")
                            .append(new String(Base64Util.encode(requestSafeDBAccess[i].getNonce())))
                                .append("(").append(requestSafeDBAccess[i].getNonce().length)
                                    .append(")").toString());
                } catch (IOException e) {
                }

                logger.debug(new StringBuffer("DBMS_IP : ")
                        .append(requestSafeDBAccess[i].getDbms_ip()).append("(")
                            .append(requestSafeDBAccess[i].getDbms_ip().getBytes().length)
                                .append(")").toString());
                logger.debug(new StringBuffer("DBMS_PORT : ")
                        .append(requestSafeDBAccess[i].getDbms_port()).toString());
                logger.debug(new StringBuffer("DBMS_SID : ")
                        .append(requestSafeDBAccess[i].getDbms_sid()).append("(")
                            .append(requestSafeDBAccess[i].getDbms_sid().getBytes().length)
                                 .append(")").toString());
                logger.debug(new StringBuffer("TABLE[ ").append(i)
                        .append("] : ").append(cryptInfos[i].getTable()).append("(")
                            .append(cryptInfos[i].getTable().getBytes().length)
                                .append(")").toString());
                logger.debug(new StringBuffer("COLUMN[ ").append(i)
                        .append("] : ").append(cryptInfos[i].getColumn()).append("(")
                            .append(cryptInfos[i].getColumn().getBytes().length)
                                .append(")").toString());

                // The data is logged only as "****" plus its length, and any exception while
                // reading it is ignored.
                try {
                    logger.info(new StringBuffer("DATA[ ").append(i)
                            .append("] : ").append("****").append("(")
                                .append(cryptInfos[i].getData().length).append(")").toString());
                    logger.debug(new StringBuffer("SEND DATA[ ").append(i)
                            .append("] : ").append("****").append("(")
                                .append(cryptInfos[i].getData().length).append(")").toString());
                } catch (Exception e) {
                }

                logger.debug("========== [SafeDBBasicConnector.encDecrypt] END DEBUG ==========");
                logger.debug("");
            }
        }

        try {

            //초기화가 안되어 있을시
            if(this.connInfo == null){
                //최초 시작시 hash 값을 이용하여 connInfo pool을 지정
                int tempRanNum = Thread.currentThread().hashCode() % delimNum;
                int ranNum = 0;
                if(tempRanNum < 0){
                    ranNum = Math.abs(tempRanNum);
                }else{
                    ranNum = tempRanNum;
                }
                ConnectInfo tempConnInfo = (ConnectInfo)this.scm.getConnectInfoPool().get(ranNum);
                this.connInfo = tempConnInfo;
            }

            // The socket types are the same as in login: 0 uses the configured CNF path, 1 is a
            // plain socket.
            if (scm.getSockettype() == 0) {
                socket = new INISAFENetSocket(scm.getINISAFENetCNFPath(),
                        connInfo.getDaemon_ip(), connInfo.getDaemon_port());
            } else if (scm.getSockettype() == 1) {
                socket = new PlainSocket(connInfo.getDaemon_ip(), connInfo.getDaemon_port());
            }

            socket.setSoTimeout(this.connInfo.getTimeOut());
            socket.setSoLinger(true, 0);
            if(socket != null) {
                socket.InitRWStream();
            }
            
            try{
                socket.startHandshake();
            }catch(INISAFENetException e){
                throw new SafeDBConnectException("INISAFENET Handshake FAIL", e);
            }catch(Exception e){
                throw new SafeDBConnectException("Handshake FAIL", e);
            }

            // The header is the command byte and the item count. Each item follows as id, nonce,
            // DBMS ip, port, sid, table, column and data, every one with an int length first.
            socket.WriteByte(cmd);
            socket.WriteInt(num);

            for(int i = 0; i < cryptInfos.length; i++){
                try {

                    SafeDBLogger.Debug(new StringBuffer("").append(reqType).toString());	

                    socket.WriteInt(requestSafeDBAccess[i].getId().getBytes().length);
                    socket.WriteString(requestSafeDBAccess[i].getId());

                    socket.WriteInt(requestSafeDBAccess[i].getNonce().length);
                    socket.WriteBytes(requestSafeDBAccess[i].getNonce());

                    socket.WriteInt(requestSafeDBAccess[i].getDbms_ip().getBytes().length);
                    socket.WriteString(requestSafeDBAccess[i].getDbms_ip());

                    // The port is an int, so lengthSize is sent as its length and the value
                    // follows.
                    socket.WriteInt(lengthSize);  //length of DBMS PORT
                    socket.WriteInt(requestSafeDBAccess[i].getDbms_port());

                    socket.WriteInt(requestSafeDBAccess[i].getDbms_sid().getBytes().length);
                    socket.WriteString(requestSafeDBAccess[i].getDbms_sid());

                    socket.WriteInt(cryptInfos[i].getTable().getBytes().length);
                    socket.WriteString(cryptInfos[i].getTable());

                    socket.WriteInt(cryptInfos[i].getColumn().getBytes().length);
                    socket.WriteString(cryptInfos[i].getColumn());

                    socket.WriteInt(cryptInfos[i].getData().length);
                    socket.WriteBytes(cryptInfos[i].getData());

                    if(reqType == 6){
		                SafeDBLogger.Notice(new StringBuffer("[ENCRYPT][REQT|DODO||")
		                		.append(SafeDBLogger.hostip).append(":$")
		                		.append(this.connInfo.getDaemon_ip()).append(":")
		                		.append(this.connInfo.getDaemon_port()).append("$")
		                		.append(requestSafeDBAccess[i].getId()).append(":$")
		                		.append(requestSafeDBAccess[i].getDbms_ip()).append(":")
		                		.append(requestSafeDBAccess[i].getDbms_port()).append(":")
		                		.append(requestSafeDBAccess[i].getDbms_sid()).append(":")
		                		.append(cryptInfos[i].getTable()).append(":")
		                		.append(cryptInfos[i].getColumn()).append("$$:]").toString());
                    }else{
		                SafeDBLogger.Notice(new StringBuffer("[DECRYPT][REQT|DODO||")
		                		.append(SafeDBLogger.hostip).append(":$")
		                		.append(this.connInfo.getDaemon_ip()).append(":")
		                		.append(this.connInfo.getDaemon_port()).append("$")
		                		.append(requestSafeDBAccess[i].getId()).append(":$")
		                		.append(requestSafeDBAccess[i].getDbms_ip()).append(":")
		                		.append(requestSafeDBAccess[i].getDbms_port()).append(":")
		                		.append(requestSafeDBAccess[i].getDbms_sid()).append(":")
		                		.append(cryptInfos[i].getTable()).append(":")
		                		.append(cryptInfos[i].getColumn()).append("$$:]").toString());
                    }

                }catch(Exception e){
                    // A write failure logs the item's identifying fields with the exception
                    // message, then aborts the whole batch.
                    if(reqType == 6){
		                SafeDBLogger.Error(new StringBuffer("[ENCRYPT][REQT|ERRR||")
                    		.append(SafeDBLogger.hostip).append(":$")
                    		.append(this.connInfo.getDaemon_ip()).append(":")
                    		.append(this.connInfo.getDaemon_port()).append("$")
                    		.append(requestSafeDBAccess[i].getId()).append(":$")
                    		.append(requestSafeDBAccess[i].getDbms_ip()).append(":")
                    		.append(requestSafeDBAccess[i].getDbms_port()).append(":")
                    		.append(requestSafeDBAccess[i].getDbms_sid()).append(":")
                    		.append(cryptInfos[i].getTable()).append(":")
                    		.append(cryptInfos[i].getColumn()).append("$")
                    		.append(e.getMessage()).append("$:]").toString());
                    }else{
		                SafeDBLogger.Error(new StringBuffer("[DECRYPT][REQT|ERRR||")
		                		.append(SafeDBLogger.hostip).append(":$")
		                		.append(this.connInfo.getDaemon_ip()).append(":")
		                		.append(this.connInfo.getDaemon_port()).append("$")
		                		.append(requestSafeDBAccess[i].getId()).append(":$")
		                		.append(requestSafeDBAccess[i].getDbms_ip()).append(":")
		                		.append(requestSafeDBAccess[i].getDbms_port()).append(":")
		                		.append(requestSafeDBAccess[i].getDbms_sid()).append(":")
		                		.append(cryptInfos[i].getTable()).append(":")
		                		.append(cryptInfos[i].getColumn()).append("$")
		                		.append(e.getMessage()).append("$:]").toString());
                    }
                    throw new SafeDBException("Encrypt/Decrypt Fail.", e);
                }
            }
            socket.FlushWriteStream();

            byte[] tempBody = null;
            int intTotalLength = 0;

            //read total length
            intTotalLength = socket.ReadLen();
            logger.debug(new StringBuffer("Read Total Len : ").append(intTotalLength).toString());

            tempBody = socket.ReadNBytes(intTotalLength);

            byte[] tempRevCmd = new byte[1];
            System.arraycopy(tempBody, 0, tempRevCmd, 0, 1);

            byte[] tempData = null;
            byte[] tempRevDataCnt = null;
            int revDataCnt = 0;
            // Only a non-zero response command carries a 4-byte item count at offsets 1 to 4.
            // Otherwise revDataCnt stays 0.
            if(tempRevCmd[0] != 0) {
                tempRevDataCnt = new byte[4];
                System.arraycopy(tempBody, 1, tempRevDataCnt, 0, 4);
                revDataCnt = Util.byteToint(tempRevDataCnt);
                tempRevDataCnt = null;
            }

            if(tempRevCmd[0] != 0){
                // The daemon must answer every request item, or the batch fails.
                if(revDataCnt != cryptInfos.length){
                    logger.error(new StringBuffer("Recevied Response Count : ")
                            .append(revDataCnt).append(" | Request Data Count : ")
                                .append(cryptInfos.length).toString());

                    if(reqType == 6){
	                    SafeDBLogger.Error(new StringBuffer("[ENCRYPT][REQT|ERRR||")
	                    		.append(SafeDBLogger.hostip).append(":$")
	                    		.append(this.connInfo.getDaemon_ip()).append(":")
	                    		.append(this.connInfo.getDaemon_port()).append("$:$::::$REQT is not equal RSPS$:]").toString());
                    }else{
	                    SafeDBLogger.Error(new StringBuffer("[DECRYPT][REQT|ERRR||")
	                    		.append(SafeDBLogger.hostip).append(":$")
	                    		.append(this.connInfo.getDaemon_ip()).append(":")
	                    		.append(this.connInfo.getDaemon_port()).append("$:$::::$REQT is not equal RSPS$:]").toString());
                    }
                    throw new SafeDBException("Encrypt/Decrypt Fail. Request data count is not equal to response data count");
                }
            }

            // The payload starts after the count when one was read, and straight after the command
            // byte otherwise. Example: length 105 with count 2 gives 100 bytes from offset 5. A
            // zero command gives 104 bytes from offset 1.
            if(revDataCnt != 0){
                tempData = new byte[intTotalLength - 5];
                System.arraycopy(tempBody, 5 , tempData, 0, intTotalLength - 5);
            }else{
                tempData = new byte[intTotalLength - 1];
                System.arraycopy(tempBody, 1 , tempData, 0, intTotalLength - 1);
            }
            tempBody = null; // 값 쓴후 초기화
            // crypticParse gets the payload, the request type, the original items and the response
            // command.
            resultCrypticInfo = crypticParse(tempData, reqType, cryptInfos, tempRevCmd[0]);
            // Items with null data are logged as FAIL and the rest as SUCC. Either way the full
            // array is returned, so callers must check each getData for null.
            for(int i = 0; i < resultCrypticInfo.length; i++) {
                if(resultCrypticInfo[i].getData() == null){
                    if(reqType == 6){
		                SafeDBLogger.Notice(new StringBuffer("[ENCRYPT][REQT|FAIL||")
		                		.append(SafeDBLogger.hostip).append(":$")
		                		.append(this.connInfo.getDaemon_ip()).append(":")
		                		.append(this.connInfo.getDaemon_port()).append("$:$::::$RESULT is NULL$")
		                		.append(num).append(":").append(i).append("]").toString());
                    }else{
		                SafeDBLogger.Notice(new StringBuffer("[DECRYPT][REQT|FAIL||")
		                		.append(SafeDBLogger.hostip).append(":$")
		                		.append(this.connInfo.getDaemon_ip()).append(":")
		                		.append(this.connInfo.getDaemon_port()).append("$:$::::$RESULT is NULL$")
		                		.append(num).append(":").append(i).append("]").toString());
                    }
                }else{
                    if(reqType == 6){
	                    SafeDBLogger.Notice(new StringBuffer("[ENCRYPT][REQT|SUCC||")
	                    		.append(SafeDBLogger.hostip).append(":$")
	                    		.append(this.connInfo.getDaemon_ip()).append(":")
	                    		.append(this.connInfo.getDaemon_port()).append("$:$::::$$")
	                    		.append(num).append(":").append(i).append("]").toString());
                    }else{
	                    SafeDBLogger.Notice(new StringBuffer("[DECRYPT][REQT|SUCC||")
	                    		.append(SafeDBLogger.hostip).append(":$")
	                    		.append(this.connInfo.getDaemon_ip()).append(":")
	                    		.append(this.connInfo.getDaemon_port()).append("$:$::::$$")
	                    		.append(num).append(":").append(i).append("]").toString());
                    }
                }
            }
        }catch (SocketException e) {
            throw new SafeDBException("Encrypt/Decrypt Fail.", e);
        }catch (IOException e) {
            // An IOException is logged with the daemon address and message before it is wrapped.
            if(reqType == 6){
	            SafeDBLogger.Error(new StringBuffer("[ENCRYPT][REQT|ERRR||")
	            		.append(SafeDBLogger.hostip).append(":$")
	            		.append(this.connInfo.getDaemon_ip()).append(":")
	            		.append(this.connInfo.getDaemon_port()).append("$:$::::$")
	            		.append(e.getMessage()).append("$:]").toString());
            }else{
	            SafeDBLogger.Error(new StringBuffer("[DECRYPT][REQT|ERRR||")
	            		.append(SafeDBLogger.hostip).append(":$")
	            		.append(this.connInfo.getDaemon_ip()).append(":")
	            		.append(this.connInfo.getDaemon_port()).append("$:$::::$")
	            		.append(e.getMessage()).append("$:]").toString());
            }
            throw new SafeDBException("Encrypt/Decrypt Fail.", e);
        }catch (INISAFENetException e){
            throw new SafeDBException("SafeDB LOGIN FAIL", e);
        }catch (Exception e){
            throw new SafeDBException("SafeDB LOGIN FAIL", e);
        }finally{
            // Any exception while closing is swallowed, including the case where no socket was
            // created.
            try {
                socket.CloseRWStream();
                socket.close();
            } catch (Exception e) { }
        }
        return resultCrypticInfo;
    }
}
