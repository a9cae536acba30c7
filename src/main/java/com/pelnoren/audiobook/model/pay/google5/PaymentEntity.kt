/*
 * Wraps a billing library Purchase and classifies it from fields in its original JSON. The profile
 * id prefix chooses SUBS or INAPP. A missing account id or profile id gives OLD_UNKNOWN_TYPE, and
 * a malformed profile id gives -1. The parse factories are the only way to build an entity from
 * outside; they return null instead of throwing when input is missing or the JSON cannot be read.
 * valid() accepts only SUBS or INAPP entities that carry both ids. The AbstractPayEntity accessors
 * expose the original JSON as data and the signature as data token.
 */
package com.pelnoren.audiobook.model.pay.google5

import androidx.annotation.IntDef
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import org.json.JSONException
import org.json.JSONObject

open class PaymentEntity @Throws(JSONException::class) private constructor(purchase: Purchase) :
    AbstractPayEntity() {
    companion object {
        /**
         * Builds a Purchase from the record's JSON and signature. The Purchase constructor and the
         * JSON parsing in init both throw JSONException on unreadable JSON, and the catch turns
         * that into a null result.
         */
        fun parse(purchaseRecord: PurchaseHistoryRecord?): PaymentHistoryEntity? {
            var payEntity: PaymentHistoryEntity? = null
            if (purchaseRecord != null
                && purchaseRecord.originalJson != null
                && purchaseRecord.originalJson.isNotEmpty()
                && purchaseRecord.signature != null
                && purchaseRecord.signature.isNotEmpty()
            ) {
                try {
                    //如果构造函数有try catch，则不会  catch 住
                    payEntity =
                        PaymentHistoryEntity(Purchase(purchaseRecord.originalJson, purchaseRecord.signature))
                } catch (e: Exception) {
                }
            }
            return payEntity
        }

        /**
         * Returns null for a null purchase, empty JSON, or any exception raised during
         * construction.
         */
        fun parse(purchase: Purchase?): PaymentEntity? {
            var payEntity: PaymentEntity? = null
            if (purchase != null && !purchase.originalJson.isNullOrEmpty()) {
                try {
                    //如果构造函数有try catch，则不会  catch 住
                    payEntity = PaymentEntity(purchase)
                } catch (e: Exception) {
                }
            }
            return payEntity
        }

        fun validProfileId(obfuscatedProfileId: String?): Boolean {
            // True only for a non-blank id of at most 64 characters that starts with "consumption"
            // or "subscription"; for example, "consumption_a" passes and "vip_a" fails.
            return !(obfuscatedProfileId.isNullOrEmpty() || obfuscatedProfileId.isBlank()
                    || obfuscatedProfileId.length > 64
                    || !obfuscatedProfileId.startsWith("consumption") && !obfuscatedProfileId.startsWith(
                "subscription"
            ))
        }

        fun isSubscribe(obfuscatedProfileId: String?): Boolean {
            // Applies the same blank and length limits as validProfileId, then checks only the
            // "subscription" prefix. So any id starting with "consumption" returns false here and
            // becomes INAPP in init.
            return if (obfuscatedProfileId.isNullOrEmpty() || obfuscatedProfileId.isBlank() || obfuscatedProfileId.length > 64) false else obfuscatedProfileId.startsWith(
                "subscription"
            )
        }
    }

    /**
     * Source-only constraint; at runtime type is a plain Int and can also hold -1 from init.
     */
    @IntDef(Type.OLD_UNKNOWN_TYPE, Type.INAPP, Type.SUBS)
    @Retention(AnnotationRetention.SOURCE)
    @Target(
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE
    )
    annotation class Type {
        companion object {
            /**
             * 老版本支付系统收据会出现该类型
             */
            const val OLD_UNKNOWN_TYPE = 0

            /**
             * 消耗收据，取决于 obfuscatedProfileId 头部关模车
             */
            const val INAPP = 1

            /**
             * 订阅收据，取决于 obfuscatedProfileId 头部关模车
             */
            const val SUBS = 2
        }
    }

    /**
     * 用于校验收据
     */
    @Type
    val type: Int

    /**
     * Stored exactly as read from the JSON, even when validProfileId rejected it.
     */
    private val obfuscatedProfileId: String?

    private val obfuscatedAccountId: String?
    private val mPurchase: Purchase?

    fun valid(): Boolean {
        // Both OLD_UNKNOWN_TYPE and -1 fail here, so only entities whose profile id has a known
        // prefix and whose JSON carries an account id pass.
        return (type == Type.SUBS || type == Type.INAPP)
                && !obfuscatedProfileId.isNullOrEmpty()
                && !obfuscatedAccountId.isNullOrEmpty()
                && mPurchase != null
    }

    fun isAcknowledged(): Boolean {
        return mPurchase != null && mPurchase.isAcknowledged
    }

    fun getPurchaseState(): Int? {
        return if (mPurchase != null) {
            mPurchase.purchaseState
        } else null
    }

    fun getPurchaseToken(): String? {
        return if (mPurchase != null) {
            mPurchase.purchaseToken
        } else null
    }

    fun getOriginalJson(): String? {
        return if (mPurchase != null) {
            mPurchase.originalJson
        } else null
    }

    override fun getData(): String? {
        return getOriginalJson()
    }

    /**
     * Returns only the first product id, or null when the purchase lists none.
     */
    fun getProducts(): CharSequence? {
        return if (mPurchase != null && !mPurchase.products.isNullOrEmpty()) {
            mPurchase.products[0]
        } else null
    }

    fun getSignature(): String? {
        return if (mPurchase != null) {
            mPurchase.signature
        } else null
    }

    override fun getDataToken(): String? {
        return getSignature()
    }

    override fun getProfileId(): String? {
        return obfuscatedProfileId
    }

    /**
     * Reads the purchase's acknowledged flag, so it matches isAcknowledged().
     */
    val hasConsume: Boolean
        get() = mPurchase != null
                && mPurchase.isAcknowledged

    /**
     * Compares the first product id with productId character by character; if either is null or
     * empty, the result is false.
     */
    fun isSameProduct(productId: String?): Boolean {
        return !getProducts().isNullOrEmpty() && !productId.isNullOrEmpty() && getProducts().contentEquals(
            productId
        )
    }

    /**
     * Same parsing and classification as PaymentEntity; it only marks entities built from purchase
     * history records.
     */
    class PaymentHistoryEntity @Throws(JSONException::class) constructor(purchase: Purchase) :
        PaymentEntity(purchase)

    init {
        @Type val typeTmp: Int
        mPurchase = purchase
        /**
         * A malformed JSON string throws JSONException here, and the parse factories catch it.
         */
        val jsonObject = JSONObject(purchase.originalJson)
        /**
         * optString yields an empty string when the key is absent, which later selects
         * OLD_UNKNOWN_TYPE.
         */
        val obfuscatedProfileIdTmp = jsonObject.optString("obfuscatedProfileId")
        typeTmp = if (validProfileId(obfuscatedProfileIdTmp)) {
            if (isSubscribe(obfuscatedProfileIdTmp)) {
                Type.SUBS
            } else {
                Type.INAPP
            }
        } else {
            // obfuscatedProfileId 格式不合法
            -1
        }
        obfuscatedProfileId = obfuscatedProfileIdTmp
        val obfuscatedAccountIdTmp = jsonObject.optString("obfuscatedAccountId")
        obfuscatedAccountId = obfuscatedAccountIdTmp
        /**
         * The account id is checked before the profile id: with no account id the type is
         * OLD_UNKNOWN_TYPE whatever the profile id says. For example, account "a1" with profile
         * "subscription_x" gives SUBS, and account "a1" with profile "bad" gives -1.
         */
        type = if (obfuscatedAccountIdTmp.isNullOrEmpty()) {
            Type.OLD_UNKNOWN_TYPE
        } else {
            if (obfuscatedProfileIdTmp.isNullOrEmpty()) {
                Type.OLD_UNKNOWN_TYPE
            } else {
                typeTmp
            }
        }
    }
}
