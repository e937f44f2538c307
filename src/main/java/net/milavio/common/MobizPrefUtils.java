/*
 * Wraps one private SharedPreferences file in typed get and put pairs. Each put commits before it
 * returns, so a read made right after it sees the new value.
 */
package net.milavio.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and signed-in user, kept in one SharedPreferences file.
 */
public class MobizPrefUtils {

	/**
	 * Every instance opens the file by this one name, so all callers share one set of keys.
	 */
	private static final String PREF_NAME = "PQMS_PREF";

	private SharedPreferences prefs;

	public MobizPrefUtils(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously and returns only when done, so callers never race a pending
		// write.
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}
