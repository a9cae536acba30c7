/*
 * Creates the per-key Persistent objects over one SharedPreferences file that is loaded on a
 * background thread. init must run first. It builds the single loader, which starts reading the
 * file through a single-thread executor and keeps the resulting Future. load maps a Key constant
 * to the matching Persistent subclass and hands each one that same Future, so callers block only
 * when a Persistent first reads or writes.
 */
package party.analytics.android.sdk.data.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.StringDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class PersistentLoader {
    /**
     * Set once by init; later init calls return it and ignore their Context.
     */
    private volatile static PersistentLoader ins;
    private final Future<SharedPreferences> mPreferences;

    public static PersistentLoader init(Context context) {
        if (ins == null) {
            ins = new PersistentLoader(context);
        }
        return ins;
    }

    private PersistentLoader(Context context) {
        final SharedPreferencesLoader loader = new SharedPreferencesLoader();
        // Every key lives in this one file, and a different name would open a different file, so
        // values saved under the old name would no longer be read.
        mPreferences = loader.loadPreferences(context, "party.analytics.android.sdk.DataApi");
    }

    static class SharedPreferencesLoader {
        /**
         * One background thread per loader; loadPreferences only submits the task, so the caller
         * does not wait for disk access.
         */
        private final Executor mExecutor = Executors.newSingleThreadExecutor();

        Future<SharedPreferences> loadPreferences(Context context, String prefsName) {
            final LoadSharedPreferences loadSharedPreferences = new LoadSharedPreferences(context, prefsName);
            final FutureTask<SharedPreferences> task = new FutureTask<>(loadSharedPreferences);
            mExecutor.execute(task);
            return task;
        }

        private static class LoadSharedPreferences implements Callable<SharedPreferences> {
            private final Context mContext;
            private final String mPrefsName;

            LoadSharedPreferences(Context context, String prefsName) {
                mContext = context;
                mPrefsName = prefsName;
            }

            @Override
            public SharedPreferences call() {
                return mContext.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static Persistent load(@Key.Def String key) {
        if (ins == null) {
            throw new RuntimeException("you should call 'PersistentLoader.init(Context)' first");
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key is empty");
        }
        Persistent persistent = null;
        switch (key) {
            case Key.USER_ID:
                persistent = new PersistentUserId(ins.mPreferences);
                break;
            case Key.FIRST_START:
                persistent = new PersistentFirstStartApp(ins.mPreferences);
                break;
            case Key.TOKEN_FCM:
                persistent = new PersistentTokenFCM(ins.mPreferences);
                break;
            case Key.REMOTE_CONFIG:
                persistent = new PersistentRemoteConfig(ins.mPreferences);
                break;
            case Key.APP_END_DATA:
                persistent = new PersistentAppEndData(ins.mPreferences);
                break;
            case Key.FLUSH_DATA_STATE:
                persistent = new PersistentFlushDataState(ins.mPreferences);
                break;
        }
        return persistent;
    }

    /**
     * Each constant must equal the key string hard-coded in the matching Persistent subclass,
     * because load chooses by constant while the stored entry uses the subclass's own string.
     */
    public @interface Key {

        String FLUSH_DATA_STATE = "flush_data_state";
        String FIRST_START = "first_start";
        String USER_ID = "user_id";
        String TOKEN_FCM = "token_fcm";
        String REMOTE_CONFIG = "sdk_config";
        String APP_END_DATA = "app_end_data";

        /**
         * Kept in source only, so lint alone checks that callers pass one of these constants; at
         * run time any string gets through to the switch.
         */
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        @StringDef({APP_END_DATA, FLUSH_DATA_STATE, FIRST_START,  USER_ID, TOKEN_FCM,REMOTE_CONFIG})
        @interface Def {
        }
    }
}
