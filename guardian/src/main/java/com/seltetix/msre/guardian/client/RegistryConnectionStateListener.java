/*
 * Logs an error each time the Curator connection to the registry moves into a state that is not
 * connected, and takes no other action.
 */
package com.seltetix.msre.guardian.client;

import com.seltetix.msre.guardian.core.CurrentService;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryConnectionStateListener implements ConnectionStateListener {

    private static Logger logger = LoggerFactory.getLogger(RegistryConnectionStateListener.class);

    private volatile CurrentService service;



    @Override
    public void stateChanged(CuratorFramework curatorFramework, ConnectionState connectionState) {
        // isConnected is true for CONNECTED, RECONNECTED and READ_ONLY, so only SUSPENDED and LOST
        // reach the log.
        if(!connectionState.isConnected()){
            logger.error("current connection between service and registry is lost or suspend !");
        }
    }
}
