/*
 * Keeps one process-wide timestamp for when reading went to the background. On return it calls the
 * callback once if more than 30 hours have passed, then resets the timestamp; a zero timestamp
 * skips the check.
 */
package com.pelnoren.audiobook.controller.activity.read.novel.utils

object RecordStatusManager {
    var mTemporaryTime:Long = 0

    /**记录切换到后台的时间*/
    fun inBackReadActivityTimeStatus(mTime:Long = 0){
        this.mTemporaryTime = mTime
    }

    /**
     * 回到前台时 离开时间大于30小时则回调
     * */
    fun inReceptionReadActivityTimeStatus(mCallback:InReceptionReadActivityCallback? = null){
        if (mTemporaryTime == 0L){
            return
        }
        val time = System.currentTimeMillis()
        // 30*60*60*1000 is 108,000,000 ms, which fits in Int, so no overflow occurs before the
        // Long comparison.
        if (time - this.mTemporaryTime > 30 * 60 * 60 * 1000){
           mCallback?.dealSomeThing()
        }
        mTemporaryTime = 0
    }

    interface InReceptionReadActivityCallback{fun dealSomeThing()}
}
