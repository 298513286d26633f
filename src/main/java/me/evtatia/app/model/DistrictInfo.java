/*
 * Keeps a local copy of province and city rows in the district_info table and refreshes it from
 * the server when it is empty or stale. A query runs on a worker thread, and a Handler created on
 * the calling thread receives the rows. Empty or stale rows trigger getDistrictListData, whose
 * rows are stamped, replace the whole table and, for filtered requests, are queried again before
 * the callback runs. The static codeMap mirrors code to name for every row read or written.
 * CallBack receives the new list first and the previously cached list second.
 */
package me.evtatia.app.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.util.ListUtils;
import me.evtatia.app.db.DatabaseHelper;
import me.evtatia.app.net.ApiMananger;

/**
 * 
 * 省和直辖市 type=0; 市 type=1, code 以两位省 code 开头
 * 
 */



public class DistrictInfo extends UpdateInfo implements Serializable {

	private String _id;
	private String code;
	private int type;
	private String name;
	private String sort;

	public DistrictInfo() {

	}

	public static void getDistrictByCode(final Activity activity, final CallBack callBack, String code) {
		String sql;
		// An empty code answers (null, null) at once, then loads the whole table with no callback;
		// that load still refreshes from the server when the table is empty or stale.
		if (TextUtils.isEmpty(code)) {
			if (callBack != null)
				callBack.callback(null, null);
			getDistrict(activity, null, null);
			return;
		}
		// For "4401" the arguments are "4401" and "44", matching the row itself and the row whose
		// code is its two-character prefix. A one-character code makes substring throw.
		sql = "code = ? or code = ?";
		getDistrict(activity, callBack, sql, new String[] { code, code.substring(0, 2) });

	}

	public static void getDistrictFirst(final Activity activity, final CallBack callBack) {
		final String sql = "type  = 0";
		getDistrict(activity, callBack, sql);
	}

	public static void getDistrictSecond(final Activity activity, final CallBack callBack, final String parentCode) {
		// parentCode "44" becomes "44%", matching type 1 rows whose code starts with 44.
		final String sql = "type = 1 and code like ?";
		getDistrict(activity, callBack, sql, new String[] { parentCode + "%" });
	}

	/**
	 * where is a raw SQL fragment with no bound arguments; null selects every row.
	 */
	public static void getDistrict(final Activity activity, final CallBack callBack, final String where) {
		getDistrict(activity, callBack, where, null);
	}

	private static void getDistrict(final Activity activity, final CallBack callBack, final String where, final String[] whereArgs) {
		// Handler() binds to the calling thread's Looper, so callers must be on a thread that has
		// one; handleMessage runs back on that thread.
		final Handler hander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					List<DistrictInfo> list = (List<DistrictInfo>) msg.obj;
					// Only the first row is checked, because setUpdatetimes gives every row of one
					// download the same time.
					if (ListUtils.isEmpty(list) || list.get(0).NeedUpDateByDays(7)) {
						getDistrictFromServer(activity, callBack, list, where, whereArgs);
					} else {
						if (callBack != null)
							callBack.callback(list, list);
					}

				}
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The database read happens off the calling thread; searchDatas also adds each row
				// to codeMap.
				List<DistrictInfo> list = searchDatas(activity, where, whereArgs);
				hander.obtainMessage(1, list).sendToTarget();
			}
		}).start();

	}

	static void getDistrictFromServer(final Context context, final CallBack callBack, final List<DistrictInfo> oldDatas) {
		getDistrictFromServer(context, callBack, oldDatas, null, null);
	}

	private static void getDistrictFromServer(final Context context, final CallBack callBack, final List<DistrictInfo> oldDatas,
			final String where, final String[] whereArgs) {

		ApiMananger.getInstance().getDistrictListData(new ApiMananger.ResultCallBack() {

			@Override
			public void callback(Object obj, String resultJson) {
				Type type = new TypeToken<APIData<List<DistrictInfo>>>() {
				}.getType();
				// Gson yields null for null or empty JSON. That case and an empty data list both
				// end without any callback.
				APIData<List<DistrictInfo>> apiData = new Gson().fromJson(resultJson, type);
				if (apiData != null) {
					List<DistrictInfo> items = apiData.getData();
					if (!ListUtils.isEmpty(items)) {
						setUpdatetimes(items);
						// A filtered request must wait for the rewrite so the second query sees
						// the new rows. The after task runs on updateDatas' worker thread, hence
						// the post to the main looper.
						if (where == null) {
							updateDatas(context, items);
							if (callBack != null)
								callBack.callback(items, oldDatas);
						} else {
							updateDatas(context, items, new Runnable() {
								@Override
								public void run() {
									final List<DistrictInfo> filtered = searchDatas(context, where, whereArgs);
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											if (callBack != null)
												callBack.callback(filtered, oldDatas);
										}
									});
								}
							});
						}
					}
				}
			}

			@Override
			public void failCallBack(Object obj) {
				// With nothing cached the failure goes to ResultCallBack's own handling; otherwise
				// the cached rows are delivered with a null new list.
				if (oldDatas == null)
					super.failCallBack(obj);
				else if (callBack != null)
					callBack.callback(null, oldDatas);// 加载失败 但是有本地数据
			}
		});
	}

	public static void setUpdatetimes(List<DistrictInfo> items) {
		Calendar calendar = Calendar.getInstance();
		long currentTimemills = calendar.getTimeInMillis();
		for (DistrictInfo districtInfo : items) {
			districtInfo.setUpdateTime(currentTimemills);
		}

	}

	/**
	 * Replaces the whole table and codeMap on a background thread, so an unfiltered callback above
	 * may run before the write finishes. An empty list leaves both untouched.
	 */
	public static void updateDatas(final Context context, final List<DistrictInfo> list) {
		updateDatas(context, list, null);
	}

	/**
	 * The table and codeMap are cleared together and refilled in list order, so they match. On a
	 * duplicate code the primary key rejects the later insert, which returns -1, while codeMap
	 * keeps the later name. after runs on this worker thread once every insert is done.
	 */
	private static void updateDatas(final Context context, final List<DistrictInfo> list, final Runnable after) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!ListUtils.isEmpty(list)) {
					DatabaseHelper helper = new DatabaseHelper(context);
					SQLiteDatabase db = helper.getWritableDatabase();
					db.delete(TABLE_NAME, null, null);
					if (codeMap == null)
						codeMap = new HashMap<String, String>();
					else
						codeMap.clear();
					for (int i = 0; i < list.size(); i++) {
						DistrictInfo districtInfo = list.get(i);
						codeMap.put(districtInfo.getCode(), districtInfo.getName());
						ContentValues values = districtInfo.getValues();
						db.insert(TABLE_NAME, null, values);
					}
					db.close();
					helper.close();
					if (after != null)
						after.run();

				}
			}
		}).start();
	}

	/**
	 * Shared code-to-name lookup; it starts empty and is written from worker threads.
	 */
	static HashMap<String, String> codeMap = new HashMap<String, String>();

	/**
	 * Knows only codes that an earlier query or update loaded. It returns "" for an empty or
	 * unknown code; HashMap accepts a null key, so a null code also gives "".
	 */
	public static String getDistrictName(Context context, String code) {
		if (codeMap == null)
			initDistrictMap(context);
		String name = codeMap.get(code);
		if (TextUtils.isEmpty(code) || TextUtils.isEmpty(name))
			return "";
		return name;
	}

	/**
	 * Reads the whole table on the calling thread, filling codeMap as a side effect; an empty
	 * table starts a fetch with no callback.
	 */
	public static void initDistrictMap(Context context) {
		if (context == null)
			return;
		if (codeMap == null)
			codeMap = new HashMap<String, String>();
		List<DistrictInfo> list = searchDatas(context, null);
		if (ListUtils.isEmpty(list)) {
			getDistrictFromServer(context, null, null);
		}

	}

	static List<DistrictInfo> searchDatas(Context context, String where) {
		return searchDatas(context, where, null);
	}

	/**
	 * Opens and closes its own helper each call. Filtered queries add entries to codeMap without
	 * removing any.
	 */
	private static List<DistrictInfo> searchDatas(Context context, String where, String[] whereArgs) {
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		List<DistrictInfo> list = new ArrayList<DistrictInfo>();
		Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
		if (codeMap == null)
			codeMap = new HashMap<String, String>();
		if (cursor != null) {
			if (cursor.moveToFirst())
				do {
					DistrictInfo districtInfo = new DistrictInfo();
					districtInfo.set_id(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
					districtInfo.setCode(cursor.getString(cursor.getColumnIndexOrThrow("code")));
					districtInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
					districtInfo.setSort(cursor.getString(cursor.getColumnIndexOrThrow("sort")));
					districtInfo.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
					districtInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("update_time")));
					list.add(districtInfo);
					codeMap.put(districtInfo.getCode(), districtInfo.getName());

				} while (cursor.moveToNext());
			cursor.close();
		}
		db.close();
		helper.close();
		return list;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public abstract static class CallBack {
		public void callback(List<DistrictInfo> list, List<DistrictInfo> oldList) {
		}
	}

	/**
	 * A type 0 row gives 0; otherwise the first two characters are parsed, e.g. "4401" gives 44.
	 * The code must start with two digits or this throws.
	 */
	public int getUpCode() {
		int i = 0;
		if (type != 0) {
			String item = String.valueOf(code);
			item = item.substring(0, 2);
			i = Integer.valueOf(item);
		}
		return i;
	}

	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("_id", _id);
		values.put("code", code);
		values.put("type", type);
		values.put("name", name);
		// An empty sort is left out, so the nullable column stays NULL.
		if (!TextUtils.isEmpty(sort))
			values.put("sort", sort);
		values.put("update_time", getUpdateTime());

		return values;
	}

	public static final String TABLE_NAME = "district_info";

	/**
	 * code is the primary key, so each code is stored once; _id has no constraint.
	 */
	public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME + " ( _id varchar  , code varchar(10) not null primary key, type int not null, name varchar(50) not null, sort varchar(50)" +

	", update_time integer(20) not null);";

	public static final String SQL_DROP_TABLE = "drop table if exists " + TABLE_NAME;

}
