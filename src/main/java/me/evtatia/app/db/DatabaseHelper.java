/*
 * SQLiteOpenHelper for the file evtatia_cache.db at schema version 1. onCreate runs the three
 * table statements once, when the database file is first created. onUpgrade is reached only if the
 * version passed to super is raised above the stored one.
 */
package me.evtatia.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local cache of districts (DistrictInfo) and of the current user's follows and fans
 * (FriendUserInfo). The statements are those the two models declare as SQL_CREATE_TABLE,
 * SQL_CREATE_TABLE_FOLLOW and SQL_CREATE_TABLE_FAN.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * code is the primary key, so each district code has exactly one row.
     */
    static final String CREATE_DISTRICT = "create table district_info ( _id varchar  , code varchar(10) not null primary key, type int not null, name varchar(50) not null, sort varchar(50)"
            + ", update_time integer(20) not null);";
    /**
     * uid is the primary key, so a user appears once in fans whatever my_uid holds. The same holds
     * for follows.
     */
    static final String CREATE_FANS = "CREATE TABLE fans ( _id INT IDENTITY(1,1), my_uid VERCHAR  , uid VERCHAR NOT NULL PRIMARY KEY , username VERCHAR(50) NOT NULL , user_lable TEXT NOT NULL  , sex INT NOT NULL CHECK (SEX=0|SEX=1) , header_url TEXT , update_time INTEGER  NOT NULL );";
    static final String CREATE_FOLLOWS = "CREATE TABLE follows ( _id INT IDENTITY(1,1), my_uid VERCHAR  , uid VERCHAR NOT NULL PRIMARY KEY , username VERCHAR(50) NOT NULL , user_lable TEXT NOT NULL  , sex INT NOT NULL CHECK (SEX=0|SEX=1) , header_url TEXT , update_time INTEGER  NOT NULL );";

    public DatabaseHelper(Context context) {
        super(context, "evtatia_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DISTRICT);
        db.execSQL(CREATE_FOLLOWS);
        db.execSQL(CREATE_FANS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only schema version 1 exists
    }
}
