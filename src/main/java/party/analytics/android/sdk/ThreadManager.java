/*
 * Provides thread pools that are created lazily and cached by pool type and thread priority; the
 * public singlePool hands out one shared single-thread executor at normal priority. getPool builds
 * each pool through InnerThreadPoolExecutor.createPool, which pairs it with an InnerThreadFactory
 * for thread names and priority. Each pool also gets a LinkedBlockingRunnableQueue, whose offer
 * decides between queuing a task and letting the executor add a thread. The executor's constructor
 * gives the queue its back reference to the pool.
 */
package party.analytics.android.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import party.analytics.android.sdk.util.YpdLog;

public final class ThreadManager {
    private static final byte TYPE_SINGLE = (byte) 0x00;
    /**
     * The outer key is the pool type and the inner key the priority; the outer map is read and
     * written only while synchronized on itself, so each pool is created at most once per pair.
     */
    private static final Map<Integer, Map<Integer, ExecutorService>> TYPE_PRIORITY_POOLS = new HashMap<>();

    public static ExecutorService singlePool() {
        return getPool(TYPE_SINGLE, Thread.NORM_PRIORITY);
    }

    private static ExecutorService getPool(int typeNum, int priority) {
        Map<Integer, Map<Integer, ExecutorService>> poolTypes = TYPE_PRIORITY_POOLS;
        ExecutorService ret;
        synchronized (poolTypes) {
            Map<Integer, ExecutorService> priorityMap = poolTypes.get(typeNum);
            if (priorityMap == null) {
                priorityMap = new ConcurrentHashMap<>(18);
                ret = InnerThreadPoolExecutor.createPool(typeNum, priority);
                priorityMap.put(priority, ret);
                poolTypes.put(typeNum, priorityMap);
            } else {
                ret = priorityMap.get(priority);
                if (ret == null) {
                    ret = InnerThreadPoolExecutor.createPool(typeNum, priority);
                    priorityMap.put(priority, ret);
                }
            }
        }
        return ret;
    }


    static class InnerThreadPoolExecutor extends ThreadPoolExecutor {
        private final LinkedBlockingRunnableQueue mWorkQueue;

        private static ExecutorService createPool(int typeNum, int priority) {
            // Type 0 gives one thread; any other type n gives a fixed pool of n threads. For
            // example, type 3 gives core and maximum sizes of 3 with threads named
            // "YPD.Fixed(3)-…". Because core equals maximum and these threads are core threads,
            // they stay alive once started.
            if (typeNum == 0) {
                return new InnerThreadPoolExecutor(
                        1, 1, 0, TimeUnit.MILLISECONDS,
                        new LinkedBlockingRunnableQueue(),
                        new InnerThreadFactory(SdkConstants.ThreadName.THREAD_TASK_SINGLE_WORKER, priority));
            } else {
                return new InnerThreadPoolExecutor(
                        typeNum, typeNum, 0, TimeUnit.MILLISECONDS,
                        new LinkedBlockingRunnableQueue(),
                        new InnerThreadFactory(SdkConstants.ThreadName.THREAD_TASK_FIXED_WORKER + "(" + typeNum + ")", priority));
            }
        }

        InnerThreadPoolExecutor(
                int corePoolSize,
                int maximumPoolSize,
                long keepAliveTime,
                TimeUnit unit,
                LinkedBlockingRunnableQueue workQueue,
                ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
            // The queue needs this pool to compare the pool's size with its maximum in offer;
            // until this line, mPool is null and offer always queues.
            workQueue.mPool = this;
            mWorkQueue = workQueue;
        }
    }

    /**
     * Extends AtomicLong so its own value serves as a per-factory thread counter, giving names
     * such as "prefix-N-tm0" and "prefix-N-tm1", where N comes from the process-wide POOL_NUMBER.
     */
    static final class InnerThreadFactory extends AtomicLong implements ThreadFactory {
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final boolean isDaemon;
        private final String namePrefix;
        private final int priority;

        InnerThreadFactory(String prefix, int priority) {
            this(prefix, priority, false);
        }

        InnerThreadFactory(String prefix, int priority, boolean daemon) {
            namePrefix = prefix + "-" + POOL_NUMBER.getAndIncrement() + "-tm";
            this.priority = priority;
            isDaemon = daemon;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread ret = new Thread(runnable, namePrefix + getAndIncrement()) {
                @Override
                public void run() {
                    // A Throwable escaping the pool worker is logged here instead of reaching the
                    // thread's uncaught-exception handler; the thread still ends afterwards.
                    try {
                        super.run();
                    } catch (Throwable throwable) {
                        YpdLog.e(throwable);
                    }
                }
            };
            ret.setDaemon(isDaemon);
            ret.setPriority(priority);
            return ret;
        }
    }

    private static final class LinkedBlockingRunnableQueue extends LinkedBlockingQueue<Runnable> {
        /**
         * The queue size at which offer starts refusing tasks. The no-arg constructor leaves it at
         * Integer.MAX_VALUE, and the boolean constructor sets it to 0 when given true.
         */
        private int mCapacity;
        private volatile InnerThreadPoolExecutor mPool;

        LinkedBlockingRunnableQueue() {
            mCapacity = Integer.MAX_VALUE;
        }

        LinkedBlockingRunnableQueue(int capacity) {
            mCapacity = Integer.MAX_VALUE;
            mCapacity = capacity;
        }

        LinkedBlockingRunnableQueue(boolean capacity) {
            mCapacity = Integer.MAX_VALUE;
            if (capacity) {
                mCapacity = 0;
            }
        }

        @Override
        public boolean offer(Runnable e) {
            // Returning false makes ThreadPoolExecutor.execute start a new thread instead of
            // queuing. A task is queued while the size is below mCapacity, before the pool is
            // attached, or once the pool is at its maximum, so the task is not rejected. For
            // example, capacity 0 with 1 of 4 threads running returns false, and a second thread
            // starts. The underlying LinkedBlockingQueue uses its default unbounded capacity, so
            // super.offer accepts the task.
            if (mCapacity > size() || mPool == null || mPool.getPoolSize() >= mPool.getMaximumPoolSize()) {
                return super.offer(e);
            } else {
                return false;
            }
        }
    }

}
