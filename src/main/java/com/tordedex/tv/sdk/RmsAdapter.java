/*
 * Keeps strings in the private preferences of the activity in NetHander.activity, under the name
 * with the index appended. There is one shared instance, so every caller reads and writes the same
 * store.
 */
package com.tordedex.tv.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordedex.tv.sdk.utils.NetHander;

public class RmsAdapter {
	private static RmsAdapter rmsAdapter = new RmsAdapter();

	public static RmsAdapter getInstance() {
		return rmsAdapter;
	}

	private SharedPreferences getPreferences() {
		return NetHander.activity.getPreferences(Context.MODE_PRIVATE);
	}

	public String getString(String name, int index) {
		// A key that was never stored gives "" and not null.
		return getPreferences().getString(name + index, "");
	}

	public void put(String name, String value, int index) {
		getPreferences().edit().putString(name + index, value).commit();
	}
}
