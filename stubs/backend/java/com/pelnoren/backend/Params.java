package com.pelnoren.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Request params from the query string and from a form or JSON object body; _time and _sign dropped. */
final class Params {

    private Params() {
    }

    static Map<String, String> parse(String rawQuery, byte[] body, String contentType) {
        Map<String, String> params = new LinkedHashMap<>();
        form(rawQuery, params);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || (contentType != null && contentType.contains("json"))) {
            try {
                JSONObject json = new JSONObject(text);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!json.isNull(key)) {
                        params.put(key, String.valueOf(json.get(key)));
                    }
                }
            } catch (JSONException e) {
                throw new HttpError(400, "bad JSON body");
            }
        } else {
            form(text, params);
        }
        params.remove("_time");
        params.remove("_sign");
        return params;
    }

    private static void form(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
