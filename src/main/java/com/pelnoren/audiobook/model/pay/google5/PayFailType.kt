package com.pelnoren.audiobook.model.pay.google5

import androidx.annotation.IntDef

/**
 * This code set is separate from GPManager.PayResultType. The same names carry other numbers here:
 * RequestParameterError is 100 instead of 1, and NoneCore is 1 instead of 2.
 */
interface PayFailType {
    companion object {
        const val RequestParameterError = 100 //参数错误
        const val NoneCore = 1 //google core 为空
        const val CreateOrder = 3 //创建订单失败
        const val Buy = 4 //google 购买产品 or 连接异常
        const val BuyNoAutoTry = 5 // google 购买产品,不会自动尝试支付 or 连接异常
        const val QueryNotFound = 7
        const val Query = 6
        const val Connection = 8 // google play 连接异常
        const val Callback = 9 // 回调失败
        const val Cancel = 10 // 用户取消
        const val Consume = 11 // Google play 消耗失败
        const val Acknowledge = 12
        const val Owned = 13 // 已经拥有
        const val GoogleError = 14 // 未知的 google 支付失败
        const val GooglePayNoSubs = 15 // 该账号不支持订阅
        const val GoogleUnavailable = 16 //google pay 不支持该设备
        const val PlayStoreFeatureNotSupported = 105 //设备不支持价格变更确认流程

        /**
         * A new constant must be listed here too, or annotated parameters will not accept it.
         */
        @IntDef(
            RequestParameterError,
            NoneCore,
            CreateOrder,
            Buy,
            BuyNoAutoTry,
            Query,
            QueryNotFound,
            Connection,
            Callback,
            Cancel,
            Consume,
            Acknowledge,
            Owned,
            GooglePayNoSubs,
            GoogleError,
            GoogleUnavailable,
            PlayStoreFeatureNotSupported
        )
        @Retention(AnnotationRetention.SOURCE)
        @Target(
            AnnotationTarget.CLASS,
            AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.EXPRESSION
        )
        annotation class Def
    }
}
