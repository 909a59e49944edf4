/*
 * Stand-in for LitePal (org.litepal): a small working replacement of the parts this project calls
 * (LitePal.initialize/getDatabase, DataSupport.saveOrUpdate/getBaseObjId/where().find(),
 * annotation.Column), on SQLite through SQLiteOpenHelper.
 *
 * assets/litepal.xml, in LitePal's format:
 *   <litepal>
 *       <dbname value="name"/>                    database file, ".db" appended when missing
 *       <version value="1"/>                      raising it adds new tables and columns
 *       <list>
 *           <mapping class="a.b.Model"/>          one table per DataSupport subclass
 *       </list>
 *   </litepal>
 *
 * Tables: name = the class's simple name lower-cased (SQLite matches table names without regard to
 * case, so queries may use the simple name as is; sqlite_sequence holds the lower-cased name), an
 * "id integer primary key autoincrement" column (the row id, getBaseObjId()), then one column per
 * persisted field.
 * Persisted fields: every field declared in the model class and its superclasses below DataSupport,
 * whatever its access (private, protected, package or public), EXCEPT static fields, transient
 * fields, fields annotated @Column(ignore = true) and fields of a type other than String, int,
 * long, short, boolean, float, double or their boxed forms. So "private String temp" and
 * "private long updateTime" are stored, and a flag like "public boolean needUpdate" is stored too
 * unless it is declared transient or @Column(ignore = true).
 * Column name = field name lower-cased (updateTime -> updatetime); String -> text, int, long,
 * short, boolean (1/0) -> integer, float, double -> real; @Column(unique = true) -> UNIQUE,
 * @Column(defaultValue = "x") -> DEFAULT 'x'. A model must not declare a field named id.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LitePal {

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext != app) {
            sContext = app;
            sHelper = null;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            if (sContext == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            sHelper = openHelper(sContext);
        }
        return sHelper.getWritableDatabase();
    }

    /** Table of a mapping class (used by org.litepal.crud). */
    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** Column of a persisted field (used by org.litepal.crud). */
    public static String columnName(Field field) {
        return field.getName().toLowerCase(Locale.ROOT);
    }

    /** The persisted fields of a model class, made accessible (used by org.litepal.crud). */
    public static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class;
             c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Column column = field.getAnnotation(Column.class);
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || (column != null && column.ignore()) || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "text";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        return null;
    }

    private static String columnDefinition(Field field, boolean withUnique) {
        StringBuilder sql = new StringBuilder(columnName(field)).append(' ').append(columnType(field.getType()));
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.unique() && withUnique) {
            sql.append(" unique");
        }
        if (column != null && !column.defaultValue().isEmpty()) {
            sql.append(" default '").append(column.defaultValue().replace("'", "''")).append('\'');
        }
        return sql.toString();
    }

    private static SQLiteOpenHelper openHelper(Context context) {
        String dbName = null;
        int version = 1;
        final List<Class<?>> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Other tags, such as cases, are skipped, so names are always lower-cased. LitePal
                // itself honours a cases tag (keep, upper or lower).
                if ("dbname".equals(parser.getName())) {
                    dbName = parser.getAttributeValue(null, "value").trim();
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                } else if ("mapping".equals(parser.getName())) {
                    mappings.add(Class.forName(parser.getAttributeValue(null, "class").trim()));
                }
            }
        } catch (IOException | XmlPullParserException | ClassNotFoundException e) {
            throw new IllegalStateException("assets/litepal.xml: " + e, e);
        }
        if (dbName == null || dbName.isEmpty()) {
            throw new IllegalStateException("assets/litepal.xml names no dbname");
        }
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
        return new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db, mappings);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // This only adds tables and columns. LitePal itself also drops the columns and
                // tables whose fields or classes are gone, which never happens here.
                createTables(db, mappings);
            }
        };
    }

    /** Creates the missing tables and adds the missing columns of the existing ones. */
    private static void createTables(SQLiteDatabase db, List<Class<?>> mappings) {
        for (Class<?> modelClass : mappings) {
            String table = tableName(modelClass);
            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
            cursor.close();
            List<Field> fields = columnFields(modelClass);
            if (existing.isEmpty()) {
                StringBuilder sql = new StringBuilder("create table ").append(table)
                        .append(" (id integer primary key autoincrement");
                for (Field field : fields) {
                    sql.append(", ").append(columnDefinition(field, true));
                }
                db.execSQL(sql.append(')').toString());
                continue;
            }
            for (Field field : fields) {
                String column = columnName(field);
                if (existing.contains(column)) {
                    continue;
                }
                // SQLite cannot add a UNIQUE column, so the constraint comes as a unique index.
                db.execSQL("alter table " + table + " add column " + columnDefinition(field, false));
                Column annotation = field.getAnnotation(Column.class);
                if (annotation != null && annotation.unique()) {
                    db.execSQL("create unique index " + table + "_" + column + " on " + table + " (" + column + ")");
                }
            }
        }
    }
}
