/*
 * Preference screen activity whose creation step does nothing at all.
 */
package com.welrivio.droid.ipcalcex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	}
}
