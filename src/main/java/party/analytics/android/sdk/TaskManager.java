package party.analytics.android.sdk;

import java.util.concurrent.LinkedBlockingQueue;

import party.analytics.android.sdk.util.YpdLog;

/**
 * Serial task queue of the SDK. Tasks run one after another on the thread that runs
 * RunnableThread ("YPD.TQueueThread", started by BaseApi).
 */
public final class TaskManager {

    private static final TaskManager INS = new TaskManager();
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
     * logged and the loop goes on.
     */
    public static class RunnableThread implements Runnable {

        @Override
        public void run() {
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
