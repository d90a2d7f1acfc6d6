package com.talvirio.sdk.internal.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's shared background pool for loads, cache work and config fetches.
 */
public class ThreadPoolManager {

    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * There are 4 threads and an unbounded queue, so extra tasks wait instead of being rejected,
     * and the pool never grows past 4.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread thread = new Thread(r, "telnono-ads-" + COUNT.incrementAndGet());
                // Daemon threads never keep the process from exiting.
                thread.setDaemon(true);
                return thread;
            });

    static {
        // Even the core threads stop after 30 s idle, so an idle pool holds no threads.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
