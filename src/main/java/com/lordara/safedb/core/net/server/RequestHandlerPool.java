/*
 * Keeps a fixed set of started RequestHandler threads and lends them out one at a time. The
 * constructor starts each thread and puts it in the idle list, getWorker takes one from the front
 * (blocking while none is free), and releaseWorker puts it back. Every read or change of the idle
 * list is synchronized on the list itself, the same monitor that wait and notify use.
 */
package com.lordara.safedb.core.net.server;

import com.lordara.safedb.core.net.server.requestprocess.RequestProcessorContainer;

import java.util.ArrayList;
import java.util.List;

public class RequestHandlerPool {
    List idle = new ArrayList();

    private boolean keepGoing = true;
	protected RequestReciever owner;
    RequestProcessorContainer handlerContainer;

    RequestHandlerPool(int requestHandlerCount, RequestProcessorContainer handlerContainer, RequestReciever owner) {
    	this.owner = owner;
    	this.handlerContainer = handlerContainer;
        for (int i = 0; i < requestHandlerCount; i++) {
        	RequestHandler thread = new RequestHandler(this, handlerContainer);
        	// Names count from 1, so a count of 3 gives RequestRecieverWorker_1 to
        	// RequestRecieverWorker_3.
        	thread.setName("RequestRecieverWorker_"+(i+1));
            thread.start();
            idle.add(thread);
        }
    }
    
    /**
     * 활용 가능한 worker thread를 가져 옵니다. 모두 사용 중이면 반환될 때까지 기다립니다.
     */
    RequestHandler getWorker() throws InterruptedException {
        RequestHandler worker = null;
        synchronized (idle) {
            while (keepGoing && idle.isEmpty())
                idle.wait();
            // Once keepGoing is false, a waiting caller gets null instead of a worker.
            if(!keepGoing) return null;
            if (idle.size() > 0)
            	worker = (RequestHandler) idle.remove(0);

            return worker;
        }
    }

    /**
     * worker를 반환 합니다.
     */
    void releaseWorker(RequestHandler worker) {
    	synchronized (idle) {
            idle.add(worker);
            // A single notify is enough because exactly one worker was added, so it wakes one
            // blocked getWorker.
            idle.notify();
        }
    }
    
    /**
     * Drops the thread from the idle list without notifying any waiter.
     */
    public void remove(RequestHandler thread){
        synchronized (idle) {
    	  idle.remove(thread);
        }
    }
}
