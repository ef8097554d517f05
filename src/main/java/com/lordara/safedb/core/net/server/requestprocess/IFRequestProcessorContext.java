package com.lordara.safedb.core.net.server.requestprocess;

/**
 * service container와 IFRequestProcessor객체에 대한 delegate context
 */
public interface IFRequestProcessorContext {

    Object onRecieveMessage(String commandType, Object message);
    
}
