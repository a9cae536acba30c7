package party.analytics.android.sdk;

import java.util.concurrent.LinkedBlockingQueue;

import party.analytics.android.sdk.util.YpdLog;

/**
 * Serial task queue of the SDK. Tasks run one after another on the thread that runs
 * RunnableThread ("YPD.TQueueThread", started by BaseApi).
 */
public final class TaskManager {

    private static final TaskManager INS = new TaskManager();
    /** Held by the thread that drains the queue. */
    private static final Object CONSUMER = new Object();
    private final LinkedBlockingQueue<Runnable> mTasks = new LinkedBlockingQueue<>();

    private TaskManager() {
    }

    public static TaskManager ins() {
        return INS;
    }

    public void addTask(Runnable task) {
        if (task != null) {
            mTasks.offer(task);
        }
    }

    /**
     * Takes tasks from the queue and runs them until its thread is interrupted. A failing task is
     * logged and the loop goes on. Every DataApi starts one; only one at a time drains the queue
     * (the others wait), so tasks keep their order.
     */
    public static class RunnableThread implements Runnable {

        @Override
        public void run() {
            synchronized (CONSUMER) {
                while (!Thread.currentThread().isInterrupted()) {
                    final Runnable task;
                    try {
                        task = INS.mTasks.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        task.run();
                    } catch (Throwable t) {
                        YpdLog.e(t);
                    }
                }
            }
        }
    }
}
