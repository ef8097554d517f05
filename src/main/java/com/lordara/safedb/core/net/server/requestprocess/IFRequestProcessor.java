package com.lordara.safedb.core.net.server.requestprocess;

import com.lordara.safedb.core.net.server.ServerRequest;
import com.lordara.safedb.core.net.server.ServerResponse;
import com.lordara.safedb.core.net.server.ServerServiceException;

/**
 * 서버로 들어온  ServerRequest객체에 대해 요청에 대한 실질집인 처리를 하기 위한 객체
 * <p>
 * 전체적으로 텍스트형 ABSTextRequestProcessor 와 바이너리형 ABSBinaryRequestProcessor 두 클래스만 사용하고, 이를 사용하는 구현클래스에서 요청처리 클래스로 활용한다.
 * 따라서 요청처리 클래스를 구현할 때 두 ABS 클래스를 같이 생성하여 구현 할 필요는 없음
 */
public abstract class IFRequestProcessor {

    private String CommandType;

    private IFRequestProcessorContext application;

    public String getCommandType() {
        return CommandType;
    }

    public void setCommandType(String commandType) {
        CommandType = commandType;
    }

    public IFRequestProcessorContext getApplication() {
        return application;
    }

    public void setApplication(IFRequestProcessorContext application) {
        this.application = application;
    }

    /**
     * 실질 처리하는 메소드로서 응용프로그램에 따라 비지니스로직 구현 등 다양하게 사용된다.
     *
     * @param req
     * @param res
     * @throws ServerServiceException
     */
    public abstract void service(ServerRequest req, ServerResponse res) throws ServerServiceException;

}
