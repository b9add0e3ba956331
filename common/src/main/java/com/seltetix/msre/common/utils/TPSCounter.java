/*
 * Measures calls per second. count adds to the current tally, and after start a daemon thread
 * moves that tally into the static tps once a second.
 */
package com.seltetix.msre.common.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts calls; once started, each second's count moves into tps.
 */
public class TPSCounter {

    /**
     * Static, so every counter instance writes this one value, and whichever instance ticks last
     * wins.
     */
    public static final AtomicLong tps = new AtomicLong();

    private final AtomicLong current = new AtomicLong();

    private ScheduledExecutorService timer;

    public void count() {
        current.incrementAndGet();
    }

    public synchronized void start() {
        // Further start calls return early while a timer runs; synchronized stops two threads from
        // each creating one.
        if (null != timer) {
            return;
        }
        timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "TPSCounter");
            thread.setDaemon(true);
            return thread;
        });
        // getAndSet reads and zeroes the count in one atomic step, so no count lands between the
        // read and the reset.
        timer.scheduleAtFixedRate(() -> tps.set(current.getAndSet(0)), 1, 1, TimeUnit.SECONDS);
    }

    public synchronized void destory() {
        if (null != timer) {
            timer.shutdownNow();
            timer = null;
        }
    }
}
