/*
 * Preference screen activity whose creation step only runs the platform's own.
 */
package com.welrivio.droid.ipcalcex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
