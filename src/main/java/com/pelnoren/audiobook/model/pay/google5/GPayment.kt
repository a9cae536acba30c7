/*
 * Runs a Google Play Billing purchase from request to completion. pay connects the billing client,
 * onPay validates the ids and queries product details, GooglePayResponse turns the first result
 * into flow params and launches the purchase screen, and onPurchasesUpdated receives the outcome.
 * A purchased item is reported through payResultListener and, once that succeeds, consumed or
 * acknowledged by entity type, with the final result sent to the ResultListener on the main
 * thread. mLastBillingFlowParams links a launch to its later purchase update: it is cleared before
 * every launch and set only after a launch returns OK. When a one-time product is already owned,
 * its owned purchases are reported and consumed, then the launch is retried through a main-looper
 * handler after 500 ms.
 */
package com.pelnoren.audiobook.model.pay.google5

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.pelnoren.audiobook.app.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Registers itself as the client's PurchasesUpdatedListener, so the result of every launch made by
 * this instance arrives in onPurchasesUpdated.
 */
class GPayment(context: Context, listener: GPManager.ResultListener) : GPManager.PayCore(context, listener), PurchasesUpdatedListener {
    /**
     * Built once per instance with pending purchases enabled; pay reconnects it before each
     * purchase and destroy ends the connection.
     */
    private val billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
    /**
     * Params of the flow that last launched with OK, or null between a new launch attempt and its
     * OK. Purchase updates use it to tell the purchase being made from other purchases, and the
     * already-owned path reuses it to rebuild the flow.
     */
    private var mLastBillingFlowParams: GPayParams? = null

    /**
     * Opens a fresh connection on each call and continues only when setup returns OK. Any other
     * setup result ends in fail code 8, and a later disconnect is ignored, so nothing here
     * reconnects.
     */
    override fun pay(transactionId: String?, productId: String?, obfuscatedAccountId: String?, obfuscatedProfileId: String?, isOfferPersonalized: Boolean, tokenSecurity: String?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (BillingClient.BillingResponseCode.OK == billingResult.responseCode) {
                    onPay(transactionId, productId, obfuscatedAccountId, obfuscatedProfileId, isOfferPersonalized, tokenSecurity)
                } else {
                    callbackPayFail(8)
                }
            }

            override fun onBillingServiceDisconnected() {

            }
        })
    }

    /**
     * All four ids must be non-empty and the profile id must pass PaymentEntity.validProfileId;
     * otherwise the request ends in fail code 3 without touching the billing client.
     */
    private fun onPay(tpOrderId:String?,productId: String?, accountId: String?, profileId: String?, isOfferPersonalized: Boolean,token: String?) {
        val productIdNullOrEmpty=productId.isNullOrEmpty()
        val accountIdNullOrEmpty=accountId.isNullOrEmpty()
        val profileIdNullOrEmpty=profileId.isNullOrEmpty()
        val tpOrderIdNullOrEmpty=tpOrderId.isNullOrEmpty()
        if (!tpOrderIdNullOrEmpty && !productIdNullOrEmpty && !accountIdNullOrEmpty && !profileIdNullOrEmpty && PaymentEntity.validProfileId(profileId)) {
            // The profile id also picks the product type: SUBS when PaymentEntity.isSubscribe
            // accepts it, INAPP otherwise.
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId ?: "")
                        .setProductType(if (PaymentEntity.isSubscribe(profileId)) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP)
                        .build()))
                .build()
            // The response object carries the account and profile ids into the flow params.
            // Through this callback it keeps mLastBillingFlowParams in step with each launch
            // attempt: null before the launch, the params after OK.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, GooglePayResponse(this, accountId ?: "", profileId ?: "", isOfferPersonalized, token, object : GooglePayResponseCallbackListener {
                override fun onGooglePay(params: GPayParams?) {
                    mLastBillingFlowParams = params
                }
            }))
        } else {
            callbackPayFail(3)
        }
    }

    /**
     * Drops any delayed retry still queued on the handler before closing the connection, so a
     * queued retry does not run after destroy.
     */
    override fun destroy() {
        handler.removeCallbacksAndMessages(null)
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * Called by the billing library for every launch. The work moves to a GlobalScope coroutine,
     * so the reporting and the consume or acknowledge calls below do not run inside the listener
     * callback itself.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        GlobalScope.launch {
            purchasesUpdatedByCoroutine(billingResult, purchases)
        }
    }

    /**
     * Maps the update's response code. OK hands the purchases on, USER_CANCELED gives fail code
     * 10, and the listed service and error codes give 13. Any code not listed produces no
     * callback.
     */
    private fun purchasesUpdatedByCoroutine(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        when {
            responseCode == BillingClient.BillingResponseCode.OK -> {
                purchasesUpdatedByCoroutine(purchases, mLastBillingFlowParams)
            }
            responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                callbackPayFail(10)
            }
            responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Read once into a local, so the branches below all see one value even if a new
                // launch changes the field meanwhile.
                val params = mLastBillingFlowParams
                val productType = params?.productType
                val productId = params?.productId
                when {
                    // Without last params no flow launched with OK from this instance, so there is
                    // nothing to retry and the result is fail code 12.
                    productType.isNullOrEmpty() || productId.isNullOrEmpty() -> {
                        callbackPayFail(12)
                    }
                    // An owned subscription is not retried; it ends in fail code 104.
                    productType == BillingClient.ProductType.SUBS -> {
                        callbackPayFail(104)
                    }
                    productType == BillingClient.ProductType.INAPP -> {
                        // For a one-time product, the purchase history of that type is reported
                        // and consumed first. The purchase screen opens again only when the record
                        // for this product id is consumed.
                        onInnerReporter(productType, productId, "payAfterOwned", object : AsyncListener {
                            override fun onFail() {
                                callbackPayFail(12)
                            }

                            override fun onSuccess() {
                                // params is non-null here because productType was read from it and
                                // checked non-null above. The new GooglePayResponse starts its
                                // attempt counter at zero, and its callback writes the relaunched
                                // params back into mLastBillingFlowParams.
                                innerDelayPay(GooglePayResponse(this@GPayment, params!!, object : GooglePayResponseCallbackListener {
                                    override fun onGooglePay(params: GPayParams?) {
                                        if (mLastBillingFlowParams != params) {
                                            mLastBillingFlowParams = params
                                        }
                                    }
                                }), params)
                            }
                        })
                    }
                    else -> {
                        callbackPayFail(12)
                    }
                }
            }
            responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                    || responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                    || responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                    || responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
                    || responseCode == BillingClient.BillingResponseCode.ERROR
                    || responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                callbackPayFail(13)
            }
        }
    }

    /**
     * Each parsable, valid purchase is tagged payAfter when it matches the product of the last
     * launch and otherPayAfter otherwise; a null list does nothing.
     */
    private fun purchasesUpdatedByCoroutine(purchases: MutableList<Purchase>?, params: GPayParams?) {
        purchases?.forEach { purchase ->
            val entity = PaymentEntity.parse(purchase)
            if (entity != null && entity.valid()) {
                val type = if (null != params && entity.isSameProduct(params.productId)) "payAfter" else "otherPayAfter"
                purchasesUpdatedByCoroutine(type, entity, params)
            }
        }
    }

    /**
     * Only entities in PURCHASED state are reported, and entities in any other state are dropped.
     * When payResultListener reports failure, fail code 9 is sent only if the entity is the
     * product being bought, so failures of other purchases stay silent.
     */
    private fun purchasesUpdatedByCoroutine(type: String, entity: PaymentEntity, params: GPayParams?) {
        if (entity.getPurchaseState() == Purchase.PurchaseState.PURCHASED && entity.valid()) {
            payResultListener
                .onPayCallback(type, entity, object : GPManager.IPayCallbackResultListener {
                    override fun onPayCallbackResult(hasSuccess: Boolean) {
                        if (!hasSuccess) {
                            if (null != params && entity.isSameProduct(params.productId)) {
                                callbackPayFail(9)
                            }
                            return
                        }
                        // After a successful report the purchase is finished in a new coroutine.
                        // Entity types other than 1 and 2 are left unfinished. The wrapper
                        // listener sends the final outcome to the ResultListener read at this
                        // point.
                        GlobalScope.launch {
                            when {
                                entity.type == 1 -> {
                                    val lastListener = payResultListener
                                    consumeAsync(entity, object : AsyncPurchasesUpdatedListener(entity, params, lastListener) {
                                        override fun onFail() {
                                            super.onFail()
                                            if (debug) {
                                                LogUtil.d("Core", "consume async fail:" + (entity.getSignature() ?: ""))
                                            }
                                        }

                                        override fun onSuccess() {
                                            super.onSuccess()
                                            if (debug) {
                                                LogUtil.d("Core", "consume async success:" + entity.getSignature())
                                            }
                                        }
                                    })
                                }
                                entity.type == 2 -> {
                                    val lastListener = payResultListener
                                    acknowledgeAsync(entity, object : AsyncPurchasesUpdatedListener(entity, params, lastListener) {
                                        override fun onFail() {
                                            super.onFail()
                                            if (debug) {
                                                LogUtil.d("Core", "acknowledge async fail:" + entity.getSignature())
                                            }
                                        }

                                        override fun onSuccess() {
                                            super.onSuccess()
                                            if (debug) {
                                                LogUtil.d("Core", "acknowledge async success:" + entity.getSignature())
                                            }
                                        }
                                    })
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Sends an acknowledgement only for a non-empty token in PURCHASED state that is not yet
     * acknowledged. If any of these conditions is not met, the listener is never called, whereas
     * consumeAsync reports onFail. OK and ITEM_ALREADY_OWNED both count as success; ITEM_NOT_OWNED
     * is logged when debug is set, before onFail.
     */
    internal fun acknowledgeAsync(entity: PaymentEntity, listener: AsyncListener?) {
        val purchaseToken = entity.getPurchaseToken()
        if (!purchaseToken.isNullOrEmpty()) {
            val purchaseState = entity.getPurchaseState()
            if (null != purchaseState
                && purchaseState == Purchase.PurchaseState.PURCHASED
                && !entity.isAcknowledged()) {
                val ackPurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
                billingClient.acknowledgePurchase(ackPurchaseParams) { result ->
                    when {
                        result.responseCode == BillingClient.BillingResponseCode.OK -> {
                            listener?.onSuccess()
                        }
                        result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                            listener?.onSuccess()
                        }
                        else -> {
                            if (result.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                                if (debug) {
                                    LogUtil.e("Core", "确认发现.没拥有: " + (entity.getProducts() ?: " null"))
                                }
                            }

                            listener?.onFail()
                        }
                    }
                }
            }
        }

    }

    /**
     * Queries the purchase history for one product type and reports every parsable record with
     * reportType; records that fail to parse are skipped. Only a record whose products equal
     * productId can drive asyncListener: a failed report or a failed consume gives onFail, and a
     * successful consume gives onSuccess. Subscription records are only acknowledged and logged. A
     * non-OK query or a null list calls neither method.
     */
    private fun onInnerReporter(productType: String, productId: String, reportType: String, asyncListener: AsyncListener) {
        val queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder().setProductType(productType).build()
        val listener = PurchaseHistoryResponseListener { billingResult, list ->
            if (BillingClient.BillingResponseCode.OK == billingResult.responseCode && null != list) {
                list.forEach purchase@{ purchase ->
                    val entity = PaymentEntity.parse(purchase) ?: return@purchase
                    payResultListener.onPayCallback(reportType, entity, object : GPManager.IPayCallbackResultListener {
                        override fun onPayCallbackResult(hasSuccess: Boolean) {
                            GlobalScope.launch {
                                when {
                                    !hasSuccess -> {
                                        // contentEquals compares the text of productId with the
                                        // entity's products, so other records in the history never
                                        // call back the caller.
                                        if (productId.contentEquals(entity.getProducts())) {
                                            asyncListener.onFail()
                                        }
                                    }
                                    productType == BillingClient.ProductType.SUBS -> {
                                        acknowledgeAsync(entity, object : AsyncListener {
                                            override fun onFail() {
                                                if (debug) {
                                                    LogUtil.e("Core", "onInnerReporter.没拥有: " + (entity.getProducts() ?: " null"))
                                                }
                                            }

                                            override fun onSuccess() {
                                                if (debug) {
                                                    LogUtil.e("Core", "onInnerReporter.没拥有: " + (entity.getProducts() ?: " null"))
                                                }
                                            }
                                        })
                                    }
                                    productType == BillingClient.ProductType.INAPP -> {
                                        // compatibleType 0 lets entities of type 0 through as well
                                        // as type 1, which the default of 1 would refuse.
                                        consumeAsync(entity, object : AsyncListener {
                                            override fun onFail() {
                                                if (productId.contentEquals(entity.getProducts())) {
                                                    asyncListener.onFail()
                                                }
                                            }

                                            override fun onSuccess() {
                                                if (productId.contentEquals(entity.getProducts())) {
                                                    if (debug) {
                                                        LogUtil.e("Core", "onInnerReporter.consumeAsync.onSuccess:$productId")
                                                    }
                                                    asyncListener.onSuccess()
                                                }
                                            }
                                        }, 0)
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }
        billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, listener)
    }

    /**
     * Runs on the main looper, so a delayed retry launches the billing flow on the main thread.
     * Any message other than what 100 carrying a DelayPayPackage is ignored.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 100 && msg.obj is DelayPayPackage) {
                (msg.obj as DelayPayPackage).pay()
            }
        }
    }

    /**
     * 延时后重新拉起支付
     */
    internal fun innerDelayPay(responseListener: GooglePayResponse, flowParams: GPayParams) {
        // Reuses responseListener instead of creating a new one. Its attempt counter therefore
        // carries over, and a failed second launch ends in fail code 5.
        val message = handler.obtainMessage(100)
        message.obj = DelayPayPackage(responseListener, flowParams)
        handler.sendMessageDelayed(message, 500L)
    }

    /**
     * Launching needs an Activity. With any other context this returns null, which
     * GooglePayResponse.pay treats as a non-OK launch.
     */
    private fun launchBillingFlow(params: BillingFlowParams): BillingResult? {
        var billingResult: BillingResult? = null
        if (context is Activity) {
            billingResult = billingClient.launchBillingFlow(context as Activity, params)
        }
        return billingResult
    }

    /**
     * Passes compatibleType 1, so only entities of type 1 are consumed.
     */
    internal fun consumeAsync(entity: PaymentEntity, listener: AsyncListener?) {
        consumeAsync(entity, listener, 1)
    }

    // entity type 1 is consumed, 2 is acknowledged
    internal fun consumeAsync(entity: PaymentEntity, listener: AsyncListener?, compatibleType: Int) {
        // Worked cases: compatibleType 1 accepts only type 1, compatibleType 0 accepts types 1 and
        // 0, and compatibleType 2 accepts types 1 and 2. An incompatible entity returns without
        // calling the listener.
        val compatible = entity.type == 1
                || (1 != compatibleType
                && entity.type == compatibleType)
        if (!compatible) {
            return
        }

        val purchaseToken = entity.getPurchaseToken()
        // A missing token or a state other than PURCHASED calls onFail at once. The consume result
        // maps as in acknowledgeAsync: OK and ITEM_ALREADY_OWNED succeed, and everything else
        // fails.
        if (!purchaseToken.isNullOrEmpty()) {
            val purchaseState = entity.getPurchaseState()
            if (null != purchaseState
                && purchaseState == Purchase.PurchaseState.PURCHASED) {
                val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
                billingClient.consumeAsync(consumeParams) { result, _ ->
                    when {
                        result.responseCode == BillingClient.BillingResponseCode.OK -> {
                            listener?.onSuccess()
                        }
                        result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                            listener?.onSuccess()
                        }
                        else -> {
                            if (result.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                                if (debug) {
                                    LogUtil.e("Core", "消费发现.没拥有: " + (entity.getProducts() ?: "null"))
                                }
                            }

                            listener?.onFail()
                        }
                    }
                }
            } else {
                listener?.onFail()
            }
        } else {
            listener?.onFail()
        }
    }

    /**
     * Holds the account data for one purchase request. It builds flow params from queried product
     * details and launches them; for an owned one-time product it consumes the owned purchase and
     * relaunches itself. The same instance is passed to each delayed retry, which is how mCounter
     * counts attempts.
     */
    class GooglePayResponse(internal val payCore: GPayment, private val accountId: String, private val profileId: String,
                            private val isOfferPersonalized: Boolean, private val token: String?,
                            private val callbackListener: GooglePayResponseCallbackListener) : ProductDetailsResponseListener, PurchaseHistoryResponseListener {

        /**
         * Launch attempts made by this instance; pay gives up with fail code 5 once an attempt at
         * count 2 or more is not OK.
         */
        private var mCounter = 0

        /**
         * Rebuilds a response from stored params to relaunch after an already-owned result; the
         * params' tokenSecurity becomes the token.
         */
        constructor(paymentCore: GPayment, billingParams: GPayParams, listener: GooglePayResponseCallbackListener) : this(paymentCore,
                billingParams.accountId, billingParams.profileId, billingParams.isOfferPersonalized, billingParams.tokenSecurity, listener)

        /**
         * Only the first product details entry is used, and an empty list gives fail code 7. A
         * non-OK query gives 105 for FEATURE_NOT_SUPPORTED and 6 for any other code.
         */
        override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsLis: MutableList<ProductDetails>) {
            if (BillingClient.BillingResponseCode.OK == billingResult.responseCode) {
                val productDetails = productDetailsLis.getOrNull(0)

                when (productDetails) {
                    null -> payCore.callbackPayFail(7)
                    else -> {
                        val billingParams = ArrayList<BillingFlowParams.ProductDetailsParams>()

                        // One-time products have no subscription offers, so offerDetails is null
                        // and the offer token falls back to an empty string. For subscriptions the
                        // cheapest eligible offer is chosen.
                        val offerDetails = productDetails.subscriptionOfferDetails
                        val eligibleOffers = offerDetails?.let { retrieveEligibleOffers(it) }

                        val recommendOfferToken = eligibleOffers?.run { leastPricedOfferToken(this) } ?: ""

                        billingParams.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails).setOfferToken(recommendOfferToken).build())

                        // The same account and profile ids set on the flow are stored in
                        // GPayParams, so a relaunch can rebuild the flow from them.
                        val flowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(accountId)
                                .setObfuscatedProfileId(profileId).setProductDetailsParamsList(billingParams)
                                .setIsOfferPersonalized(isOfferPersonalized).build()
                        pay(GPayParams(flowParams, accountId, profileId, isOfferPersonalized, token))
                    }
                }
            } else {
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> payCore.callbackPayFail(105)
                    else -> payCore.callbackPayFail(6)
                }

            }
        }

        /**
         * Each call counts an attempt and first reports null, so the owner's last params stay
         * cleared until this launch succeeds. On a non-OK first attempt, only ITEM_ALREADY_OWNED
         * leads to a retry. Example: attempt 1 returns ITEM_ALREADY_OWNED, the owned purchase is
         * consumed, attempt 2 runs with mCounter at 2, and if that is not OK the result is fail
         * code 5.
         */
        fun pay(billingParams: GPayParams) {
            mCounter++
            callbackListener.onGooglePay(null)

            val billingResult = payCore.launchBillingFlow(billingParams.billingFlowParams)
            if (BillingClient.BillingResponseCode.OK == billingResult?.responseCode) {
                callbackListener.onGooglePay(billingParams)
            } else {
                if (mCounter >= 2) {
                    payCore.callbackPayFail(5)
                } else {
                    when {
                        billingResult?.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                            val productType = billingParams.productType
                            val productId = billingParams.productId

                            when {
                                productType == BillingClient.ProductType.INAPP && productId != null -> {
                                    // The item is already owned, query the owned purchases and consume them before paying again
                                    val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
                                    // Owned purchases of the type are handled, and the same params
                                    // are relaunched after 500 ms whether handling succeeded or
                                    // failed. A non-OK query ends here with no callback and no
                                    // retry.
                                    payCore.billingClient.queryPurchasesAsync(params) { queryPurchasesAsyncBillingResult, purchaseList ->
                                        if (BillingClient.BillingResponseCode.OK == queryPurchasesAsyncBillingResult.responseCode) {
                                            onHandleOwnedPurchase(productType, productId, purchaseList, object : ILocalOwnedPurchase {
                                                override fun onHandleLocalOwnedPurchaseFail() {
                                                    payCore.innerDelayPay(this@GooglePayResponse, billingParams)
                                                }

                                                override fun onHandleLocalOwnedPurchaseSuccess() {
                                                    payCore.innerDelayPay(this@GooglePayResponse, billingParams)
                                                }
                                            })
                                        }
                                    }
                                }
                                else -> {
                                    // ITEM_ALREADY_OWNED for a subscription, or for a product
                                    // without an id, gives fail code 4.
                                    payCore.callbackPayFail(4)
                                }
                            }
                        }
                    }

                }
            }

        }

        /**
         * Only INAPP is handled; for other types the listener is never called. An empty purchase
         * list or an empty product id reports failure, which still leads the caller to retry.
         */
        private fun onHandleOwnedPurchase(skuType: String?, sku: String?, purchases: List<Purchase>?, listener: ILocalOwnedPurchase) {
            if (BillingClient.ProductType.INAPP == skuType) {
                when {
                    purchases.isNullOrEmpty() || sku.isNullOrEmpty() -> {
                        //通知失败
                        listener.onHandleLocalOwnedPurchaseFail()
                    }
                    else -> {
                        // 多个订单一起的情况下逐一判断
                        onHandleOwnedPurchase(sku, purchases, 0, listener, false)
                    }
                }

            }
        }

        /**
         * Walks purchases one index at a time. A valid entity moves the walk on only after its
         * report comes back, so reports and consumes run in sequence. hasListenerCallback records
         * whether the listener has been signalled, so it is signalled at most once. Example with
         * [A of another product, B of the target]: A is reported and index 1 follows at once; B
         * reports success and is consumed, its result signals the listener, and index 2 with the
         * flag set ends silently.
         */
        internal fun onHandleOwnedPurchase(productId: String, purchases: List<Purchase>, index: Int, listener: ILocalOwnedPurchase, hasListenerCallback: Boolean) {
            if (index < purchases.size) {
                val purchase = purchases[index]
                val entity: PaymentEntity? = if (null == purchase) null else PaymentEntity.parse(purchase)
                val isHandled = when {
                    null != entity && entity.valid() -> {
                        payCore.payResultListener
                                .onPayCallback("payAfterOwned", entity, object : OwnedPurchasePayCallbackResult(purchase) {
                                    override fun onPayCallbackResult(hasSuccess: Boolean) {
                                        GlobalScope.launch {
                                            var asyncListener: AsyncListener? = null
                                            // Only a successful report of the target product gets
                                            // a listener. Other successful entries are still
                                            // consumed, but with no listener the walk continues at
                                            // once instead of waiting for the consume.
                                            if (entity.isSameProduct(productId) && hasSuccess) {
                                                asyncListener = object : AsyncListener {
                                                    override fun onFail() {
                                                        if (!hasListenerCallback) {
                                                            listener?.onHandleLocalOwnedPurchaseFail()
                                                        }
                                                        onHandleOwnedPurchase(productId, purchases, index + 1, listener, true)
                                                    }

                                                    override fun onSuccess() {
                                                        if (!hasListenerCallback) {
                                                            listener?.onHandleLocalOwnedPurchaseSuccess()
                                                        }
                                                        onHandleOwnedPurchase(productId, purchases, index + 1, listener, true)
                                                    }
                                                }
                                            }
                                            if (hasSuccess) {
                                                payCore.consumeAsync(entity, asyncListener)
                                            }
                                            if (null == asyncListener) {
                                                onHandleOwnedPurchase(productId, purchases, index + 1, listener, hasListenerCallback)
                                            }
                                        }
                                    }
                                })
                        true
                    }
                    else -> false
                }
                // Invalid or unparsable entries are skipped synchronously with the flag unchanged.
                // Reaching the end with no signal reports failure.
                if (!isHandled) {
                    onHandleOwnedPurchase(productId, purchases, index + 1, listener, hasListenerCallback)
                }
            } else if (!hasListenerCallback) {
                listener.onHandleLocalOwnedPurchaseFail()
            }
        }

        override fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?) {
        }

        /**
         * With no tag, which is how it is called here, every offer is eligible, so the result is a
         * copy of the input.
         */
        private fun retrieveEligibleOffers(offerDetails: List<ProductDetails.SubscriptionOfferDetails>, tag: String? = null): List<ProductDetails.SubscriptionOfferDetails> {
            val eligibleOffers = mutableListOf<ProductDetails.SubscriptionOfferDetails>()

            offerDetails.forEach { offerDetail ->
                val isEligible = tag.isNullOrEmpty() || offerDetail.offerTags.contains(tag)
                if (isEligible) {
                    eligibleOffers.add(offerDetail)
                }
            }

            return eligibleOffers
        }

        /**
         * Scans every pricing phase of every offer and keeps the offer that owns the lowest phase
         * price; the strict comparison keeps the first offer on ties. Example: offer A with phases
         * of 0 and 9,990,000 micros and offer B with one phase of 4,990,000 gives A's token,
         * because its 0 phase is lowest. An empty list returns an empty token.
         */
        private fun leastPricedOfferToken(offerDetails: List<ProductDetails.SubscriptionOfferDetails>): String {
            var offerToken = ""
            var leastPricedOffer: ProductDetails.SubscriptionOfferDetails
            var lowestPrice = Int.MAX_VALUE

            if (!offerDetails.isNullOrEmpty()) {
                for (offer in offerDetails) {
                    for (price in offer.pricingPhases.pricingPhaseList) {
                        if (price.priceAmountMicros < lowestPrice) {
                            lowestPrice = price.priceAmountMicros.toInt()
                            leastPricedOffer = offer
                            offerToken = leastPricedOffer.offerToken
                        }
                    }
                }
            }

            return offerToken
        }
    }

    /**
     * Carries a response and its params through a handler message, so pay can be called later on
     * the main thread.
     */
    private class DelayPayPackage(private val listener: GooglePayResponse, private val params: GPayParams) {
        fun pay() {
            listener.pay(params)
        }
    }

    /**
     * Flow params plus the request data needed to rebuild them after an already-owned result.
     */
    class GPayParams(val billingFlowParams: BillingFlowParams, val accountId: String, val profileId: String, val isOfferPersonalized: Boolean, val tokenSecurity: String?) {
        /**
         * productType and productId are recomputed on each read from the flow params. They are
         * null unless zzf() yields exactly one product entry, which is how
         * onProductDetailsResponse builds it.
         */
        val productType: String?
            get() = if (null == productDetails) null else productDetails!!.productType
        val productId: String?
            get() = if (null == productDetails) null else productDetails!!.productId
        private val productDetails: ProductDetails?
            get() {
                val productDetailsParamsList = billingFlowParams.zzf()
                return if (null == productDetailsParamsList || productDetailsParamsList.size != 1) null else (productDetailsParamsList[0] as BillingFlowParams.ProductDetailsParams).zza()
            }
    }

    /**
     * Keeps the purchase being reported next to its result callback.
     */
    internal abstract class OwnedPurchasePayCallbackResult(val purchase: Purchase) : GPManager.IPayCallbackResultListener

    /**
     * Outcome of handling owned purchases before a relaunch; pay relaunches on either outcome.
     */
    internal interface ILocalOwnedPurchase {
        fun onHandleLocalOwnedPurchaseSuccess()

        fun onHandleLocalOwnedPurchaseFail()
    }

    interface AsyncListener {
        fun onSuccess()

        fun onFail()
    }

    /**
     * Forwards a consume or acknowledge outcome to the ResultListener on the main dispatcher, but
     * only for the entity that matches the params' product. Outcomes for other purchases are
     * dropped.
     */
    internal open class AsyncPurchasesUpdatedListener(private val entity: PaymentEntity?, private val billingFlowParams: GPayParams?, private val listener: GPManager.ResultListener) : AsyncListener {
        override fun onFail() {
            val e = entity
            val params = billingFlowParams
            if (null != params && null != e && e.isSameProduct(params.productId)) {
                GlobalScope.launch(Dispatchers.Main) {
                    listener.onPayFail(getFailType(e, params), e)
                }
            }
        }

        override fun onSuccess() {
            val e = entity
            val params = billingFlowParams
            if (null != params && null != e && e.isSameProduct(params.productId)) {
                GlobalScope.launch(Dispatchers.Main) {
                    listener.onPaySuccess(getFailType(e, params), e)
                }
            }
        }

        /**
         * Worked values: type 1 gives 101, or 102 when it matches the params' product; type 2
         * gives 11, or 103 when it matches; any other type or a null entity gives -1. Both callers
         * check the match first, so for types 1 and 2 they pass 102 or 103.
         */
        private fun getFailType(entity: PaymentEntity?, params: GPayParams?): Int {
            var running = -1
            if (null != entity) {
                if (entity.type == 1) {
                    running = 101
                    if (null != params && entity.isSameProduct(params.productId)) {
                        running = 102
                    }
                } else if (entity.type == 2) {
                    running = 11
                    if (null != params && entity.isSameProduct(params.productId)) {
                        running = 103
                    }
                }
            }

            return running
        }

    }

    /**
     * Receives null before each launch attempt and the params after a launch returns OK; the
     * owners use it to keep mLastBillingFlowParams current.
     */
    interface GooglePayResponseCallbackListener {
        fun onGooglePay(params: GPayParams?)
    }
}
