/*
 * Fixed database settings: the key, the file name and the schema version that the open helper
 * checks.
 */
package com.pelnoren.audiobook.data;

public interface DBConfig {
    /**
     * 数据库key
     */
    String DB_KEY = "<DB_KEY>";
    /**
     * 数据库名称
     */
    String DB_NAME = "app.db";

    /**
     * 数据库版本
     */
    int VERSION_CODE = 2;
}
