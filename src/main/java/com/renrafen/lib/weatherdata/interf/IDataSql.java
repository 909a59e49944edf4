/*
 * One data table seen through its name, a creation hook, a Cursor query built from SELECT parts,
 * conversion of Cursor rows to typed items, and insert, delete and update driven by ContentValues
 * and where clauses.
 */
package com.renrafen.lib.weatherdata.interf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * 数据存储接口，SDKContentProvider 通过它读写数据表
 */
public interface IDataSql<T> {
    String getTableName();

    void onCreate(Context context);

    Cursor query(String[] columns, String where, String[] whereArgs, String groupBy,
                 String having, String orderBy);

    List<T> cursor2List(Context context, Cursor cursor);

    T insert(Context context, ContentValues cv);

    int delete(Context context, String where, String[] whereArgs);

    int update(Context context, ContentValues cv, String where, String[] whereArgs);
}
