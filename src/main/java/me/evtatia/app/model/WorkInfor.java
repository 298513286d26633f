/*
 * Holds one work record as a serializable bean and moves it between JSON, a WorkInfo, and rows of
 * the local SQLite table my_works. Rows are written through getValues and read back column by
 * column in getMyWorksNotSaved, so the column names in SQL_CREATE_TABLE, getValues and the cursor
 * reads must stay in step. The thumbs list has no column of its own and is stored as JSON text
 * that Gson parses back on read. Rows are found by job_id, and the two deleteWork overloads also
 * remove either the media file or local thumbnail files.
 */
package me.evtatia.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.db.RecordDatabaseHelper;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ListUtils;

/**
 * Gson fills fields by their declared names, so each field name here is also the JSON key that
 * parse reads.
 */
public class WorkInfor implements Serializable {
	
	private int type;
	private int pic_count;
	
	private int tutorial;
	private String thumb;
	
	/**
	 * Only parse fills this field. The imageUrl table column holds the thumbs JSON, not this
	 * value.
	 */
	private String imageUrl;
	
	private String content;
	private long points;
	private String job_id;
	private int has_media;
	/**
	 * Starts at 0 and is never written to my_works, so it resets after a database round trip.
	 */
	private int uploadPercent = 0;
	
	private String mid;
	private String name;
	private int part;
	private int score;
	private int ranking;
	private int error;
	private int skill;
	private int tempo;
	private long duration;
	private String level;
    
	private String label1;
	private String label2;
	private String label3;
	private String label4;
	private String label5;
	private String cid;
	
	private int mediatype;
	private int state;

	private long size;
	private String mediaUrl;
    private long time;
	private boolean save;

	private String share_url;

	/**
	 * Only parse can set this field, because there is no setter, and it is never stored in
	 * my_works.
	 */
	private String _id;

	public String get_id() {
		return _id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Null or empty input gives null. Otherwise Gson maps matching keys onto fields, ignores
	 * unknown keys and leaves absent ones at their defaults. Malformed JSON makes Gson throw.
	 */
	public static WorkInfor parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			Type type = new TypeToken<WorkInfor>() {
			}.getType();
			return new Gson().fromJson(json, type);
		}
	}

	/**
	 * info must not be null. Only the fields below are copied, and labels, ranking, error, skill,
	 * tempo, points, content and state keep their defaults. When info has no thumbs, a one-element
	 * list holding its image URL is used instead. For example, empty thumbs with image URL a.jpg
	 * gives thumbs [a.jpg].
	 */
	public static WorkInfor init(WorkInfo info) {
		WorkInfor infor = new WorkInfor();
		if (ListUtils.isEmpty(info.getThumbs())) {
			List<String> thumbs = new ArrayList<>();
			thumbs.add(info.getImageUrl());
			infor.setThumbs(thumbs);
		} else {
			infor.setThumbs(info.getThumbs());
		}
		infor.setMediaUrl(info.getMediaUrl());
		infor.setLevel(info.getLevel());
		infor.setMediatype(info.getMedia_type());
		infor.setMid(info.getMid());
		infor.setScore(info.getScore());
		infor.setCid(info.getCid());
		infor.setName(info.getName());
		infor.setSize((int) info.getSize());
		infor.setTime(info.getTime());
		infor.setType(info.getType());
		infor.setPart(info.getPart());
		infor.setDuration(info.getDuration());
		infor.setTutorial(info.getTutorial());
		infor.setJob_id(info.getJob_id());
		infor.setUploadPercent(info.getUploadPercent());
		return infor;
	}

	public int getUploadPercent() {
		return uploadPercent;
	}


	public void setUploadPercent(int uploadPercent) {
		this.uploadPercent = uploadPercent;
	}

	
	public int getTutorial() {
		return tutorial;
	}

	public void setTutorial(int tutorial) {
		this.tutorial = tutorial;
	}

	/**
	 * Can be null, for example on a fresh instance or when the stored JSON is null. addThumb and
	 * addVideoThumb create it on demand.
	 */
	private List<String> thumbs;

	public List<String> getThumbs() {
		return thumbs;
	}

	public void setThumbs(List<String> thumbs) {
		this.thumbs = thumbs;
	}

	/**
	 * Null or empty thumb is ignored. If thumbs is null or empty according to ListUtils, a new
	 * list replaces it before the add, so an empty list handed in through setThumbs is dropped.
	 */
	public void addVideoThumb(String thumb) {
		if (!TextUtils.isEmpty(thumb)) {
			if (ListUtils.isEmpty(thumbs)) {
				thumbs = new ArrayList<String>();
			}
			thumbs.add(thumb);
		}
	}

    
    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPic_count() {
		return pic_count;
	}

	public void setPic_count(int pic_count) {
		this.pic_count = pic_count;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getPoints() {
		return points;
	}

	public void setPoints(long points) {
		this.points = points;
	}

	public String getJob_id() {
		return job_id;
	}

	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}

	public int getHas_media() {
		return has_media;
	}

	public void setHas_media(int has_media) {
		this.has_media = has_media;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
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

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getSkill() {
		return skill;
	}

	public void setSkill(int skill) {
		this.skill = skill;
	}

	public int getTempo() {
		return tempo;
	}

	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLabel1() {
		return label1;
	}

	public void setLabel1(String label1) {
		this.label1 = label1;
	}
	
	public String getLabel2() {
		return label2;
	}

	public void setLabel2(String label2) {
		this.label2 = label2;
	}
	
	public String getLabel3() {
		return label3;
	}

	public void setLabel3(String label3) {
		this.label3 = label3;
	}
	
	public String getLabel4() {
		return label4;
	}

	public void setLabel4(String label4) {
		this.label4 = label4;
	}
	
	public String getLabel5() {
		return label5;
	}

	public void setLabel5(String label5) {
		this.label5 = label5;
	}
	
	public int getMediatype() {
		return mediatype;
	}

	public void setMediatype(int mediatype) {
		this.mediatype = mediatype;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public static String getSqlCreateTable() {
		return SQL_CREATE_TABLE;
	}

	public static String getSqlDropTable() {
		return SQL_DROP_TABLE;
	}

	/**
	 * No key or uniqueness constraint exists, so several rows may share a job_id. Every lookup and
	 * delete in this class matches on job_id.
	 */
	public static final String SQL_CREATE_TABLE = "create table my_works(" +
            "type integer ,pic_count integer,cid text,content text,job_id text,has_media integer ,mid text ,name text ,part integer ,points integer ," +
            "score integer ,ranking integer ,error integer ,skill integer ,tempo integer,duration integer,level text,label1 text," +
            "label2 text,label3 text,label4 text,label5 text,mediatype integer ,state integer ,size integer,mediaUrl text ," +
            "time integer ,save integer,imageUrl text ,share_url text);";
	public static final String SQL_DROP_TABLE = "drop table if exists my_works";

	/**
	 * Builds a new list holding the same element objects in the same order. Changing the returned
	 * list leaves the input list alone, but the elements are shared. A null input throws
	 * NullPointerException.
	 */
	public static final List<? extends WorkInfor> getWorkInfors(List<? extends WorkInfor> workInfors) {
		List<WorkInfor> workInforList = new ArrayList<WorkInfor>();
		for (int i = 0; i < workInfors.size(); i++) {
			WorkInfor workInfor = workInfors.get(i);
			workInforList.add(workInfor);
		}
		return workInforList;
	}

	/**
	 * The query has no selection, so every row in my_works is returned whatever its save value.
	 * Order is whatever SQLite yields, and no rows gives an empty list.
	 */
	public static final List<WorkInfor> getMyWorksNotSaved(Context ctx) {
		List<WorkInfor> unsavedWorks = new ArrayList<WorkInfor>();
		RecordDatabaseHelper dbHelper = new RecordDatabaseHelper(ctx);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query("my_works", null, null, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					WorkInfor work = new WorkInfor();
					// getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a
					// column, which keeps these reads tied to SQL_CREATE_TABLE.
					work.setType(c.getInt(c.getColumnIndexOrThrow("type")));
					work.setPic_count(c.getInt(c.getColumnIndexOrThrow("pic_count")));
					work.setContent(c.getString(c.getColumnIndexOrThrow("content")));
					work.setPoints(c.getLong(c.getColumnIndexOrThrow("points")));
					work.setCid(c.getString(c.getColumnIndexOrThrow("cid")));
					work.setJob_id(c.getString(c.getColumnIndexOrThrow("job_id")));
					work.setHas_media(c.getInt(c.getColumnIndexOrThrow("has_media")));

					work.setMid(c.getString(c.getColumnIndexOrThrow("mid")));
					work.setName(c.getString(c.getColumnIndexOrThrow("name")));
					work.setPart(c.getInt(c.getColumnIndexOrThrow("part")));
					work.setScore(c.getInt(c.getColumnIndexOrThrow("score")));
					work.setRanking(c.getInt(c.getColumnIndexOrThrow("ranking")));
					work.setError(c.getInt(c.getColumnIndexOrThrow("error")));
					work.setSkill(c.getInt(c.getColumnIndexOrThrow("skill")));
					work.setTempo(c.getInt(c.getColumnIndexOrThrow("tempo")));
					work.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
					work.setLevel(c.getString(c.getColumnIndexOrThrow("level")));

					work.setLabel1(c.getString(c.getColumnIndexOrThrow("label1")));
					work.setLabel2(c.getString(c.getColumnIndexOrThrow("label2")));
					work.setLabel3(c.getString(c.getColumnIndexOrThrow("label3")));
					work.setLabel4(c.getString(c.getColumnIndexOrThrow("label4")));
					work.setLabel5(c.getString(c.getColumnIndexOrThrow("label5")));

					work.setMediatype(c.getInt(c.getColumnIndexOrThrow("mediatype")));
					work.setState(c.getInt(c.getColumnIndexOrThrow("state")));
					work.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
					work.setMediaUrl(c.getString(c.getColumnIndexOrThrow("mediaUrl")));

					work.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
					work.setSave(c.getInt(c.getColumnIndexOrThrow("save")) != 0);
					// A null imageUrl column, or the text null written when thumbs was null, makes
					// Gson return null here, leaving thumbs null.
					Type type = new TypeToken<List<String>>() {
					}.getType();
					List<String> thumbs = new Gson().fromJson(c.getString(c.getColumnIndexOrThrow("imageUrl")),type);
					work.setThumbs(thumbs);
					work.setShare_url(c.getString(c.getColumnIndexOrThrow("share_url")));
					unsavedWorks.add(work);
				} while (c.moveToNext());
				c.close();
				db.close();
				dbHelper.close();
			}
		}
		return unsavedWorks;
	}

	/**
	 * Each call adds a new row, even when a row with the same job_id exists.
	 * CheckifWorkAlreadyExists can test for that first.
	 */
	public static final void insertNotSaved(Context ctx, WorkInfor workInfo) {
		RecordDatabaseHelper dbHelper = new RecordDatabaseHelper(ctx);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = getValues(workInfo);
		db.insert("my_works", null, values);
	}

	/**
	 * Produces one entry per table column. uploadPercent, tutorial, thumb, imageUrl and _id are
	 * not stored. Null strings become SQL NULL.
	 */
	private static final ContentValues getValues(WorkInfor workInfo) {
		ContentValues values = new ContentValues();
		values.put("cid", workInfo.getCid());
		values.put("type",workInfo.getType());
		values.put("pic_count",workInfo.getPic_count());
		values.put("content",workInfo.getContent());
		values.put("job_id",workInfo.getJob_id());
		values.put("has_media",workInfo.getHas_media());
		values.put("mid",workInfo.getMid());
		values.put("name",workInfo.getName());
		values.put("part",workInfo.getPart());
		values.put("points",workInfo.getPoints());
		values.put("score",workInfo.getScore());
		values.put("ranking",workInfo.getRanking());
		values.put("error",workInfo.getError());
		values.put("skill",workInfo.getSkill());
		values.put("tempo",workInfo.getTempo());
		values.put("duration",workInfo.getDuration());
		values.put("level",workInfo.getLevel());
		values.put("label1",workInfo.getLabel1());
		values.put("label2",workInfo.getLabel2());
		values.put("label3",workInfo.getLabel3());
		values.put("label4",workInfo.getLabel4());
		values.put("label5",workInfo.getLabel5());
		values.put("mediatype",workInfo.getMediatype());
		values.put("state",workInfo.getState());
		values.put("size",workInfo.getSize());
		values.put("mediaUrl",workInfo.getMediaUrl());
		values.put("time",workInfo.getTime());

		// SQLite has no boolean type, so save is stored as 1 or 0, and any nonzero value reads
		// back as true.
		values.put("save",workInfo.isSave() ? 1 : 0);

		// thumbs are stored as a JSON array in the imageUrl column
		values.put("imageUrl", new Gson().toJson(workInfo.getThumbs()));
        values.put("share_url",workInfo.getShare_url());
		return values;
	}

	/**
	 * Removes every row with this job_id, then deletes the file at mediaUrl. mediaUrl must not be
	 * null, because new File with a null path throws NullPointerException after the rows are
	 * already gone.
	 */
	public static void deleteWork(Context context,WorkInfor workInfo) {
		RecordDatabaseHelper dbHelper = new RecordDatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("my_works", "job_id = ? ", new String[] { workInfo.getJob_id() });
        FileUtils2.deleteFile(new File(workInfo.getMediaUrl()));
	}


	/**
	 * Returns true when at least one row has this job_id. Only the row count matters, not the two
	 * columns requested. Any exception, such as failing to open the database, yields false.
	 */
	public static boolean CheckifWorkAlreadyExists(Context c, String workInfoJobId) {
		boolean workAlreadyExists = false;

		try{
			RecordDatabaseHelper dbHelper = new RecordDatabaseHelper(c);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			Cursor cursor = db.query("my_works", new String[] {"mediatype", "imageUrl" }, "job_id = ? ", new String[]{workInfoJobId}, null, null, null);
			if (cursor != null)
			{
				int numResults = cursor.getCount();
				if (numResults > 0)
				{
					workAlreadyExists = true;
				}
			}
		}catch(Exception ex){
			// treated as not existing
		}

		return workAlreadyExists;
	}
	/**
	 * Reads the first row for the job_id, removes its local thumbnail files when mediatype is 0,
	 * then deletes every row with that job_id. Any exception is printed and swallowed. If no row
	 * matches, reading the cursor throws and ends the method before the delete, which has nothing
	 * to remove anyway.
	 */
	public static void deleteWork(Context c, String workInfoJobId, String workType) {

		try{
			RecordDatabaseHelper dbHelper = new RecordDatabaseHelper(c);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			Cursor cursor = db.query("my_works", new String[] {"mediatype", "imageUrl" }, "job_id = ? ", new String[]{workInfoJobId}, null, null, null);
			if (cursor != null)
			{
					// The cursor starts before the first row, so this step lands on the first
					// match. When several rows share the job_id, only the first row's thumbs are
					// examined.
					cursor.moveToNext();
					Type type = new TypeToken<List<String>>() {
					}.getType();
					List<String> thumbs = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("imageUrl"))
							,type);
					int mediatype = cursor.getInt(cursor.getColumnIndex("mediatype"));
					if(mediatype == 0){
						if(!ListUtils.isEmpty(thumbs)){
							for (String thumb : thumbs)
							{
								// Only paths containing localWorks are treated as files on the
								// device. Other entries, such as remote URLs, are left alone.
								if(!TextUtils.isEmpty(thumb) && thumb.contains("localWorks")){
									File pic = new File(thumb);
									FileUtils2.deleteFile(pic);
								}
							}
						}
					}
			}
			db.delete("my_works", "job_id = ? ", new String[] { workInfoJobId });
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Unlike addVideoThumb, this keeps an existing empty list and creates the list before checking
	 * thumb. So a call with an empty string still leaves thumbs non-null and empty.
	 */
	public void addThumb(String thumb) {
		if (thumbs == null) {
			thumbs = new ArrayList<String>();
		}
		if (!TextUtils.isEmpty(thumb)) {
			thumbs.add(thumb);
		}
	}

	/**
	 * Returns an empty string when thumbs is null or empty. Otherwise index must be within 0 to
	 * size minus 1, so with two thumbs an index of 2 throws IndexOutOfBoundsException.
	 */
	public String getThumb(int index) {
		String s = "";
		if (thumbs != null && thumbs.size() > 0) {
			s = thumbs.get(index);
		}
		return s;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCid() {
		return cid;
	}
}
