/*
 * Runs background tasks on one static pool built once in the static initializer; execute drops a
 * null task and hands any other to that pool, where tasks wait in an unbounded queue until a
 * thread is free.
 */
package com.drasatro.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared pool for the app's background work (network requests, file and database jobs).
 */
public final class ThreadPoolUtils {

    /**
     * At least four threads, otherwise one more than the processor count: 8 processors give 9.
     */
    private static final int CORE_SIZE = Math.max(4, Runtime.getRuntime().availableProcessors() + 1);

    private static final ExecutorService EXECUTOR;

    static {
        ThreadFactory factory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "app-pool-" + count.getAndIncrement());
                t.setDaemon(true);
                return t;
            }
        };
        // Core and maximum size are equal and the queue is unbounded, so the pool never runs more
        // than CORE_SIZE threads and extra tasks queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_SIZE, CORE_SIZE, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        // Lets even core threads end after 60 idle seconds, so an idle app keeps no pool threads.
        executor.allowCoreThreadTimeOut(true);
        EXECUTOR = executor;
    }

    private ThreadPoolUtils() {
    }

    public static void execute(Runnable task) {
        if (task != null) {
            EXECUTOR.execute(task);
        }
    }
}
