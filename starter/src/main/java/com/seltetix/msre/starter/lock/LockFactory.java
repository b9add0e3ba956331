/*
 * Hands out per-call lock objects that all share the injected ZooKeeper client.
 */
package com.seltetix.msre.starter.lock;

import com.seltetix.msre.guardian.client.ZooKeeperConnector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 获取分布式锁 工厂
 *
 */
@Component("lockFactory")
public class LockFactory {

    @Autowired
    private ZooKeeperConnector connector;

    public DistributedLock getLock(String path) {
        // Each call returns a new, unlocked instance, so keep it to release later.
        return new DistributedLock(connector.getClient(), path);
    }


}
