/*
 * Maps each payment channel to the lowercase string key that stands for it, such as "alipay" or
 * "google", and back again.
 */
package com.pelnoren.audiobook.app.pay;

import android.text.TextUtils;

import com.pelnoren.audiobook.app.utils.CollectionUtils;

/**
 * 支付方式
 */
public enum PayMethod
{
    AliPay("alipay"),
    WXPay("weixin"),
    GOOGLE("google"),
    MY_CARD("mycard"),
    Huawei("huawei"),
    CreditCard("creditcard"),
    payermax_barcode("payermax_barcode"),
    payermax_e_wallet("payermax_e_wallet"),
    payermax_e_bank("payermax_e_bank")
    ;

    public final String value;

    PayMethod(String value) {
        this.value = value;
    }

    /**
     * Linear search over values(); an unknown or null string gives null, so callers must check the
     * result.
     */
    public static PayMethod getType(String value)
    {
        PayMethod[] payMethods = values();
        for(PayMethod payMethod : payMethods)
        {
            if(payMethod.value.equals(value))
            {
                return payMethod;
            }
        }
        return null;
    }

    /***
     * @param platforms 支付平台
     * @return true: 含有
     */
    public boolean has(String[] platforms)
    {
        // A null or empty array, or one holding only blank entries, gives false; matching is exact
        // and case-sensitive.
        if(!CollectionUtils.isEmpty(platforms))
        {
            for(String platform : platforms)
            {
                if(!TextUtils.isEmpty(platform) && value.equals(platform))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
