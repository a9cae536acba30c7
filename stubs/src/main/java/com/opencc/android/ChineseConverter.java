// Stand-in for an outside library: the OpenCC Android wrapper (com.opencc.android), written from its callers.
// The conversion is handed on to opencc4j (com.github.houbb:opencc4j), which carries its own dictionaries.
package com.opencc.android;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.github.houbb.opencc4j.util.ZhTwConverterUtil;

public class ChineseConverter {

    private ChineseConverter() {
    }

    /**
     * Puts the dictionary files bundled in assets/openccdata into filesDir/openccdata when the
     * folder is missing, where the app's dictionary update replaces them by name. The conversion
     * itself uses opencc4j's dictionaries, which it loads on first use.
     */
    public static void init(Context context) throws IOException {
        File dir = new File(context.getFilesDir(), "openccdata");
        if (dir.isDirectory() || !dir.mkdirs()) {
            return;
        }
        for (String name : context.getAssets().list("openccdata")) {
            try (InputStream in = context.getAssets().open("openccdata/" + name)) {
                Files.copy(in, new File(dir, name).toPath());
            }
        }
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
