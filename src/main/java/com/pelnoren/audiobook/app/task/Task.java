/*
 * Wraps a message code, arguments and handler so the work runs either on the main thread through
 * TaskManager's handler or on a background task. Each posting method records in flag where the
 * task went, and cancel reads flag to undo it. TaskManager.init must run before any UI post, since
 * uiTaskHandler is null until then.
 */
package com.pelnoren.audiobook.app.task;

import java.util.concurrent.RejectedExecutionException;

public class Task {
    private static final int FLAG_UI = 1;
    private static final int FLAG_BG = 1 << 1;

    int msg;
    Object[] args;
    ITaskHandler taskHandler;
    TaskManager.BlackGroundTask mBlackGroundTask;

    /**
     * Zero means never posted, and cancel then does nothing.
     */
    int flag = 0;


    public Task(int msg, ITaskHandler taskHandler, Object... args) {
        this.msg = msg;
        this.taskHandler = taskHandler;
        this.args = args;
    }

    public void postToUI() {
        // The message carries this task as its object, which is what lets cancel remove only this
        // task's pending messages.
        TaskManager.uiTaskHandler.obtainMessage(TaskManager.RUN_TASK, this).sendToTarget();
        flag = FLAG_UI;
    }


    public void postToBackground() {
        try {
            mBlackGroundTask = new TaskManager.BlackGroundTask();
            mBlackGroundTask.execute(this);
            // flag is set only after a successful start; if a caught exception occurs it keeps its
            // previous value.
            flag = FLAG_BG;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    public void postToBackgroundSerial() {
        mBlackGroundTask = new TaskManager.BlackGroundTask();
        mBlackGroundTask.executeSerial(this);
        flag = FLAG_BG;
    }


    public void postToUI(long delayMillis) {
        TaskManager.uiTaskHandler.sendMessageDelayed(TaskManager.uiTaskHandler.obtainMessage(TaskManager.RUN_TASK, this), delayMillis);
        flag = FLAG_UI;
    }

    public void cancel() {
        switch (flag) {
            case FLAG_UI:
                // Removes only messages still queued for this task; one already being handled runs
                // to its end.
                TaskManager.uiTaskHandler.removeMessages(TaskManager.RUN_TASK, this);
                break;
            case FLAG_BG:
                if (mBlackGroundTask != null) {
                    mBlackGroundTask.cancel(false);
                }
                break;
            default:
                break;
        }
    }

}
