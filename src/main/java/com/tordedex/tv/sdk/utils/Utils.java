/*
 * Loads netconfig.properties from the activity's assets. A missing or unreadable file gives empty
 * Properties, so every lookup returns null.
 */
package com.tordedex.tv.sdk.utils;

import android.app.Activity;

import java.io.IOException;
import java.util.Properties;

public class Utils {
	public static Properties getNetConfigProperties(Activity activity) {
		Properties properties = new Properties();
		try {
			properties.load(activity.getAssets().open("netconfig.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
}
