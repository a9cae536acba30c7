/*
 * Receives play-manager events as a ManagerAction code plus untyped arguments.
 */
package com.pelnoren.audiobook.controller.activity.play;

public interface IPlayListener {
    void onAction(@ManagerAction.ManagerActionType int type, Object... args);
}
