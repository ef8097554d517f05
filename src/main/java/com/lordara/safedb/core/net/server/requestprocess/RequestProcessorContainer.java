package com.lordara.safedb.core.net.server.requestprocess;

import com.lordara.safedb.core.net.server.ServerRequest;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 클라이언트의 요청인 data의 헤더에 따라 분기한다.
 * <p>
 * Server Application과 분리하기 위해 container를 사용한다.
 * RequestProcessorFactory를 가지고 있다가, 요청이 들어오면 data의 헤더를 분석해서
 * 해당하는 handler객체를 리턴한다.
 */
public class RequestProcessorContainer {

    private Map processorMap;
    private IFRequestProcessorFactory procFactory;

    /**
     * 객체를 생성하기 위해 생성자를 호출한다.
     *
     * @param factory requestprocessor를 생성하는 factory를 의미한다. 생성자를 통해 주입 받는다.
     */
    public RequestProcessorContainer(IFRequestProcessorFactory factory) {
        this.procFactory = factory;
        processorMap = new HashMap();
    }

    /**
     * 서버에 오는 data의 헤더에 따라 해당하는 handler를 가져온다.
     * <p>
     * 오는 데이타의 헤더를 분석해서 해당하는 IFRequestProcessor객체가 있으면 이를 리턴하고,
     * 만약없으면 procFactory객체를 이용하여 새로 생성한다.
     *
     * @param request
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public IFRequestProcessor getProcessor(ServerRequest request)
        throws InstantiationException, IllegalAccessException, ClassNotFoundException,
            SecurityException, NoSuchMethodException, IllegalArgumentException,
            InvocationTargetException {

        IFRequestProcessor proc = (IFRequestProcessor)processorMap.get(request.getCommandType());
        if (proc == null) {
            proc = procFactory.getRequestProcessor(request.getCommandType());
            if (proc == null) {
                throw new NullPointerException("Cannot found RequestProcessor [" + request.getCommandType() + "]");

            } else {
                processorMap.put(request.getCommandType(), proc);
            }
        }

        return proc;
    }

    /**
     * handler를 저장하는 메소드
     *
     * @param commandType
     * @param requestHandler
     */
    public void putProcess(String commandType, IFRequestProcessor requestHandler) {
        processorMap.put(commandType,requestHandler);
    }

}
