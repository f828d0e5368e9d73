/*
 * A process-wide singleton around one writable SQLiteDatabase, opened through DatabaseHelper at
 * the path it reports. getInstance opens the database, or reopens it when it is closed or
 * DatabaseHelper.pathChanged reads true, under a static lock. Callers then run SQL, inserts,
 * updates, deletes and raw queries on the returned instance. Most operations take that same lock,
 * which getLock exposes so callers can group several calls. Queries hand back either a cursor
 * already on its first row or null when there are no rows.
 */
package com.drasatro.common.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteManager {

    private static SqliteManager instance = null;
    private SQLiteDatabase database = null;

    private SqliteManager() {

    }

    /**
     * Takes the lock on every call. Whenever pathChanged reads true, the current handle is closed
     * and a new one is opened at the path DatabaseHelper now returns.
     */
    public static SqliteManager getInstance() {

        synchronized (lock) {
            if (instance == null) {
                instance = new SqliteManager();
            }
            if (instance.database == null || !instance.database.isOpen()) {
                instance.database = instance.openDatabase();
            }

            if (DatabaseHelper.pathChanged) {
                instance.close();
                instance.database = instance.openDatabase();
            }

            return instance;
        }
    }

    /**
     * Although declared after getInstance, this field is set during class initialization, which
     * finishes before any static method runs.
     */
    private static final Object lock = new Object();

    public static Object getLock() {
        return lock;
    }

    public void close() {

        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Creates a new helper on each call and also stores the handle in the database field, so every
     * later method uses the newly opened database.
     */
    public SQLiteDatabase openDatabase() {
        String path = DatabaseHelper.getDatabasePath();
        DatabaseHelper helper = new DatabaseHelper(App.getInstance(),
                path, null, DatabaseHelper.DATABASE_VERSION);
        database = helper.getWritableDatabase();
        return database;
    }

    /**
     * Does nothing when the database is closed. SQL errors from execSQL are not caught here.
     */
    public void execSql(String sql) {

        synchronized (lock) {
            if (database != null && database.isOpen()) {
                database.execSQL(sql);
            }
        }
    }

    /**
     * Returns false only when execSQL throws, and that exception is not rethrown.
     */
    public boolean execSqlWithArgs(String sql, Object[] bindArgs) {

        boolean executeSuccess = false;
        try {
            synchronized (lock) {
                if (database != null && database.isOpen()) {
                    database.execSQL(sql, bindArgs);
                }
                executeSuccess = true;
            }
        } catch (Exception e) {

        }
        return executeSuccess;
    }

    /**
     * Returns true when at least one row was removed, and false when none matched.
     */
    public boolean delete(String tableName, String whereClause,
                          String[] whereArgs) {

        synchronized (lock) {
            if (database.delete(tableName, whereClause,
                    whereArgs) <= 0) {

                return false;
            }
        }

        return true;
    }

    /**
     * The where argument is pasted in as is, so it must carry its own WHERE keyword or be empty.
     * Fields "name", table "t" and where "where id=1" give "select name from t where id=1". The
     * method returns the first column of the first row, or an empty string when query returns null
     * because there are no rows.
     */
    public String queryString(String table_name, String fields, String where) {

        String sql = String.format("select %s from %s %s", fields,
                table_name, where);
        Cursor cur = query(sql);
        String ret = "";
        if (cur != null) {
            cur.moveToFirst();
            ret = cur.getString(0);
            cur.close();
        }
        return ret;
    }

    /**
     * count(0) yields a single row, so with 3 matching rows the result is 3. It stays 0 only when
     * query returns null.
     */
    public int queryCount(String table_name, String where) {
        String sql = String.format("select count(0) from %s %s", table_name,
                where);
        Cursor cur = query(sql);
        int ret = 0;
        if (cur != null) {
            cur.moveToFirst();
            ret = cur.getInt(0);
            cur.close();
        }
        return ret;
    }

    /**
     * Uses the same count query as queryCount, so any count above zero gives true.
     */
    public boolean exists(String table_name, String where) {
        String sql = String.format("select count(0) from %s %s", table_name,
                where);
        Cursor cur = query(sql);
        boolean ret = false;
        if (cur != null) {
            cur.moveToFirst();
            ret = cur.getInt(0) > 0;
            cur.close();
        }
        return ret;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, so any value of 0 or below
     * is reported as false.
     */
    public boolean insert(String table_name, ContentValues values) {

        synchronized (lock) {
            if (database.insert(table_name, null, values) <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the number of rows changed. Unlike update, it does not take the shared lock.
     */
    public int updateRows(String tableName, ContentValues values, String whereClause, String[] whereArgs){
        return database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * getCount runs the query inside the lock. A non-empty result comes back on its first row, and
     * an empty one is closed and replaced by null, so callers check for null instead of for zero
     * rows and close any cursor they receive.
     */
    public Cursor query(String sql) {

        Cursor cursor = null;
        synchronized (lock) {
            if (database != null && database.isOpen()) {
                cursor = database.rawQuery(sql, null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = null;
                }
            }
        }
        return cursor;
    }

    /**
     * As {@link #query(String)}, with the values of the statement's ? placeholders.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        synchronized (lock) {
            if (database != null && database.isOpen()) {
                cursor = database.rawQuery(sql, selectionArgs);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = null;
                }
            }
        }
        return cursor;
    }

    /**
     * Returns true when at least one row changed, and false when no row matched.
     */
    public boolean update(String tableName, ContentValues values,
                          String whereClause, String[] whereArgs) {

        synchronized (lock) {
            if (database.update(tableName, values, whereClause, whereArgs) <= 0) {
                return false;
            }
        }
        return true;
    }
}
