package party.analytics.android.sdk.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import party.analytics.android.sdk.DataApi;
import party.analytics.android.sdk.util.YpdLog;

/**
 * Reads and writes one kind of SDK data through DataContentProvider.
 */
abstract class DataOperation {
    String TAG = "YPD.DataOperation";
    ContentResolver contentResolver;
    private final Context mContext;

    DataOperation(Context context) {
        mContext = context;
        contentResolver = context.getContentResolver();
    }

    abstract int insert(Uri uri, JSONObject jsonObject);

    abstract int insert(Uri uri, ContentValues values);

    abstract String[] query(Uri uri, int recordLimit);

    /**
     * Number of rows behind the uri, 0 on failure.
     */
    int queryCount(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{"_id"}, null, null, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            YpdLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Deletes the rows up to and including lastId.
     */
    void delete(Uri uri, String lastId) {
        if (TextUtils.isEmpty(lastId)) {
            return;
        }
        try {
            contentResolver.delete(uri, "_id <= ?", new String[]{lastId});
        } catch (Exception e) {
            YpdLog.e(e);
        }
    }

    /**
     * When the database has reached the SDK's maximum cache size, drops the 100 oldest rows.
     *
     * @return 0 when there is room (again), -2 when it is full and nothing could be dropped
     */
    int deleteDataLowMemory(Uri uri) {
        final long maxCacheSize = DataApi.sharedInstance().getMaxCacheSize();
        if (mContext.getDatabasePath(DataContentProvider.DATABASE_NAME).length() < maxCacheSize) {
            return 0;
        }
        final String[] oldest = query(uri, 100);
        if (oldest == null) {
            return -2;
        }
        YpdLog.i(TAG, "database is full, dropping the " + oldest[2] + " oldest rows");
        delete(uri, oldest[0]);
        return 0;
    }
}
