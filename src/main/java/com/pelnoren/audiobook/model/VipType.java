/*
 * Defines six VIP plan codes as int constants: 1 to 3 for month, three-month and year, and 4 to 6
 * for the subscription forms of the same lengths. It also has static helpers that map a code to a
 * localized display name and tell whether a code is a subscription. VipTypeDef marks fields,
 * methods, parameters and locals meant to hold one of these codes.
 */
package com.pelnoren.audiobook.model;

import android.content.Context;

import com.pelnoren.audiobook.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface VipType {
    int MONTH = 1;
    int MONTH3 = 2;
    int YEAR = 3;
    int SUBSCRIBE_MONTH = 4;
    int SUBSCRIBE_MONTH3 = 5;
    int SUBSCRIBE_YEAR = 6;

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface VipTypeDef {
    }

    /**
     * Returns an empty string when context is null or the code is outside 1 to 6. Otherwise it
     * returns the matching string resource in the context's current language. For example,
     * SUBSCRIBE_MONTH3 (5) reads R.string.vip_type_subscription_quarter.
     */
    static String getVipTypeName(Context context, @VipTypeDef int vipType) {
        String result = "";
        if (context != null) {
            switch (vipType) {
                case MONTH:
                    result = context.getString(R.string.vip_type_month);
                    break;
                case MONTH3:
                    result = context.getString(R.string.vip_type_month3);
                    break;
                case YEAR:
                    result = context.getString(R.string.vip_type_year);
                    break;
                case SUBSCRIBE_MONTH:
                    result = context.getString(R.string.vip_type_subscription_month);
                    break;
                case SUBSCRIBE_MONTH3:
                    result = context.getString(R.string.vip_type_subscription_quarter);
                    break;
                case SUBSCRIBE_YEAR:
                    result = context.getString(R.string.vip_type_subscription_year);
                    break;
            }
        }
        return result;
    }


    /**
     * The three cases fall through into one branch, so only codes 4, 5 and 6 give true. Every
     * other value, including 0, gives false.
     */
    static boolean isSubscribe(@VipTypeDef int vipType) {
        boolean result = false;
        switch (vipType) {
            case SUBSCRIBE_MONTH:
            case SUBSCRIBE_MONTH3:
            case SUBSCRIBE_YEAR:
                result = true;
                break;
        }
        return result;
    }
}
