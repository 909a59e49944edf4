/*
 * Defines the schema of the single event table and creates it when the database is first opened.
 * The column names are package-private constants that EventDatabase uses for its queries. The id
 * column is the text primary key, so two rows cannot share an id.
 */
package com.renrafen.lib.statistical.ecs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class EventDatabaseHelper extends SQLiteOpenHelper {
    static final String TABLE_FAIL_EVENT = "fail_event";
    static final String COLUMN_ID = "id";
    static final String COLUMN_EVENT_NAME = "event_name";
    static final String COLUMN_EVENT_TIME = "event_time";
    static final String COLUMN_EVENT_PARAMS = "event_params";
    static final String COLUMN_UID = "uid";

    /**
     * Built once when the class loads. IF NOT EXISTS keeps the statement from failing when the
     * table is already there.
     */
    private static final String CREATE_FAIL_EVENT_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (" +
                    "%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
            TABLE_FAIL_EVENT, COLUMN_ID, COLUMN_EVENT_NAME, COLUMN_EVENT_TIME, COLUMN_EVENT_PARAMS,
            COLUMN_UID);

    public EventDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_FAIL_EVENT_TABLE);
    }

    /**
     * Empty, so a version change leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, final int newVersion) {

    }
}
