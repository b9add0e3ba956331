package com.seltetix.msre.guardian.core;

import com.seltetix.msre.common.model.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Re-registers the service once a second while running is true and the service runs. A failed
 * registration is only logged and the loop goes on; an interrupt ends it.
 */
public class Heartbeat extends Thread{

    private static Logger logger = LoggerFactory.getLogger(Heartbeat.class);

    Result result =null;

    private volatile boolean running;

    private volatile CurrentService service;

    /**
     * running is copied here. Later changes to the caller's flag do not reach this thread.
     */
    public Heartbeat(CurrentService service, boolean running) {
        this.service = service;
        this.running = running;
    }

    @Override
    public void run() {
        while(running && service.isRunning()){
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                logger.error("ServiceRegister is Interrupted! \n{}",e.getLocalizedMessage());
                Thread.currentThread().interrupt();
                break;
            }
            result = service.register();
            if(result.isFailed()){
                logger.error("Service {} heartbeat error for reason : {}",service.getService().getName(),result.getMessage());
            }
        }
    }
}
