/*
 * Integer-only wrappers over SharedPreferencesUtils.get and put.
 */
package com.qualazo.tool;

import android.content.Context;

/**
 * Integer settings (suo, needfull) kept in the same file as SharedPreferencesUtils.
 */
public class AppPrefs {

	public static int getSharedInt(Context context, String key, int defValue) {
		// The Integer default makes get use getInt; a key stored under another type would throw
		// from SharedPreferences.
		return (Integer) SharedPreferencesUtils.get(context, key, defValue);
	}

	public static void putSharedInt(Context context, String key, int value) {
		SharedPreferencesUtils.put(context, key, value);
	}
}
