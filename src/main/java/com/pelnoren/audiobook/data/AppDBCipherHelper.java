/*
 * Opens the app's SQLite database using the name and version from DBConfig. On first creation it
 * runs the shared CREATE TABLE statements from TabUtil, and when upgrading from version 1 it adds
 * Collection's actionTime column.
 */
package com.pelnoren.audiobook.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.utils.LogUtil;

import java.util.ArrayList;

class AppDBCipherHelper extends SQLiteOpenHelper {
    private static final String TAG = "AppDBCipherHelper";

    AppDBCipherHelper(Context context) {
        super(context, DBConfig.DB_NAME, null, DBConfig.VERSION_CODE);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 changes the schema, and existing Collection rows get
        // actionTime 0. Any other old version passes through unchanged.
        if (oldVersion == 1) {
            sqLiteDatabase.execSQL("ALTER TABLE "+ TabUtil.Collection.TabName +" ADD COLUMN actionTime INTEGER DEFAULT 0");
        }
    }

    private void createTable(SQLiteDatabase db) {
        try {
            // The statements run in list order. A SQLException, whether thrown for an empty
            // statement or by execSQL, leaves the loop and is caught here, so the statements after
            // it are not run.
            ArrayList<String> arrayList = TabUtil.buildCommonTabCreateSql();
            for (String sql : arrayList) {
                if(TextUtils.isEmpty(sql)) {
                    throw new SQLException("sql is empty or null");
                }

                db.execSQL(sql);
                LogUtil.d(TAG, "onCreate Tab-->:" + sql);
            }
        } catch (SQLException ignored) {
        }
    }

}
