/*
 * query and insert dispatch on the first path segment of the uri. "events" goes straight to
 * SQLite, and each named single value is read or written under the provider's own lock. delete
 * touches only events, and update changes nothing.
 */
package party.analytics.android.sdk.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import party.analytics.android.sdk.data.persistent.Persistent;
import party.analytics.android.sdk.data.persistent.PersistentLoader;

/**
 * Store behind the DataUri uris (authority from DataContentProviderHelper). "events" is an SQLite
 * table (_id, data, time). user_id, remote_config, token_fcm, app_end_data and
 * sub_process_flush_data are single values kept in the SDK's preferences (data.persistent);
 * activity_start_count and app_start_time are single values that live as long as the process.
 * A single value is read as a one-row cursor whose only column is named after it.
 */
public final class DataContentProvider extends ContentProvider {

    static final String DATABASE_NAME = "party_analytics.db";
    private static final String EVENTS = "events";

    /**
     * These fields are set in onCreate, before any query or insert can use them.
     */
    private SQLiteOpenHelper mDbHelper;
    private Persistent<String> mUserId;
    private Persistent<String> mRemoteConfig;
    private Persistent<String> mTokenFcm;
    private Persistent<String> mAppEndData;
    private Persistent<Boolean> mFlushDataState;
    /**
     * These are held only in memory, so they start at 0 in each new process.
     */
    private int mActivityStartCount;
    private long mAppStartTime;

    @Override
    @SuppressWarnings("unchecked")
    public boolean onCreate() {
        final Context context = getContext();
        mDbHelper = new DbHelper(context);
        // PersistentLoader must be initialised before the load calls below.
        PersistentLoader.init(context);
        mUserId = PersistentLoader.load(PersistentLoader.Key.USER_ID);
        mRemoteConfig = PersistentLoader.load(PersistentLoader.Key.REMOTE_CONFIG);
        mTokenFcm = PersistentLoader.load(PersistentLoader.Key.TOKEN_FCM);
        mAppEndData = PersistentLoader.load(PersistentLoader.Key.APP_END_DATA);
        mFlushDataState = PersistentLoader.load(PersistentLoader.Key.FLUSH_DATA_STATE);
        return true;
    }

    private static String table(Uri uri) {
        final String path = uri.getPath();
        // The leading slash is stripped, so ".../events" gives "events". A null or empty path
        // gives "", which matches nothing.
        return TextUtils.isEmpty(path) ? "" : path.substring(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String table = table(uri);
        if (EVENTS.equals(table)) {
            // The caller's projection, selection and sort are passed through unchanged, with no
            // row limit.
            return mDbHelper.getReadableDatabase().query(EVENTS, projection, selection, selectionArgs, null, null, sortOrder);
        }
        final Object value;
        // The lock pairs with the one in insert, so a read never sees a write half done.
        synchronized (this) {
            switch (table) {
                case "activity_start_count":
                    value = mActivityStartCount;
                    break;
                case "app_start_time":
                    value = mAppStartTime;
                    break;
                case "app_end_data":
                    value = mAppEndData.get();
                    break;
                case "sub_process_flush_data":
                    // The boolean is returned as "1" or "0", the same form insert parses.
                    value = mFlushDataState.get() ? "1" : "0";
                    break;
                case "user_id":
                    value = mUserId.get();
                    break;
                case "remote_config":
                    value = mRemoteConfig.get();
                    break;
                case "token_fcm":
                    value = mTokenFcm.get();
                    break;
                default:
                    // An unknown name returns a null cursor, not an empty one.
                    return null;
            }
        }
        // The one-row cursor is named after the value it holds, and the value may be null.
        final MatrixCursor cursor = new MatrixCursor(new String[]{table}, 1);
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String table = table(uri);
        if (values == null) {
            return null;
        }
        if (EVENTS.equals(table)) {
            final long id = mDbHelper.getWritableDatabase().insert(EVENTS, null, values);
            // SQLite returns -1 on failure, which becomes null. On success the new id is appended,
            // for example .../events/42.
            return id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }
        synchronized (this) {
            switch (table) {
                case "activity_start_count":
                    final Integer count = values.getAsInteger(table);
                    // A missing or non-integer value resets the count to 0. The start time below
                    // is handled the same way.
                    mActivityStartCount = count == null ? 0 : count;
                    break;
                case "app_start_time":
                    final Long time = values.getAsLong(table);
                    mAppStartTime = time == null ? 0L : time;
                    break;
                case "app_end_data":
                    mAppEndData.commit(values.getAsString(table));
                    break;
                case "sub_process_flush_data":
                    // Only the string "1" means true. Anything else, including null, stores false.
                    mFlushDataState.commit("1".equals(values.getAsString(table)));
                    break;
                case "user_id":
                    mUserId.commit(values.getAsString(table));
                    break;
                case "remote_config":
                    mRemoteConfig.commit(values.getAsString(table));
                    break;
                case "token_fcm":
                    mTokenFcm.commit(values.getAsString(table));
                    break;
                default:
                    return null;
            }
        }
        // For single values the uri passed in is returned unchanged.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (EVENTS.equals(table(uri))) {
            // Only event rows can be deleted. Single values are replaced by insert instead.
            return mDbHelper.getWritableDatabase().delete(EVENTS, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This always returns 0, since single values change only through insert.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static final class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // With AUTOINCREMENT, _id values are never reused, so ascending _id follows insert
            // order. The time index serves queries and deletes by time.
            db.execSQL("CREATE TABLE " + EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, time INTEGER NOT NULL)");
            db.execSQL("CREATE INDEX time_idx ON " + EVENTS + " (time)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
