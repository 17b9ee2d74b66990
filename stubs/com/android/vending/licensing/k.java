/*
 * Stand-in for the licensing library's preference store: it stores, reads and commits strings in
 * the SharedPreferences it is given.
 */
package com.android.vending.licensing;

import android.content.SharedPreferences;

public class k {

	private final SharedPreferences preferences;
	private final SharedPreferences.Editor editor;

	public k(SharedPreferences preferences, a_2 obfuscator) {
		this.preferences = preferences;
		editor = preferences.edit();
	}

	public void a(String key, String value) {
		editor.putString(key, value);
	}

	public String b(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void a() {
		editor.commit();
	}
}
