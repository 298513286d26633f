/*
 * Stores one saved recording per mid across two SQLite tables. record_save holds the recording's
 * details under its _id, and record_save_newest maps each mid to the _id of the recording last
 * saved for it. insert first checks that this _id is not already stored, then uses the newest
 * table to choose between inserting a fresh row into both tables and overwriting the rows for the
 * same mid in both. insert, getLastRecordId and isExist each open their own RecordDatabaseHelper,
 * so one insert call opens three separate connections in turn.
 */
package me.evtatia.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import me.evtatia.app.db.RecordDatabaseHelper;

public class RecordSaveInfor {

	public static final String TABLE_NAME = "record_save";

	public static final String TABLE_NAME_NEWEST = "record_save_newest";

	/**
	 * mid is the primary key, so this table holds at most one row per mid. last_id is the _id
	 * written by the latest insert for that mid.
	 */
	public static final String SQL_CREATE_TABLE_NEWEST = "create table " + TABLE_NAME_NEWEST + "(last_id text ,mid text primary key   );";

	public static final String SQL_DROP_TABLE_NESET = "drop table if exists " + TABLE_NAME_NEWEST;

	private String _id;
	private String mid;
	private int type;

	private String name;
	private int part;
	private int score;
	private int rankng;
	private int error;
	private int tempo;

	private String level;
	private String thumb_file;
	private String record_file;
	private String record_local_file;
	private boolean state;
	private boolean isScored;
	private String lastId;

	public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME + "(" + "_id text primary key ," + "mid text not null," + "type integer not null,"
			+ "name text not null," + "part integer not null default 0," + "score integer ," + "rankng integer," + "error integer," + "tempo integer,"
			+ "level text," + "thumb_file text," + "record_file text," + "record_local_file text," + "state integer ，foriegn key (_id) reference table "
			+ RecordSaveInfor.TABLE_NAME_NEWEST + "(last_id));";

	public static final String SQL_DROP_TABLE = "drop table if exists " + TABLE_NAME;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPart() {
		return part;
	}

	public void setPart(int part) {
		this.part = part;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getRankng() {
		return rankng;
	}

	public void setRankng(int rankng) {
		this.rankng = rankng;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getTempo() {
		return tempo;
	}

	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	public String getThumb_file() {
		return thumb_file;
	}

	public void setThumb_file(String thumb_file) {
		this.thumb_file = thumb_file;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRecord_file() {
		return record_file;
	}

	public void setRecord_file(String record_file) {
		this.record_file = record_file;
	}

	public String getRecord_local_file() {
		return record_local_file;
	}

	public void setRecord_local_file(String record_local_file) {
		this.record_local_file = record_local_file;
	}

	public boolean isScored() {
		return isScored;
	}

	public void setIsScored(boolean isScored) {
		this.isScored = isScored;
	}

	public String getLastId() {
		return lastId;
	}

	public void setLastId(String lastId) {
		this.lastId = lastId;
	}

	/**
	 * Does nothing when a row with this _id already exists, so saving the same object twice writes
	 * only once. Example: saving _id "a" for mid "m1" when m1 has no entry in the newest table
	 * inserts both rows. Saving _id "b" for "m1" later updates the record_save row with mid "m1"
	 * so that its _id becomes "b", and sets last_id to "b".
	 */
	public void insert(Context context) {
		if (!isExist(context, _id)) {
			RecordDatabaseHelper helper = new RecordDatabaseHelper(context);
			SQLiteDatabase database = helper.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("_id", _id);
			values.put("mid", mid);
			values.put("type", type);
			values.put("name", name);
			values.put("part", part);
			values.put("score", score);
			values.put("rankng", rankng);
			values.put("error", error);
			values.put("tempo", tempo);
			values.put("level", level);
			values.put("thumb_file", thumb_file);
			values.put("record_file", record_file);
			values.put("record_local_file", record_local_file);
			// The boolean goes into the integer state column as 1 or 0.
			values.put("state", state);

			ContentValues values2 = new ContentValues();
			values2.put("mid", mid);
			values2.put("last_id", _id);

			// A null or empty last id means this mid has no row in the newest table yet. In each
			// branch the two writes are separate statements with no transaction around them.
			if (TextUtils.isEmpty(getLastRecordId(context, mid))) {
				database.insert(RecordSaveInfor.TABLE_NAME, null, values);
				database.insert(RecordSaveInfor.TABLE_NAME_NEWEST, null, values2);
			} else {
				// The update matches by mid, not by _id, so every record_save row for this mid
				// takes the new values, including the new _id.
				database.update(RecordSaveInfor.TABLE_NAME, values, "mid =?", new String[] { mid });
				database.update(RecordSaveInfor.TABLE_NAME_NEWEST, values2, "mid =?", new String[] { mid });

			}

			database.close();
			helper.close();
		}
	}

	/**
	 * Returns null when mid has no row in the newest table. Because mid is the primary key there,
	 * at most one row can be read.
	 */
	public String getLastRecordId(Context context, String mid) {
		String lastId = null;
		RecordDatabaseHelper helper = new RecordDatabaseHelper(context);
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query(RecordSaveInfor.TABLE_NAME_NEWEST, null, "mid = ?", new String[] { mid }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastId = cursor.getString(cursor.getColumnIndexOrThrow("last_id"));
			}
			cursor.close();
			database.close();
			helper.close();
		}
		return lastId;

	}

	/**
	 * moveToFirst returns false on an empty cursor, so the result is true only when a row with
	 * this _id exists.
	 */
	private boolean isExist(Context context, String id) {
		boolean isExit = false;
		RecordDatabaseHelper helper = new RecordDatabaseHelper(context);
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query(RecordSaveInfor.TABLE_NAME, null, "_id = ?", new String[] { id }, null, null, null);
		if (cursor != null) {
			isExit = cursor.moveToFirst();
			cursor.close();
			database.close();
			helper.close();
		}
		return isExit;
	}

}
