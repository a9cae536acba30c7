// Stand-in for an outside library: the OpenCC Android wrapper (com.opencc.android), written from its callers.
// The conversion is handed on to opencc4j (com.github.houbb:opencc4j), which carries its own dictionaries.
package com.opencc.android;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.github.houbb.opencc4j.util.ZhTwConverterUtil;

public class ChineseConverter {

    private ChineseConverter() {
    }

    /**
     * Nothing to prepare: opencc4j loads its dictionaries on first use.
     */
    public static void init(Context context) {
    }

    public static String convert(String text, ConversionType type, Context context) {
        switch (type) {
            case T2S:
                return ZhConverterUtil.toSimple(text);
            case S2T:
                return ZhConverterUtil.toTraditional(text);
            case TW2SP:
                return ZhTwConverterUtil.toSimple(text);
            case S2TWP:
                return ZhTwConverterUtil.toTraditional(text);
            default:
                return text;
        }
    }
}
