/*
 * SQLite helper for the app database that holds the login table. onCreate builds the schema at
 * version 1. onUpgrade applies one SQL script from the app's assets per version step, and
 * executeScript runs it statement by statement. Each writable handle obtained through
 * getWritableDatabase has foreign key enforcement turned on before it is returned.
 */
package me.evtatia.app.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppDatabase extends SQLiteOpenHelper {

    protected Context context;

    public AppDatabase(Context context) {
        // At version 1, onUpgrade runs only once this number is raised; each raise then needs a
        // matching from_N_to_N+1.sql asset.
        super(context, "meEvtaTiaApp.db", null, 1);
        this.context = context;
    }


    // 设置外键
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        if (apiVersion > 15) {
            enableForeignKeys(db);
        } else {
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
        return db;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSql = "create table login(uid integer not null primary key,token text not null,nickname text not null,sex integer not null,birthday text,platform text,avatar text,sign text,sina_name text,qq_name text,weixin_name text,level integer,beginner NUMERIC,district text);";
        db.execSQL(createSql);
    }

    /**
     * 升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = oldVersion; i < newVersion; i++) {
            // Going from 1 to 3 runs from_1_to_2.sql and then from_2_to_3.sql, in order, so each
            // script can rely on the schema the previous one left.
            String migrationFileName = String.format("from_%d_to_%d.sql", i, (i + 1));
            Log.d("", "Looking for migration file: " + migrationFileName);
            runMigration(db, context, migrationFileName);
        }
    }

    /**
     * 外键相关
     */
    @TargetApi(16)
    private void enableForeignKeys(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    private void runMigration(SQLiteDatabase db, Context context, String migrationFileName) {
        if (!TextUtils.isEmpty(migrationFileName)) {
            Log.d("", "Script found. Executing...");
            AssetManager assetManager = context.getAssets();
            BufferedReader reader = null;
            try {
                // A missing asset or a failing statement aborts the upgrade, so the open
                // helper's transaction rolls back and the later steps do not run.
                InputStream is = assetManager.open(migrationFileName);
                InputStreamReader isr = new InputStreamReader(is);
                reader = new BufferedReader(isr);
                executeScript(db, reader);
            } catch (Exception e) {
                Log.e("", "Exception:", e);
                throw new RuntimeException("Migration " + migrationFileName + " did not complete", e);
            } finally {
                // Closing the reader also closes the wrapped asset stream.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        Log.e("", "IOException:", e);
                    }
                }
            }
        } else {
            Log.d("", "SQL script file name is empty");
        }
    }

    private void executeScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();
        // Lines are gathered until one ends with a semicolon, so a statement may span several
        // lines. A semicolon followed by trailing spaces or a comment on the same line does not
        // end the statement, and text after the last semicolon is never executed.
        while ((line = reader.readLine()) != null) {
            statement.append(line);
            // The newline keeps line breaks between joined lines, so an SQL line comment at the
            // end of one line does not swallow the next.
            statement.append("\n");
            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                statement = new StringBuilder();
            }
        }
    }


}
