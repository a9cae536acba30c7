/*
 * Stores a Boolean under flush_data_state as "true" or "false", defaulting to true. Loading
 * compares exactly with "true", so any other stored text, such as "TRUE", reads as false, and a
 * committed null is saved as true.
 */
package party.analytics.android.sdk.data.persistent;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class PersistentFlushDataState extends Persistent<Boolean> {
    public PersistentFlushDataState(Future<SharedPreferences> sharedPreferences) {
        super(sharedPreferences,"flush_data_state" , new Serializer<Boolean>() {
            @Override
            public Boolean load(String value) {
                return "true".equals(value);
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
