/*
 * Holds a play count for a timed close, with the remaining count starting equal to it.
 */
package com.pelnoren.audiobook.controller.activity.play;

public class TimingCloseInfo {
    int playCount;
    int remainCount;

    public TimingCloseInfo(int playCount) {
        this.playCount = playCount;
        this.remainCount = playCount;
    }
}
