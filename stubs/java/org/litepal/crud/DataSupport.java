/*
 * Stand-in for LitePal (org.litepal): a small working replacement, see org.litepal.LitePal for the
 * tables, columns and the fields that are persisted.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the models. conditions are LitePal's: conditions[0] is a where clause with "?" marks
 * (columns by their lower-cased names), the rest are its arguments, always bound as parameters.
 */
public class DataSupport {

    long baseObjId;

    /** The row id, 0 while the object has not been saved. */
    public long getBaseObjId() {
        return baseObjId;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * Writes this object into every row the conditions match; no conditions match every row of the
     * table. When no row matches, the object is saved: inserted if it has no row id yet (the new id
     * becomes its row id), else written into its own row. Returns false when SQLite refuses the
     * write (e.g. a unique column), leaving the table as it was.
     */
    public synchronized boolean saveOrUpdate(String... conditions) {
        ClusterQuery query = new ClusterQuery(conditions);
        String table = LitePal.tableName(getClass());
        SQLiteDatabase db = LitePal.getDatabase();
        long oldId = baseObjId;
        db.beginTransaction();
        try {
            ContentValues values = values();
            List<Long> ids = new ArrayList<>();
            Cursor cursor = db.query(table, new String[]{"id"}, query.whereClause, query.whereArgs,
                    null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
            if (ids.isEmpty() && baseObjId <= 0) {
                baseObjId = db.insertOrThrow(table, null, values);
            } else if (ids.isEmpty()) {
                db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
            }
            for (long id : ids) {
                baseObjId = id;
                db.update(table, values, "id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            baseObjId = oldId;
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.columnFields(getClass())) {
                String column = LitePal.columnName(field);
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    static void readField(Object model, Field field, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(model, null);
            }
        } else if (type == String.class) {
            field.set(model, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(model, cursor.getShort(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else {
            field.set(model, cursor.getDouble(index));
        }
    }
}
