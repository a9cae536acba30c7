/*
 * Stores a Boolean under first_start that defaults to true. Any stored string loads as false, so
 * the first get writes and returns true, and every later load from a new instance returns false.
 */
package party.analytics.android.sdk.data.persistent;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class PersistentFirstStartApp extends Persistent<Boolean> {
    PersistentFirstStartApp(Future<SharedPreferences> sharedPreferences) {
        super(sharedPreferences, "first_start", new Serializer<Boolean>() {
            @Override
            public Boolean load(String value) {
                return false;
            }

            @Override
            public String save(Boolean item) {
                return item == null ? createDefault().toString() : String.valueOf(item);
            }

            @Override
            public Boolean createDefault() {
                return true;
            }
        });
    }
}
