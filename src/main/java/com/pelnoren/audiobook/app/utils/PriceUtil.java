/*
 * Builds localized price strings for currency codes 1, 2 and 3, each with its own string resource,
 * and also offers a plain symbol lookup. Amounts arrive in hundredths of the currency unit, are
 * divided by 100, formatted through one shared "#.##" pattern, and then inserted into the chosen
 * resource. The price methods return null when the Context is missing, the unit code is unknown,
 * or the resource lookup throws, so callers must handle null.
 */
package com.pelnoren.audiobook.app.utils;

import android.content.Context;

import com.pelnoren.audiobook.R;

import java.text.DecimalFormat;

/**
 * 不同货币单位显示
 */
public class PriceUtil {

    /**
     * Shared by all methods. "#.##" prints up to two decimals and drops trailing zeros, so 1990
     * hundredths shows as "19.9" and 2000 shows as "20".
     */
    private static final DecimalFormat df = new DecimalFormat("#.##");

    /**
     * 获取带有货币单位的价格
     * 注意 此处传入的price为货币单位的分
     *
     * @param context
     * @param unit
     * @param price
     * @return
     */
    public static String getPrice(Context context, int unit, long price) {
        String priceResult = null;
        // Unit codes other than 1, 2 or 3 fall through the switch and leave the result null.
        if (context != null) {
            switch (unit) {
                case 1:
                    // Any exception while loading or formatting the resource is swallowed, which
                    // leaves the result null.
                    try {
                        priceResult = context.getResources().getString(R.string.shop_item_price_rmb, df.format(price / 100.0));
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    try {
                        priceResult = context.getResources().getString(R.string.shop_item_price_tw, df.format(price / 100.0));
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    try {
                        priceResult = context.getResources().getString(R.string.shop_item_price_usd, df.format(price / 100.0));
                    } catch (Exception e) {
                    }
                    break;
            }
        }
        return priceResult;
    }

    /**
     * Spreads a total price, in hundredths, evenly over startMonth months; a startMonth of zero or
     * less returns null, so no division by zero happens. Example: 3000 over 12 months is 250,
     * shown as "2.5".
     */
    public static String getPricePerMonth(Context context, int unit, long price, int startMonth) {
        String priceResult = null;
        if (context != null && startMonth > 0) {
            switch (unit) {
                case 1:
                    try {
                        // Multiplying by 1.0 forces floating-point division, so 1000 over 3 months
                        // gives 333.33..., which formats as "3.33".
                        priceResult = context.getResources().getString(R.string.shop_item_price_rmb_per_month, df.format(price / (startMonth * 1.0) / 100.0));
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    try {
                        priceResult = context.getResources().getString(R.string.shop_item_price_tw_per_month, df.format(price / (startMonth * 1.0) / 100.0));
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    try {
                        priceResult = context.getResources().getString(R.string.shop_item_price_usd_per_month, df.format(price / (startMonth * 1.0) / 100.0));
                    } catch (Exception e) {
                    }
                    break;
            }
        }
        return priceResult;
    }

    /**
     * 获取原价
     * 注意 此处传入的originalPrice为货币单位的分
     *
     * @param context
     * @param unit
     * @param originalPrice
     * @return
     */
    public static String getOriginalPrice(final Context context, int unit, final double originalPrice) {
        // Takes the amount as a double, so fractional hundredths are accepted; apart from that it
        // works like getPrice but uses the original-price resources.
        String priceResult = null;
        if (context != null) {
            switch (unit) {
                case 1:
                    try {
                        priceResult = context.getResources().getString(R.string.shop_item_original_price_rmb, df.format(originalPrice / 100.0));
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    try {
                        priceResult = context.getResources().getString(R.string.shop_item_original_price_tw, df.format(originalPrice / 100.0));
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    try {
                        priceResult = context.getResources().getString(R.string.shop_item_original_price_usd, df.format(originalPrice / 100.0));
                    } catch (Exception e) {
                    }
                    break;
            }
        }
        return priceResult;
    }

    /**
     * 获得货币单位符号
     *
     * @param unit
     * @return
     */
    public static String getPriceUnit(int unit) {
        // Unknown unit codes fall back to "NT$", the same symbol as unit 2, whereas the price
        // methods return null for them.
        String priceUnitResult = "NT$";
        switch (unit) {
            case 1:
                priceUnitResult = "￥";
                break;
            case 2:
                priceUnitResult = "NT$";
                break;
            case 3:
                priceUnitResult = "US$";
                break;
        }
        return priceUnitResult;
    }


}
