/*
 * Caches a list of Record rows in the SQLite table new_record. updateNewRecord replaces the whole
 * table on a background thread by deleting every row and then inserting the given list, and
 * getRecords reads all rows back into new Record objects. Every column is declared as text, so
 * numeric and boolean fields are written through ContentValues and converted back when read, with
 * Integer.parseInt, Long.parseLong or a "1" comparison. The instance fields are plain bean state
 * with getters and setters, and the static methods read them directly when writing.
 */
package me.evtatia.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.DebugLog;

public class Record {
    private String mid;
    private String name;
    private String mediaUrl;
    private int type;
    private String imageUrl;

    private String share_url;
    private String avatar;
    private String praise;//点赞次数
    private long time;
    private int duration;
    private int media_typ;
    private int score;
    private String nickname;
    private String id;
    private int uid;
    private boolean praised;

    private static final String TABLE_NAME = "new_record";

    /**
     * id is the primary key, so two rows with the same id cannot coexist, and an insert with a
     * repeated id is rejected and only logged. The not null columns also reject an insert when
     * name, imageUrl, mediaUrl, mid or share_url is null.
     */
    public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME + " (id text primary key, name text not null, type text not null, imageUrl text not null, mediaUrl text not null, mid text not null, share_url text not null, " +
            "praised text " +
            ", avatar text " +
            ", praise text " +
            ", time text " +
            ", duration text " +
            ", media_typ text " +
            ", score text " +
            ", nickname text " +
            ", uid text " +
            "); ";

    public static final String SQL_DROP_TABLE = "drop table if exists " + TABLE_NAME;

    /**
     * The class lock is held only while the thread is created and started. The delete and inserts
     * run afterwards on that thread, outside the lock, and the method returns before they finish,
     * so a caller that reads at once can see the table before, during or after the replacement.
     * Deleting first is what makes this a replacement: without it, rows already stored with the
     * same id would make the new inserts fail.
     */
    public static final synchronized void updateNewRecord(final SQLiteDatabase db, final List<Record> records) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Record.deletNewRecord(db);
                Record.insertNewRecord(db, records);
            }
        }).start();
    }

    /**
     * Returns an empty list when the table has no rows or the query gives no cursor. The numeric
     * columns must hold parseable text. insertNewRecord always writes them, but a null or
     * non-numeric value there makes parseInt or parseLong throw NumberFormatException out of this
     * method.
     */
    public static final synchronized List<Record> getRecords(SQLiteDatabase db) {
        List<Record> list = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Record record = new Record();
                    record.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    record.setMediaUrl(cursor.getString(cursor.getColumnIndexOrThrow("mediaUrl")));
                    // SQLite keeps the int written by insertNewRecord as text in this column. For
                    // example, type 3 is stored as "3" and parsed back to 3.
                    record.setType(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("type"))));
                    record.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("imageUrl")));
                    record.setMid(cursor.getString(cursor.getColumnIndexOrThrow("mid")));
                    record.setShare_url(cursor.getString(cursor.getColumnIndexOrThrow("share_url")));
                    // The boolean is stored as "1" or "0"; a null or any other stored text reads
                    // back as false.
                    record.setPraised("1".equals(cursor.getString(cursor.getColumnIndexOrThrow("praised"))));
                    record.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow("avatar")));
                    record.setPraise(cursor.getString(cursor.getColumnIndexOrThrow("praise")));
                    record.setTime(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("time"))));
                    record.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("duration"))));
                    record.setMedia_typ(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("media_typ"))));
                    record.setScore(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("score"))));
                    record.setNickname(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
                    record.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    record.setUid(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("uid"))));
                    list.add(record);
                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        return list;
    }

    /**
     * A null where clause deletes every row in the table.
     */
    private static final void deletNewRecord(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * A null list inserts nothing, because the loop condition checks it before calling size().
     */
    private static final void insertNewRecord(SQLiteDatabase db, List<Record> list) {
        for (int i = 0; list != null && i < list.size(); i++) {
            Record r = list.get(i);
            ContentValues values = new ContentValues();
            values.put("name", r.name);
            values.put("mediaUrl", r.mediaUrl);
            values.put("type", r.type);
            values.put("imageUrl", r.imageUrl);
            values.put("mid", r.mid);
            values.put("share_url", r.share_url);
            // ContentValues keeps the boolean, and SQLite stores it as 1 or 0 in the text
            // column. getRecords reads "1" back as true.
            values.put("praised", r.praised);
            values.put("avatar", r.avatar);
            values.put("praise", r.praise);
            values.put("time", r.time);
            values.put("duration", r.duration);
            values.put("media_typ", r.media_typ);
            values.put("score", r.score);
            values.put("nickname", r.nickname);
            values.put("id", r.id);
            values.put("uid", r.uid);
            // insert returns the new row id, or -1 when the row is rejected, for example for a
            // duplicate id or a null in a not null column. The value is only logged, so a rejected
            // row is skipped without an error.
            DebugLog.logDebug(db.insert(TABLE_NAME, null, values) + "");
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMedia_typ() {
        return media_typ;
    }

    public void setMedia_typ(int media_typ) {
        this.media_typ = media_typ;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
