/*
 * Keeps one value of type T under one key in SharedPreferences that arrive through a Future, and
 * caches it in memory after the first read. get loads lazily: it reads the stored string and turns
 * it into T with the Serializer. When nothing is stored, it creates the default and writes it back
 * through commit. commit updates the cache, then serializes the value and applies it. Both methods
 * lock on the Future, so every instance built on the same Future takes turns on one monitor,
 * whatever its key.
 */
package party.analytics.android.sdk.data.persistent;

import android.content.SharedPreferences;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import party.analytics.android.sdk.util.YpdLog;

public abstract class Persistent<T> {

    private final String TAG = "YPD.Persistent";
    private final Future<SharedPreferences> sharedPreferencesFuture;
    private final Serializer serializer;
    private final String key;
    /**
     * Cached value, where null means not loaded yet; commit(null) swaps in the default only when
     * the preferences can be reached.
     */
    private T item;

    Persistent(Future<SharedPreferences> sharedPreferencesFuture, String key,
                   Serializer<T> serializer) {
        this.sharedPreferencesFuture = sharedPreferencesFuture;
        this.serializer = serializer;
        this.key = key;
    }

    public T get() {
        if (item == null) {
            synchronized (sharedPreferencesFuture) {
                // Re-checked under the lock because another thread may have finished loading while
                // this one waited.
                if (item != null) {
                    return item;
                }
                String storedJson = null;
                try {
                    // Blocks until the background load finishes; if that fails or is interrupted,
                    // storedJson stays null and the default is used.
                    SharedPreferences sharedPreferences = sharedPreferencesFuture.get();
                    if (sharedPreferences != null) {
                        storedJson = sharedPreferences.getString(key, null);
                    }
                } catch (final ExecutionException e) {
                    YpdLog.d(TAG, "Cannot read distinct ids from sharedPreferences.", e.getCause());
                } catch (final InterruptedException e) {
                    YpdLog.d(TAG, "Cannot read distinct ids from sharedPreferences.", e);
                }
                if (storedJson == null) {
                    item = (T) serializer.createDefault();
                    // Writes the default back so the key exists on the next read; commit re-enters
                    // the monitor already held here, which Java allows.
                    commit(item);
                } else {
                    item = (T) serializer.load(storedJson);
                }
            }
        }
        return item;
    }

    public void commit(T items) {
        item = items;
        synchronized (sharedPreferencesFuture) {
            SharedPreferences sharedPreferences = null;
            // 1. read sharedPreferences
            try {
                sharedPreferences = sharedPreferencesFuture.get();
            } catch (final ExecutionException e) {
                YpdLog.d(TAG, "Cannot read distinct ids from sharedPreferences.", e.getCause());
            } catch (final InterruptedException e) {
                YpdLog.d(TAG, "Cannot read distinct ids from sharedPreferences.", e);
            }
            if (sharedPreferences != null) {
                // 2. save data
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                if (item == null) {
                    item = (T) serializer.createDefault();
                }
                final String json = serializer.save(item);
                editor.putString(key, json);
                editor.apply();
            }
        }
    }

    /**
     * Converts between T and the stored string; createDefault supplies the value for an absent key
     * or a committed null.
     */
    interface Serializer<T> {
        T load(String value); // stored string to value

        String save(T item); // value to stored string

        T createDefault(); // default value
    }
}
