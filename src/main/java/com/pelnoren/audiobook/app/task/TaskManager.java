/*
 * Holds the main-thread handler and the background task type, both of which pass a Task to its
 * ITaskHandler with the task's code and arguments. init must be called once with the application
 * before any UI post, because it creates uiTaskHandler on the main looper. Background tasks start
 * on THREAD_POOL_EXECUTOR through execute or on SERIAL_EXECUTOR through executeSerial.
 */
package com.pelnoren.audiobook.app.task;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.http.task.HttpAsyncTask;

/**
 * 任务管理器
 */
public class TaskManager {

    static TaskHandler uiTaskHandler;
    final static int RUN_TASK = 100;

    public static void init(Application app) {
        uiTaskHandler = new TaskHandler(app.getMainLooper());
    }


    static class TaskHandler extends Handler {
        TaskHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored, and a null task or a task without a handler is
            // dropped without error.
            if (msg.what == RUN_TASK) {
                Task task = (Task) msg.obj;
                if (task != null && task.taskHandler != null) {
                    task.taskHandler.handler(task, task.msg, task.args);
                }
            }
        }
    }


    static class BlackGroundTask extends HttpAsyncTask<Task, Integer, Integer> {

        @Override
        protected Integer doInBackground(Task... params) {
            if (params != null && params.length > 0) {
                Task task = params[0];
                if (task != null && task.taskHandler != null) {
                    task.taskHandler.handler(task, task.msg, task.args);
                }
            }
            // The result is always 0 and carries no status.
            return 0;
        }

        @Override
        public HttpAsyncTask<Task, Integer, Integer> execute(Task... params) {
            // Overridden so a plain execute starts on THREAD_POOL_EXECUTOR rather than on whatever
            // executor the base class would choose.
            return super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        }

        public HttpAsyncTask<Task, Integer, Integer> executeSerial(Task... params) {
            return super.executeOnExecutor(SERIAL_EXECUTOR, params);
        }
    }

}
