/*
 * Answers text requests by dispatching to a public method of the subclass, chosen by the "method"
 * request parameter. service writes a "ContentType=text" header and a blank line. doService then
 * records the session manager id and name from request parameters, runs the preProcess hook, and
 * invokes the chosen method reflectively with the request and response. Without a "method"
 * parameter, execute runs. A ServerServiceException from these steps becomes a JSON object with an
 * errorMessage key, while an IOException on the response is rethrown wrapped.
 */
package com.lordara.safedb.core.net.server.requestprocess;

import org.json.JSONException;
import com.lordara.safedb.core.net.server.ServerRequest;
import com.lordara.safedb.core.net.server.ServerResponse;
import com.lordara.safedb.core.net.server.ServerServiceException;
import com.lordara.safedb.core.utils.JsonBuilder;
import com.lordara.safedb.core.utils.StringUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 텍스트 타입데이터를 처리하는 프로세서의 abstract 객체
 * <p>
 * 텍스트타입의 request에 대한 response를 작성하기위한 프로세서
 * response를 작성하기위해 'method' 파라미터로 지정되는 세부적인 메소드를 구현한다.
 * <p>
 * 기본 메소드로 execute
 */
abstract public class ABSTextRequestProcessor extends IFRequestProcessor {

    private static final Logger logger = Logger.getLogger(ABSTextRequestProcessor.class);

    public static final String defaultMethodName = "execute";

    public void service(ServerRequest req, ServerResponse res) throws ServerServiceException {

        try {
            writeHeader(res);

            // 헤더를 분리해주는 개행을 보낸다.
            res.println();
            // Flushing here pushes the header out before the body is built, so the client receives
            // the header even when doService later fails.
            res.flush();

            try {
                doService(req, res);

            } catch (ServerServiceException sse) {
                Map errorMap = new HashMap();

                // A null exception message is replaced so the JSON carries a text value in every
                // case.
                String errorMessage = (sse.getMessage() == null) ? "Server Service Failed.." : sse.getMessage();
                errorMap.put("errorMessage", errorMessage);

                try {
                    // If JsonBuilder cannot build the error JSON, the failure is swallowed and the
                    // client gets the header with no body.
                    res.println(JsonBuilder.parseMapToJsonString(errorMap));

                } catch (JSONException je) {
                    // 에러 응답을 만들지 못하면 무시한다.
                }
            }

            res.flush();
        } catch (IOException ie) {
            ie.printStackTrace();
            throw new ServerServiceException(ie);
        }
    }

    /**
     * Http Header.
     *
     * @param res
     * @throws IOException
     */
    public void writeHeader(ServerResponse res) throws IOException {
        res.println("ContentType=text");
    }

    /**
     * Body.
     *
     * @param req
     * @param res
     * @throws ServerServiceException
     */
    public void doService(ServerRequest req, ServerResponse res) throws ServerServiceException {
        try {
            // The manager fields are instance state overwritten on each request, so whatever
            // instance handles a request sees that request's values.
            setRequestManger(req);

            preProcess(req, res);

            Method targetMethod = null;
            String methodName = req.getParameterString("method");

            if (methodName != null && methodName.trim().length() > 0) {
                // getMethod only finds public methods taking exactly (ServerRequest,
                // ServerResponse), whether declared here or inherited. A name with no such method
                // throws NoSuchMethodException, which the outer catch wraps into a
                // ServerServiceException. The check below then rejects names that this base class
                // also has, such as service or preProcess, except execute. For example,
                // method=preProcess is refused while method=execute runs.
                targetMethod = getClass().getMethod(methodName, ServerRequest.class, ServerResponse.class);
                if (!ABSTextRequestProcessor.defaultMethodName.equals(methodName) && isBaseMethod(methodName)) {
                    throw new ServerServiceException("Cannot find command method [" + methodName + "]");
                }
            } else {
                logger.debug("parameter 'method' not exist. will execute default method.'" + ABSTextRequestProcessor.defaultMethodName + "'");
                targetMethod = getClass().getMethod(ABSTextRequestProcessor.defaultMethodName, ServerRequest.class, ServerResponse.class);
            }

            if (targetMethod != null) {
                try {
                    targetMethod.invoke(this, req, res);

                } catch (InvocationTargetException ite) {
                    ite.printStackTrace();
                    System.out.println(methodName + " is Fail...");

                    // Reflection wraps whatever the target method throws. A ServerServiceException
                    // is unwrapped so its own message reaches the client, while any other cause
                    // propagates as the InvocationTargetException and is wrapped by the outer
                    // catch.
                    if (ite.getTargetException() instanceof ServerServiceException) {
                        throw (ServerServiceException)ite.getTargetException();
                    }
                    throw ite;
                }

            } else {
                throw new ServerServiceException("Cannot find command method [" + methodName + "]");
            }

        } catch (ServerServiceException sse) {
            System.out.println("doService >>>> " + sse.getMessage());
            throw sse;

        } catch (Exception e) {
            e.printStackTrace();
            throw new ServerServiceException(e);
        }

    }

    /**
     * Returns true when ABSTextRequestProcessor itself declares or inherits a public method of
     * that name with the (ServerRequest, ServerResponse) signature.
     */
    private static boolean isBaseMethod(String methodName) {
        try {
            ABSTextRequestProcessor.class.getMethod(methodName, ServerRequest.class, ServerResponse.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private void setRequestManger(ServerRequest req) {
        managerId = req.getParameterString("session_manager_id");
        managerName = req.getParameterString("session_manager_name");
    }

    /**
     * 프로그래밍을 위한 pre process 메소드
     *
     * @param req
     * @param res
     * @throws ServerServiceException
     */
    public void preProcess(ServerRequest req, ServerResponse res) throws ServerServiceException {}

    /**
     * 기본 메소드
     *
     * @param req
     * @param res
     * @throws Exception
     */
    public void execute(ServerRequest req, ServerResponse res) throws Exception {
    }

    /**
     * 매니저에 대한 체크를 실시한다.
     *
     * @throws ServerServiceException
     */
    public void validateRequestManager()  throws ServerServiceException {
        // Passes only when neither value that setRequestManger copied from the current request's
        // session_manager_id and session_manager_name parameters is empty by StringUtil.isEmpty.
        if (StringUtil.isEmpty(getManagerId()) || StringUtil.isEmpty(getManagerName())) {
            throw new ServerServiceException("로그인이 필요 합니다.");
        }
    }

    // 세션 매니저
    /** 매니저 아이디 */
    private String managerId;
    /** 매니저 이름 */
    private String managerName;

    /**
     * 매니저아이디가 필요하면 쓴다.
     *
     * @return
     */
    public String getManagerId() {
        return managerId;
    }

    public String getManagerName() {
        return managerName;
    }

}
