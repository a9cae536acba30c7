/*
 * Takes a purchase request, checks its arguments and hands it to a PayCore obtained from
 * PayImpl.getPayCore, reporting PayResultType codes to a single ResultListener. Bad arguments fail
 * with RequestParameterError and a missing core fails with NoneCore, both before any purchase
 * starts. PayCore is the base for implementations: it holds the context and listener and sends
 * failures to the listener on the main thread. Its nested Report base gives reporters a completion
 * callback that fires only once. destroy() forwards to the core kept from the latest pay call.
 */
package com.pelnoren.audiobook.model.pay.google5

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.annotation.IntDef
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GPManager(callbackListener: ResultListener) {
    @Retention(AnnotationRetention.SOURCE)
    @Target(
        AnnotationTarget.CLASS,
        AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.EXPRESSION
    )
    /**
     * Source-only annotation: lint checks that the ints passed to ResultListener are one of these
     * constants, but at runtime they are plain Int values.
     */
    @IntDef(
        PayResultType.Unknown,
        PayResultType.RequestParameterError,
        PayResultType.NoneCore,
        PayResultType.CreateOrder,
        PayResultType.Buy,
        PayResultType.BuyNoAutoTry,
        PayResultType.Query,
        PayResultType.QueryNotFound,
        PayResultType.GoogleConnectError,
        PayResultType.Callback,
        PayResultType.Cancel,
        PayResultType.Acknowledge,
        PayResultType.Owned,
        PayResultType.GoogleError,
        PayResultType.AsyncConsume,
        PayResultType.AsyncConsumeWhileBuy,
        PayResultType.AcknowledgeWhileBuy,
        PayResultType.BuySubsOwned,
        PayResultType.PlayStoreFeatureNotSupported,
    )
    annotation class PayResultType {
        companion object {
            /**
             * 未知
             */
            const val Unknown = -1

            /**
             * 参数错误
             */
            const val RequestParameterError = 1

            /**
             * 对象为空
             */
            const val NoneCore = 2

            /**
             * 创建订单失败
             */
            const val CreateOrder = 3

            /**
             * google 购买产品 or 连接异常
             */
            const val Buy = 4

            /**
             * google 购买产品,不会自动尝试支付 or 连接异常
             */
            const val BuyNoAutoTry = 5

            /**
             * google play 查询当前产品
             */
            const val Query = 6

            /**
             * google play 查询其它状态
             */
            const val QueryNotFound = 7

            /**
             * google play 连接异常
             */
            const val GoogleConnectError = 8

            /**
             * 回调失败
             */
            const val Callback = 9

            /**
             * 用户取消
             */
            const val Cancel = 10

            /**
             * Acknowledge purchases 错误
             */
            const val Acknowledge = 11

            /**
             * Already owns
             */
            const val Owned = 12

            /**
             * 未知 google 异常
             */
            const val GoogleError = 13

            /**
             * 直接购买《商品》成功，异步消耗 付款成功但是没有订单
             */
            const val AsyncConsume = 101

            /**
             * 购买《商品》成功，异步消耗 付款成功但是没有订单 AND 购买过程中触发一次
             */
            const val AsyncConsumeWhileBuy = 102

            /**
             * 直接购买《商品》成功，异步确认 付款成功但是没有订单 AND 购买过程中触发一次
             */
            const val AcknowledgeWhileBuy = 103

            /**
             * 购买《会员》 已订阅
             */
            const val BuySubsOwned = 104

            /**
             * 设备不支持价格变更确认流程
             */
            const val PlayStoreFeatureNotSupported = 105
        }
    }

    /**
     * Every result from this manager and from the cores it creates goes to this one listener.
     */
    private val mGooglePayListener: ResultListener = callbackListener
    /**
     * Holds the core from the latest pay call, and destroy() acts only on this reference.
     */
    private var mPayCore: PayCore? = null
    fun pay(
        activity: Activity?,
        transactionId: String?,
        productId: String?,
        accountId: String?,
        profileId: String?,
        isOfferPersonalized: Boolean,
        tokenSecurity: String?
    ) {
        // Each id must be non-null and non-empty and the activity must still be live;
        // tokenSecurity and isOfferPersonalized are passed through unchecked.
        if (activity == null || activity.isFinishing || transactionId.isNullOrEmpty()
            || productId.isNullOrEmpty() || accountId.isNullOrEmpty() || profileId.isNullOrEmpty()
        ) {
            // This failure goes out on the caller's thread with a null entity, and no core is
            // created.
            mGooglePayListener.onPayFail(PayResultType.RequestParameterError, null)
            return
        }
        // Each pay call asks PayImpl for a core and overwrites the previous reference.
        mPayCore = PayImpl.getPayCore(activity, mGooglePayListener)
        if (mPayCore != null) {
            mPayCore?.pay(
                transactionId,
                productId,
                accountId,
                profileId,
                isOfferPersonalized,
                tokenSecurity
            )
        } else {
            // PayImpl returned no core, so no purchase is attempted.
            mGooglePayListener.onPayFail(PayResultType.NoneCore, null)
            return
        }
    }

    /**
     * Does nothing if pay has never produced a core.
     */
    fun destroy() {
        if (mPayCore != null) {
            mPayCore!!.destroy()
        }
    }

    /**
     * Subclasses do the purchase work; this base gives them the listener and a failure path that
     * always ends on the main thread.
     */
    abstract class PayCore(
        context: Context,
        payResultListener: ResultListener
    ) {
        protected val context: Context
        internal val payResultListener: ResultListener
        protected var debug = false
            private set

        /**
         * myLooper() is null on a thread without a looper, so such threads count as background
         * threads.
         */
        fun isMainThread(): Boolean {
            return Looper.getMainLooper() == Looper.myLooper()
        }

        /**
         * Entry point for subclasses when no pay entity is involved.
         */
        fun callbackPayFail(type: Int) {
            callbackPayFail(type, null)
        }

        private fun callbackPayFail(
            type: Int,
            abstractPayEntity: AbstractPayEntity?
        ) {
            // Off the main thread, a coroutine on Dispatchers.Main calls this same method again;
            // there the check passes and onPayFail runs, so the listener only ever sees failures
            // on the main thread.
            if (isMainThread()) {
                payResultListener.onPayFail(type, abstractPayEntity)
            } else {
                // 切回主线程回调
                GlobalScope.launch(Dispatchers.Main) {
                    callbackPayFail(type, abstractPayEntity)
                }
            }
        }

        abstract fun pay(
            transactionId: String?,
            productId: String?,
            obfuscatedAccountId: String?,
            obfuscatedProfileId: String?,
            isOfferPersonalized: Boolean,
            tokenSecurity: String?
        )

        abstract fun destroy()
        /**
         * Empty by default; subclasses override it to emit their own log output.
         */
        protected open fun log(log: String?) {
        }

        init {
            this.context = context
            this.payResultListener = payResultListener
        }

        /**
         * Base for reporters started by GPReporter; reportListener may be null, and then
         * completion is silently dropped.
         */
        abstract class Report(
            context: Context,
            reportListener: GPReporter.ReportListener?
        ) {
            protected val mContext: Context
            protected val reportListener: GPReporter.ReportListener?
            abstract fun report(type: String?)
            /**
             * getAndIncrement returns 0 only for the first caller, so only the first completion
             * reaches the listener. For example, onCompleteReport(true) then
             * onCompleteReport(false) delivers just true, even across threads.
             */
            protected open fun onCompleteReport(hasSuccess: Boolean) {
                if (mCallbackCompleteCount.getAndIncrement() > 0) {
                    return
                }
                reportListener?.onComplete(hasSuccess)
            }

            /**
             * One counter per Report instance; it is initialised before the init block runs,
             * because property initialisers and init blocks run in declaration order.
             */
            private val mCallbackCompleteCount = AtomicInteger(0)

            init {
                // Stores the application context of whatever context is passed, not the context
                // itself.
                mContext = context.applicationContext
                this.reportListener = reportListener
            }
        }
    }

    /**
     * type carries a PayResultType code; entity may be null, as on every failure sent from this
     * file.
     */
    interface ResultListener {
        /**
         * Pay success result call back
         *
         * @param type
         */
        fun onPaySuccess(
            @PayResultType type: Int,
            entity: AbstractPayEntity?
        )

        /**
         * Pay fail result call back
         *
         * @param type
         */
        fun onPayFail(
            @PayResultType type: Int,
            entity: AbstractPayEntity?
        )

        /**
         * Pay call back result for insider
         *
         * @param type
         */
        fun onPayCallback(
            type: String?,
            entity: AbstractPayEntity?,
            listener: IPayCallbackResultListener?
        )
    }

    /**
     * Handed to onPayCallback so the receiver can report whether its server accepted the purchase.
     */
    interface IPayCallbackResultListener {
        /**
         * if your server is not success, you should send false
         *
         * @param hasSuccess is success
         */
        fun onPayCallbackResult(hasSuccess: Boolean)
    }
}
