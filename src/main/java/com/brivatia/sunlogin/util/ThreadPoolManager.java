/*
 * Creates each pool on first request under the class lock, so concurrent callers share one
 * instance per pool, and names their daemon threads through factory. The short pool keeps a fixed
 * thread count with an unbounded queue. The long pool starts a new thread whenever none is idle.
 */
package com.brivatia.sunlogin.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Short pool: a few threads for quick background jobs (login calls, shutdown work), queued.
 * Long pool: one thread per job for work that may run a long time (polling loops).
 */
public class ThreadPoolManager {
    private static ThreadPoolExecutor shortPool;
    private static ThreadPoolExecutor longPool;

    public static synchronized Executor getShortPool() {
        if (shortPool == null) {
            // The processor count is clamped to 2-4: 1 core gives 2, and 8 cores give 4.
            int size = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
            // Core equals max and the queue is unbounded, so extra jobs wait in order and are
            // never rejected.
            shortPool = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), factory("short"));
            // Idle threads end after 30 seconds, core ones included.
            shortPool.allowCoreThreadTimeOut(true);
        }
        return shortPool;
    }

    public static synchronized Executor getLongPool() {
        if (longPool == null) {
            // A SynchronousQueue holds nothing: each job goes to an idle thread or a new one, with
            // no upper limit, and idle threads end after 60 seconds.
            longPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                    new SynchronousQueue<>(), factory("long"));
        }
        return longPool;
    }

    private static ThreadFactory factory(String name) {
        // Each factory has its own counter, so short and long threads are numbered independently:
        // pool-short-1, pool-short-2, pool-long-1.
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, "pool-" + name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
