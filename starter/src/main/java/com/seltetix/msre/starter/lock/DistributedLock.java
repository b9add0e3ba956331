/*
 * Provides a cross-process lock backed by a Curator InterProcessMutex on a ZooKeeper node under
 * the configured lock base path. Each acquire first runs init, which creates the node if it is
 * missing (guarded by a short lock on the base path) and builds the mutex once per instance.
 * release frees the mutex and removes the node once it has no children. The locked flag and mutex
 * live in the instance, so acquire and release must be called on the same object.
 */
package com.seltetix.msre.starter.lock;

import com.seltetix.msre.common.enums.SeltetixConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.ACLBackgroundPathAndBytesable;
import org.apache.curator.framework.api.BackgroundPathAndBytesable;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于zk的分布式锁
 *
 */
public class DistributedLock {

    private static Logger logger = LoggerFactory.getLogger(DistributedLock.class);

    /**
     * Computed once at class load with a trailing slash, so lockPath "order" becomes the base path
     * plus "/order".
     */
    private static String BASE = SeltetixConfig.Lock.getZkPath() + "/";

    private boolean locked = false;

    private CuratorFramework client;

    private InterProcessMutex lock;

    private String path;

    public DistributedLock(CuratorFramework client, String lockPath) {
        this.client = client;
        this.path = BASE + lockPath;
    }

    public boolean acquire() throws Exception {
        init();
        if (null == lock) {
            return false;
        }
        // Waits at most 5 seconds; a timeout yields false, not an exception.
        locked = lock.acquire(5, TimeUnit.SECONDS);
        return locked;
    }

    public boolean acquire(long time, TimeUnit unit) throws Exception {
        init();
        if (null == lock) {
            return false;
        }
        locked = lock.acquire(time, unit);
        return locked;
    }

    public void release() {
        try {
            if (null == lock) {
                return;
            }
            // locked is set only by a successful acquire, so releasing without one does nothing.
            if (locked) {
                lock.release();
                //移除锁节点
                List<String> list = client.getChildren().forPath(path);
                if (list.isEmpty()) {
                    client.delete().forPath(path);
                }
            }
        } catch (Exception e) {
            // Failures while releasing or deleting are logged and swallowed, so callers never see
            // them.
            logger.error("DistributedLock [{}] release exception!", path, e);
        }
    }

    private void init() throws Exception {
        if (!exist(path)) {
            // Locking the base path stops processes from creating the same node at once; the 5 ms
            // wait means creation is skipped if that lock is busy.
            InterProcessMutex inner = new InterProcessMutex(this.client, SeltetixConfig.Lock.getZkPath());
            boolean innerLocked = false;
            try {
                innerLocked = inner.acquire(5, TimeUnit.MILLISECONDS);
                if (innerLocked) {
                    client.create()
                            .creatingParentsIfNeeded()
                            .withMode(CreateMode.PERSISTENT)
                            .withACL(ZooDefs.Ids.OPEN_ACL_UNSAFE)
                            .forPath(this.path);
                }
            } finally {
                if (innerLocked) {
                    inner.release();
                }
            }
        }
        // Built once and reused by every later acquire on this instance.
        if (null == lock) {
            this.lock = new InterProcessMutex(this.client, path);
        }
    }

    private boolean exist(String path) {
        try {
            // Any exception here counts as "absent", so init will try to create the node.
            return null != client.checkExists().forPath(path);
        } catch (Exception e) {
            logger.error("Check lock path exception :{}", e);
            return false;
        }
    }
}
