/*
 * Turns raw numbers into display strings. Counts are shortened with a localized ten-thousand unit
 * or with K/M/B suffixes, and discounts and prices given in hundredths are scaled and trimmed.
 * Discounted costs are computed with BigDecimal and rounded to whole units. All methods are static
 * and keep no state, and the localized ones read format strings from app resources, so they need a
 * usable Context.
 */
package com.pelnoren.audiobook.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberUtil {

    /**
     * Uses the application-wide context from BaseApplication instead of one passed in by the
     * caller.
     */
    @Deprecated
    public static String formatNumber(long number) {
        return formatNumber(BaseApplication.getContext(), number);
    }

    public static String formatNumber(Context context, long number) {
        String numResult;
        // Values below 10000 are printed as they are, so 9999 gives "9999"; negative values also
        // land here.
        if (number < 10000) {
            numResult = String.valueOf(number);
        } else {
            // "#.#" keeps at most one decimal and drops a trailing zero: 12345 becomes 1.2345,
            // which formats as "1.2" and is then inserted into the ten-thousand string resource.
            DecimalFormat df = new DecimalFormat("#.#");
            Resources res = null;
            if (context != null) {
                res = context.getResources();
            }
            // Without a Context or Resources there is no format string, so large numbers come back
            // as an empty string.
            numResult = res != null ? res.getString(R.string.ten_thousand_format, df.format(number / 10000.0)) : "";
        }
        return numResult;
    }

    /**
     * 格式化折扣，discount 为百分比，最大 100，显示时除以 10
     *
     * @param context
     * @param discount
     * @return
     */
    public static String formatDiscount(Context context, int discount) {
        // Values above 100 are clamped to 100. For example, 85 becomes "8.5" and 100 becomes "10",
        // while "0.#" keeps the leading zero, so 5 gives "0.5".
        if (discount > 100) {
            discount = 100;
        }

        DecimalFormat df = new DecimalFormat("0.#");
        return context.getString(R.string.buy_panel_discount, df.format(discount / 10.0));

    }

    /**
     * 格式化价格，price 以分为单位，整数价格去掉 ".00"
     *
     * @param price
     * @return
     */
    public static String formatPrice(long price) {
        // "#0.00" always prints two decimals: 1990 gives "19.90", which is kept, and 2000 gives
        // "20.00", which is cut to "20".
        DecimalFormat df = new DecimalFormat("#0.00");
        String priceResult = null;
        try {
            priceResult = df.format(price / 100.0);
        } catch (Exception e) {
            return priceResult;
        }
        if (priceResult != null && priceResult.endsWith(".00")) {
            try {
                priceResult = priceResult.substring(0, priceResult.lastIndexOf(".00"));
            } catch (Exception e) {
            }
        }
        return priceResult;
    }

    /**
     * 折扣计算，结果向下取整
     *
     * @param cost
     * @param discount
     * @return
     */
    public static String dealDiscountDown(String cost, String discount) {
        // An empty discount or the exact string "0" means no discount (factor 1), and a
        // non-numeric cost or discount makes BigDecimal throw NumberFormatException. Example: "99"
        // times "0.85" is 84.15, which truncates to "84".
        discount = TextUtils.isEmpty(discount) || "0".equals(discount) ? "1" : discount;
        return new BigDecimal(cost).multiply(new BigDecimal(discount)).setScale(0, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * 折扣计算，结果向上取整
     *
     * @param cost
     * @param discount
     * @return
     */
    public static String dealDiscountUp(String cost, String discount) {
        // Uses the same factor rule as dealDiscountDown but rounds away from zero: "99" times
        // "0.85" is 84.15, which gives "85".
        discount = TextUtils.isEmpty(discount) || "0".equals(discount) ? "1" : discount;
        return new BigDecimal(cost).multiply(new BigDecimal(discount)).setScale(0, BigDecimal.ROUND_UP).toString();
    }

    /**
     * Every range truncates rather than rounds: 12345 becomes "12.3K", 1500000 becomes "1.5M", and
     * 999.999 becomes "999.99". Negative values fall in the first range, and values at or above
     * one billion use "B".
     */
    public static String formatNumberEn(float number) {
        if (number < 10000f) {
            DecimalFormat df = new DecimalFormat("#.##");
            df.setRoundingMode(RoundingMode.DOWN);
            return df.format(number);
        } else if (number >= 10000f && number < 1000000f) {
            DecimalFormat df = new DecimalFormat("#.#K");
            df.setRoundingMode(RoundingMode.DOWN);
            return df.format(number / 1000f);
        } else if (number >= 1000000f && number < 1000000000f) {
            DecimalFormat df = new DecimalFormat("#.#M");
            df.setRoundingMode(RoundingMode.DOWN);
            return df.format(number / 1000000f);
        } else {
            DecimalFormat df = new DecimalFormat("#.#B");
            df.setRoundingMode(RoundingMode.DOWN);
            return df.format(number / 1000000000f);
        }
    }
}
