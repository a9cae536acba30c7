package com.pelnoren.http.task;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A background task in the manner of android.os.AsyncTask, but with an overridable execute().
 * Each instance runs once.
 */
public abstract class HttpAsyncTask<Params, Progress, Result> {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Runs tasks in parallel; a full queue rejects with RejectedExecutionException.
     */
    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        final AtomicInteger count = new AtomicInteger(1);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(128), r -> new Thread(r, "HttpAsyncTask #" + count.getAndIncrement()));
        executor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = executor;
    }

    /**
     * Runs tasks one at a time, in order, on THREAD_POOL_EXECUTOR.
     */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private final AtomicBoolean started = new AtomicBoolean();
    private volatile Params[] params;
    private final FutureTask<Result> future = new FutureTask<>(() -> doInBackground(params));

    protected abstract Result doInBackground(Params... params);

    /**
     * Runs the task on SERIAL_EXECUTOR.
     */
    public HttpAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    /**
     * @throws IllegalStateException if this task was already executed
     */
    @SafeVarargs
    public final HttpAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        this.params = params;
        exec.execute(future);
        return this;
    }

    /**
     * Stops the task if it has not run yet; mayInterruptIfRunning interrupts a running one.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    private static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(() -> {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }
}
