/*
 * SQLite open helper that builds the schema from a string resource and seeds it from an asset on
 * first creation, and on upgrade runs one versioned resource script per version step. The static
 * databasePath and pathChanged are shared process-wide: setDatabasePath raises the flag when the
 * path actually changes, and constructing a helper lowers it again.
 */
package com.drasatro.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drasatro.plw.R;

import java.io.File;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Computed once when the class loads, so the App instance must already exist by then.
     */
    public static String databasePath = App.getInstance().getExternalFilesDir("databases") + File.separator + "datadb.db";
    public static final int DATABASE_VERSION = 2;
    public static boolean pathChanged = false;
    Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
        this.context = context;
        pathChanged = false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /**
         * 创建数据表
         */
        Resources resources = context.getResources();
        String dbCreate = resources.getString(R.string.DB_VERSION_1_CREATE);
        executeSqlScript(db, dbCreate);

        /**
         * 初始化数据
         */
        List<String> sqlArr = FileUtils.readAssetLines(context, "init_num.sql");
        for (String sql : sqlArr) {
            executeSqlScript(db, sql);
        }

        // Stores DATABASE_VERSION as the string "2" only after the create script and every seed
        // line have run.
        SecurePrefs.putSecureString("db_update", context, "version", Integer.toString(DATABASE_VERSION));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs DB_VERSION_n_UPDATE for n from oldVersion to newVersion - 1, e.g. 1 to 3 runs
        // scripts 1 and 2; a missing resource or failing script is skipped and the loop continues.
        int tempVersion = oldVersion;
        Resources resources = context.getResources();
        do {
            int id = resources.getIdentifier(String.format("%s:string/DB_VERSION_%s_UPDATE",
                    context.getPackageName(), tempVersion), null, null);
            String alterSQL = "";
            if (id > 0) {
                alterSQL = resources.getString(id);
            }
            ++tempVersion;
            if (alterSQL.length() != 0) {
                try {
                    executeSqlScript(db, alterSQL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } while (tempVersion < newVersion);
    }

    private void executeSqlScript(SQLiteDatabase db, String sql) {
        // Each ';' ends a statement, so no statement may contain one inside a literal; blank
        // pieces, such as the one after a trailing ';', are skipped.
        String[] sqlArr = sql.split(";");
        for (int i = 0; i < sqlArr.length; i++) {
            if (sqlArr[i].trim().length() == 0)
                continue;
            db.execSQL(sqlArr[i].trim());
        }
    }

    public static String getDatabasePath() {
        return databasePath;
    }

    /**
     * 如果设置数据库路径则设置标志位（pathChanged）
     *
     * @param databasePath
     */
    public static void setDatabasePath(String databasePath) {
        // An equal path changes nothing; a different one, including null, replaces it and sets
        // pathChanged.
        if (databasePath != null && databasePath.equals(DatabaseHelper.databasePath))
            return;
        DatabaseHelper.databasePath = databasePath;
        pathChanged = true;
    }

}
