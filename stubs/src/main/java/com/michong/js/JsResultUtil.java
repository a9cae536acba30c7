// Stand-in for an outside library: the maker's JS bridge (com.michong.js), written from its callers in app/pay.
package com.michong.js;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds "data" strings for answers that carry more than one plain value.
 */
public final class JsResultUtil {

    private JsResultUtil() {
    }

    /**
     * Answer to "getLanguageSettings": {"language": langCode}.
     */
    public static String buildGetLanguageSettingsResult(int langCode) {
        JSONObject result = new JSONObject();
        try {
            result.put("language", langCode);
        } catch (JSONException ignored) {
            // Never thrown for an int value.
        }
        return result.toString();
    }
}
