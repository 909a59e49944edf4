/*
 * Keeps each city's weather as one row of the CityWeatherMiddleware table and serves it through a
 * single shared instance that lazily takes LitePal's SQLiteDatabase. onCreate makes sure the
 * location row (cityid 0) exists. query returns a raw Cursor, and cursor2List turns it into
 * CityWeather objects through CityWeatherMiddleware and then closes it. insert saves a row and
 * replaces a placeholder cityid of -1 with the row's own id. delete treats its first where
 * argument as a command word, and update writes only a fixed set of columns.
 */
package com.renrafen.lib.weatherdata.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.interf.IDataSql;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

public class CityWeatherDB implements IDataSql<CityWeather> {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private volatile static CityWeatherDB instance;

    /**
     * The second null check inside the lock stops two threads that race on the first call from
     * each building an instance; the context given is not kept by the constructor.
     */
    public static CityWeatherDB getInstance(Context context) {
        if (instance == null) {
            synchronized (CityWeatherDB.class) {
                if (instance == null) {
                    instance = new CityWeatherDB(context);
                }
            }
        }
        return instance;
    }

    private CityWeatherDB(Context context) {

    }

    /**
     * Filled on first use by getDB and cached for every later call; volatile for the same
     * double-checked pattern as instance.
     */
    private volatile SQLiteDatabase mDB = null;


    @Override
    public String getTableName() {
        // The table name is the model class's simple name; delete looks up the same name in
        // lowercase in sqlite_sequence.
        return CityWeatherMiddleware.class.getSimpleName();
    }

    @Override
    public void onCreate(Context context) {
        int locationFlagNum = 0;
        List<CityWeatherMiddleware> currentRows = null;
        try {
            currentRows = DataSupport
                    .where("iscurrent = ?", "1").find(CityWeatherMiddleware.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new location row becomes current only if no row is already marked current, so a
        // fresh database gets iscurrent 1 and an existing current city keeps its flag; a failed
        // lookup leaves currentRows null and counts as none.
        locationFlagNum = (currentRows == null || currentRows
                .size() == 0) ? 1 : 0;

        List<CityWeatherMiddleware> locationRows = null;
        try {
            locationRows = DataSupport
                    .where("cityid = ?", "0").find(CityWeatherMiddleware.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Inserting only when no cityid 0 row exists lets onCreate run repeatedly without
        // duplicating the location row.
        if (locationRows == null
                || locationRows.size() == 0) {
            CityWeatherMiddleware locationRow = new CityWeatherMiddleware(context, new CityWeather());
            locationRow.isCurrent = locationFlagNum;
            locationRow.saveOrUpdate();
        }

    }

    @Override
    public Cursor query(String[] columns, String where, String[] whereArgs, String groupBy,
                        String having, String orderBy) {

        SQLiteDatabase db = getDB();
        // A null Cursor here is handled by cursor2List, which returns an empty list.
        if (db == null || !db.isOpen()) {
            return null;
        }
        return db.query(getTableName(), columns, where, whereArgs, groupBy, having, orderBy);
    }

    @Override
    public List<CityWeather> cursor2List(Context context, Cursor cursor) {
        List<CityWeather> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        // The cursor must carry the cityid, citydata, weatherdata and iscurrent columns, since
        // each is read by name.
        if (cursor.moveToFirst()) {
            do {
                // 获取表中的信息
                int cityId = cursor
                        .getInt(cursor.getColumnIndex("cityid"));
                String cityData = cursor.getString(cursor
                        .getColumnIndex("citydata"));
                String weatherData = cursor.getString(cursor
                        .getColumnIndex("weatherdata"));
                int isCurrent = cursor.getInt(cursor
                        .getColumnIndex("iscurrent"));

                // 填充到CityWeather对象
                CityWeatherMiddleware cwm = new CityWeatherMiddleware();
                cwm.cityId = cityId;
                cwm.cityData = cityData;
                cwm.weatherData = weatherData;
                cwm.isCurrent = isCurrent;
                CityWeather cw = cwm.createCityWeather(context);
                // 添加cityweather到list中
                list.add(cw);
            } while (cursor.moveToNext());
        }
        // The cursor is closed here, so the caller must not use it after this call.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    @Override
    public CityWeather insert(Context context, ContentValues cv) {
        SQLiteDatabase db = getDB();
        // The ContentValues are expected to hold cityid and iscurrent as integers, plus citydata
        // and weatherdata.
        CityWeatherMiddleware cwm = new CityWeatherMiddleware(context, null);
        cwm.cityId = cv.getAsInteger("cityid");
        cwm.cityData = cv.getAsString("citydata");
        cwm.weatherData = cv.getAsString("weatherdata");
        cwm.isCurrent = cv.getAsInteger("iscurrent");

        // Updates the row with the same cityid if one exists, otherwise inserts a new one.
        cwm.saveOrUpdate("cityid = ?", cwm.cityId + "");

        // 未分配城市ID的记录，用其自增id作为cityid
        if (cwm.cityId == CityData.NOINIT_CITYID && db != null && db.isOpen()) {
            Cursor query = db.query(getTableName(), new String[]{"id", "cityid"}
                    , "cityid = ?", new String[]{"-1"}, null, null, null);
            if (query != null && query.moveToFirst()) {
                do {
                    int rowId = query.getInt(query.getColumnIndex("id"));
                    ContentValues upcv = new ContentValues();
                    upcv.put("cityid", rowId);
                    int update = db.update(getTableName(), upcv, "id = ?", new String[]{rowId + ""});
                    if (update > 0) {
                        cwm.cityId = rowId;
                    }
                } while (query.moveToNext());
            }
            if (query != null && !query.isClosed()) {
                query.close();
            }
        }

        return cwm.createCityWeather(context);
    }

    @Override
    public int delete(Context context, String where, String[] whereArgs) {
        SQLiteDatabase db = getDB();
        // A first argument equal to DB_CLEAR_DATA deletes every row except the location row
        // (cityid 0). DB_CLEAR_AUTO_ADD resets the autoincrement counter. Anything else is an
        // ordinary delete.
        if (whereArgs != null && whereArgs.length > 0 && TextUtils.equals(whereArgs[0], CityWeatherMiddleware.DB_CLEAR_DATA)) {
            if (db != null && db.isOpen()) {
                Log.d("SQLITE", "delete");
                return db.delete(getTableName(), "cityid != ? ", new String[]{"0"});
            }
        } else if (whereArgs != null && whereArgs.length > 0 && TextUtils.equals(whereArgs[0], CityWeatherMiddleware.DB_CLEAR_AUTO_ADD)) {
            try {
                ContentValues cv = new ContentValues();
                // Sets the table's stored sequence value to 1, which SQLite uses to pick the next
                // autoincrement id.
                cv.put("seq", "1");
                db.update("sqlite_sequence", cv, "name = ? ", new String[]{getTableName().toLowerCase()});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This branch returns -1 whether or not the reset succeeded.
            return -1;
        } else {
            // Refuses the delete when the first argument is "0", which protects the location row;
            // with no arguments nothing is deleted and -1 is returned.
            if (whereArgs != null && whereArgs.length != 0
                    && !TextUtils.equals(whereArgs[0], "0")) {
                if (db != null && db.isOpen()) {
                    return db.delete(getTableName(), where, whereArgs);
                }
            }
        }

        return -1;
    }

    @Override
    public int update(Context context, ContentValues cv, String where, String[] whereArgs) {
        SQLiteDatabase db = getDB();
        if (db != null && db.isOpen()) {
            /**执行的时候进行判断处理*/
            ContentValues contentValues = new ContentValues();
            // Only the four known columns are copied, so other keys in cv are ignored.
            if (cv.containsKey("cityid")) {
                contentValues.put("cityid", cv.getAsString("cityid"));
            }
            if (cv.containsKey("citydata")) {
                contentValues.put("citydata", cv.getAsString("citydata"));
            }
            if (cv.containsKey("weatherdata")) {
                contentValues.put("weatherdata", cv.getAsString("weatherdata"));
            }
            // iscurrent is written only when updatecurrent is true; for example, cv holding
            // weatherdata and iscurrent=1 without updatecurrent changes weatherdata and leaves
            // iscurrent as it was.
            if (cv.containsKey("updatecurrent") && cv.getAsBoolean("updatecurrent") && cv.containsKey("iscurrent")) {
                contentValues.put("iscurrent", cv.getAsString("iscurrent"));
            }
            try {
                // Returns the number of rows changed, -2 when the disk is full, or -1 below when
                // the database is not open.
                return db.update(getTableName(), contentValues, where, whereArgs);
            } catch (SQLiteFullException e) {
                e.printStackTrace();
                return -2;
            }
        }
        return -1;
    }

    /**
     * Obtains LitePal's database once and reuses it; every table operation in this class goes
     * through this method.
     */
    private SQLiteDatabase getDB() {
        if (mDB == null) {
            synchronized (this) {
                if (mDB == null) {
                    mDB = LitePal.getDatabase();
                }
            }
        }
        return mDB;
    }
}
