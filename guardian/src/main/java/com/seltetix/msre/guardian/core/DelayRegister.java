/*
 * Finishes a deferred start on its own thread. It polls every 100 ms until the service name
 * differs from the default, then registers the service, starts the leader latch for that name,
 * hands the latch back through started, and launches the heartbeat. Waiting longer than 60
 * seconds, a failed registration or a failed latch start ends the process with exit code 10.
 */
package com.seltetix.msre.guardian.core;

import com.seltetix.msre.common.enums.SeltetixConfig;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.guardian.client.ZooKeeperConnector;

import org.apache.curator.framework.recipes.leader.LeaderLatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelayRegister extends Thread {


    private static final String LEADER_PATH = SeltetixConfig.Leader.getZkPath()+"/";

    private static final String DEFAULT_SERVICE="seltetix";

    private static Logger logger = LoggerFactory.getLogger(DelayRegister.class);

    private volatile CurrentService service;

    private volatile LeaderLatch leaderLatch;

    private volatile ZooKeeperConnector connector;

    private volatile boolean initialized =false;

    private volatile boolean running =true;

    /**
     * The latch and boolean arguments are copies; the latch made here is handed back to the
     * service once the election starts.
     */
    public DelayRegister(CurrentService service, LeaderLatch leaderLatch, ZooKeeperConnector connector, boolean initialized, boolean running) {
        this.service = service;
        this.leaderLatch = leaderLatch;
        this.connector = connector;
        this.initialized = initialized;
        this.running = running;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        // 60 seconds; with 100 ms sleeps that allows about 600 polls.
        long timeout=60000;
        while(DEFAULT_SERVICE.equalsIgnoreCase(service.getService().getName())){
            try {
                logger.info("service {} name error，wait for 100ms",service.getService().getName());
                Thread.sleep(100);
            } catch (InterruptedException e) {
                logger.error("delay register is Interrupted!\n{}",e.getLocalizedMessage());
                // After the flag is restored, each later sleep throws at once. From then on, only
                // a name change or the timeout check ends the loop.
                Thread.currentThread().interrupt();
            }
            if(System.currentTimeMillis()-start >timeout){
                logger.error("service {} delay register error for {} ms! system exit!",service.getService().getName(),timeout);
                System.exit(10);
            }
        }
        //step1: 注册服务
        Result result = service.register();
        if(result.isFailed()){
            logger.error("service {} register failed, system exit!",service.getService().getName());
            System.exit(10);
        }
        logger.info("service [{}] start success!",service.getService().getName());
        // Uses the same path as CurrentService.start, the leader path plus the name, so delayed
        // and direct starts share one election.
        leaderLatch = new LeaderLatch(connector.getClient(),LEADER_PATH+service.getService().getName());
        try {
            leaderLatch.start();
            logger.info("service [{}] leader election start success!",service.getService().getName());
            initialized = true;
            // The latch is handed back only after it has started, so the service becomes
            // initialized with a running latch.
            service.started(leaderLatch);
            // step3: 注册心跳
            new Heartbeat(service,running).start();
            logger.info("service [{}] heartbeat start success!",service.getService().getName());
        } catch (Exception e) {
            logger.error("Service [{}] master election start exception, system exit!\n{}",service.getService().getName(),e.getLocalizedMessage());
            System.exit(10);
        }

    }
}
