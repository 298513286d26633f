/*
 * Stores settings in the private share_private SharedPreferences with an in-memory map in front.
 * Each put writes the map and then commits synchronously. Each get returns the map's value if the
 * key was put through this instance, and otherwise reads the stored value with 0, an empty string
 * or false as the fallback. getInstance lazily builds a shared instance on the application
 * context, while the public constructor makes instances with their own separate map.
 */
package me.evtatia.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import me.evtatia.app.EvtaTiaApplication;

/**
 * 手机存储的数据类
 * 
 */
public class PreferenceHelper {
	private static PreferenceHelper instance = null;
	private SharedPreferences preferences;
	private Map<String,Object> cache;
	
	public PreferenceHelper(Context context) {
		try {
			// A null context falls back to the application instance; if loading fails, preferences
			// stays null and later calls that reach it throw NullPointerException.
			if(context==null){
				preferences = EvtaTiaApplication.getInstance().getSharedPreferences("share_private", Context.MODE_PRIVATE);
			}else{
				preferences = context.getSharedPreferences(
						"share_private", Context.MODE_PRIVATE);
			}
		} catch (Exception e) {
			LogUtil.logError("getSharedPreference Fail Exception"+e.toString());
			e.printStackTrace();
		}
		cache=new HashMap<String,Object>();
	}

	public static PreferenceHelper getInstance() {
		if (instance == null) {
			instance = new PreferenceHelper(null);
		}
		return instance;
	}

	public void putInt(String key, int value) {
		cache.put(key, value);
		SharedPreferences.Editor editor =preferences.edit();
        editor.putInt(key, value);
        editor.commit();
	}

	public int getInt(String key) {
		if(cache.containsKey(key))
		{
			// A cached value of another type under the same key makes this cast throw
			// ClassCastException, and the same holds for every typed getter.
			return ((Integer)cache.get(key)).intValue();
		}
		else
		{
			return preferences.getInt(key, 0);
		}
	}
	
	public int getIntOrDefault(String key, int value){
		if(cache.containsKey(key))
		{
			return ((Integer)cache.get(key)).intValue();
		}
		else
		{
			return preferences.getInt(key, value);
		}
	}

	public void putLong(String key, long value) {
		cache.put(key, value);
		SharedPreferences.Editor editor =preferences.edit();
        editor.putLong(key, value);
        editor.commit();
	}

	/**
	 * Returns a boxed Long, and a miss gives 0 autoboxed.
	 */
	public Long getLong(String key) {
		if(cache.containsKey(key))
		{
			return ((Long)cache.get(key));
		}
		else
		{
			return preferences.getLong(key, 0);
		}
	}

	public void putString(String key, String value) {
		cache.put(key, value);
		SharedPreferences.Editor editor =preferences.edit();
        editor.putString(key, value);
        editor.commit();
	}

	public String getString(String key) {
		if(cache.containsKey(key))
		{
			return ((String)cache.get(key));
		}
		else
		{
			return preferences.getString(key, "");
		}
	}

	public void putBoolean(String key, boolean value) {
		cache.put(key, value);
		SharedPreferences.Editor editor =preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
        
	}

	public boolean getBoolean(String key) {
		if(cache.containsKey(key))
		{
			return ((Boolean)cache.get(key));
		}
		else
		{
			 return preferences
                     .getBoolean(key, false);
		}
	}
	
	public boolean getBooleanOrDefault(String key, boolean defaultValue) {
		if(cache.containsKey(key))
		{
			return ((Boolean)cache.get(key));
		}
		else
		{
			 return preferences
                     .getBoolean(key, defaultValue);
		}
	}
}
