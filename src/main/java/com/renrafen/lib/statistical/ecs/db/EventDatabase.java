/*
 * Stores events in one SQLite table on the device and reads them back. A single process-wide
 * instance opens a writable database through EventDatabaseHelper once and keeps it for its
 * lifetime. addFailEvent copies the known keys of a string map into an Event. addEvent inserts
 * that Event unless a row with the same id exists, deleteEvent removes a row by id, and
 * getAllEvent loads every row and marks each one as a resend.
 */
package com.renrafen.lib.statistical.ecs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventDatabase {
    private static final String DB_NAME = "ecs_event";
    private static final int VERSION = 1;

    /**
     * Created on the first getInstance call and never cleared, so context arguments on later calls
     * are ignored.
     */
    private static EventDatabase sDatabase = null;
    private final SQLiteDatabase db;

    private EventDatabase(Context context) {
        // The application context is passed so the long-lived instance holds it rather than the
        // caller's context.
        EventDatabaseHelper dbHelper = new EventDatabaseHelper(context.getApplicationContext(), DB_NAME,
                null, VERSION);
        // Opening the database here runs the helper's onCreate on first use, so the table exists
        // before any query.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Synchronized so two threads calling at once get the same instance rather than two open
     * databases.
     */
    public static synchronized EventDatabase getInstance(Context context) {
        if (sDatabase == null) {
            sDatabase = new EventDatabase(context);
        }
        return sDatabase;
    }

    /**
     * A missing key leaves that field unset, and the insert result is dropped. For example,
     * {"id":"a1","t":"900"} gives an event with id a1 and time 900, and no name, params or uid.
     */
    public void addFailEvent(Map<String, String> map) {
        if (map == null) {
            return;
        }
        Event event = new Event();
        if (map.containsKey("id")) {
            event.setId(map.get("id"));
        }

        if (map.containsKey("t")) {
            event.setEventTime(map.get("t"));
        }

        if (map.containsKey("event_name")) {
            event.setEventName(map.get("event_name"));
        }

        if (map.containsKey("param")) {
            event.setEventParams(map.get("param"));
        }

        if (map.containsKey("uid")) {
            event.setUid(map.get("uid"));
        }

        addEvent(event);
    }

    public boolean addEvent(Event event) {
        if (event == null) {
            return false;
        }
        // A duplicate id returns false before any insert is tried.
        if (hasEvent(event.getId())) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(EventDatabaseHelper.COLUMN_ID, event.getId());
        values.put(EventDatabaseHelper.COLUMN_EVENT_NAME, event.getEventName());
        values.put(EventDatabaseHelper.COLUMN_EVENT_TIME, event.getEventTime());
        values.put(EventDatabaseHelper.COLUMN_EVENT_PARAMS, event.getEventParams());
        values.put(EventDatabaseHelper.COLUMN_UID, event.getUid());

        long addId = db.insert(EventDatabaseHelper.TABLE_FAIL_EVENT, null, values);
        // insert returns -1 on failure, such as a primary key conflict.
        return (addId != -1);
    }

    public boolean deleteEvent(String eventId) {
        int deletedRows = db.delete(EventDatabaseHelper.TABLE_FAIL_EVENT, EventDatabaseHelper.COLUMN_ID + " = ?",
                new String[]{eventId});
        // True only when at least one row with that id was removed.
        return (deletedRows > 0);
    }

    private boolean hasEvent(String eventId) {
        Cursor cursor = db.query(EventDatabaseHelper.TABLE_FAIL_EVENT, null,
                EventDatabaseHelper.COLUMN_ID + " = ?", new String[]{eventId}, null, null, null);
        // moveToNext is true only if some row matched the id.
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    // 获取所有事件
    public List<Event> getAllEvent() {
        List<Event> eventList = new ArrayList<>();
        Cursor cursor = db.query(EventDatabaseHelper.TABLE_FAIL_EVENT, null, null,
                null, null, null, null);
        Event event;
        while (cursor.moveToNext()) {
            event = new Event();
            event.setId(cursor.getString(cursor.getColumnIndex(EventDatabaseHelper.COLUMN_ID)));
            event.setEventName(cursor.getString(cursor.getColumnIndex(EventDatabaseHelper.COLUMN_EVENT_NAME)));
            event.setEventTime(cursor.getString(cursor.getColumnIndex(EventDatabaseHelper.COLUMN_EVENT_TIME)));
            event.setEventParams(cursor.getString(cursor.getColumnIndex(EventDatabaseHelper.COLUMN_EVENT_PARAMS)));
            event.setUid(cursor.getString(cursor.getColumnIndex(EventDatabaseHelper.COLUMN_UID)));
            // Every event read back here is flagged as a resend.
            event.setIsResend("1");
            eventList.add(event);
        }
        cursor.close();
        return eventList;
    }
}
