/*
 * Holds one followed user or fan and caches such users in two SQLite tables, follows and fans,
 * tagging each row with the signed-in user's uid in my_uid. getMyFollows reads cached follows
 * first, then fetches from the server when the cache is empty or stale. A fetched list replaces
 * the current user's rows, and the callback receives the fresh list and the cached one. The bulk
 * search and delete helpers act only while signed in, and each database call opens its own helper.
 */
package me.evtatia.app.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.DebugLog;
import me.evtatia.app.db.DatabaseHelper;
import me.evtatia.app.net.ApiMananger;
import me.evtatia.app.utils.EvtaTiaUtils;

public class FriendUserInfo extends UpdateInfo implements Serializable {
	/**
	 * Not written by getValues, so it is lost on a cache round trip.
	 */
	private int relation;
	private String uid;
	private String username;
	/**
	 * Typed Object so it can hold any parsed value; it is stored as JSON text in user_lable.
	 */
	private Object userLable;
	private short sex;
	private String headerUrl;

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Object getUserLable() {
		return userLable;
	}

	public void setUserLable(Object userLable) {
		this.userLable = userLable;
	}

	public short getSex() {
		return sex;
	}

	public void setSex(short sex) {
		this.sex = sex;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public static final String TABLENAME_FOLLOW = "follows";
	public static final String TABLENAME_FAN = "fans";

	/**
	 * Signed out gives an empty list; otherwise only rows whose my_uid equals the current uid are
	 * returned.
	 */
	private static List<FriendUserInfo> searchFollows(Context context) {
		List<FriendUserInfo> list = new ArrayList<FriendUserInfo>();
		if (EvtaTiaUtils.getApplication(context).isLoggedIn()) {
			String uid = EvtaTiaUtils.getApplication(context).getUid() + "";
			list = searchFriends(context, TABLENAME_FOLLOW, "my_uid = ?", new String[] { uid });
		}
		return list;
	}

	private static List<FriendUserInfo> searchFans(Context context) {
		List<FriendUserInfo> list = new ArrayList<FriendUserInfo>();
		if (EvtaTiaUtils.getApplication(context).isLoggedIn()) {
			String uid = EvtaTiaUtils.getApplication(context).getUid() + "";
			list = searchFriends(context, TABLENAME_FAN, "my_uid = ?", new String[] { uid });
		}
		return list;
	}

	/**
	 * Removes only the current user's rows, leaving other accounts' cached follows; does nothing
	 * when signed out.
	 */
	private static void deleteFollows(Context context) {
		if (EvtaTiaUtils.getApplication(context).isLoggedIn()) {
			String uid = EvtaTiaUtils.getApplication(context).getUid() + "";
			deleteFriends(context, TABLENAME_FOLLOW, "my_uid = ?", new String[] { uid });
		}
	}

	private static void deleteFans(Context context) {
		if (EvtaTiaUtils.getApplication(context).isLoggedIn()) {
			String uid = EvtaTiaUtils.getApplication(context).getUid() + "";
			deleteFriends(context, TABLENAME_FAN, "my_uid = ?", new String[] { uid });
		}
	}

	private static void deleteFriends(Context context, String tableName, String where) {
		deleteFriends(context, tableName, where, null);
	}

	/**
	 * A null where deletes every row in tableName.
	 */
	private static void deleteFriends(Context context, String tableName, String where, String[] whereArgs) {
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		db.delete(tableName, where, whereArgs);
	}

	/**
	 * A null or empty list saves nothing; each item opens its own connection.
	 */
	private static void saveFriends(Context context, String tableName, List<FriendUserInfo> list) {
		if (list != null && list.size() != 0)
			for (int i = 0; i < list.size(); i++) {
				FriendUserInfo item = list.get(i);
				saveFriend(context, tableName, item);
			}
	}

	private static void saveFriend(Context context, String tableName, FriendUserInfo info) {
		if (info == null)
			return;
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues values = info.getValues(context);

		// uid is the primary key across all accounts, so a uid already in this table makes insert
		// fail and return -1.
		db.insert(tableName, null, values);
		db.close();
		helper.close();
	}

	private static List<FriendUserInfo> searchFriends(Context context, String tableName, String where) {
		return searchFriends(context, tableName, where, null);
	}

	/**
	 * Rows are read back without relation or userLable. relation is not written by getValues.
	 */
	private static List<FriendUserInfo> searchFriends(Context context, String tableName, String where, String[] whereArgs) {
		List<FriendUserInfo> list = new ArrayList<FriendUserInfo>();
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(tableName, null, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				do {
					FriendUserInfo info = new FriendUserInfo();
					info.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
					info.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
					info.setSex(cursor.getShort(cursor.getColumnIndexOrThrow("sex")));
					info.setHeaderUrl(cursor.getString(cursor.getColumnIndexOrThrow("header_url")));
					info.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("update_time")));
					list.add(info);
				} while (cursor.moveToNext());
			cursor.close();
		}
		db.close();
		helper.close();

		return list;
	}

	/**
	 * Deletes by uid alone, regardless of my_uid, so the insert that follows cannot collide with
	 * an older row for that user.
	 */
	public static final void updateFollow(Context context, FriendUserInfo item) {
		deleteFriends(context, TABLENAME_FOLLOW, "uid = ?", new String[] { item.getUid() + "" });
		saveFriend(context, TABLENAME_FOLLOW, item);
	}

	/**
	 * Delete comes first so rows missing from the new list disappear. When signed out the delete
	 * is skipped and each insert gets null values.
	 */
	public static final void updateFollows(Context context, List<FriendUserInfo> list) {
		deleteFollows(context);
		saveFriends(context, TABLENAME_FOLLOW, list);
	}

	public static final void updateFans(Context context, List<FriendUserInfo> list) {
		deleteFans(context);
		saveFriends(context, TABLENAME_FAN, list);
	}

	/**
	 * user_lable is NOT NULL, which is why getValues writes "" for a null label.
	 */
	public static final String SQL_CREATE_TABLE_FAN = "CREATE TABLE fans ( _id INT IDENTITY(1,1), my_uid VERCHAR  , uid VERCHAR NOT NULL PRIMARY KEY , username VERCHAR(50) NOT NULL , user_lable TEXT NOT NULL  , sex INT NOT NULL CHECK (SEX=0|SEX=1) , header_url TEXT , update_time INTEGER  NOT NULL );";
	public static final String SQL_CREATE_TABLE_FOLLOW = "CREATE TABLE follows ( _id INT IDENTITY(1,1), my_uid VERCHAR  , uid VERCHAR NOT NULL PRIMARY KEY , username VERCHAR(50) NOT NULL , user_lable TEXT NOT NULL  , sex INT NOT NULL CHECK (SEX=0|SEX=1) , header_url TEXT , update_time INTEGER  NOT NULL );";

	public static final String SQL_DROP_TABLE_FOLLOW = "DROP TABLE IF EXISTS " + TABLENAME_FOLLOW;
	public static final String SQL_DROP_TABLE_FAN = "DROP TABLE IF EXISTS " + TABLENAME_FAN;

	/**
	 * list is the fresh server data, or null on failure; oldDatas is what the cache held before
	 * the call.
	 */
	public interface CallBack {
		public abstract void callback(List<FriendUserInfo> list, List<FriendUserInfo> oldDatas);

	}

	/**
	 * Does nothing without a callback. Cached follows are used while their first row is under a
	 * day old. Otherwise a fetch runs for the signed-in user (uid 0 when signed out).
	 */
	public static void getMyFollows(final Activity activity, final CallBack callBack) {
		if (callBack == null)
			return;
		final List<FriendUserInfo> datas = searchFollows(activity);
		// Only the first row is checked, because every row of one download is stamped with the
		// same time below.
		if (datas == null || datas.isEmpty() || datas.get(0).NeedUpDateByDays(1)) {
			ApiMananger.getInstance().getFollowListData(new ApiMananger.ResultCallBack() {

				@Override
				public void callback(Object obj, String resultJson) {
					Type type = new TypeToken<APIData<APIDataUesrs>>() {
					}.getType();
					APIData<APIDataUesrs> apiData = new Gson().fromJson(resultJson, type);
					if (apiData != null && apiData.getData() != null) {
						DebugLog.logDebug(Thread.currentThread().getName());
						APIDataUesrs usersData = apiData.getData();
						if (usersData != null) {
							List<FriendUserInfo> users = usersData.getMyfollows();
							// One timestamp for the whole list keeps the first-row staleness check
							// valid for all rows.
							long currentTime = System.currentTimeMillis();
							for (int i = 0; users != null && i < users.size(); i++) {
								FriendUserInfo item = users.get(i);
								item.setUpdateTime(currentTime);
							}

							// A null users list still runs the delete and saves nothing, clearing
							// the current user's cache; the callback then gets null.
							updateFollows(activity, users);

							callBack.callback(users, datas);
						}
					}
				}

				@Override
				public void failCallBack(Object obj) {
					// Cached rows are handed back with a null new list; an empty cache leaves the
					// failure to ResultCallBack's own handling.
					if (datas != null && !datas.isEmpty())
						callBack.callback(null, datas);
					else
						super.failCallBack(obj);
				}
			}, EvtaTiaUtils.getApplication(activity).getUid() + "");
		} else {
			// The cache is fresh, so both arguments are the same list.
			callBack.callback(datas, datas);
		}
	}

	/**
	 * Returns null when signed out.
	 */
	private ContentValues getValues(Context context) {
		if (!EvtaTiaUtils.getApplication(context).isLoggedIn())
			return null;
		ContentValues values = new ContentValues();
		// Ties the row to the signed-in account so searchFollows and deleteFollows can filter by
		// it.
		values.put("my_uid", EvtaTiaUtils.getApplication(context).getUid() + "");
		values.put("uid", uid);
		values.put("username", username);
		values.put("sex", sex);
		values.put("header_url", headerUrl);
		// Gson turns the label into JSON text; null becomes "" to satisfy the NOT NULL column.
		values.put("user_lable", userLable == null ? "" : new Gson().toJson(userLable));

		values.put("update_time", getUpdateTime());
		return values;
	}

}
