/*
 * SQLite helper for the "guitar" database, which holds the new_record and my_works tables, both
 * created in onCreate.
 */
package me.evtatia.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDatabaseHelper extends SQLiteOpenHelper {

    public RecordDatabaseHelper(Context context) {
        super(context, "guitar", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // new_record stores fields such as time, duration and score as text, while my_works keeps
        // similar numbers as integers.
        String result = "create table new_record (id text primary key, name text not null, type text not null, imageUrl text not null, mediaUrl text not null, mid text not null, share_url text not null, " +
                "praised text , avatar text , praise text , time text , duration text , media_typ text , score text , nickname text , uid text ); ";


        String workTableString = "create table my_works(type integer ,pic_count integer,cid text,content text,job_id text,has_media integer ,mid text ,name text ,part integer ,points integer ,score integer ,ranking integer ,error integer ,skill integer ," +
                "tempo integer,duration integer,level text,label1 text,label2 text,label3 text,label4 text,label5 text,mediatype integer ,state integer ,size integer," +
                "mediaUrl text ,time integer ,save integer,imageUrl text ,share_url text);";

        db.execSQL(result);
        db.execSQL(workTableString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // Any upgrade drops both tables and recreates them empty, so stored records and works
            // do not survive a version change; the drop order does not matter since the schema has
            // no foreign keys between them.
            db.execSQL("drop table if exists new_record");
            db.execSQL("drop table if exists my_works");
            onCreate(db);
        }
    }
}
