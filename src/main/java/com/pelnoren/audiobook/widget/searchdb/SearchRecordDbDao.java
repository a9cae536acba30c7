package com.pelnoren.audiobook.widget.searchdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader of the legacy search history database databases/record.db (table records, column
 * name), which HomeActivity moves into DbDao once.
 */
public class SearchRecordDbDao {

    private static final String DB_NAME = "record.db";

    private final Context mContext;

    public SearchRecordDbDao(Context context) {
        mContext = context;
    }

    /**
     * Search keys containing keyword ("" for all), oldest first; empty if the old database or
     * its table is missing.
     */
    public List<String> queryData(String keyword) {
        List<String> list = new ArrayList<>();
        File file = mContext.getDatabasePath(DB_NAME);
        if (!file.exists()) {
            return list;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery("SELECT name FROM records WHERE name LIKE ? ORDER BY id ASC",
                    new String[]{"%" + (keyword == null ? "" : keyword) + "%"});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            // A database of another shape has nothing to move.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
}
