/*
 * Callback that does a task's work, given its code and arguments.
 */
package com.pelnoren.audiobook.app.task;

public interface ITaskHandler {
    void handler(Task task, int msg, Object[] args);
}
