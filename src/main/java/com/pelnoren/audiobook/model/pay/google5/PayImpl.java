/*
 * Builds the payment core from an Activity and the reporter from a Context. Both are returned only
 * as GPManager interface types, so callers never refer to GPayment or GReporter directly.
 */
package com.pelnoren.audiobook.model.pay.google5;

import android.app.Activity;
import android.content.Context;

class PayImpl {
    static GPManager.PayCore getPayCore(Activity activity, GPManager.ResultListener resultListener) {
        return new GPayment(activity, resultListener);
    }

    static GPManager.PayCore.Report getReporter(Context context, GPReporter.ReportListener reportListener) {
        return new GReporter(context, reportListener);
    }
}
