/*
 * Stores tracked events as rows of JSON text with an insert timestamp through the inherited
 * content resolver, and reads them back as one batched payload. Each insert first calls
 * deleteDataLowMemory and returns -2 without inserting when that result is nonzero. query sorts
 * rows by time ascending, caps them at recordLimit, and joins each row's data into a
 * {"sendTime":...,"traces":[...]} string, returned with the last row's _id and the row count.
 */
package party.analytics.android.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import party.analytics.android.sdk.util.YpdLog;

/**
 * Events 数据持久层
 */
final class EventDataOperation extends DataOperation {

    /**
     * 管理上报的事件数据
     *
     * @param context 上下文
     */
    EventDataOperation(Context context) {
        super(context);
        TAG = "YPD.EventOperate";
    }

    @Override
    int insert(Uri uri, JSONObject jsonObject) {
        try {
            if (deleteDataLowMemory(uri) != 0) { // 已达到数据库限制并且尝试删除不成功
                return -2;
            }

            ContentValues cv = new ContentValues();
            cv.put("data", jsonObject.toString());
            // The insert time in milliseconds is the column query sorts on, so batches are read
            // oldest first.
            cv.put("time", System.currentTimeMillis());
            contentResolver.insert(uri, cv);
        } catch (Throwable ne) {
            YpdLog.d(TAG, ne.getMessage());
        }

        return 0;
    }

    @Override
    int insert(Uri uri, ContentValues values) {
        try {
            if (deleteDataLowMemory(uri) != 0) { // 已达到数据库限制并且尝试删除不成功
                return -2;
            }
            contentResolver.insert(uri, values);
        } catch (Exception e) {
            YpdLog.e(e);
        }
        return 0;
    }

    @Override
    String[] query(Uri uri, int recordLimit) {
        Cursor cursor = null;
        String[] data = null;
        try {
            // The LIMIT is appended to the sort clause because the resolver query has no separate
            // limit argument.
            String order = "time ASC LIMIT " + recordLimit;
            cursor = contentResolver.query(uri, null, null, null, order);

            int count = 0;
            String last_id = null;
            StringBuilder contents = null;

            if (cursor != null && cursor.getCount() > 0) {
                count = 0;
                last_id = null;
                contents = new StringBuilder();
                contents.append("{");
                contents.append("\"sendTime\":").append(System.currentTimeMillis());
                contents.append(",");
                contents.append("\"traces\":[");
                int keyIndex = cursor.getColumnIndex("_id");
                int jsonDataIndex = cursor.getColumnIndex("data");
                String split = ",";
                while (cursor.moveToNext()) {
                    count++;

                    // On the last row the separator becomes "]" and that row's _id is kept.
                    // last_id stays null only if no row is reached, which leaves data null.
                    if (cursor.isLast()) {
                        split = "]";
                        last_id = cursor.getString(keyIndex);
                    }

                    try {
                        String JsonData = cursor.getString(jsonDataIndex);
                        if (!TextUtils.isEmpty(JsonData)) {
                            contents.append(JsonData);
                            contents.append(split);
                        }
                    } catch (Exception e) {
                        YpdLog.e(e);
                    }
                }
                // Repairs the array end when the last row's data was empty. For example, rows A, B
                // and "" give "[A,B,", and the trailing comma becomes "]". If every row was empty
                // the text ends in "[" and "]" is appended.
                int end = contents.length() - 1;
                if (contents.charAt(end) == ',') {
                    contents.setCharAt(end, ']');
                } else if (contents.charAt(end) == '[') {
                    contents.append(']');
                }
                contents.append("}");
            }

            if (last_id != null) {
                // count includes rows whose data was empty, so it can exceed the number of entries
                // in traces.
                data = new String[]{last_id, contents.toString(), String.valueOf(count)};
            }
        } catch (SQLiteException e) {
            YpdLog.i(TAG, "Could not pull records for SensorsData out of database events. Waiting to send.", e);
            data = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }
}
