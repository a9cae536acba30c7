/*
 * Reconciles the purchases held by the Play billing client and reports the outcome to the listener
 * given to the base Report class. report opens a billing connection, and once setup succeeds,
 * queryPurchases fetches in-app purchases for consumeAsync to walk one at a time. The same query
 * then runs for subscriptions, which acknowledgeAsync walks. Each purchase goes to
 * PayData.onGooglePayCallback first, and the billing call is made only from its success callback.
 * The walk ends in onCompleteReport, which passes the outcome to the base class and closes the
 * connection.
 */
package com.pelnoren.audiobook.model.pay.google5

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.pelnoren.audiobook.model.PayData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class GReporter(context: Context, listener: GPReporter.ReportListener) : GPManager.PayCore.Report(context, listener), PurchasesUpdatedListener {
    /**
     * Built with this class as its purchases-updated listener and with pending purchases enabled.
     * The query, consume and acknowledge steps share it, and onCompleteReport closes it.
     */
    internal val mClient: BillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
    /**
     * One PayData instance forwards each parsed purchase that has a non-empty token, before it is
     * consumed or acknowledged.
     */
    private val mPayData: PayData = PayData()

    /**
     * The type argument is unused, and the walk always starts with in-app purchases. A setup
     * result other than OK, or a later disconnect, reports failure.
     */
    override fun report(type: String?) {
        mClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (checkBillingResult(billingResult)) {
                    query()
                }
            }

            override fun onBillingServiceDisconnected() {
                onCompleteReport(false)
            }
        })
    }

    /**
     * Reports failure itself when the code is not OK, which includes a null result, so callers
     * only need to stop when this returns false.
     */
    internal fun checkBillingResult(result: BillingResult?): Boolean {
        val suc = result?.responseCode == BillingClient.BillingResponseCode.OK
        if (!suc) {
            onCompleteReport(false)
        }
        return suc
    }

    private fun query() {
        // Starts the chain with zero totals, and the in-app pass feeds its counts into the
        // subscription query.
        queryPurchases(BillingClient.SkuType.INAPP, 0, 0)
    }

    // In-app purchases are consumed first, then subscriptions are acknowledged, then the result is reported
    internal fun queryPurchases(type: String, inputTotal: Int, inputCompleteCount: Int) {
        val listener = PurchasesResponseListener { result, purchasesList ->
            GlobalScope.launch {
                if (checkBillingResult(result)) {
                    if (BillingClient.SkuType.INAPP.contentEquals(type)) {
                        consumeAsync(purchasesList, 0, inputCompleteCount, object : IAsyncListener {
                            override fun onComplete(resultTotal: Int, resultCompleteCount: Int) {
                                // The completed count from the in-app pass is carried into the
                                // subscription pass, and the in-app list size is added to
                                // inputTotal.
                                queryPurchases(BillingClient.SkuType.SUBS, inputTotal+resultTotal, resultCompleteCount)
                            }
                        })
                    } else if (BillingClient.SkuType.SUBS.contentEquals(type)) {
                        acknowledgeAsync(purchasesList, 0, inputCompleteCount, object : IAsyncListener {
                            override fun onComplete(resultTotal: Int, resultCompleteCount: Int) {
                                // Reports success when no subscriptions were returned, or when the
                                // carried count is positive and equals the subscription list size.
                                // For example, an empty subscription list gives resultTotal 0 and
                                // reports true whatever the count.
                                if ((resultCompleteCount > 0 && resultCompleteCount == resultTotal) || resultTotal == 0) {
                                    onCompleteReport(true)
                                } else {
                                    onCompleteReport(false)
                                }
                            }
                        })
                    } else {
                        // A product type other than in-app or subscription is reported as a
                        // failure.
                        onCompleteReport(false)
                    }
                } else {
                    onCompleteReport(false)
                }
            }
        }
        val params: QueryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(type).build()
        mClient.queryPurchasesAsync(params, listener)
    }

    // Reports and consumes the purchases one after another; the listener gets the total once the end of the list is reached
    internal fun consumeAsync(list: List<Purchase>?, index: Int, completeCount: Int, listener: IAsyncListener): Unit {
        // Set once a further step has been started, either directly or from a callback, so that
        // this frame does not also call the listener.
        var isNeedLoop: Boolean = false
        val total: Int = list?.size ?: 0
        // A null list or an index at or past the list size ends the walk. For example, a 3-item
        // list calls onComplete(3, count) from the frame whose index is 3.
        if (list != null && index in 0 until total) {
            // Items that fail to parse or have an empty or missing token are skipped and not
            // counted.
            PaymentEntity.parse(list[index])?.let { entity ->
                entity.getPurchaseToken()?.takeIf { !it.isEmpty() }?.let { input ->
                    val paramsWrap: ConsumeParams = ConsumeParams.newBuilder().setPurchaseToken(input).build()
                    val listenerWrap: ConsumeResponseListener = ConsumeResponseListener { outputBillingResult, purchaseToken ->
                        GlobalScope.launch {
                            // Both OK and ITEM_ALREADY_OWNED count as a completed consume.
                            consumeAsync(list, index+1, if (outputBillingResult.responseCode == BillingClient.BillingResponseCode.OK || outputBillingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                completeCount + 1
                            } else {
                                completeCount
                            }, listener)
                        }
                    }
                    mPayData.onGooglePayCallback(mContext, "silentUser", entity as AbstractPayEntity, object : PayData.IPayCallbackListener {
                        override fun onPayCallbackSuccess() {
                            GlobalScope.launch {
                                // Only PURCHASED items are consumed, and items in any other state,
                                // such as pending, move on without being counted.
                                if (entity.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    mClient.consumeAsync(paramsWrap, listenerWrap)
                                } else {
                                    consumeAsync(list, index+1, completeCount, listener)
                                }
                            }
                        }

                        override fun onPayCallbackFail() {
                            GlobalScope.launch {
                                // If forwarding fails, the item is skipped and not counted.
                                consumeAsync(list, index+1, completeCount, listener)
                            }
                        }
                    })
                    isNeedLoop = true
                }
            }
            // Reached when the item was skipped. The walk advances in the same call, so the stack
            // grows with each run of consecutive skipped items.
            if (!isNeedLoop) {
                consumeAsync(list, index+1, completeCount, listener)
                isNeedLoop = true
            }
        }
        if (!isNeedLoop) {
            listener.onComplete(total, completeCount)
        }
    }

    // Reports and acknowledges the purchased, not yet acknowledged subscriptions one after another
    internal fun acknowledgeAsync(list: List<Purchase>?, index: Int, completeCount: Int, listener: IAsyncListener): Unit {
        var isNeedLoop: Boolean = false
        val total: Int = list?.size ?: 0
        if (list != null && index in 0 until total) {
            // Only purchased subscriptions that are not yet acknowledged are forwarded and
            // acknowledged. Others, including ones already acknowledged, are skipped without being
            // counted.
            PaymentEntity.parse(list[index])?.let { entity ->
                entity.getPurchaseToken()?.takeIf { !it.isEmpty() }?.let { input ->
                    if (entity.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !entity.isAcknowledged()) {
                        val paramsWrap: AcknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(input).build()
                        val listenerWrap: AcknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener {
                            GlobalScope.launch {
                                // Both OK and ITEM_ALREADY_OWNED count as a completed
                                // acknowledgement.
                                acknowledgeAsync(list, index+1, if (it.responseCode == BillingClient.BillingResponseCode.OK || it.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    completeCount + 1
                                } else {
                                    completeCount
                                }, listener)
                            }
                        }
                        mPayData.onGooglePayCallback(mContext, "silentUser", entity as AbstractPayEntity, object : PayData.IPayCallbackListener {
                            override fun onPayCallbackSuccess() {
                                GlobalScope.launch {
                                    // No state check is needed here because the item was already
                                    // filtered to purchased and unacknowledged ones.
                                    mClient.acknowledgePurchase(paramsWrap, listenerWrap)
                                }
                            }

                            override fun onPayCallbackFail() {
                                GlobalScope.launch {
                                    acknowledgeAsync(list, index+1, completeCount, listener)
                                }
                            }
                        })
                        isNeedLoop = true
                    }
                }
            }
            if (!isNeedLoop) {
                acknowledgeAsync(list, index+1, completeCount, listener)
                isNeedLoop = true
            }
        }
        if (!isNeedLoop) {
            listener.onComplete(total, completeCount)
        }
    }

    /**
     * Purchase updates pushed by the client are ignored, so results come only from
     * queryPurchasesAsync.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
    }

    /**
     * Called at the end of a pass with that pass's list size and the running completed count.
     */
    internal interface IAsyncListener {
        fun onComplete(resultTotal: Int, resultCompleteCount: Int)
    }

    /**
     * Runs the base report in a coroutine, then ends the connection only if the client is still
     * ready.
     */
    override fun onCompleteReport(hasSuccess: Boolean) {
        GlobalScope.launch {
            super.onCompleteReport(hasSuccess)
            if (mClient.isReady) {
                mClient.endConnection()
            }
        }
    }
}
