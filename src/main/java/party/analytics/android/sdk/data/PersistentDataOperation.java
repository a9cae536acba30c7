/*
 * Reads and writes single-value SDK settings through the inherited content resolver, choosing the
 * column from the URI path. insert unwraps the "value" entry of the JSON object into ContentValues
 * keyed by that same name, as an int, long or string depending on the table. query reads column 0
 * of the first row back as a one-element string array. For a path outside the known names, insert
 * returns -1 and query returns null.
 */
package party.analytics.android.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import party.analytics.android.sdk.util.YpdLog;

/**
 * activity start count,
 * app start time,
 * app end data,
 * sub process flush data,
 * user id,
 * remote config,
 * fcm token
 */
final class PersistentDataOperation extends DataOperation {
    PersistentDataOperation(Context context) {
        super(context);
        TAG = "YPD.PersistentOperate";
    }

    @Override
    int insert(Uri uri, JSONObject jsonObject) {
        // Stays -1 for null arguments, an empty path, an unknown table name or a caught exception;
        // 0 means the values were passed to the resolver.
        int code = -1;
        if (uri == null || jsonObject == null) {
            return code;
        }

        try {
            ContentValues cv = null;
            String tableName = uri.getPath();
            if (TextUtils.isEmpty(tableName)) {
                return code;
            }

            tableName = tableName.substring(1);
            switch (tableName) {
                case "activity_start_count":
                    cv = new ContentValues();
                    // optInt and optLong fall back to 0, and optString to "", when "value" is
                    // missing or cannot be converted.
                    cv.put("activity_start_count", jsonObject.optInt("value"));
                    break;
                case "app_start_time":
                    cv = new ContentValues();
                    cv.put("app_start_time", jsonObject.optLong("value"));
                    break;
                case "app_end_data":
                    cv = new ContentValues();
                    cv.put("app_end_data", jsonObject.optString("value"));
                    break;
                case "sub_process_flush_data":
                    cv = new ContentValues();
                    // The flag arrives as an int and is stored as its text, "1" or "0".
                    cv.put("sub_process_flush_data", jsonObject.optString("value"));
                    break;
                case "user_id":
                    cv = new ContentValues();
                    cv.put("user_id", jsonObject.optString("value"));
                    break;
                case "remote_config":
                    cv = new ContentValues();
                    cv.put("remote_config", jsonObject.optString("value"));
                    break;
                case "token_fcm":
                    cv = new ContentValues();
                    cv.put("token_fcm", jsonObject.optString("value"));
                    break;

            }

            if (cv != null) {
                contentResolver.insert(uri, cv);
                code = 0;
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
        return code;
    }

    @Override
    int insert(Uri uri, ContentValues values) {
        // Passes values straight through without path checks and returns 0 whenever the resolver
        // call does not throw; exceptions are not caught here.
        contentResolver.insert(uri, values);
        return 0;
    }

    @Override
    String[] query(Uri uri, int recordLimit) {
        Cursor cursor = null;
        String[] data = null;
        try {
            if (uri == null) {
                return data;
            }

            String tableName = uri.getPath();
            if (TextUtils.isEmpty(tableName)) {
                return data;
            }

            tableName = tableName.substring(1);
            // No projection, selection or sort order is given; only the first row and its first
            // column are used.
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // getCount() > 0 above guarantees that this move lands on a first row.
                cursor.moveToNext();
                switch (tableName) {
                    case "activity_start_count":
                        // Numeric columns are read as int or long and turned into text, so
                        // DataManager parses them back with Integer.parseInt or Long.parseLong.
                        data = new String[]{String.valueOf(cursor.getInt(0))};
                        break;
                    case "app_start_time":
                        data = new String[]{String.valueOf(cursor.getLong(0))};
                        break;
                    case "app_end_data":
                    case "sub_process_flush_data":
                    case "user_id":
                    case "remote_config":
                    case "token_fcm":
                        data = new String[]{cursor.getString(0)};
                        break;
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

}
