/*
 * Throttles background pay reports: autoCheckReport starts one only when none is running and the
 * previous one completed long enough ago. Completion clears the in-flight flag and stamps the
 * time. It also sets the wait to DIFF_MAX seconds after success or DIFF_MIN seconds after failure,
 * so failed reports retry sooner.
 */
package com.pelnoren.audiobook.model.pay.google5

import android.app.Activity
import android.content.Context

class GPReporter {
    companion object {
        internal const val DIFF_MAX = 300
        private const val DIFF_MIN = 20

        /**
         * Milliseconds at which the last report completed; 0 means no report has completed yet,
         * which allows the first check to run at once.
         */
        internal var gLastOnlineGooglePayDataTime: Long = 0
        /**
         * Minimum wait in seconds before the next report.
         */
        internal var gDiff = DIFF_MAX

        /**
         * Set before a report starts and cleared only by its completion callback, so overlapping
         * checks do nothing in between.
         */
        @Volatile
        internal var report = false

        @JvmStatic
        fun autoCheckReport(activity: Activity?) {
            if (activity == null || activity.isFinishing) {
                return
            }

            //    检查 google 订单环境
            val checkGooglePayValidTime =
                (System.currentTimeMillis() - gLastOnlineGooglePayDataTime) / 1000
            // Example: a report fails at time T, so gDiff becomes 20. A check at T+15s gives 15,
            // which is not above 20, so nothing happens; a check at T+25s starts a new report.
            if (!report && (gLastOnlineGooglePayDataTime == 0L
                        || checkGooglePayValidTime > gDiff)
            ) {
                report = true
                GPReporter().report(
                    activity, object : ReportListener {
                        override fun onComplete(hasSuccess: Boolean) {
                            report = false
                            gDiff =
                                if (hasSuccess) DIFF_MAX else DIFF_MIN
                            gLastOnlineGooglePayDataTime = System.currentTimeMillis()
                        }
                    },
                    "silentMain"
                )
            }
        }
    }

    interface ReportListener {
        fun onComplete(hasSuccess: Boolean)
    }

    private var mPayReporter: GPManager.PayCore.Report? = null
    private fun report(
        context: Context,
        reportListener: ReportListener?,
        action: String?
    ) {
        // If PayImpl returns no reporter, nothing runs and the listener is never called.
        mPayReporter = PayImpl.getReporter(context, reportListener)
        if (mPayReporter != null) {
            mPayReporter?.report(action)
        }
    }
}
