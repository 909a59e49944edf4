/*
 * Stand-in for LitePal (org.litepal): a small working replacement, see org.litepal.LitePal.
 */
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A query built by DataSupport.where(conditions). */
public class ClusterQuery {

    final String whereClause;
    final String[] whereArgs;

    ClusterQuery(String[] conditions) {
        boolean any = conditions != null && conditions.length > 0;
        whereClause = any ? conditions[0] : null;
        whereArgs = any && conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /** The matching rows as new instances (built by the no-argument constructor), in row order. */
    public <T> List<T> find(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        List<Field> fields = LitePal.columnFields(modelClass);
        Cursor cursor = LitePal.getDatabase().query(LitePal.tableName(modelClass), null, whereClause, whereArgs,
                null, null, null);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            int idIndex = cursor.getColumnIndexOrThrow("id");
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                ((DataSupport) model).baseObjId = cursor.getLong(idIndex);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(LitePal.columnName(field));
                    if (index >= 0) {
                        DataSupport.readField(model, field, cursor, index);
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
