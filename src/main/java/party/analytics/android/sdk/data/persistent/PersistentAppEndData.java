/*
 * Stores a string under app_end_data unchanged; an absent key or a committed null becomes the
 * empty string. The key matches Key.APP_END_DATA, which is how PersistentLoader selects this
 * class.
 */
package party.analytics.android.sdk.data.persistent;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class PersistentAppEndData extends Persistent<String> {
    PersistentAppEndData(Future<SharedPreferences> sharedPreferences) {
        super(sharedPreferences, "app_end_data", new Serializer<String>() {
            @Override
            public String load(String value) {
                return value;
            }

            @Override
            public String save(String item) {
                return  item == null? createDefault():item;
            }

            @Override
            public String createDefault() {
                return "";
            }
        });
    }
}
