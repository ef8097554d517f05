package com.lordara.safedb.core.net.server.requestprocess;

import java.lang.reflect.InvocationTargetException;

/**
 * 응용프로그램에서 사용할 수 있는 프로세서를 생성하여 리턴하는 Factory 클래스
 */
public interface IFRequestProcessorFactory {

    /**
     * processor를 생성하여 리턴하는 메소드
     *
     * @param commandType
     * @return
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public IFRequestProcessor getRequestProcessor(String commandType)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException,
            SecurityException, NoSuchMethodException, IllegalArgumentException,
            InvocationTargetException;

}
